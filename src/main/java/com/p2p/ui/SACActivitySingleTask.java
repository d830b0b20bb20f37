/*
 * Base activity that binds the shared menu, back, title and loading view IDs, fetches the
 * application's data manager and HTTP clients, and listens on the default EventBus for loading and
 * app-started events while it exists.
 */
package com.p2p.ui;

import android.os.Bundle;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventApp;
import com.velmetia.HSEventUI;
import com.hs.ui.HSActivity;
import com.p2p.db.PSOUDataManager;
import com.p2p.httpapi.HTTPApp;
import com.p2p.httpapi.HTTPFeed;
import com.p2p.httpapi.HTTPSearch;
import com.p2p.httpapi.HTTPSession;
import com.p2p.main.HSApplication;
import com.psou.R;

public abstract class SACActivitySingleTask extends HSActivity {

	protected HTTPSearch m_httpSearch;
	protected HTTPSession m_httpSession;
	protected HTTPFeed m_httpFeed;
	protected HTTPApp m_httpApp;
	protected PSOUDataManager m_dm;
	protected HSApplication m_app;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		SetMenuID(R.id.tv_menu);
		SetBackID(R.id.tv_back);
		SetTitleID(R.id.tv_title);
		SetLoadingID(R.id.tv_loading,R.id.rl_loading);
		
		m_app = HSApplication.getApplication();
		m_dm = m_app.GetDM();
		m_httpSearch = HSApplication.getApplication().GetHttpSearch();
		m_httpSession = HSApplication.getApplication().GetHttpSession();
		m_httpFeed = HSApplication.getApplication().GetHTTPFeed();
		m_httpApp = HSApplication.getApplication().GetHttpApp();
        // Registration here is paired with unregister in onDestroy; without that the bus would
        // keep the destroyed activity reachable.
        EventBus.getDefault().register(this);
	}
	@Override
	protected void onDestroy()
	{
        EventBus.getDefault().unregister(this);
        super.onDestroy();
	}
    /**
     * EventBus calls this on the main thread; a missing msg key shows an empty string.
     */
    public void onEventMainThread(HSEventUI Event)
    {
    	if (Event.m_enumEvent == HSEventUI.enumEvent.Event_Loading)
    	{
    		ShowLoading(Event.m_joData.optString("msg"));
    	}
    	else if (Event.m_enumEvent == HSEventUI.enumEvent.Event_Normal)
    	{
    		HideLoading();
    	}
    }
    
    /**
     * Every registered subclass instance finishes when the app-started event arrives.
     */
    public void onEventMainThread(HSEventApp Event)
    {
    	if (Event.m_enumEvent == HSEventApp.enumEvent.Event_App_Started)
    	{
    		finish();
    	}
    }
}
