/*
 * Feeds a list with one row per web page taken from a search item, followed by one trailing "get
 * more" row. ReloadWebPageFromSearchItem has the search item fill the shared page list. getView
 * picks the row kind from the position and reuses a recycled row only when its stored kind tag
 * matches, then binds either the title and domain or the get-more view. Tapping a page row
 * launches an activity by intent action with the page's cid, and tapping the last row posts a
 * get-more event on the default EventBus. Init from the base class must supply the host activity
 * before any row is built.
 */
package com.p2p.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.p2p.db.Search.SearchItem;
import com.p2p.db.Search.WebPageItem;
import com.psou.R;

import java.util.ArrayList;

public class AdapterWebPage extends SACAdapter
{
	class ViewWebPageItem
	{
		View m_tvConver;
		TextView m_tvTitle;
		TextView m_tvDomain;
	}
	
	
	/**
	 * Row kinds are stored as a view tag, so a recycled row is reused only for a row of the same
	 * kind.
	 */
	enum enumItemType
	{
		AD,GetMore,WebPage
	}
	
	protected SearchItem m_si;
	protected ArrayList<WebPageItem> m_listWebPageItem = new ArrayList<WebPageItem>();
	
	
	/**
	 * Keeps the search item and lets it fill the page list in place; always returns 0.
	 */
	public int ReloadWebPageFromSearchItem(SearchItem si)
	{
		m_si = si;
		
		m_si.GetWebPages(m_listWebPageItem);
		
		return 0;
	}
	
	@Override
	public int getCount()
	{
		// One extra row for get-more: with 3 pages the count is 4, and position 3 is the get-more
		// row.
		return m_listWebPageItem.size()+1;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		enumItemType  eType = enumItemType.WebPage;
		
		WebPageItem wpi = null;
		
		// A position equal to the list size is the trailing row, so only lower positions index the
		// list.
		if (position == m_listWebPageItem.size())
		{
			eType = enumItemType.GetMore;
		}
		else
		{
			wpi = m_listWebPageItem.get(position);
		}

		
		ViewWebPageItem viewWebPageItem = null;
	
		
		if (convertView != null)
		{
			Object obi = convertView.getTag(R.id.tag_list_object);
			
			enumItemType et = (enumItemType) convertView.getTag(R.id.tag_list_type);
			
			// A recycled view of the other kind has a different layout, so it is dropped and a
			// fresh one is inflated below.
			if (et != eType)
			{
				convertView = null;
				viewWebPageItem = null;
			}
			else
			{
				if (eType == enumItemType.WebPage)
					viewWebPageItem = (ViewWebPageItem)obi;
				else if (eType == enumItemType.GetMore)
					obi = (View)obi;
				else  //广告类型
				{
					
				}
			}
		}

		
		
		if (convertView == null)
		{
			if (eType == enumItemType.WebPage)
			{
				convertView = View.inflate(m_avHost, R.layout.adapter_webpage, null);
				viewWebPageItem = new  ViewWebPageItem();
				
				viewWebPageItem.m_tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
				viewWebPageItem.m_tvDomain = (TextView)convertView.findViewById(R.id.tv_domain);
				
				convertView.setTag(R.id.tag_list_object, viewWebPageItem);
				convertView.setTag(R.id.tag_list_type, enumItemType.WebPage);
				
			}
			else if (eType == enumItemType.GetMore)
			{
				convertView = View.inflate(m_avHost, R.layout.layout_getmore, null);
				
				convertView.setTag(R.id.tag_list_object, convertView);
				convertView.setTag(R.id.tag_list_type, enumItemType.GetMore);
			}
		}
	
		
		if (eType == enumItemType.WebPage)
		{
			final WebPageItem wi = wpi;
			
			if (wi != null && viewWebPageItem != null)
			{
				viewWebPageItem.m_tvTitle.setText(wi.m_strTitle);
				// The domain is shown after a fixed source label.
				viewWebPageItem.m_tvDomain.setText("来源："+wi.m_strDomain);
				convertView.setClickable(true);
				convertView.setOnClickListener(new  View.OnClickListener()
				{

					@Override
					public void onClick(View v) 
					{
						Intent itWebInfo = new Intent();
						itWebInfo.setAction("psou.feed.webinfo");
						itWebInfo.putExtra("cid", wi.m_strCID);
						m_avHost.startActivity(itWebInfo);
						
					}});
			}
		}
		else if (eType == enumItemType.GetMore)
		{
			convertView.setOnClickListener(new  View.OnClickListener()
			{

				@Override
				public void onClick(View v) 
				{
					EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_OnClick_GetMore_WebPage));
				}});
		}


		
		return convertView;
	}

}
