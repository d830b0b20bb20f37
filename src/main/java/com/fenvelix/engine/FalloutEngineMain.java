/*
 * Keeps a single engine reachable through GetInstance, which owns the database, the HTTP client
 * and the current scene. Init registers with the default EventBus and initialises the database.
 * Start launches a thread running Poll, which pulses every advised HSEvent about ten times a
 * second until Stop sets the flag. Advise and UnAdvise share the timer list with Poll under that
 * list's lock.
 */
package com.fenvelix.engine;

import de.greenrobot.event.EventBus;
import com.fenvelix.db.FalloutDBMain;
import com.fenvelix.db.FalloutScene;
import com.fenvelix.eventbus.FalloutEventEngine;
import com.fenvelix.network.HTTPFalloutEngine;
import com.hs.main.HSEvent;
import com.p2p.main.HSObject;

import java.util.ArrayList;
import java.util.Iterator;

public class FalloutEngineMain extends HSObject
{
    /**
     * Set to the most recently constructed engine; GetInstance returns null before any engine has
     * been constructed.
     */
    static protected FalloutEngineMain s_this;

    protected boolean m_bStop = false;

    protected String m_strVer = "Fallout_1_1_201905";
    protected int m_nBuildCode = 1000;

    protected HTTPFalloutEngine m_http = new HTTPFalloutEngine();

    protected FalloutEntrance m_entrance;

    protected FalloutDBMain m_db = new FalloutDBMain();

    protected FalloutScene m_scenCurrent;

    protected ArrayList<HSEvent> m_listTimer = new ArrayList<HSEvent>();

    protected int m_nStep = 0;
    protected int m_nCookieMax = 0;

    public FalloutEngineMain()
    {
        s_this = this;
    }

    static public FalloutEngineMain GetInstance()
    {
        return s_this;
    }

    public int Init()
    {
        EventBus.getDefault().register(this);

        m_db.Init();

        return 0;
    }

    public void onEventMainThread(FalloutEventEngine event)
    {

    }

    public int GetBuildCode()
    {
        return m_nBuildCode;
    }

    public FalloutScene GetCurrentScene()
    {
        return m_scenCurrent;
    }

    public FalloutDBMain GetDBMain()
    {
        return m_db;
    }

    public int Start()
    {
        m_bStop = false;

        // Poll loops until Stop is called, so it runs on its own thread rather than the caller's.
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Poll();
            }
        });

        t.start();

        return 0;
    }

    public int Stop()
    {
        m_bStop = true;
        return 0;
    }

    public boolean isStop()
    {
        return m_bStop;
    }

    public int Advise(HSEvent e)
    {
        synchronized (m_listTimer)
        {
            // The pre-increment gives cookies 1, 2, 3 and so on, and UnAdvise matches on these
            // values.
            e.SetCookie(++m_nCookieMax);
            m_listTimer.add(e);
        }

        return 0;
    }

    public int UnAdvise(HSEvent e)
    {
        int nCk = e.GetCookie();

        synchronized (m_listTimer)
        {
            Iterator iter = m_listTimer.iterator();
            while (iter.hasNext())
            {
                HSEvent eItem = (HSEvent)iter.next();
                if (eItem.GetCookie() == nCk)
                {
                    // Returning right after the removal means the iterator is never advanced over
                    // the changed list.
                    m_listTimer.remove(eItem);
                    return 0;
                }
            }
        }

        return 1;
    }

    public int Poll()
    {
        while (!m_bStop)
        {
            // Pulses run on the poll thread while holding the list lock, so Advise and UnAdvise
            // from other threads wait for a full pass to finish.
            synchronized (m_listTimer)
            {
                Iterator iter = m_listTimer.iterator();
                while (iter.hasNext())
                {
                    HSEvent e = (HSEvent)iter.next();
                    e.OnPulse(m_nStep);
                }
            }

            try
            {
                // Each pass sleeps about 100 ms, so the step count rises by roughly ten per
                // second.
                Thread.sleep(100);
            }
            catch (InterruptedException e1)
            {
                e1.printStackTrace();
            }

            m_nStep ++;
            // The step wraps to 0 once it passes 10,000,000: from 10000000 the increment gives
            // 10000001, which is reset.
            if (m_nStep > 10000000)
            {
                m_nStep = 0;
            }
        }
        return 0;
    }

    public int SetCurrentScene(FalloutScene scen)
    {
        m_scenCurrent = scen;
        return 0;
    }

    public HTTPFalloutEngine GetHTTP()
    {
        return m_http;
    }
}
