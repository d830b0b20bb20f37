package com.p2p.scripter;

import de.greenrobot.event.EventBus;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.velmetia.HSEventJob;
import com.hs.util.encode.OHMD5;
import com.hs.util.file.CustomLog;
import com.hs.util.file.FileManager;
import com.p2p.main.HSObject;
import com.p2p.upload.HSOSSAsyncTask;
import com.p2p.upload.HSOSSWebPageUploadCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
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
    /**
     * What Do() reports back: the job's data with "ret" (0 = done) and "msg".
     */
    public String       m_strResult = "";
    protected String    m_strMsg = "";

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
        JSONObject joOSS = jo.optJSONObject( "oss" );
        if( joOSS != null )
            m_param.SetOSSConfig( joOSS.optString( "oss_bucket" ), joOSS.optString( "oss_path" ), joOSS.optString( "oss_token_url" ) );
        return  0;
    }

    public int SetJobParam( PSOUJobParam param )
    {
        m_param = param;
        return  0;
    }

    /**
     * Runs on a worker thread; the outcome is posted as an HSEventJob carrying the job's data.
     * "dspider": fetches the page at data.url with the headers in data.header, saves it under
     * job/ and uploads it to the object store the job's param names.
     */
    public int Do()
    {
        HSEventJob e = new HSEventJob( m_strName, HSEventJob.enumEvent.Event_Job_Start );
        EventBus.getDefault().post( e );

        int nRet = 1;
        m_strMsg = "未知任务类型 " + m_strType;
        if( m_strType.equals( "dspider" ) )
            nRet = Spider();
        try
        {
            m_strResult = new JSONObject( m_joData.toString() ).put( "ret", nRet ).put( "msg", m_strMsg ).toString();
        }
        catch ( JSONException ex ) {}

        e = new HSEventJob( m_strName, nRet == 0 ? HSEventJob.enumEvent.Event_Job_Done : HSEventJob.enumEvent.Event_Job_Failed );
        e.m_joData = m_joData;
        EventBus.getDefault().post( e );
        return  nRet;
    }

    protected int Spider()
    {
        String strURL = m_joData.optString( "url" );
        File f = new File( FileManager.getPath( "job" ), OHMD5.MD5( strURL ) );
        String strContentType;
        try
        {
            HttpURLConnection conn = (HttpURLConnection) new URL( strURL ).openConnection();
            JSONObject joHeader = m_joData.optJSONObject( "header" );
            if( joHeader != null )
            {
                for( Iterator<String> it = joHeader.keys(); it.hasNext(); )
                {
                    String strKey = it.next();
                    conn.setRequestProperty( strKey, joHeader.optString( strKey ) );
                }
            }
            if( conn.getResponseCode() != HttpURLConnection.HTTP_OK )
            {
                m_strMsg = "网页无法获取 " + conn.getResponseCode();
                return  1;
            }
            strContentType = conn.getContentType() == null ? "text/html" : conn.getContentType();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream( f );
            byte[] buf = new byte[8192];
            for( int n; ( n = in.read( buf ) ) > 0; )
                out.write( buf, 0, n );
            out.close();
            in.close();
        }
        catch ( Exception ex )
        {
            CustomLog.e( "job", "[PSOUJob][Spider]" + strURL, ex );
            m_strMsg = "网页无法获取 " + ex;
            return  1;
        }

        final int[] arrRet = { 1 };
        HSOSSAsyncTask task = new HSOSSAsyncTask();
        task.UploadWebPage( f.getAbsolutePath(), m_param.m_strOSSBucket, m_param.m_strOSSPath, m_param.m_strOSSTokenURL,
                strContentType, new HSOSSWebPageUploadCallBack() {
            @Override
            public void onSuccess( OSSRequest request, OSSResult result )
            {
                arrRet[0] = 0;
                m_strMsg = "";
            }

            @Override
            public void onFailure( OSSRequest request, ClientException clientException, ServiceException serviceException )
            {
                m_strMsg = "上传失败 " + ( serviceException != null ? serviceException.getErrorCode() : clientException );
            }
        } );
        task.m_Task.waitUntilFinished();
        return  arrRet[0];
    }
}
