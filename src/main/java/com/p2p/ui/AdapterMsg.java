/*
 * Shows cached messages as list rows: AddData refills m_listMSG from the data manager's cache, and
 * getCount and getView read that list by position. Each row shows the content, creation time,
 * nickname, reference text and an avatar. Tapping the avatar opens ActivityHomePage for the
 * sender's mid. Tapping the row opens ActivityEdit for a result, with the message content passed
 * as the reference. Init must run before the first bind, because m_im, which getView uses, is only
 * set there.
 */
package com.p2p.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.p2p.db.MsgItem;
import com.p2p.db.PSOUImageManager;
import com.psou.R;

import java.util.ArrayList;

public class AdapterMsg extends SACAdapter {
	protected PSOUImageManager m_im;
	protected boolean m_bSelf = false;
	protected ArrayList<MsgItem> m_listMSG = new ArrayList<MsgItem>();
	
	@Override	
	public int Init(Activity avParent){
		super.Init(avParent);
		m_im = m_dm.GetIM();
		m_listMSG.clear();
		return 0;			
	}
	
	/**
	 * The list is cleared first, so repeated calls replace the rows instead of appending. Returns
	 * 0 when the cache gave at least one message and 1 when the list ends up empty.
	 */
	public int AddData() {
		m_listMSG.clear();
		m_dm.AddCacheToMsgList(m_listMSG);
		if (m_listMSG.size() != 0) {
			return 0;
		}
		
		return 1;
	}

	@Override
	public int getCount() {
		return m_listMSG.size();
	}

	public int Clear() {
		m_listMSG.clear();
		return 0;
	}
	
	@Override
	public Object getItem(int arg0) {
		// getView looks rows up by position in m_listMSG, so no item object or id is provided.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		ViewMsgItem viewItem = null;
		// View holder: the child views are found once per inflated row and stored as its tag, so a
		// recycled convertView skips findViewById.
		if (convertView == null) {
			convertView = View.inflate(m_avHost,R.layout.layout_msgitem, null);
			viewItem = new ViewMsgItem(m_avHost);
			viewItem.m_tvContent = (TextView)convertView.findViewById(R.id.tv_content);
			viewItem.m_ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewItem.m_tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			viewItem.m_tvNickName = (TextView)convertView.findViewById(R.id.tv_nickname);
			viewItem.m_tvRef = (TextView)convertView.findViewById(R.id.tv_ref);
			convertView.setTag(viewItem);
		} else {
			viewItem = (ViewMsgItem) convertView.getTag();
		}
		
		final MsgItem mi = m_listMSG.get(index);
		
		viewItem.m_tvContent.setText(mi.m_strContent);
		viewItem.m_tvDate.setText(mi.m_timeCreate.formatStart());
		viewItem.m_tvNickName.setText(mi.m_strNickName);
		viewItem.m_tvRef.setText(mi.m_strRef);
		
		m_im.DisplayAvatar(mi.m_strMID, viewItem.m_ivIcon,false);
		
		// Both listeners are set again on every bind, so a recycled row acts on the message it now
		// shows, not the one it first held.
		viewItem.m_ivIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(m_avHost, ActivityHomePage.class);
				it.putExtra("mid", mi.m_strMID);
				m_avHost.startActivity(it);
			}
		});
	
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(m_avHost, ActivityEdit.class);
				it.putExtra("mid", mi.m_strMID);
				
				// Example: a 150-character message is over 100, so ref becomes its first 90
				// characters plus "..."; content of 100 characters or fewer passes unchanged.
				if (mi.m_strContent.length() > 100) {
					it.putExtra("ref", mi.m_strContent.substring(0,90)+"...");
				} else {
					it.putExtra("ref", mi.m_strContent);
				}
				
				it.putExtra("action_text", "发送");
				((ActivityMain) m_avHost).startActivityForResult(it, 1);		
			} 
		});
		
		return convertView;
	}
	
	/**
	 * Extends View only so it can be built with the host context; here it serves solely as the
	 * row's tag holder.
	 */
	class ViewMsgItem extends View{
		public TextView m_tvContent;
		public ImageView m_ivIcon;
		public TextView m_tvDate;
		public TextView m_tvNickName;
		public TextView m_tvRef;

		public ViewMsgItem(Context context) {
			super(context);
		}
	}

}
