package com.p2p.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hs.event.HSEventHttp;
import com.p2p.httpapi.HTTPFeed;
import com.psou.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one shared web page, identified by the "cid" extra: its title, domain and address,
 * description, who shared it and when. Where there is an address, 打开网页 opens it in the
 * in-app browser.
 */
public class ActivityWebInfo extends SACActivitySingleTask
{
	class UI
	{
		TextView m_tvWebTitle;
		TextView m_tvDomain;
		TextView m_tvURL;
		TextView m_tvDesc;
		TextView m_tvNickName;
		TextView m_tvDate;
		Button m_btOpen;
	}
	protected UI m_ui = new UI();
	protected String m_strCID = "";
	protected String m_strURL = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webinfo);
		m_strCID = getIntent().getStringExtra("cid");
		ShowMenu(false);
		m_ui.m_tvWebTitle = (TextView)findViewById(R.id.tv_webtitle);
		m_ui.m_tvDomain = (TextView)findViewById(R.id.tv_domain);
		m_ui.m_tvURL = (TextView)findViewById(R.id.tv_url);
		m_ui.m_tvDesc = (TextView)findViewById(R.id.tv_desc);
		m_ui.m_tvNickName = (TextView)findViewById(R.id.tv_nickname);
		m_ui.m_tvDate = (TextView)findViewById(R.id.tv_date);
		m_ui.m_btOpen = (Button)findViewById(R.id.bt_open);

		m_httpFeed.GetWebInfo(m_strCID);
		AttachEvent();
	}

	@Override
	protected int AttachEvent()
	{
		m_ui.m_btOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent it = new Intent();
				it.setAction("ixsatix.openwebpage");
				it.putExtra("url", m_strURL);
				it.putExtra("p2p", "false");
				it.putExtra("nickname", m_dm.GetNickName());
				startActivity(it);
			}
		});
		return super.AttachEvent();
	}

	public void onEventMainThread(HSEventHttp event)
	{
		if (!event.m_strCMD.equals(HTTPFeed.CMD_Feed_GetWebInfo) || event.m_enumHttpEvent != HSEventHttp.enumEvent.HTTP_OK)
			return;
		try
		{
			if (event.m_joData.getInt("ret") != 0)
			{
				m_app.Alert(event.m_joData.getString("msg"));
				finish();
				return;
			}
			JSONObject jo = event.m_joData.getJSONObject("data");
			m_strURL = jo.optString("url");
			m_ui.m_tvWebTitle.setText(jo.optString("title"));
			m_ui.m_tvDomain.setText("来源：" + jo.optString("domain"));
			m_ui.m_tvURL.setText(m_strURL);
			m_ui.m_tvDesc.setText(jo.optString("desc"));
			m_ui.m_tvNickName.setText(jo.optString("nickname"));
			m_ui.m_tvDate.setText(jo.optString("create_time"));
			m_ui.m_btOpen.setVisibility(TextUtils.isEmpty(m_strURL) ? View.GONE : View.VISIBLE);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
