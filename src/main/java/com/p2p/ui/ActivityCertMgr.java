/*
 * Manages a list of entries held by AdapterCertItem and shows a no-data prompt in place of the
 * list when it is empty. The adapter is filled once in onCreate and again on every
 * Event_ReloadData_AppList UI event. The menu's only item, a refresh, calls
 * m_httpApp.GetAppList().
 */
package com.p2p.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmetia.HSEventUI;
import com.hs.util.file.CustomLog;
import com.psou.R;

public class ActivityCertMgr extends SACActivitySingleTask
{
	class UI
	{
		ListView	m_lvMain;
		TextView	m_tvMenu;
	}

	protected UI					m_ui		= new UI();
	protected AdapterCertItem	m_adapter	= new AdapterCertItem();

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		CustomLog.d( "ActivityCertMgr::onCreate" );
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_appmgr );

		SetTitle( "功能管理" );

		m_ui.m_lvMain = (ListView) findViewById( R.id.lv_main );
		m_ui.m_tvMenu = (TextView) findViewById( R.id.tv_menu );

		m_adapter.Init( this );
		m_ui.m_lvMain.setAdapter( m_adapter );
		// The reload has to happen before the count check below, because the no-data prompt is
		// chosen from getCount().
		m_adapter.ReloadData();
		m_adapter.notifyDataSetChanged();

		RelativeLayout rl = (RelativeLayout) findViewById( R.id.rl_nodata_prompt );
		// An empty list shows rl_nodata_prompt, and any entry hides it with GONE so that it takes
		// no space.
		if ( m_adapter.getCount() == 0 )
		{
			rl.setVisibility( View.VISIBLE );
		}
		else
		{
			rl.setVisibility( View.GONE );
		}
		AttachEvent();
	}

	@Override
	protected int AttachEvent()
	{
		m_ui.m_tvMenu.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				AlertDialog.Builder builder = new AlertDialog.Builder( ActivityCertMgr.this ,
						R.style.HsRadioSelectDialog );
				builder.setTitle( "菜单" ).setItems( new String[] { "刷新" } ,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick( DialogInterface dialog , int which )
							{
								// Index 0 is the only item in the menu, so this is the refresh
								// choice.
								if ( which == 0 )
								{
									m_httpApp.GetAppList();
								}
							}
						} ).show();
			}
		} );

		return super.AttachEvent();
	}

	@Override
	public void onEventMainThread( HSEventUI hsEventUI )
	{
		super.onEventMainThread( hsEventUI );
		// The list and the prompt are updated the same way as in onCreate, so the prompt follows
		// the count after every refresh.
		if ( hsEventUI.m_enumEvent == HSEventUI.enumEvent.Event_ReloadData_AppList )
		{
			m_adapter.ReloadData();
			m_adapter.notifyDataSetChanged();

			RelativeLayout rl = (RelativeLayout) findViewById( R.id.rl_nodata_prompt );
			if ( m_adapter.getCount() == 0 )
			{
				rl.setVisibility( View.VISIBLE );
			}
			else
			{
				rl.setVisibility( View.GONE );
			}
		}
	}
}
