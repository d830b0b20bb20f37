/*
 * Shows an OH777_V1 surface full screen and reports its result when the activity is destroyed.
 * onCreate sets the secure, translucent-status and fullscreen window flags, starts the surface
 * with the intent's "id" extra and installs its view. run then re-posts the surface onto that
 * view's queue, so the surface starts only after the view is attached. onDestroy posts the
 * surface's result to the default EventBus.
 */
package com.nortavia.ui;

import android.os.Bundle;
import android.view.WindowManager;

import de.greenrobot.event.EventBus;
import com.fenvelix.ui.ActivityBase;
import com.nortavia.main.OHApplication;
import com.nortavia.main.OHResourceMgr;
import com.nortavia.surface.OH777_V1;

public class Activity777Host extends ActivityBase implements Runnable {
    protected OHResourceMgr m_ouheRM;
    protected OH777_V1 m_777;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        m_ouheRM= OHApplication.GetInstance().GetRM();
        m_777 = new OH777_V1();
        m_777.Init(this, getIntent().getStringExtra("id"));
        setContentView(m_777.GetView());
        m_777.GetView().post(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().post(m_777.GetResult());
        super.onDestroy();
    }

    @Override
    public void run() {
        m_777.GetView().post(m_777);
    }

    /**
     * The empty body swallows the back key, so pressing it does not finish the activity.
     */
    @Override
    public void onBackPressed() {

    }
}
