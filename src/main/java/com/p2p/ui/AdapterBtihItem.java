/*
 * List adapter for torrent-hash search results: the rows are the BtihItem entries filled from a
 * SearchItem, followed by one trailing row that asks for more results. getView picks the row type
 * from the position, reuses a recycled view only when its type tag matches, binds title, file
 * count, size and a "new" badge, and wires clicks. A result row of p2p type opens the magnet info
 * screen, and the trailing row posts Event_OnClick_GetMore_BTIH on the default EventBus for
 * whoever loads the next page.
 */
package com.p2p.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.util.file.CustomLog;
import com.hs.util.file.FileManager;
import com.hs.util.time.HSTimestamp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p2p.db.BtihItem;
import com.p2p.db.Search.SearchItem;
import com.psou.R;

import java.util.ArrayList;

public class AdapterBtihItem extends SACAdapter 
{
	protected ImageLoader m_imageLoader;
	protected ArrayList<BtihItem> m_listBtihItem = new ArrayList<BtihItem>();
	@Override
	public int Init(Activity avHost) 
	{
		super.Init(avHost);
		m_imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		// Init empties the list, so rows from an earlier use are gone until the next reload.
		m_listBtihItem.clear();
		return 0;
	}

	protected SearchItem m_si;
	public int SetSearchItem(SearchItem si)
	{
		m_si = si;
		return 0;
	}

	@Override
	public int getCount() 
	{
		// One extra row for the get-more item, so an empty list still shows one row; with 3
		// results, positions 0-2 are results and 3 is get-more.
		return m_listBtihItem.size()+1;
	}

	@Override
	public Object getItem(int position) 
	{
		CustomLog.d("AdapterBtihItem::getItem");
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		CustomLog.d("AdapterBtihItem::getItemId");
		return position;
	}

	enum enumItemType
	{
		AD,
		GetMore,
		Btih,
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		int nCount = m_listBtihItem.size();

		Activity av = m_avHost;
		ActivityManager am = (ActivityManager) av.getSystemService(Activity.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(minfo);

		// with plenty of free memory, views are not recycled
		long minas = 1024*1024*1204;
		if(minfo.availMem>minas)
		{
			convertView = null;
		}

		enumItemType eType = enumItemType.Btih;
		if(position==m_listBtihItem.size())
		{
			eType = enumItemType.GetMore;
		}
		ViewBtihItem btihItem = null;
		if(convertView!=null)
		{
			Object obItem = convertView.getTag(R.id.tag_list_object);

			// Both tags are set together at inflation, so a view whose type tag differs holds the
			// other layout and cannot be rebound; it is discarded and re-inflated.
			if((enumItemType) convertView.getTag(R.id.tag_list_type) != eType)
			{
				convertView = null;
			}
			else if(eType == enumItemType.Btih)
			{
				btihItem = (ViewBtihItem) obItem;
			}
		}
		if(convertView==null)
		{
			if(eType == enumItemType.Btih)
			{
				convertView = View.inflate(m_avHost, R.layout.layout_btihitem, null);
				btihItem = new ViewBtihItem();
				btihItem.m_tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				btihItem.m_tvFileCount = (TextView) convertView.findViewById(R.id.tv_filecount);
				btihItem.m_tvFileSize = (TextView) convertView.findViewById(R.id.tv_filesize);
				btihItem.m_rlNew = (RelativeLayout) convertView.findViewById(R.id.rl_new);

				convertView.setTag(R.id.tag_list_object, btihItem);
				convertView.setTag(R.id.tag_list_type, enumItemType.Btih);
			}
			else if(eType==enumItemType.GetMore)
			{
				convertView = View.inflate(m_avHost, R.layout.layout_getmore, null);
				convertView.setTag(R.id.tag_list_object, convertView);
				convertView.setTag(R.id.tag_list_type, enumItemType.GetMore);
			}


		}

		if(eType==enumItemType.Btih)
		{		
			final BtihItem bi = m_listBtihItem.get(position);
			// Guards a null entry in the list; the view is returned unbound.
			if(bi==null || btihItem==null)return convertView;
			
			final String strMagnet = bi.m_strMagnetURL;
			btihItem.m_tvTitle.setText(bi.m_strTitle);
			if(bi.m_nFileCount>0)
			{
				btihItem.m_tvFileCount.setText(String.format("%d", bi.m_nFileCount));
			}
			else
			{
				btihItem.m_tvFileCount.setText("-");
			}

			if(bi.m_nFileSize>0)
			{
				btihItem.m_tvFileSize.setText(FileManager.GetFileSize(bi.m_nFileSize));
			}
			else
			{
				btihItem.m_tvFileSize.setText("-");
			}

			// m_si is dereferenced without a check, so SetSearchItem or ReloadBTIHFromSearchItem
			// must run before any result row is drawn.
			HSTimestamp time = m_si.GetTimeLastLastSearch();
			if(time!=null)
			{
				// A positive difference between the last search time and the item's creation time,
				// both taken as GetCostTimeSecond values, marks the row as new.
				long ms = time.GetCostTimeSecond()-bi.m_timeCreate.GetCostTimeSecond();
				if(ms>0)
				{
					btihItem.m_rlNew.setVisibility(View.VISIBLE);
				}
				else
				{
					btihItem.m_rlNew.setVisibility(View.INVISIBLE);
				}
			}

			//事件
			
			convertView.setClickable(true);
			
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) 
				{
					// Items of any other open type ignore the tap.
					if(bi.m_type == BtihItem.enumBithOpenType.p2p)
					{
						Intent it = new Intent();
						it.setAction("psou.search.magnetinfo");
						it.putExtra("code", strMagnet);
						it.putExtra("title", bi.m_strTitle);
						it.putExtra("filesize", bi.m_nFileSize);
						it.putExtra("filecount", bi.m_nFileCount);
						it.putExtra("nickname", m_dm.GetNickName());
						m_avHost.startActivity(it);
						return;
					}
				}});

		}
		else if(eType==enumItemType.GetMore)
		{

			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) 
				{
					// The adapter loads nothing itself; a listener for this event must fetch more
					// results and reload the list.
					EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_OnClick_GetMore_BTIH));
				}});

		}

		return convertView;
	}


	public int ReloadBTIHFromSearchItem(SearchItem si)
	{
		m_si = si;
		// Fills m_listBtihItem from the search item; the owner still needs to call
		// notifyDataSetChanged to redraw.
		m_si.GetBTIHList(m_listBtihItem);

		return 0;
	}
	class ViewBtihItem
	{
		View m_tvConver;
		TextView m_tvTitle;
		TextView m_tvFileSize;
		TextView m_tvFileCount;
		RelativeLayout m_rlNew;
	}




}
