/*
 * Shows cached web-share feed items followed by one extra "get more" row whose click asks
 * m_httpFeed for the next page. Items reach m_listFeedItem through m_dm in AddData, either without
 * a user or for a given user MID. Init must run before the list binds rows, because it sets
 * m_imageLoader and m_im and clears the list. The host type chosen at construction selects shared
 * or user feed paging, avatar or content icons, and whether rows get a long-press menu.
 */
package com.p2p.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.p2p.db.FeedWebItem;
import com.p2p.db.PSOUImageManager;
import com.p2p.httpapi.HTTPFeed;
import com.psou.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class AdapterWebFeed extends SACAdapter
{
	/**
	 * Main pages the shared feed and shows avatars. The other two page the user feed for m_strMID
	 * and show content icons. Only Me hides the nickname and adds the long-press menu.
	 */
	enum enumHostType
	{
		Me, OtherPeople, Main
	};

	/**
	 * Stored in each row holder so that a recycled row of the other kind is rejected rather than
	 * rebound.
	 */
	enum enumItemType
	{
		Web, GetMore
	};

	/**
	 * The page number last requested. It goes up on a click of the "get more" row and is reset by
	 * Clear.
	 */
	protected int m_nPage = 0;

	protected enumHostType m_enumType = enumHostType.Main;
	protected ArrayList<FeedWebItem> m_listFeedItem = new ArrayList<FeedWebItem>();
	/**
	 * Set by AddData(String) and sent with user-feed page requests.
	 */
	protected String m_strMID = "";
	protected String m_strFeedType = "";

	protected HTTPFeed m_httpFeed;

	protected ImageLoader m_imageLoader;
	protected PSOUImageManager m_im;

	public AdapterWebFeed(enumHostType enumType)
	{
		m_enumType = enumType;
		m_httpFeed = m_app.GetHTTPFeed();
	}

	@Override
	public int Init(Activity avHost)
	{
		super.Init(avHost);

		m_imageLoader = ImageLoader.getInstance();
		m_listFeedItem.clear();
		m_im = m_dm.GetIM();

		return 0;
	}

	/**
	 * Hands the list to m_dm to add cached items and always returns 0.
	 */
	public int AddData()
	{
		m_dm.AddCacheToWebFeedList(m_listFeedItem);
		return 0;
	}

	/**
	 * Returns 0 when the list is non-empty after the call, otherwise 1. Items already in the list
	 * count too, so a list that was non-empty before gives 0 even if the cache added nothing.
	 */
	public int AddData(String strMID)
	{
		m_strMID = strMID;

		m_dm.AddCacheToWebFeedList(strMID, m_listFeedItem);
		if (m_listFeedItem.size() > 0)
			return 0;
		return 1;
	}

	@Override
	public int getCount()
	{
		// The extra 1 is the "get more" row. With no items the count is 1, and position 0 is that
		// row.
		return m_listFeedItem.size() + 1;
	}

	@Override
	public Object getItem(int arg0)
	{
		return null;
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

	/**
	 * Resetting m_nPage to 0 makes the next "get more" click request page 1 again.
	 */
	public int Clear()
	{
		m_listFeedItem.clear();
		m_nPage = 0;
		return 0;
	}

	class ViewFeedWebItem extends View
	{
		TextView m_tvContent;
		TextView m_tvDesc;
		TextView m_tvNickName;
		TextView m_tvDate;
		ImageView m_ivIcon;
		TextView m_tvIconName;

		enumItemType m_enumType = enumItemType.Web;

		public ViewFeedWebItem(Context context)
		{
			super(context);
		}
	}

	@Override
	public View getView(int nIndex, View convertView, ViewGroup parent)
	{
		final int nCount = m_listFeedItem.size();

		// 测试内存
		ActivityManager am = (ActivityManager) m_avHost
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		// 602 << 20 is 631,242,752 bytes. Above that much available memory, recycled rows are
		// thrown away and every row is inflated fresh. Below it, rows are reused.
		if (mi.availMem > 602 << 20)
			convertView = null;

		// The position equal to the item count is the extra last row past the data.
		if (nIndex == nCount)
		{
			// 最后一项
			if (convertView != null)
			{
				ViewFeedWebItem viewItem = (ViewFeedWebItem) convertView.getTag();
				if (viewItem.m_enumType != enumItemType.GetMore)
					convertView = null;
			}
			if (convertView == null)
			{
				convertView = View.inflate(m_avHost, R.layout.layout_getmore,
						null);
				ViewFeedWebItem viewItem = new ViewFeedWebItem(m_avHost);
				viewItem.m_enumType = enumItemType.GetMore;
				convertView.setTag(viewItem);
			}
			View.OnClickListener ol = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The page is incremented before the request, so the first click after Init or
					// Clear asks for page 1.
					m_nPage++;
					if (m_enumType == enumHostType.Main)
						m_httpFeed.GetShareFeed(m_strFeedType, m_nPage);
					else
						m_httpFeed.GetUserFeed(m_strMID, m_nPage);
				}
			};
			convertView.setOnClickListener(ol);
		} else
		{
			// 常规显示
			ViewFeedWebItem viewItem = null;
			ViewFeedWebItem viewRecycled = null;
			// A recycled "get more" row has a holder with no widget fields, so it must not be
			// bound as a web item.
			if (convertView != null)
			{
				viewRecycled = (ViewFeedWebItem) convertView.getTag();
				if (viewRecycled.m_enumType != enumItemType.Web)
					convertView = null;
			}
			if (convertView == null)
			{
				convertView = View
						.inflate(m_avHost, R.layout.layout_feeditem, null);
				viewItem = new ViewFeedWebItem(m_avHost);
				viewItem.m_tvContent = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewItem.m_tvDesc = (TextView) convertView
						.findViewById(R.id.tv_desc);
				viewItem.m_ivIcon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				viewItem.m_tvNickName = (TextView) convertView
						.findViewById(R.id.tv_nickname);
				viewItem.m_tvDate = (TextView) convertView
						.findViewById(R.id.tv_date);
				viewItem.m_tvIconName = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(viewItem);
			} else
			{
				viewItem = (ViewFeedWebItem) convertView.getTag();
			}

			final FeedWebItem fwi = m_listFeedItem.get(nIndex);
			viewItem.m_tvContent.setText(fwi.m_strTitle);
			viewItem.m_tvDesc.setText(fwi.m_strDesc);
			viewItem.m_tvDate.setText(fwi.m_timeCreate.formatStart());
			viewItem.m_tvIconName.setText(fwi.m_strIconName);

			// Tapping the icon opens ActivityHomePage for the item's author MID, separate from the
			// row tap that opens the web item.
			viewItem.m_ivIcon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String mid = fwi.m_strMID;
					Intent intent = new Intent(m_avHost,
							ActivityHomePage.class);
					intent.putExtra("mid", mid);
					m_avHost.startActivity(intent);
				}
			});

			if (m_enumType == enumHostType.Main)
				m_im.DisplayAvatar(fwi.m_strMID, viewItem.m_ivIcon, false);
			else
				m_im.DisplayContentIcon(fwi.m_strCID, viewItem.m_ivIcon, false);

			// OnClick
			View.OnClickListener olOpenWeb = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setAction("psou.feed.webinfo");
					intent.putExtra("cid", fwi.m_strCID);
					m_avHost.startActivity(intent);
				}
			};
			convertView.setOnClickListener(olOpenWeb);

			// INVISIBLE rather than GONE, so the nickname still takes its space in the layout.
			if (m_enumType == enumHostType.Me)
			{
				viewItem.m_tvNickName.setVisibility(View.INVISIBLE);
				View.OnLongClickListener olLongClick = new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						new AlertDialog.Builder(m_avHost)
								.setTitle("菜单")
								.setItems(new String[] { "删除", "发送", "打开" },
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(
													DialogInterface p0, int p1)
											{
												// p1 is the index in the menu array: 0 asks
												// m_httpFeed to remove the item by CID, 1 shares its
												// URL through a chooser, and 2 opens the page by
												// action name.
												if (p1 == 0)
												{
													m_httpFeed
															.RemoveWeb(fwi.m_strCID);
												} else if (p1 == 1)
												{
													// 发送
													Intent intent = new Intent(
															Intent.ACTION_SEND);
													intent.setType("text/html");

													try
													{
														// The URL is checked by java.net.URL first. If it is
														// malformed, only the stack trace is printed and no
														// chooser appears.
														intent.putExtra(
																Intent.EXTRA_STREAM,
																Uri.parse(new URL(
																		fwi.m_strURL).toString()));
														m_avHost.startActivity(Intent
																.createChooser(
																		intent,
																		"请选择"));
													} catch (MalformedURLException e)
													{
														e.printStackTrace();
													}
												} else if (p1 == 2)
												{
													Intent intent = new Intent();
													intent.setAction("ixsatix.openwebpage");
													intent.putExtra("url",
															fwi.m_strURL);
													m_avHost.startActivity(intent);
												}
												p0.dismiss();
											}
										}).show();
						// Returning true consumes the long press, so no normal click follows.
						return true;
					}
				};

				// Attached only to Me rows. Every row of one adapter has the same host type, so
				// this handler stays consistent across recycled rows.
				convertView.setOnLongClickListener(olLongClick);
			}

		}
		return convertView;
	}
}
