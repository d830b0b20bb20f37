/*
 * Feeds a list view with QR feed entries plus one trailing "load more" row, and sends taps on them
 * to other screens or to HTTP calls. Entries are appended from the data manager's cache by
 * AddData, drawn in getView and emptied by Clear. Tapping the last row raises the page counter and
 * asks HTTPFeed for that page, using the member id saved by AddData(String). In self mode each
 * entry gets a delete/open long-press menu; otherwise the nickname links to the poster's home
 * page. Init must run before rows are drawn, because it fetches the ImageLoader that getView uses.
 */
package com.p2p.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.p2p.db.FeedQRItem;
import com.p2p.httpapi.HTTPFeed;
import com.psou.R;

import java.util.ArrayList;

public class AdapterQRFeed extends SACAdapter
{
	/**
	 * Row i shows element i, and the row at index size() is the load-more row.
	 */
	protected ArrayList<FeedQRItem> m_listFeedItem = new ArrayList<FeedQRItem>();
	/**
	 * Fixed in the constructor; true gives the long-press menu and hides the nickname, false shows
	 * the nickname as a link.
	 */
	protected boolean m_bSelf = false;
	protected HTTPFeed m_httpFeed;
	/**
	 * Page index sent with each "load more" request; it goes up here and is reset by Clear, but
	 * not by Init.
	 */
	protected int m_nPage = 0;
	/**
	 * Member id sent with each load-more request; only AddData(String) sets it, so it stays empty
	 * if only AddData() was used.
	 */
	protected String m_strMID = "";
	protected ImageLoader m_imageLoader;
	public AdapterQRFeed(boolean bSelf)
	{
		m_bSelf = bSelf;
		m_httpFeed = m_app.GetHTTPFeed();
	}

	@Override
	public int Init(Activity avHost)
	{
		super.Init(avHost);
		m_imageLoader = ImageLoader.getInstance();
		m_listFeedItem.clear();
		return 0;
	}

	@Override
	public int getCount()
	{
		// 最后一行为"加载更多"
		return m_listFeedItem.size() + 1;
	}

	@Override
	public Object getItem(int position)
	{
		// Rows read m_listFeedItem by position directly, so no item object or stable id is
		// exposed.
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
		// With 3 entries, positions 0 to 2 are QR rows and position 3 (equal to size) is the
		// load-more row.
		if(position == m_listFeedItem.size())
		{
			// A recycled view may come from the other layout, and the load-more holder has no
			// widget references, so a view of the wrong type is dropped and a new one is inflated.
			if(convertView != null)
				if(((ViewQRItem)convertView.getTag()).m_enumType != enumItemType.GetMore)
					convertView = null;

			if(convertView == null)
			{
				convertView = View.inflate(m_avHost, R.layout.layout_getmore, null);
				ViewQRItem viewGetMore = new ViewQRItem(m_avHost);
				viewGetMore.m_enumType = enumItemType.GetMore;
				convertView.setTag(viewGetMore);
			}
			
			// The page is raised before the request is sent, so after Clear the first tap asks for
			// page 1 and the next for page 2.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					m_nPage++;
					m_httpFeed.GetQRFeed(m_strMID, m_nPage);
				}
			});
		}else
		{
			if(convertView != null)
				if(((ViewQRItem)convertView.getTag()).m_enumType != enumItemType.QR)
					convertView = null;
			
		    ViewQRItem viewQRItem;
			// Child widgets are looked up once and kept in the tag holder, so recycled rows skip
			// findViewById.
			if(convertView == null)
			{
				convertView = View.inflate(m_avHost, R.layout.layout_qritem, null);
				
				viewQRItem = new ViewQRItem(m_avHost);
				viewQRItem.m_tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				viewQRItem.m_tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
				viewQRItem.m_ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
				viewQRItem.m_tvNickName = (TextView) convertView.findViewById(R.id.tv_nickname);
				viewQRItem.m_tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				
				convertView.setTag(viewQRItem);
			}else
				viewQRItem = (ViewQRItem)convertView.getTag();
			
			 // Declared final so the listeners set below capture this row's entry; they are set
			 // again on every bind, so a recycled view acts on its new entry.
			 final FeedQRItem fqi = m_listFeedItem.get(position);
			 viewQRItem.m_tvContent.setText(fqi.m_strTitle);
			 viewQRItem.m_tvDesc.setText(fqi.m_strQRData);
			 viewQRItem.m_tvDate.setText(fqi.m_timeCreate.formatStart());
			 if(TextUtils.isEmpty(fqi.m_strNickName))
				 viewQRItem.m_tvNickName.setVisibility(View.INVISIBLE);

			 convertView.setOnClickListener(new View.OnClickListener()
			 {
				 
				@Override
				public void onClick(View v)
				{
					// Opens the detail screen by implicit action, passing the QR id as "qid"; the
					// long-press Open item builds the same intent.
					Intent intent = new Intent();
					intent.setAction("p2psearcher.qrinfo");
					intent.putExtra("qid", fqi.m_strQID);
					m_avHost.startActivity(intent);
				}
			 });
			 
			if (m_bSelf)
			{
				viewQRItem.m_tvNickName.setVisibility(View.INVISIBLE);
				convertView.setOnLongClickListener(new View.OnLongClickListener()
				{

					@Override
					public boolean onLongClick(View v)
					{
						new AlertDialog.Builder(m_avHost).setTitle("菜单")
								.setItems(new String[] { "删除", "打开" },
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											// which is the index in the items array: 0 deletes
											// through HTTPFeed by QR id, 1 opens the detail
											// screen; the local list is left unchanged here.
											if (which == 0)
											{
												m_httpFeed.RemoveQR(fqi.m_strQID);
											}else if (which == 1)
											{
												Intent intent = new Intent();
												intent.setAction("p2psearcher.qrinfo");
												intent.putExtra("qid", fqi.m_strQID);
												m_avHost.startActivity(intent);
											}

											dialog.dismiss();
										}
									}).show();

						// Returning true consumes the long press, so the normal click does not
						// fire after the menu opens.
						return true;
					}

				});
			} else
			{
				viewQRItem.m_tvNickName.setVisibility(View.VISIBLE);
				viewQRItem.m_tvNickName.setText(fqi.m_strNickName);
				viewQRItem.m_tvNickName.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String uid = fqi.m_strMID;
						Intent intent = new Intent(m_avHost,ActivityHomePage.class);
						intent.putExtra("mid", uid);
						m_avHost.startActivity(intent);
					}
				});
			}
			
			// The QR drawable shows while loading, for an empty URI and on failure; corners are
			// rounded at radius 20, and RGB_565 stores two bytes per pixel.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.qr)
			.displayer(new RoundedBitmapDisplayer(20))
			.showImageForEmptyUri(R.drawable.qr)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnFail(R.drawable.qr)
			.cacheInMemory(true)
			.build();
			// Every listener method is empty, so loading only affects the icon view.
			m_imageLoader.displayImage(fqi.m_strQRImage, viewQRItem.m_ivIcon, options, new ImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason)
				{
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage)
				{
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Saves mid for later paging, then appends cached entries for that member. Returns 0 if the
	 * whole list holds any entries afterwards, including ones already there, and 1 if it is still
	 * empty.
	 */
	public int AddData(String mid)
	{
		m_strMID = mid;
		m_dm.AddCacheToQRFeedList(mid, m_listFeedItem);
		if(m_listFeedItem.size() > 0)
			return 0;
		return 1;
	}
	/**
	 * Appends cached entries without a member id and always returns 0; m_strMID keeps its previous
	 * value.
	 */
	public int AddData()
	{
		m_dm.AddCacheToQRFeedList(m_listFeedItem);
		return 0;
	}
	
	public int Clear()
	{
		m_listFeedItem.clear();
		m_nPage = 0;
		return 0;
	}
	
	/**
	 * Records which layout a row view was inflated with, so getView can tell which recycled views
	 * to reuse.
	 */
	enum enumItemType
	{
		QR,
		GetMore
	}
	/**
	 * Tag holder for a row; this adapter never adds it to a layout, it only holds widget
	 * references and the row kind.
	 */
	class ViewQRItem extends View
	{
		ImageView m_ivIcon;
		TextView m_tvContent;
		TextView m_tvDesc;
		TextView m_tvNickName;
		TextView m_tvDate;
		enumItemType m_enumType = enumItemType.QR;
		public ViewQRItem(Context context)
		{
			super(context);
		}
	}
}
