/*
 * Lists purse packages, each with a title, description, money text, an icon, and an action button
 * whose state depends on the package status. ReloadData refills m_listPP from the data manager and
 * notifies the list; getView binds each package by position. For a sealed package the button is
 * enabled and white, and tapping it asks HTTPPurse to draw that package by its PID. A package in
 * the got state shows a grey, disabled button.
 */
package com.p2p.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.p2p.db.PursePackage;
import com.p2p.httpapi.HTTPPurse;
import com.psou.R;

import java.util.ArrayList;

public class AdapterPursePackage extends SACAdapter{
	protected ArrayList<PursePackage> m_listPP = new ArrayList<PursePackage>();
	/**
	 * Not set at construction; it is fetched from m_app when a sealed package's button is tapped.
	 */
	protected HTTPPurse m_httpPurse;
 	
	@Override
	public int getCount() {
		return m_listPP.size();
	}

	/**
	 * Plain holder for one row's child views, stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	class UI {
		public TextView m_tvTitle;
		public TextView m_tvDesc;
		public TextView m_tvMoney;
		public Button m_btOP;
		public ImageView m_ivIcon;
	}
	
	public View getView(int index, View convertView, ViewGroup arg2) {
		UI ui = null;
		if (convertView == null) {
			convertView = View.inflate(m_avHost, R.layout.purse_adapter_package, null);
			ui = new UI();
			ui.m_tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
			ui.m_tvDesc = (TextView)convertView.findViewById(R.id.tv_desc);
			ui.m_ivIcon = (ImageView)convertView.findViewById(R.id.iv_icon);
			ui.m_btOP = (Button)convertView.findViewById(R.id.bt_op);
			ui.m_tvMoney = (TextView)convertView.findViewById(R.id.tv_money);
			convertView.setTag(ui);
		} else {
			ui = (UI) convertView.getTag();
		}

		final PursePackage pp = m_listPP.get(index);
		ui.m_tvTitle.setText(pp.GetTitle());
		ui.m_tvDesc.setText(pp.GetDesc());
		ui.m_tvMoney.setText(pp.GetMoneyString());
		
		// Unlike the neighbor lists, an empty URI or a failure shows pan_logo while loading still
		// shows app_default, and ARGB_8888 keeps alpha at 4 bytes per pixel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.app_default)
			.displayer(new RoundedBitmapDisplayer(20)) 
			.showImageForEmptyUri(R.drawable.pan_logo) 
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnFail(R.drawable.pan_logo) 
			.cacheInMemory(true) 
			.build(); 

		ImageLoader.getInstance().displayImage(pp.GetIcon(), ui.m_ivIcon, options, new ImageLoadingListener() {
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
		
		// Text, enabled state and colour are all set in each handled branch, because a recycled
		// row keeps whatever the previous package left on the button.
		if (pp.GetStatus() == PursePackage.enumStatus.sealed){
			ui.m_btOP.setText("领取");
			ui.m_btOP.setEnabled(true);
			ui.m_btOP.setTextColor(Color.WHITE);
			
			ui.m_btOP.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// The service is fetched at tap time and the request goes out by PID; this
					// listener itself does not change the row.
					m_httpPurse = m_app.GetHttpPurse();
					m_httpPurse.DrawPackage(pp.GetPID());
				}
			});
		}else if (pp.GetStatus() == PursePackage.enumStatus.got){
			ui.m_btOP.setText("已领");
			ui.m_btOP.setTextColor(Color.GRAY);
			ui.m_btOP.setEnabled(false);
		}
		
		return convertView;
	}

	/**
	 * Unlike the other adapters' reload methods, this one calls notifyDataSetChanged itself; it
	 * returns 0 whether or not any packages were loaded.
	 */
	public int ReloadData() {
		m_listPP.clear();
		m_dm.GetPursePackage(m_listPP);
		notifyDataSetChanged();
		return 0;
	}
	
	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

}
