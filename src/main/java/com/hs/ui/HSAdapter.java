/*
 * Abstract BaseAdapter that keeps the Activity passed to Init and offers an OnTimer hook returning
 * 0.
 */
package com.hs.ui;

import android.app.Activity;
import android.widget.BaseAdapter;

public abstract class HSAdapter extends BaseAdapter{

    protected Activity m_avHost;

    public int Init( Activity activity)
    {
        m_avHost = activity;

        return  0;
    }

    public  int OnTimer()
    {
        return 0;
    }

}
