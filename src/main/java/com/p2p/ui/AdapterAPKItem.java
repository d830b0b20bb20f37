/*
 * Lists APK entries in rows showing name, size, description and a rounded icon, and opens each
 * entry's APK URL when its row is tapped. ReloadData fills a fresh list from m_dm, and getCount
 * and getView read that list, so ReloadData must run first because m_list starts null.
 */
package com.p2p.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.p2p.db.APKItem;
import com.psou.R;

import java.util.ArrayList;

public class AdapterAPKItem extends SACAdapter{

	protected ArrayList<APKItem> m_list;
	protected ImageLoader m_imageLoader;
	
	public AdapterAPKItem()
	{
		m_imageLoader = ImageLoader.getInstance();
	}
	@Override
	public int getCount() {
		return m_list.size();
	}

	/**
	 * Items and ids are not exposed; rows are bound only through getView.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewAPKItem item = null;
		// Recycled rows reuse the holder stored in the tag, so findViewById runs only when a row
		// view is first inflated.
		if (convertView == null)
		{
			convertView = View.inflate(m_avHost, R.layout.layout_apkitem, null);
			item = new ViewAPKItem(m_avHost);
			item.m_tvTitle = (TextView)convertView.findViewById(R.id.tv_name);
			item.m_tvFileSize = (TextView)convertView.findViewById(R.id.tv_filesize);
			item.m_tvDesc = (TextView)convertView.findViewById(R.id.tv_desc);
			item.m_ivIcon = (ImageView)convertView.findViewById(R.id.iv_logo);
			convertView.setTag(item);
		}
		else
		{
			item = (ViewAPKItem)convertView.getTag();
		}
		
		
		final APKItem apkItem = m_list.get(position);
		item.m_tvTitle.setText(apkItem.m_strName);
		item.m_tvFileSize.setText(apkItem.m_strFileSize);
		item.m_tvDesc.setText(apkItem.m_strDesc);
		
		// Loading, an empty URL and failure all show the avatar drawable; icons get corner radius
		// 20, the 16-bit ARGB_4444 config and memory caching.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.avatar)
		.showImageForEmptyUri(R.drawable.avatar)
		.displayer(new RoundedBitmapDisplayer(20))
		.bitmapConfig(Bitmap.Config.ARGB_4444)
		.showImageOnFail(R.drawable.avatar)
		.cacheInMemory(true)
		.build();
		
		m_imageLoader.displayImage(apkItem.m_strICON, item.m_ivIcon,options,new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
		
		// The listener is set on every bind, so a recycled row opens the URL of its current item
		// rather than the one it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent actWebPage = new Intent();
				// Opened through an implicit action with the URL extra; the flags reuse a matching
				// activity on top and clear those above an existing one.
				actWebPage.setAction("ixsatix.openwebpage");
				actWebPage.putExtra("url", apkItem.m_strAPKURL);
				actWebPage.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				m_avHost.startActivity(actWebPage);
			}
		});
		return convertView;
		
	}

	public int ReloadData()
	{
		m_list = new ArrayList<APKItem>();
		m_dm.GetAPKList(m_list);
		return 0;
	}
	
	/**
	 * Serves only as a holder for the row's child views kept in the tag; it is never added to a
	 * layout.
	 */
	class ViewAPKItem extends View
	{

		TextView m_tvTitle;
		TextView m_tvFileSize;
		TextView m_tvDesc;
		ImageView m_ivIcon;
		
		public ViewAPKItem(Context context) {
			super(context);
		}
		
	}
}
