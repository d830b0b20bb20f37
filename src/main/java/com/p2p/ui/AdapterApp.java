/*
 * A list adapter that shows one row per app entry, with its name and a rounded icon. Clicking a
 * row launches the intent that the entry's JSON parameters describe. Init must run before the list
 * is shown, because it fetches the image loader that getView uses. AddData replaces the backing
 * list with the entries that m_dm copies into it.
 */
package com.p2p.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.p2p.db.AppItem;
import com.psou.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterApp extends SACAdapter 
{
	protected ImageLoader m_imageLoader;
	/**
	 * Backing rows for getCount and getView. AddData empties and refills it.
	 */
	protected ArrayList<AppItem> m_listAppItem = new ArrayList<AppItem>();
	@Override
	public int Init(Activity avHost) 
	{
		super.Init(avHost);
		m_imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		m_listAppItem.clear();
		return 0;
	}


	@Override
	public int getCount() 
	{
		return m_listAppItem.size();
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
		
		// Rows are recycled through the view tag, so findViewById runs only when a row is first
		// inflated.
		ViewAppitem item = null;
		if(convertView==null)
		{
			convertView = View.inflate(m_avHost, R.layout.layout_appitem, null);
			item = new ViewAppitem(m_avHost);
			item.m_tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
			item.m_ivIcon = (ImageView) convertView.findViewById(R.id.iv_logo);
			convertView.setTag(item);
		}
		else
		{
			item = (ViewAppitem) convertView.getTag();
		}
		
		// If the list has shrunk below the requested position, a fresh row is returned with no
		// text, icon or click handler, so the stale index is never read.
		if(position>=m_listAppItem.size())
		{
			convertView = View.inflate(m_avHost, R.layout.layout_appitem, null);
			item = new ViewAppitem(m_avHost);
			item.m_tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
			item.m_ivIcon = (ImageView) convertView.findViewById(R.id.iv_logo);
			convertView.setTag(item);
			return convertView;
		}
	
		final AppItem ai = m_listAppItem.get(position);

		item.m_tvTitle.setText(ai.m_strName);
		// The default app drawable is shown while loading, for an empty URI and on failure.
		// RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.app_default)	
		.displayer(new RoundedBitmapDisplayer(20))
		.showImageForEmptyUri(R.drawable.app_default)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnFail(R.drawable.app_default)
		.cacheInMemory(true)
		.build();
		
		m_imageLoader.displayImage(ai.m_strIcon, item.m_ivIcon, options, new ImageLoadingListener(){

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
		
		// A new listener is set on each bind so that a recycled row opens its current item rather
		// than the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				Intent it = new Intent(ai.m_strAction);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				try {
					// Each key under "extras" becomes a string extra; for example {"id":"5"} gives
					// putExtra("id","5").
					JSONObject joExtras = ai.m_jsonParam.optJSONObject("extras");
					if(joExtras!=null)
					{
						JSONArray jaNames = joExtras.names();
						if(jaNames!=null)
						{
							for(int i=0; i<jaNames.length(); i++)
							{
								String strName = jaNames.getString(i);
								it.putExtra(strName, joExtras.getString(strName));
							}

						}
					}
					
					// getJSONObject throws if "intent" is missing. Control then jumps to the
					// catch, skipping data, type, the shared extras and flags, but the intent is
					// still started with its action and any extras.
					JSONObject joIntent = ai.m_jsonParam.getJSONObject("intent");
					
					String strData = joIntent.optString("data");
					String strType = joIntent.optString("type");
					
					//设置data type
					if(!TextUtils.isEmpty(strData))it.setData(Uri.parse(strData));
					// setDataAndType is used because setting the type alone would clear the data
					// set on the line above.
					if(!TextUtils.isEmpty(strType))it.setDataAndType(it.getData(), strType);
					
					//公用传递
					it.putExtra("nickname", m_dm.GetNickName());
					it.putExtra("buildcode", m_app.GetHSFrame().GetBuildCode());
					// The session cookie goes only to this app's own screens.
					it.setPackage(m_avHost.getPackageName());
					// When nothing in this package handles the intent, the package restriction is
					// cleared so the system can resolve it elsewhere, without the cookie.
					if(it.resolveActivity(m_avHost.getPackageManager()) != null)
						it.putExtra("p2p_cookie", m_dm.GetCookie());
					else
						it.setPackage(null);
					
					JSONArray jaFlag = joIntent.optJSONArray("flags");
					if(jaFlag!=null)
					{
						for(int i=0; i<jaFlag.length(); i++)
						{
							// A non-numeric entry becomes 0, and adding 0 leaves the flags
							// unchanged. Each flag is ORed onto FLAG_ACTIVITY_NEW_TASK.
							int nFlag = jaFlag.optInt(i, 0);
							it.addFlags(nFlag);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				try        
				{      
				    // Any failure to start the activity, such as no matching handler, shows an
				    // alert instead of crashing.
				    m_avHost.startActivity(it);   
				}        
				catch (Exception e)        
				{   
					m_app.Alert("没有安装邮件工具");          
				}   
			}});
		
		return convertView;
	}

	public int AddData()
	{
		// Clearing first keeps repeated calls from duplicating rows.
		m_listAppItem.clear();
		m_dm.AddCacheToAppList(m_listAppItem);
		return 0;
	}
	/**
	 * Serves only as a holder for a row's views, stored in the row's tag.
	 */
	class ViewAppitem extends View
	{
		TextView m_tvTitle;
		ImageView m_ivIcon;
		public ViewAppitem(Context context)
		{
			super(context);
		}
	}
}
