/*
 * Shows scene playback driven by the application's shared FalloutEngineMain. It stops that engine
 * when the activity is destroyed. On a name-update scene event from the bus, it shows the engine's
 * current scene name.
 */
package com.fenvelix.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvelix.engine.FalloutEngineMain;
import com.fenvelix.eventbus.FalloutEventEngine;
import com.fenvelix.eventbus.FalloutEventScene;
import com.fenvelix.main.FalloutApplication;
import com.p2p.ui.SACActivitySingleTask;

public class ActivityFallout extends SACActivitySingleTask {
	class UI {
		TextView	m_tvName;
		ListView	m_listview;
	}
	protected UI	m_ui	= new UI();
	/**
	 * Taken from the application singleton when the activity is constructed, so this activity uses
	 * the same engine as the rest of the app.
	 */
	protected FalloutEngineMain m_fem	= FalloutApplication.GetInstatnce().GetFEM();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	m_fem.Stop();
    }
	public void onEventMainThread(FalloutEventEngine event) { 
	}
	/**
	 * The bus calls this on the main thread. Only Event_Update_Name is handled; the name is read
	 * from the engine's current scene.
	 */
	public void onEventMainThread(FalloutEventScene event) { 
		if(event.m_enumEvent == FalloutEventScene.enumEvent.Event_Update_Name){
			String strName = m_fem.GetCurrentScene().GetName();
			m_ui.m_tvName.setText(strName);
		}
	}
}
