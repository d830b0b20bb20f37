/*
 * Keeps one shared list of live HSActivity instances and drives their OnTimer hooks.
 * CoCreateInstance builds the single instance and starts two repeating Handler chains that post
 * TimerHSAM events on EventBus. onEventMainThread receives these events and calls OnTimer on each
 * registered activity. Activities add and remove themselves by ID from onCreate and onDestroy.
 */
package com.hs.ui;

import android.os.Handler;

import de.greenrobot.event.EventBus;
import com.hs.main.HSBaseApplication;
import com.hs.main.HSObject;

import java.util.ArrayList;

public class HSActivityMgr extends  HSObject{

    /**
     * EventBus event that carries which tick fired.
     */
    public class TimerHSAM
    {
        public HSActivity.enumTimerType m_type;

        public TimerHSAM( HSActivity.enumTimerType type)
        {
            m_type = type;
        }
    }


    protected Handler m_handlerTimer;

    protected ArrayList <HSActivity> m_listActivity = new ArrayList<>();

    protected static HSActivityMgr s_this = null;

    protected static HSBaseApplication s_app_this = null;

    protected HSBaseApplication m_app;


    protected HSActivityMgr( HSBaseApplication app)
    {
        m_app = app;
    }

    /**
     * Only the first call stores app and starts the timer; later calls return the same instance
     * and ignore their argument. Call it on a thread that has a Looper, because StartTimer creates
     * a Handler there.
     */
    public static  HSActivityMgr CoCreateInstance( HSBaseApplication app)
    {
        if (s_this != null) {
            return s_this;
        }

        s_app_this = app;

        s_this = new HSActivityMgr(app);

        s_this.StartTimer();

        return s_this;
    }

    public static  HSActivityMgr GetInstance()
    {
        return  s_this;
    }

    public static HSBaseApplication GetAppBase()
    {
        return s_app_this;
    }

    /**
     * Returns 1 and adds nothing when an activity with the same ID is already listed; otherwise
     * appends it and returns 0.
     */
    public  int OnActivityCreate( HSActivity activity)
    {
        for (HSActivity tmp : m_listActivity)
        {
            if (tmp.GetID().equals(activity.GetID()))
            {
                return 1;
            }
        }

        m_listActivity.add(activity);

        activity.GetID();

        return 0;
    }

    /**
     * Removes the first entry whose ID matches and returns 0; returns 1 when no entry matches.
     */
    public  int OnActivityDestory( HSActivity activity)
    {
        for (int i=0; i<m_listActivity.size(); i++ )
        {
            if ( m_listActivity.get(i).GetID().equals(activity.GetID()))
            {
                m_listActivity.remove(i);
                return  0;
            }
        }

        return 1;
    }

    public boolean IsActive( HSActivity activity)
    {
        for (int i =0; i < m_listActivity.size(); i++)
        {
            if ( m_listActivity.get(i).GetID().equals(activity.GetID()))
            {
                return  true  ;
            }
        }
        return  false;
    }

    /**
     * EventBus finds this method by its name and delivers the event on the main thread, so OnTimer
     * runs on the UI thread.
     */
    public void onEventMainThread( HSActivityMgr.TimerHSAM event)
    {

        for ( HSActivity activity : m_listActivity)
        {
            activity.OnTimer(event.m_type);
        }
    }

    public int StartTimer()
    {
        // The null check stops a second call from registering with EventBus twice or starting
        // duplicate tick chains.
        if ( m_handlerTimer == null)
        {
            EventBus.getDefault().register(this);

            m_handlerTimer = new Handler();

            // Repeating 1 s and 2 s ticks, delivered to activities via EventBus
            m_handlerTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new HSActivityMgr.TimerHSAM(HSActivity.enumTimerType.S_1));

                    // Reposts this same Runnable, so each delay counts from the end of the
                    // previous run; at the 2 s mark both chains fire.
                    m_handlerTimer.postDelayed(this, 1000);
                }
            }, 1000);

            m_handlerTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new HSActivityMgr.TimerHSAM(HSActivity.enumTimerType.S_2));

                    m_handlerTimer.postDelayed(this, 2000);
                }
            }, 2000);
        }

        return 0;
    }

}
