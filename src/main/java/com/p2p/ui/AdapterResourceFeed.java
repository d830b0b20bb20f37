/*
 * Feeds a list view with web resource feed entries plus a final row that only reports that paging
 * is not supported. Tapping an entry opens its URL in a web page screen. Entries are appended from
 * the data manager's cache by AddData and removed by Clear; there is no page counter. A long press
 * opens a menu whose items depend on m_bSelf, and its send action checks the URL with java.net.URL
 * before passing it to a system share chooser. Init must run first, because it fetches the
 * ImageLoader that getView uses.
 */
package com.p2p.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.p2p.db.FeedWebItem;
import com.p2p.httpapi.HTTPFeed;
import com.psou.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class AdapterResourceFeed extends SACAdapter
{
	/**
	 * Row i shows element i; the row at index size() is the load-more row.
	 */
	protected ArrayList<FeedWebItem> m_listFeedItem = new ArrayList<FeedWebItem>();
	/**
	 * Fixed at construction; chooses which long-press menu rows get and whether the nickname is
	 * hidden.
	 */
	protected boolean m_bSelf = false;
	protected HTTPFeed m_httpFeed;
	protected ImageLoader m_imageLoader;
	public AdapterResourceFeed(boolean bSelf)
	{
		m_bSelf = bSelf;
		m_httpFeed = m_app.GetHTTPFeed();
	}

	@Override
	public int Init(Activity avHost)
	{
		super.Init(avHost);
		// getView draws icons with this, so Init must come before the list is shown.
		m_imageLoader = ImageLoader.getInstance();
		m_listFeedItem.clear();
		return 0;
	}

	@Override
	public int getCount()
	{
		// 最后一行为"加载更多"
		return m_listFeedItem.size()+1;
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
		// With 2 entries, rows 0 and 1 are resources and row 2 is the load-more row.
		if(position == m_listFeedItem.size())
		{
			// Views of the other row type are not reused, because the load-more holder has no
			// widget references.
			if(convertView != null)
				if(((ViewFeedWebItem)convertView.getTag()).m_enumType != enumItemType.GetMore)
					convertView = null;

			if(convertView == null)
			{
				convertView = View.inflate(m_avHost, R.layout.layout_getmore, null);
				ViewFeedWebItem viewFeedWebItem = new ViewFeedWebItem(m_avHost);
				viewFeedWebItem.m_enumType = enumItemType.GetMore;
				convertView.setTag(viewFeedWebItem);
			}
			
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Only an alert is shown; no request is sent and the list does not grow.
					m_app.Alert("暂不支持翻页");
				}
			});
		}else
		{
			if(convertView != null)
				if(((ViewFeedWebItem)convertView.getTag()).m_enumType != enumItemType.Resource)
					convertView = null;
			
		    ViewFeedWebItem viewResourceItem;
			if(convertView == null)
			{
				// Widgets are found once and kept in the tag holder for reuse.
				convertView = View.inflate(m_avHost, R.layout.layout_feeditem, null);
				
				viewResourceItem = new ViewFeedWebItem(m_avHost);
				viewResourceItem.m_tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				viewResourceItem.m_tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
				viewResourceItem.m_ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
				viewResourceItem.m_tvNickName = (TextView) convertView.findViewById(R.id.tv_nickname);
				viewResourceItem.m_tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				
				convertView.setTag(viewResourceItem);
			}else
				viewResourceItem = (ViewFeedWebItem)convertView.getTag();
			
			 // Declared final so the listeners capture this row's entry; binding a recycled view
			 // sets new listeners for the new entry.
			 final FeedWebItem fwi = m_listFeedItem.get(position);
			 viewResourceItem.m_tvContent.setText(fwi.m_strTitle);
			 viewResourceItem.m_tvDesc.setText(fwi.m_strDesc);
			 viewResourceItem.m_tvDate.setText(fwi.m_timeCreate.formatStart());
			 // Opens the entry's URL through the implicit openwebpage action; the long-press Open
			 // items build the same intent.
			 convertView.setOnClickListener(new View.OnClickListener()
			 {
				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent();
					intent.setAction("ixsatix.openwebpage");
					intent.putExtra("url", fwi.m_strURL);
					m_avHost.startActivity(intent);
				}
			});
			 // Own entries hide the nickname, while the other branch leaves the nickname view as
			 // it was inflated and never fills its text.
			 if (m_bSelf)
			{
				viewResourceItem.m_tvNickName.setVisibility(View.INVISIBLE);
				convertView.setOnLongClickListener(new View.OnLongClickListener()
				{

					@Override
					public boolean onLongClick(View v)
					{
						new AlertDialog.Builder(m_avHost).setTitle("菜单")
								.setItems(new String[] { "删除","发送", "打开" },
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											// Indexes follow the items array: 0 delete, 1 send, 2
											// open. Delete goes to HTTPFeed by the entry's id and
											// does not change the local list.
											if (which == 0)
											{
												m_httpFeed.RemoveResource(fwi.m_strCID);
											}else if (which == 1)
											{
												Intent intent = new Intent(Intent.ACTION_SEND);
												intent.setType("text/html");
												try
												{
													URL temp = new URL(fwi.m_strURL);
													// The URL goes out as a Uri extra; a
													// malformed address is only logged and no chooser is
													// shown.
													intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(temp.toString()));
													m_avHost.startActivity(Intent.createChooser(intent,"请选择"));
												} catch (MalformedURLException e)
												{
													e.printStackTrace();
												}
											}else if(which == 2){
												Intent intent2 = new Intent();
												intent2.setAction("ixsatix.openwebpage");
												intent2.putExtra("url", fwi.m_strURL);
												m_avHost.startActivity(intent2);
											}

											dialog.dismiss();
										}
									}).show();

						// Returns true, so the long press is marked as consumed.
						return true;
					}

				});
			} else
			{
				// Others' entries get a menu in a different order, so each index means another
				// action than in the self menu: 0 open, 1 share, 2 send.
				convertView.setOnLongClickListener(new View.OnLongClickListener()
				{

					@Override
					public boolean onLongClick(View v)
					{
						new AlertDialog.Builder(m_avHost).setTitle("菜单")
								.setItems(new String[] { "打开","分享", "发送"  },
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											if (which == 0)
											{
												Intent intent = new Intent();
												intent.setAction("ixsatix.openwebpage");
												intent.putExtra("url", fwi.m_strURL);
												m_avHost.startActivity(intent);
											}else if (which == 1)
											{
												// 分享：暂无操作
												
											}else if(which == 2)
											{
												// Same send path as in the self menu: the address
												// must parse as a java.net.URL before any chooser
												// opens.
												Intent intent = new Intent(Intent.ACTION_SEND);
												intent.setType("text/html");
												try
												{
													URL temp = new URL(fwi.m_strURL);
													intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(temp.toString()));
													m_avHost.startActivity(Intent.createChooser(intent,"请选择"));
												} catch (MalformedURLException e)
												{
													e.printStackTrace();
												}
											}

											dialog.dismiss();
										}
									}).show();

						// Consumes the long press, as the self branch does.
						return true;
					}

				});
			}
			// The resource drawable shows while loading, for an empty URI and on failure; corners
			// round at radius 20, and RGB_565 keeps bitmaps at two bytes per pixel.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.pan_resource)
			.showImageForEmptyUri(R.drawable.pan_resource)
			.displayer(new RoundedBitmapDisplayer(20))
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnFail(R.drawable.pan_resource)
			.cacheInMemory(true)
			.build();
			
			// Every listener method is empty, so loading only affects the icon view.
			m_imageLoader.displayImage("", viewResourceItem.m_ivIcon, options, new ImageLoadingListener()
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
	 * Appends cached entries for the member without storing the id. Returns 0 if the list holds
	 * any entries afterwards and 1 if it is empty.
	 */
	public int AddData(String mid)
	{
		m_dm.AddCacheToWebFeedList(mid, m_listFeedItem);
		if(m_listFeedItem.size() > 0)
			return 0;
		return 1;
	}
	/**
	 * Leaves only the load-more row, now at position 0.
	 */
	public int Clear()
	{
		m_listFeedItem.clear();
		return 0;
	}
	/**
	 * Row kind kept in each holder and checked before a recycled view is reused.
	 */
	enum enumItemType
	{
		Resource,
		GetMore
	}
	/**
	 * Tag holder for a row with widget references plus row kind; this adapter never adds it to a
	 * layout.
	 */
	class ViewFeedWebItem extends View
	{
		ImageView m_ivIcon;
		TextView m_tvContent;
		TextView m_tvDesc;
		TextView m_tvNickName;
		TextView m_tvDate;
		enumItemType m_enumType = enumItemType.Resource;
		public ViewFeedWebItem(Context context)
		{
			super(context);
		}
	}
}
