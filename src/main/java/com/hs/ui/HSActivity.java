/*
 * Base activity that gives each screen a string ID, registers it with HSActivityMgr from onCreate
 * to onDestroy, and reports resume and pause to MobclickAgent. A subclass first passes the
 * resource IDs of its title, back, menu and loading views through the Set*ID methods. The show,
 * hide, text and AttachEvent helpers then look those views up by ID on every call. The manager
 * calls OnTimer on each registered activity for every timer tick.
 */
package com.hs.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs.util.encode.OHMD5;
import com.hs.util.time.HSTimestamp;
import com.umeng.analytics.MobclickAgent;

public class HSActivity extends Activity {

    /**
     * Tick kinds passed to OnTimer; HSActivityMgr's StartTimer posts S_1 every second and S_2
     * every two seconds.
     */
    public enum enumTimerType {MS_250,MS_500,S_1,S_2};

    protected ViewGroup m_viewRoot;

    protected String m_strTitle = "";

    /**
     * When true, a tap on the loading layout hides it (see AttachEvent).
     */
    protected boolean m_bDisappear = true;

    /**
     * Set in onCreate; HSActivityMgr matches activities by this string, not by reference.
     */
    private String m_strActivtyID = "";


    private int m_nID_Title;

    private int m_nID_LoadingText;

    private int m_nID_LoadingLayout;

    private int m_nID_Menu;

    private int m_nID_Back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Example: a class named MainActivity gets "MainActivity_" followed by the 32 uppercase
        // hex digits that OHMD5.MD5 makes from the start-time string.
        HSTimestamp time = new HSTimestamp();

        // Unique ID: class name plus hash of the creation time
        m_strActivtyID = String.format("%s_%s"
                , getLocalClassName()
                , OHMD5.MD5(time.m_dateStart.toString()));


        // HSActivityMgr.CoCreateInstance must have run already, because GetInstance is used here
        // without a null check.
        HSActivityMgr.GetInstance().OnActivityCreate(this);
    }

    /**
     * The Set*ID setters must run before any helper that looks up these IDs; an ID that was never
     * set stays 0.
     */
    protected  int SetMenuID( int nID)
    {
        m_nID_Menu = nID;

        return 0;
    }

    protected  int SetBackID( int nID)
    {
        m_nID_Back = nID;

        return  0;
    }

    protected int SetLoadingID( int nID_Text, int nID_Layout)
    {
        m_nID_LoadingText = nID_Text;

        m_nID_LoadingLayout = nID_Layout;

        return 0;
    }
    protected int SetTitleID(int nID)
    {
        m_nID_Title = nID;

        return 0;
    }


    @Override
    public  void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public  void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected  void onDestroy()
    {
        super.onDestroy();

        // Removes the entry with this ID from the manager's list, so IsActive returns false and
        // OnTimer calls stop.
        HSActivityMgr.GetInstance().OnActivityDestory(this);
    }
    protected int HideLoading()
    {
        RelativeLayout rl = (RelativeLayout) findViewById(m_nID_LoadingLayout);

        if(rl != null)
        {
            rl.setVisibility(View.GONE);
        }

        return 0;
    }

    /**
     * Returns 1 without changes when the loading layout is not found, otherwise 0. A null or empty
     * strText keeps the text already shown. The text view must exist when strText is non-empty.
     */
    protected int ShowLoading( String strText)
    {
        RelativeLayout rl = (RelativeLayout) findViewById(m_nID_LoadingLayout);

        TextView tv = (TextView) findViewById(m_nID_LoadingText);

        if (rl != null)
        {
            rl.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(strText))
            {
                tv.setText(strText);
            }
            return 0;
        }

        return 1;
    }


    protected int SetMenuText( String string)
    {
        TextView tvMenu = (TextView) findViewById(m_nID_Menu);

        tvMenu.setText(string);

        return 0;
    }

    /**
     * GONE drops the menu from the layout, while ShowBack uses INVISIBLE so the back view keeps
     * its space.
     */
    protected int ShowMenu(boolean bShow)
    {
        if ( bShow == false)
        {
            findViewById(m_nID_Menu).setVisibility(View.GONE);
        }
        else
        {
            findViewById(m_nID_Menu).setVisibility(View.VISIBLE);
        }

        return 0;
    }

    protected int ShowBack( boolean bShow)
    {
        if ( bShow == false)
        {
            findViewById(m_nID_Back).setVisibility(View.INVISIBLE);
        }
        else
        {
            findViewById(m_nID_Back).setVisibility(View.VISIBLE);
        }

        return 0;
    }

    protected int SetBackText( String string)
    {
        TextView tvBack = (TextView) findViewById(m_nID_Back);

        tvBack.setText(string);

        return 0;
    }

    /**
     * Call this after the content view and the back and loading IDs are set, because both views
     * are used without a null check.
     */
    protected int AttachEvent()
    {
        TextView tvBack = (TextView)findViewById(m_nID_Back);

        tvBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public  void onClick(View view)
            {
                finish();
            }
        });

        View view = findViewById(m_nID_LoadingLayout);

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ( m_bDisappear == true)
                {
                    HideLoading();
                }
            }
        });


        return 0;
    }

    @Override
    public  void  onBackPressed()
    {
        finish();

        super.onBackPressed();

    }



    /**
     * Also keeps the title in m_strTitle; the title view must exist.
     */
    protected  int SetTitle( String title)
    {
        TextView textView = (TextView)findViewById(m_nID_Title);

        textView.setText(title);

        m_strTitle = title;

        return  0;
    }

    protected int SetMenuEvent(View.OnClickListener onClickListener)
    {
        View v = findViewById(m_nID_Menu);
        v.setOnClickListener(onClickListener);

        return 0;
    }

    /**
     * WindowManager takes a value from 0 to 1 as a fixed level, or a negative value to follow the
     * user's setting.
     */
    protected void setWindowBrightness(float brightness)
    {
        Window window = getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();

        lp.screenBrightness = brightness;

        window.setAttributes(lp);
    }


    public   String  GetID()
    {
        return  m_strActivtyID;
    }



    /**
     * The default hook does nothing and returns 0; HSActivityMgr calls it on the main thread while
     * this activity is registered.
     */
    protected  int  OnTimer( enumTimerType enumType)
    {


        return 0;
    }

}
