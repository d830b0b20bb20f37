/*
 * Lists the user's friends. ReloadData refills m_listFriends from the data manager, and getView
 * binds each entry to a neighbor-item row. A row shows nickname, description, location, brand with
 * device name, an online indicator, and an avatar loaded by Universal Image Loader. Tapping a row
 * opens ActivityHomePage with that friend's mid. Init must run before the first bind, because it
 * sets m_imageLoader, which getView uses.
 */
package com.p2p.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.p2p.db.NeighborItem;
import com.p2p.db.PSOUImageManager;
import com.psou.R;

import java.util.ArrayList;

public class AdapterNeighborFriend extends SACAdapter {
	protected PSOUImageManager m_im;
	/**
	 * Holds entries in the order GetMyFriends appends them; getCount and getView index into it
	 * directly.
	 */
	protected ArrayList<NeighborItem> m_listFriends = new ArrayList<NeighborItem>();
	protected ImageLoader m_imageLoader;

	@Override
	public int Init(Activity avHost) {
		super.Init(avHost);
		m_imageLoader = ImageLoader.getInstance();
		m_im = m_dm.GetIM();
		return 0;
	}
	
	@Override
	public int getCount() {
		return m_listFriends.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Holder for one row's child views, kept as the row's tag; it extends View only so it can take
	 * the host context.
	 */
	class ViewNeighborItem extends View{
		public TextView m_tvName;
		public TextView m_tvDesc;
		public TextView m_tvBrand;
		public ImageView m_ivIcon;
		public TextView m_tvLocation;
		public RelativeLayout m_rlOnline;
		
		public ViewNeighborItem(Context context) {
			super(context);
		}
	}
	
	@Override
	public View getView(int index, View convertView, ViewGroup parent){			
		ViewNeighborItem viewItem = null;
		// A null convertView means a new row: inflate it and cache its children in the holder;
		// otherwise the holder comes back from the tag.
		if (convertView == null) {
			convertView = View.inflate(m_avHost,R.layout.layout_neighbor_item, null);
			viewItem = new ViewNeighborItem(m_avHost);
			viewItem.m_tvName = (TextView)convertView.findViewById(R.id.tv_name);
			viewItem.m_tvDesc = (TextView)convertView.findViewById(R.id.tv_desc);
			viewItem.m_ivIcon = (ImageView)convertView.findViewById(R.id.iv_logo);
			viewItem.m_tvLocation = (TextView)convertView.findViewById(R.id.tv_location);
			viewItem.m_tvBrand = (TextView)convertView.findViewById(R.id.tv_brand);
			viewItem.m_rlOnline = (RelativeLayout)convertView.findViewById(R.id.rl_online);
			convertView.setTag(viewItem);
		} else {
			viewItem = (ViewNeighborItem) convertView.getTag();
		}
		
		NeighborItem item = m_listFriends.get(index);
		viewItem.m_tvName.setText(item.m_strNickname);
		viewItem.m_tvDesc.setText(item.m_strDesc);
		viewItem.m_tvLocation.setText(item.m_strLocation);

		// Both branches are needed because rows are recycled; setting only VISIBLE would leave the
		// indicator showing when a row is reused for an offline friend.
		if (item.m_bOnline) {
			viewItem.m_rlOnline.setVisibility(View.VISIBLE);
		} else {
			viewItem.m_rlOnline.setVisibility(View.GONE);
		}
		
		viewItem.m_tvLocation.setText(item.m_strLocation);
		// Brand and device name are joined with one space.
		viewItem.m_tvBrand.setText(item.m_strBrand + " " +item.m_strDeviceName);
		
		 // Shows app_default while loading, for an empty URI and on failure; corners are rounded
		 // with radius 20, and pixels use RGB_565, 2 bytes each with no alpha. Memory caching is
		 // on. The options are built anew on every bind.
		 DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.app_default) 
        .displayer(new RoundedBitmapDisplayer(20)) 
        .showImageForEmptyUri(R.drawable.app_default)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .showImageOnFail(R.drawable.app_default) 
        .cacheInMemory(true) 
        .build(); 

		// Every listener callback is empty, so loading results are not acted on.
		m_imageLoader.displayImage(item.m_strAvatar, viewItem.m_ivIcon, options, new ImageLoadingListener() {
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
		
		// The mid is copied to a final local so the anonymous listener can capture it. The
		// listener is replaced on each bind, so a recycled row opens the friend it now shows.
		final String strMID = item.m_strMID;
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				Intent it = new Intent(m_avHost, ActivityHomePage.class);
				it.putExtra("mid", strMID);
				m_avHost.startActivity(it);				
			} 
		});

		return convertView;
	}
	
	/**
	 * Returns 1 when no friends were loaded and 0 otherwise; it does not call
	 * notifyDataSetChanged, which is left to the caller.
	 */
	public int ReloadData() {
		m_listFriends.clear();
		m_dm.GetMyFriends(m_listFriends);
		return m_listFriends.isEmpty() ? 1 : 0;
	}
}
