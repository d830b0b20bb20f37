/*
 * Keeps a TCP link to the server alive for as long as a bound client keeps it running. The binder
 * returned by onBind starts a thread that runs run(): it connects through StartConnect, logs in,
 * sends keepalives and reconnects after drops. Each connect attempt publishes its progress in the
 * app's state manager and as HSEventTCP events. Requests built by the binder are not written
 * directly: sendMessage queues them on a Handler, which later calls sendPacket on that Handler's
 * thread, so onBind must run before any request is sent.
 */
package com.p2p.tcp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventTCP;
import com.hs.util.file.CustomLog;
import com.p2p.main.HSApplication;
import com.p2p.main.HSStatusMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class HSNetworkService extends Service implements Runnable{
    protected HSNetworkBinder    m_binder;
    protected Handler            m_Handle = null;
    protected HSTcpConnection    m_con;

    /**
     * No Looper is passed, so messages are delivered on the Looper of the thread that constructs
     * the service.
     */
    protected Handler m_SendMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if( msg == null )
                return;

            JSONObject obj = (JSONObject) msg.obj;
            if( obj == null )
                return;

            sendPacket( obj );
        }
    };

    protected HSApplication m_app;
    public HSNetworkService() {
        m_app = HSApplication.getApplication();
    }

    protected String TAG = "HSNetworkService";

    protected void sendMessage(JSONObject obj){
        Message msg=m_Handle.obtainMessage();
        msg.obj=obj;
        m_Handle.sendMessage(msg);
    }

    public int sendPacket(JSONObject obj)
    {
        // Packets sent while there is no live connection are dropped, and the 0 return is the only
        // sign of it.
        if( m_con != null && m_con.isConnection() )
        {
            m_con.sendPacket( obj );
            return 1;
        }

        return  0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        m_binder = new HSNetworkBinder( m_SendMsgHandler );
        return m_binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    synchronized public void StartConnect( String strHost, int nPort )
    {
        // WaitReadWrite is called while holding the previous connection's monitor, and a new
        // HSTcpConnection replaces it only after that call returns.
        if( m_con != null )
        {
            synchronized ( m_con )
            {
                try
                {
                    m_con.WaitReadWrite();
                }
                catch ( InterruptedException e )
                {
                    e.printStackTrace();
                    // Restoring the interrupt flag and skipping the connect makes the run loop's
                    // next sleep throw, which ends the thread.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        m_con = new HSTcpConnection( this );

        // Listeners first see Event_Connecting and then exactly one of Event_Connected or
        // Event_FailToConnect; m_stateTCP is updated before each post.
        m_app.GetStateMgr().m_stateTCP = HSStatusMgr.enumState_TCP.connecting;
        HSEventTCP e = new HSEventTCP( HSEventTCP.enumEvent.Event_Connecting );
        EventBus.getDefault().post( e );

        if( m_con.StartConnect( strHost, nPort ) )
        {
            m_app.GetStateMgr().m_stateTCP = HSStatusMgr.enumState_TCP.establish;
            e = new HSEventTCP( HSEventTCP.enumEvent.Event_Connected );
            EventBus.getDefault().post( e );
        }
        else
        {
            m_app.GetStateMgr().m_stateTCP = HSStatusMgr.enumState_TCP.disconnected;
            e = new HSEventTCP( HSEventTCP.enumEvent.Event_FailToConnect );
            EventBus.getDefault().post( e );
        }
    }

    /**
     * Runs until Stop() interrupts it: connects, logs in with the device's mid and cookie, sends a
     * keepalive every 30 s while the link holds, and after a drop waits 3 s and connects again.
     */
    @Override
    public void run()
    {
        try
        {
            while( !Thread.currentThread().isInterrupted() )
            {
                ConnectionTCP();
                if( m_con != null && m_con.isConnection() )
                    m_binder.login( m_app.GetDM().GetMID(), m_app.GetDM().GetCookie() );
                // n counts seconds since the link came up, so a keepalive is sent at n = 30, 60,
                // 90 and so on. The loop ends as soon as isConnection turns false.
                for( int n = 1; m_con != null && m_con.isConnection(); n++ )
                {
                    Thread.sleep( 1000 );
                    if( n % 30 == 0 )
                        m_binder.KeepAlive();
                }
                // An interrupt during either sleep jumps to the catch below and ends the loop.
                Thread.sleep( 3000 );
            }
        }
        catch ( InterruptedException e )
        {
            CustomLog.v( TAG, "TCP stopped" );
        }
    }

    public void ConnectionTCP()
    {
        try
        {
            // A failure while reading the config or connecting is only printed, so run() carries
            // on to its 3-second retry.
            HSTCPConfig config = HSApplication.getApplication().GetTcpConfig();
            StartConnect( config.getTcpHost(), config.getTcpPort() );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    public class HSNetworkBinder extends Binder
    {
        Thread  m_thread;

        public HSNetworkBinder( Handler hd )
        {
            m_Handle = hd;
        }

        public void Start()
        {
            m_thread = new Thread( HSNetworkService.this );
            m_thread.start();
        }

        public int Stop()
        {
            if( m_thread != null && m_thread.isAlive() )
            {
                // The connection is shut down below whether or not a thread was running.
                m_thread.interrupt();
                m_thread = null;
            }

            if( m_con != null )
            {
                m_con.shutdown();
            }

            return  0;
        }

        public int login( String mid, String cookie )
        {
            CustomLog.v( TAG, "TCP Login" );
            // Returns 1 without sending when either credential is missing or empty. The 0 returned
            // below only means the request was queued, not that it was delivered or accepted.
            if ( TextUtils.isEmpty( mid ) || TextUtils.isEmpty( cookie )  )
            {
                HSEventTCP eTCP = new HSEventTCP( HSEventTCP.enumEvent.Event_TokenFailed );
                EventBus.getDefault().post( eTCP );

                return  1;
            }

            JSONObject obj = new JSONObject();
            try
            {
                obj.put( "tid", 1000 );
                obj.put( "type", "request" );
                obj.put( "name", "login" );
                obj.put( "seq", 0 );
                obj.put( "cid", "123" );
                JSONObject data = new JSONObject();
                data.put( "mid", mid );
                data.put( "cookie", cookie );
                obj.put( "data", data );

                // The request reaches the socket later through the Handler and sendPacket, and it
                // is dropped there if the link is down by then.
                sendMessage(obj);
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
            }

            return  0;
        }

        public int KeepAlive()
        {
            CustomLog.v( TAG, "TCP KeepAlive" );

            JSONObject obj = new JSONObject();
            try
            {
                obj.put( "tid", 1000 );
                obj.put( "type", "request" );
                obj.put( "name", "keepalive" );
                obj.put( "seq", 0 );
                obj.put( "cid", "123" );
                JSONObject data = new JSONObject();
                data.put( "state", "" );
                obj.put( "data", data );

                sendMessage(obj);
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
            }

            return  0;
        }

        public boolean IsConnected()
        {
            if( m_con == null )
                return false;

            return  m_con.isConnection();
        }
    }
}
