/*
 * Shows a list of recommended apps from AdapterAPKItem. onCreate binds the adapter to the data it
 * can load at once and then asks HTTPOp for the app list. When an Event_ReloadData_APKList UI
 * event arrives on the main thread, the adapter reloads and the list redraws.
 */
package com.p2p.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velmetia.HSEventUI;
import com.p2p.httpapi.HTTPOp;
import com.psou.R;

public class ActivityAPKList extends SACActivitySingleTask
{
	class UI
	{
		RelativeLayout	m_rlLoading;
		ListView		m_listMain;
	}

	protected UI			m_ui		= new UI();
	protected AdapterAPKItem	m_adapter	= new AdapterAPKItem();
	protected HTTPOp	m_httpOp;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_rss_list );
		m_ui.m_rlLoading = (RelativeLayout) findViewById( R.id.rl_loading );
		m_ui.m_listMain = (ListView) findViewById( R.id.list_main );

		m_adapter.Init( this );
		m_adapter.ReloadData();
		m_ui.m_listMain.setAdapter( m_adapter );

		ShowMenu( false );

		SetTitle( "推荐软件" );
		AttachEvent();

		m_httpOp = m_app.GetHttpOp();
		// Nothing is returned here; the new data shows up through the reload event handled below.
		m_httpOp.GetAPK();
	}

	@Override
	public void onEventMainThread( HSEventUI eventUI )
	{
		super.onEventMainThread( eventUI );
		if ( eventUI.m_enumEvent == HSEventUI.enumEvent.Event_ReloadData_APKList )
		{
			m_adapter.ReloadData();
			m_adapter.notifyDataSetChanged();
		}
	}
}
