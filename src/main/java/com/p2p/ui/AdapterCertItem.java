/*
 * Adapter listing the data manager's certificates: each row shows name, HTML description, expiry
 * state and an icon loaded asynchronously by the shared ImageLoader. ReloadData refills the list
 * from m_dm; tapping a row packs the member id and certificate id into JSON and starts the pay
 * screen for a certification purchase.
 */
package com.p2p.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.main.HSFramework;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.p2p.db.CertificateItem;
import com.psou.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterCertItem extends SACAdapter 
{
	protected ArrayList<CertificateItem> m_listCertificate = new ArrayList<CertificateItem>();

	@Override
	public int getCount() 
	{
		return m_listCertificate.size();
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
		// The position is expected to lie within the list, which ListView keeps below getCount.
		final CertificateItem ci = m_listCertificate.get(position);
		ViewCertItem cert = null;
		if(convertView==null)
		{
			convertView = View.inflate(m_avHost, R.layout.adapter_certificate_item, null);
			cert = new ViewCertItem();
			cert.m_tvName = (TextView) convertView.findViewById(R.id.tv_title);
			
			cert.m_tvExpired = (TextView) convertView.findViewById(R.id.bt_remain);		
			cert.m_tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);		
			cert.m_ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);		
			
			// The holder travels in the view's tag, so recycled rows skip the findViewById calls.
			convertView.setTag(cert);
		}
		else
		{
			cert = (ViewCertItem) convertView.getTag();
		}
		
		cert.m_tvName.setText(ci.m_strName);
		cert.m_tvDesc.setText(Html.fromHtml(ci.m_strDesc));
		// A non-positive m_nExpired counts as expired and gets grey "expired" text; otherwise
		// GetExpiredTime supplies the label in white.
		if(ci.m_nExpired<=0)
		{
			cert.m_tvExpired.setTextColor(0xff777777);
			cert.m_tvExpired.setText("已过期");
			cert.m_tvExpired.setClickable(false);
		}
		else
		{
			cert.m_tvExpired.setText(ci.GetExpiredTime());
			cert.m_tvExpired.setTextColor(0xffffffff);
		}

		// Options are rebuilt for each row: app_default while loading, pan_logo for empty or
		// failed URIs, corners rounded at 20 and bitmaps cached in memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.app_default)	
		.displayer(new RoundedBitmapDisplayer(20))
		.showImageForEmptyUri(R.drawable.pan_logo)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.showImageOnFail(R.drawable.pan_logo)
		.cacheInMemory(true)
		.build();
		
		ImageLoader loader = ImageLoader.getInstance();
		// The listener's callbacks are all empty, so loading outcomes only change the image
		// through the options above.
		loader.displayImage(ci.m_strIcon, cert.m_ivIcon, options, new ImageLoadingListener(){

			@Override
			public void onLoadingCancelled(String arg0, View arg1) 
			{
			}

			@Override
			public void onLoadingComplete(String strPosition, View v, Bitmap bitmap) 
			{
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) 
			{
			}

			@Override
			public void onLoadingStarted(String arg0, View arg1) 
			{
			}});

		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				// mid and cert_id are what the pay screen receives as PAY_PARAM; a JSONException
				// aborts with an error alert.
				JSONObject jo = new JSONObject();
				try {
					jo.put("mid", m_dm.GetMID());
					jo.put("cert_id", ci.m_strCertID);	
				} catch (JSONException e) {
					e.printStackTrace();
					m_app.Alert("支付时发生错误:001");
					return;
				}


				Intent it1 = new Intent();
				it1.setAction("psou.ppan.pay");
				// Marks this as a certification payment, with wallet balance payment off and other
				// payment on.
				it1.putExtra(ActivityPay.PAY_ITEM_TYPE, ActivityPay.PAY_PSOU_CERTIFICATION);
				it1.putExtra(ActivityPay.PAY_PARAM, jo.toString());
				it1.putExtra(ActivityPay.PAY_MONEYPAY, false);
				it1.putExtra(ActivityPay.PAY_OTHERPAY, true);
				if(HSFramework.GetInstance().IsDebug())
					it1.putExtra("debug", "debug");
				else
					it1.putExtra("debug", "online");
				it1.putExtra("debug", "debug");

				m_avHost.startActivity(it1);
			}});
		return convertView;
	}

	class ViewCertItem
	{
		TextView m_tvName;
		TextView m_tvDesc;
		TextView m_tvExpired;
		ImageView m_ivIcon;
	}
	
	/**
	 * Clears before refilling so entries do not duplicate; the owner must call
	 * notifyDataSetChanged to redraw.
	 */
	public int ReloadData()
	{
		m_listCertificate.clear();
		m_dm.GetCertificates(m_listCertificate);
		return 0;
	}
}
