/*
 * Shows shared links grouped into categories. onCreate hides the category bar and requests the
 * category list. When the reply arrives, each category fills one of the tv_category_NN tab views,
 * the first becomes active and its feed is requested with 0 as the second argument, and the bar is
 * shown. Clicking a tab clears the adapter and requests that category's feed instead.
 * Event_ReloadData_FeedMain passes newly arrived data to the adapter through AddData.
 */
package com.p2p.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.p2p.httpapi.HTTPFeed;
import com.p2p.main.HSApplication;
import com.psou.R;
import com.util.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.Locale;

public class ActivityFeed extends SACActivitySingleTask
{
	class UI
	{
		RelativeLayout	m_rlLoading;
		LinearLayout		m_llCategories;
		ListView			m_listMain;
		TextView			m_tvMenu;
	}
	protected UI			m_ui			= new UI();
	protected ResourceUtil	m_ru			= new ResourceUtil();
	protected AdapterShareFeed	m_adapter		= new AdapterShareFeed();
	protected HTTPFeed	m_httpFeed;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		m_httpSession = HSApplication.getApplication().GetHttpSession();
		m_httpFeed = HSApplication.getApplication().GetHTTPFeed();
		setContentView( R.layout.activity_feed );
		m_ui.m_rlLoading = (RelativeLayout) findViewById( R.id.rl_loading );
		m_ui.m_listMain = (ListView) findViewById( R.id.list_main );
		m_ui.m_llCategories = (LinearLayout) findViewById( R.id.ll_categories );
		m_ui.m_llCategories.setVisibility( View.GONE );
		m_ui.m_tvMenu = (TextView) findViewById( R.id.tv_menu );
		m_adapter.Init( this );
		m_ui.m_listMain.setAdapter( m_adapter );
		AttachEvent();

		SetTitle( "网址分享" );
		m_httpFeed.GetCategories();
	}

	/**
	 * Looks up the tab by resource name, so index 3 resolves to tv_category_03. It returns 1 when
	 * the layout has no such view and 0 after restyling. Active tabs get white text on grey, and
	 * inactive ones light grey text on a transparent background.
	 */
	protected int SetActive( int nIndex , boolean bActive )
	{
		String strNameCategory = String.format( Locale.US , "tv_category_%02d" , nIndex );
		TextView tvCategory = (TextView) findViewById( m_ru.getId( strNameCategory ) );
		if ( tvCategory == null )
		{
			return 1;
		}
		if ( bActive )
		{
			tvCategory.setTextColor( 0xFFFFFFFF );
			tvCategory.setBackgroundColor( 0xFF777777 );
		}
		else
		{
			tvCategory.setTextColor( 0xFFCCCCCC );
			tvCategory.setBackgroundColor( 0x00000000 );
		}
		return 0;
	}

	public void onEventMainThread( final HSEventHttp eventHttp )
	{
		if ( eventHttp.m_strCMD.equals( "feed_7_2.py/get_categories" ) && eventHttp.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK )
		{
			try
			{
				// A non-zero ret ends handling with the bar still hidden and no feed requested.
				if ( eventHttp.m_joData.getInt( "ret" ) != 0 )
				{
					return;
				}
				final JSONArray listCategories = eventHttp.m_joData.getJSONArray( "categories" );
				for ( int i = 0 ; i < listCategories.length() ; i++ )
				{
					String strNameCategory = String.format( Locale.US , "tv_category_%02d" , i );
					// Categories beyond the tab views in the layout are not shown, as in SetActive.
					TextView tvCategory = (TextView) findViewById( m_ru.getId( strNameCategory ) );
					if ( tvCategory == null )
					{
						break;
					}
					JSONObject joCategory = listCategories.getJSONObject( i );
					String strTitle = joCategory.optString( "name" );
					final String strCategory = joCategory.optString( "category" );
					tvCategory.setText( strTitle );
					tvCategory.setTag( strCategory );
					// Only the first category is selected at load and has its feed requested.
					if ( i == 0 )
					{
						SetActive( i , true );
						m_adapter.SetType( strCategory );
						m_httpFeed.GetShareFeed( strCategory , 0 );
					}
					else
					{
						SetActive( i , false );
					}
					final int nCurrent = i;
					tvCategory.setOnClickListener( new View.OnClickListener()
					{
						@Override
						public void onClick( View view )
						{
							// The loop covers every category in the reply, including ones without
							// a tab; SetActive returns 1 for those and changes nothing.
							for ( int j = 0 ; j < listCategories.length() ; j++ )
							{
								SetActive( j , false );
							}
							SetActive( nCurrent , true );
							// Clearing first empties the list before the new category's data
							// arrives.
							m_adapter.Clear();
							m_adapter.notifyDataSetChanged();
							m_adapter.SetType( strCategory );
							m_httpFeed.GetShareFeed( strCategory , 0 );
						}
					} );
				}
				m_ui.m_llCategories.setVisibility( View.VISIBLE );
			}
			catch ( JSONException e )
			{
				// A malformed reply is only printed; if parsing fails before the loop ends, the
				// bar stays hidden.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onEventMainThread( HSEventUI eventUI )
	{
		super.onEventMainThread( eventUI );
		if ( eventUI.m_enumEvent == HSEventUI.enumEvent.Event_ReloadData_FeedMain )
		{
			m_adapter.AddData();
			m_adapter.notifyDataSetChanged();
		}
	}
}
