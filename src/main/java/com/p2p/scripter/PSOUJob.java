package com.p2p.scripter;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventJob;
import com.p2p.main.HSObject;

import org.json.JSONObject;

/**
 * One job the server hands the device (job.py/get) or a screen queues: a name, a type that says
 * which worker runs it, its data and the delay in seconds before the next job of the list.
 */
public class PSOUJob extends HSObject
{
    public String       m_strName = "";
    public String       m_strType = "";
    public int          m_nDelay = 0;
    protected JSONObject  m_joData = new JSONObject();
    protected PSOUJobParam m_param = new PSOUJobParam();

    public PSOUJob()
    {
    }

    public PSOUJob( String strName, String strType, JSONObject joData )
    {
        m_strName = strName;
        m_strType = strType;
        m_joData = joData;
    }

    public int ParseFromJSON( JSONObject jo )
    {
        m_strName = jo.optString( "name" );
        m_strType = jo.optString( "type" );
        m_nDelay = jo.optInt( "delay", 0 );
        JSONObject joData = jo.optJSONObject( "data" );
        if( joData != null )
            m_joData = joData;
        return  0;
    }

    public int SetJobParam( PSOUJobParam param )
    {
        m_param = param;
        return  0;
    }

    /**
     * Runs on a worker thread; the outcome is posted as an HSEventJob carrying the job's data.
     * No worker is built in for any job type yet, so every job reports failure.
     */
    public int Do()
    {
        HSEventJob e = new HSEventJob( m_strName, HSEventJob.enumEvent.Event_Job_Start );
        EventBus.getDefault().post( e );

        e = new HSEventJob( m_strName, HSEventJob.enumEvent.Event_Job_Failed );
        e.m_joData = m_joData;
        EventBus.getDefault().post( e );
        return  1;
    }
}
