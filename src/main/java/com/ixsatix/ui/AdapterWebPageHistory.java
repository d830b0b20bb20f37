/*
 * List adapter for the browsing history in m_listWebPages, which ReloadWebPageFromHistory refills
 * through m_app. getView picks a row kind by position. It reuses a recycled row only when that
 * row's type tag matches; otherwise it inflates a new row and tags it with its holder and kind. It
 * then binds the row: a history row starts an activity for its URL, and the get-more row posts an
 * event on the default EventBus.
 */
package com.ixsatix.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.ixsatix.db.ISWebPage;
import com.p2p.ui.SACAdapter;
import com.psou.R;

import java.util.ArrayList;

public class AdapterWebPageHistory extends SACAdapter
{

	class ViewWebPageItem
	{
		TextView	m_tvTitle;
		TextView	m_tvDomain;
		View		m_tvConver;
	}

	enum enumItemType
	{
		WebPage, AD, GetMore,
	}

	protected ArrayList<ISWebPage>	m_listWebPages	= new ArrayList<ISWebPage>();

	@Override
	public int getCount()
	{
		return m_listWebPages.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		enumItemType emWPIT = enumItemType.WebPage;
		// The get-more row is the one just past the last page: with three pages, position 3 is
		// get-more and positions 0 to 2 are pages.
		if (position == m_listWebPages.size())
		{
			emWPIT = enumItemType.GetMore;
		}

		ViewWebPageItem view = null;

		Object view_0 = null;
		if (convertView != null)
		{
			view_0 = convertView.getTag(R.id.tag_list_object);
			enumItemType emWPIT_0 = (enumItemType) convertView.getTag(R.id.tag_list_type);
			// A recycled row of the other kind cannot be rebound, so it is dropped and a new one
			// is inflated below.
			if (emWPIT_0 != emWPIT)
			{
				convertView = null;
			}
			else
			{
				if (emWPIT == enumItemType.WebPage)
				{
					view = (ViewWebPageItem) view_0;
				}
				else if (emWPIT == enumItemType.GetMore)
				{
					view_0 = (View) view_0;
				}
			}
		}

		if (convertView == null)
		{
			if (emWPIT == enumItemType.WebPage)
			{
				convertView = View.inflate(m_avHost, R.layout.adapter_webpage, null);
				view = new ViewWebPageItem();
				view.m_tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				view.m_tvDomain = (TextView) convertView.findViewById(R.id.tv_domain);
				convertView.setTag(R.id.tag_list_object, view);
				convertView.setTag(R.id.tag_list_type, enumItemType.WebPage);
			}
			else if (emWPIT == enumItemType.GetMore)
			{
				convertView = View.inflate(m_avHost, R.layout.layout_getmore, null);
				view_0 = convertView;
				convertView.setTag(R.id.tag_list_object, convertView);
				convertView.setTag(R.id.tag_list_type, enumItemType.GetMore);
			}
		}

		if (emWPIT == enumItemType.WebPage)
		{
			final ISWebPage wi = m_listWebPages.get(position);

			// A null entry or a missing holder returns the row as it is, with no text set and no
			// click handler.
			if (wi == null || view == null)
			{
				return convertView;
			}

			view.m_tvTitle.setText(wi.GetTitle());
			view.m_tvDomain.setText("网址：" + wi.GetURL());

			convertView.setClickable(true);
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setAction("ixsatix.openwebpage");
					intent.putExtra("url", wi.GetURL());
					// The page opens with the p2p extra set to the string false; CLEAR_TOP with
					// SINGLE_TOP reuses a running target activity instead of stacking a new one.
					intent.putExtra("p2p", "false");

					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					m_avHost.startActivity(intent);
				}

			});

		}
		else if (emWPIT == enumItemType.GetMore)
		{
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EventBus.getDefault().post(
							new HSEventUI(HSEventUI.enumEvent.Event_OnClick_GetMore_WebPage));
				}
			});
		}

		return convertView;
	}

	public int ReloadWebPageFromHistory()
	{
		m_listWebPages.clear();
		m_app.GetAPPIS().GetHTL().GetWebPages(m_listWebPages);
		// The list is cleared before the refill, so old entries never remain; the method returns 1
		// when history is empty and 0 otherwise.
		if (m_listWebPages.size() == 0)
		{
			return 1;
		}

		return 0;
	}

}
