/*
 * Fetches a job list from the server after each successful login, then runs the jobs in order on a
 * background thread and reports each outcome. It subscribes to EventBus when built. A
 * login-success event triggers LoadJobs, and the HTTP reply comes back as an HSEventHttp that is
 * parsed into m_listJobs and handed to Start. m_httpJob is set by LoadJobs and reused by Start, so
 * Start may only run after a load has begun.
 */
package com.p2p.scripter;

import android.text.TextUtils;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventDeviceState;
import com.velmetia.HSEventJob;
import com.hs.event.HSEventHttp;
import com.hs.util.file.CustomLog;
import com.p2p.httpapi.HTTPJob;
import com.p2p.main.HSObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSOUJobMgr extends HSObject
{
    protected JSONObject    m_jsonJobs;
    protected ArrayList<PSOUJob> m_listJobs = new ArrayList<PSOUJob>();

    protected HTTPJob       m_httpJob;


    public PSOUJobMgr()
    {
        // Registering here is what lets the onEventMainThread handlers below receive posted
        // events; EventBus calls them on the main thread.
        EventBus.getDefault().register( this );
    }

    public int LoadJobs()
    {
        m_httpJob = m_app.GetHttpJob();
        m_httpJob.Get();

        return  0;
    }

    public int ParseFromJson( JSONObject jo )
    {
        m_jsonJobs = jo;

        // When the object has no "list" array, this returns 1 and keeps the jobs parsed earlier,
        // because the old list is cleared only once a new one exists.
        JSONArray jArr = m_jsonJobs.optJSONArray( "list" );
        if( jArr == null )
            return  1;

        m_listJobs.clear();
        for( int i = 0; i < jArr.length(); i++ )
        {
            JSONObject joJob = jArr.optJSONObject( i );

            PSOUJob job = new PSOUJob();
            job.ParseFromJSON( joJob );

            m_listJobs.add( job );
        }

        return  0;
    }

    public int DoJob( final PSOUJob j )
    {
        new Thread( new Runnable() {
            @Override
            public void run() {
                CustomLog.d( "job", "[PSOUJobMgr][DoJob]" + j.m_strName );
                j.Do();
            }
        } ).start();

        return  0;
    }

    /**
     * Runs the loaded jobs one after another on a thread, each followed by its delay, and reports
     * each result to the server.
     */
    public int Start()
    {
        // The copy lets a later reply clear and refill m_listJobs without changing a run that is
        // already in progress.
        final ArrayList<PSOUJob> listJobs = new ArrayList<PSOUJob>( m_listJobs );
        new Thread( new Runnable() {
            @Override
            public void run() {
                for( int i = 0; i < listJobs.size(); i++ )
                {
                    PSOUJob j = listJobs.get( i );

                    CustomLog.d( "job", "[PSOUJobMgr][JobList]" + j.m_strName );
                    j.Do();
                    m_httpJob.Complete( j.m_strName, j.m_strResult );

                    try
                    {
                        // m_nDelay is in seconds, so a delay of 5 pauses this thread for 5000 ms
                        // before the next job starts.
                        Thread.sleep( j.m_nDelay * 1000);
                    }
                    catch ( Exception e ) {}
                }
            }
        } ).start();

        return  0;
    }

    public void onEventMainThread( HSEventJob e )
    {
    }

    /**
     * The server hands out jobs to a logged-in device: they are loaded after each login.
     */
    public void onEventMainThread( HSEventDeviceState e )
    {
        if( e.m_enumEvent == HSEventDeviceState.enumEvent.Event_Login_Success )
            LoadJobs();
    }

    public void onEventMainThread( HSEventHttp e )
    {
        if( TextUtils.isEmpty( e.m_strCMD ) )
            return;

        try
        {
            if( e.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK &&
                    e.m_strCMD.equals( HTTPJob.CMD_Job_Get ) )
            {
                // A nonzero "ret" stops here and no jobs run. A reply with no integer "ret" throws
                // the JSONException caught below, with the same result.
                if( e.m_joData.getInt( "ret" ) != 0 )
                    return;

                JSONObject joJobs = e.m_joData.optJSONObject( "jobs" );

                int nRet = ParseFromJson( joJobs );
                if( nRet != 0 )
                    return;

                Start();
            }
        }
        catch ( JSONException e1 )
        {
            e1.printStackTrace();
        }

    }
}
