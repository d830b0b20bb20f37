/*
 * Shows the latest shared web feed in a list. onCreate binds the layout and adapter, sets the
 * title and a publish menu, then requests the first feed page through the application's HTTPFeed.
 * The feed arrives later as an Event_ReloadData_FeedMain UI event, which makes the adapter pull
 * the new data and redraw. Tapping the menu text opens the share-web screen by implicit intent
 * action.
 */
package com.p2p.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmetia.HSEventUI;
import com.p2p.httpapi.HTTPFeed;
import com.p2p.main.HSApplication;
import com.psou.R;

//网页发现列表
public class ActivityWebList extends SACActivitySingleTask {

	class UI
	{
		RelativeLayout m_rlLoading;
		ListView m_listMain;
		TextView m_tvMenu;
	}
	protected UI m_ui = new UI();
	protected HTTPFeed m_httpFeed;
	
	
	protected AdapterShareFeed m_adapter = new AdapterShareFeed();
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rss_list);
		m_ui.m_rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
		m_ui.m_listMain = (ListView) findViewById(R.id.list_main);
		m_ui.m_listMain.setAdapter(m_adapter);
		m_ui.m_tvMenu = (TextView) findViewById(R.id.tv_menu);
		AttachEvent();
		
		m_httpSession = HSApplication.getApplication().GetHttpSession();
		m_adapter.Init(this);
		
		m_httpFeed = HSApplication.getApplication().GetHTTPFeed();
		SetTitle("最新分享");
		ShowMenu(true);
		SetMenuText("发布");
		// An empty first argument and 0 request the first page, after the adapter is initialised;
		// the results come back only through the event handler below.
		m_httpFeed.GetShareFeed("", 0);
		
		m_ui.m_tvMenu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				Intent it = new Intent();
				it.setAction("p2psearcher.shareweb");
				startActivity(it);
			}});
	}

	@Override
	public void onEventMainThread(HSEventUI event) 
	{
		super.onEventMainThread(event);
		if(event.m_enumEvent==HSEventUI.enumEvent.Event_ReloadData_FeedMain)
		{
			m_adapter.AddData();
			m_adapter.notifyDataSetChanged();
		}
	}


	
}
