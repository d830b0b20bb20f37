/*
 * Shows neighbors grouped into sections within one flat list: each NeighborGroup takes a split row
 * with its name, followed by one row per member. AddData reloads m_listNeighborGroup from the data
 * manager. getCount totals headers plus members, and getView maps a flat position back to a header
 * or a member. It reuses a recycled view only when the view's stored type matches, then binds text
 * and avatar. Member rows open ActivityHomePage with the neighbor's mid; header rows are marked
 * unclickable.
 */
package com.p2p.ui;

import android.app.Activity;
import android.app.ActivityManager;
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
import com.p2p.db.NeighborGroup;
import com.p2p.db.NeighborItem;
import com.p2p.db.PSOUImageManager;
import com.psou.R;

import java.util.ArrayList;
import java.util.Iterator;

public class AdapterNeighborItem extends SACAdapter{
	protected PSOUImageManager m_im;
	protected ImageLoader m_imageLoader;
	protected ArrayList<NeighborGroup> m_listNeighborGroup = new ArrayList<NeighborGroup>();
	/**
	 * Stored on each row view as a tag so a recycled view is reused only for the same kind of
	 * layout.
	 */
	enum enumItemType {
		neighbor,
		split
	}
	
	@Override
	public int Init(Activity avParent){
		super.Init(avParent);
		m_imageLoader = ImageLoader.getInstance();
		m_listNeighborGroup.clear();
		m_im = m_dm.GetIM();
		
		return 0;			
	}
	
	@Override
	public int getCount() {
		int nCount = 0;
		
		Iterator<NeighborGroup> it = m_listNeighborGroup.iterator();
		
		while (it.hasNext()) {
			NeighborGroup group = it.next();
			nCount += group.m_listNeighbor.size();
		}
		
		// One row per member plus one header per group. Example: groups of 2 and 3 members give 5
		// + 2 = 7 rows.
		return nCount + m_listNeighborGroup.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	class ViewSplitItem extends View{
		public TextView m_tvGroupName;
		
		public ViewSplitItem(Context context) {
			super(context);
		}
	}

	class ViewNeighborItem extends View{
		public TextView m_tvName;
		public TextView m_tvDesc;
		public TextView m_tvBrand;
		public ImageView m_ivIcon;
		public TextView m_tvLocation;
		
		public ViewNeighborItem(Context context) {
			super(context);
		}
	}
	
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		NeighborGroup group = null;
		NeighborItem item = null;
		int nLastIndex = 0;	
		// Stays neighbor unless the loop lands exactly on a header position.
		enumItemType type = enumItemType.neighbor; 
		
		// 每个分组占一行分隔条，后面跟着该组的成员
		for (int i = 0; i < m_listNeighborGroup.size(); i++) {
			group = m_listNeighborGroup.get(i);
			if (index == nLastIndex) {
				type = enumItemType.split;
				break;
			}
			
			// nLastIndex is the current group's header position, and its members fill the
			// positions after it. Example: sizes 2 and 3, index 5: group 0 spans 0..2, so
			// nLastIndex becomes 3; in group 1, 3 + 3 + 1 = 7 > 5, so the member at 5 - 3 - 1 = 1
			// is picked.
			if (nLastIndex + group.m_listNeighbor.size() + 1 > index) {
				item = group.m_listNeighbor.get(index - nLastIndex - 1);
				break;
			}

			// Skip past this group's header and members to the next group's header position.
			nLastIndex = nLastIndex + group.m_listNeighbor.size() + 1;
		}
		
		//空闲内存充足时不复用旧视图，每次重新创建。
		ActivityManager am = (ActivityManager)m_avHost.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes, so the limit is 602 MiB; above it the recycled view is dropped and
		// a new one is inflated.
		if (mi.availMem > 602*1024*1024) {
			convertView = null;
		}
		
    	ViewNeighborItem viewItem = null;
    	ViewSplitItem viewSplitItem = null;
     	if (convertView != null) {
			// Two keyed tags are used, one for the holder and one for the row kind, because the
			// two layouts need different holders.
			Object obj = convertView.getTag(R.id.tag_neighbor_item_object);
			enumItemType viewType = (enumItemType) convertView.getTag(R.id.tag_neighbor_item_type);
			// A header view cannot show a member, nor a member view a header; on a kind mismatch
			// the view is dropped and inflated fresh below.
			if (viewType == type){
				if (type == enumItemType.neighbor) {
					viewItem = (ViewNeighborItem) obj;
				} else {
					viewSplitItem = (ViewSplitItem)obj;
				}
			} else {
				//重新初始化。
				viewItem = null;
				viewSplitItem = null;				
				convertView = null;
			}
		}

		if (convertView == null) {
			if (type == enumItemType.neighbor) {
				convertView = View.inflate(m_avHost,R.layout.layout_neighbor_item, null);
				viewItem = new ViewNeighborItem(m_avHost);
				viewItem.m_tvName = (TextView) convertView.findViewById(R.id.tv_name);
				viewItem.m_tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
				viewItem.m_ivIcon = (ImageView) convertView.findViewById(R.id.iv_logo);
				viewItem.m_tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
				viewItem.m_tvBrand = (TextView) convertView.findViewById(R.id.tv_brand);
				convertView.setTag(R.id.tag_neighbor_item_object, viewItem);
				convertView.setTag(R.id.tag_neighbor_item_type, enumItemType.neighbor);
			} else {
				convertView = View.inflate(m_avHost,R.layout.layout_split, null);
				viewSplitItem = new ViewSplitItem(m_avHost);
				viewSplitItem.m_tvGroupName = (TextView) convertView.findViewById(R.id.tv_split);
				convertView.setTag(R.id.tag_neighbor_item_object, viewSplitItem);
				convertView.setTag(R.id.tag_neighbor_item_type, enumItemType.split);
			}
		}
		
		if (type == enumItemType.neighbor) {
			// The null checks skip binding when the loop found no matching member.
			if (viewItem != null && item != null) {
				viewItem.m_tvName.setText(item.m_strNickname);
				viewItem.m_tvDesc.setText(item.m_strDesc);
				viewItem.m_tvLocation.setText(item.m_strLocation);
				viewItem.m_tvBrand.setText(item.m_strBrand + " " +item.m_strDeviceName);
		
				 // Same look as the friend list: app_default for loading, an empty URI or failure,
				 // radius-20 rounded corners, RGB_565 pixels, and memory caching.
				 DisplayImageOptions options = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.app_default) 
		        .displayer(new RoundedBitmapDisplayer(20)) 
		        .showImageForEmptyUri(R.drawable.app_default)
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .showImageOnFail(R.drawable.app_default) 
		        .cacheInMemory(true) 
		        .build(); 
		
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
				
			}
		} else {
			if (viewSplitItem != null && group != null) {
				viewSplitItem.m_tvGroupName.setText(group.m_strName);
			}
		}

		// Only member rows get a listener, set again on every bind, so a recycled member row opens
		// the neighbor it now shows.
		if (item != null) {
			final String strMID = item.m_strMID;
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {			
					Intent it = new Intent(m_avHost, ActivityHomePage.class);
					it.putExtra("mid", strMID);
					m_avHost.startActivity(it);				
				} 
			});
		} else {
			// Header rows get no listener here and are marked not clickable.
			convertView.setClickable(false);
		}
		return convertView;
	}
	
	/**
	 * Returns 0 even when no groups were loaded, and does not call notifyDataSetChanged.
	 */
	public int AddData() {
		m_listNeighborGroup.clear();
		m_dm.GetNeighbors(m_listNeighborGroup);
		return 0;	
	}

}
