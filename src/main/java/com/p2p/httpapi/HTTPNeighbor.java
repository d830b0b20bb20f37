/*
 * Wraps the server's neighbor and friend endpoints as fire-and-forget calls. Each method builds a
 * MsgHttpEvent aimed at the host, IP and port from the inherited config, adds the session cookie
 * from the inherited data manager, and passes it to the inherited HTTP client's Get. Results do
 * not come back through the int return value, which is 0 in every method. Instead, the event's
 * callbacks post an HSEventHttp on the default EventBus, tagged with the same command string and
 * carrying either the raw result text or the HttpError. Subscribers tell replies apart by that
 * string.
 */
package com.p2p.httpapi;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.http.HttpError;
import com.hs.http.MsgHttpEvent;

public class HTTPNeighbor extends HTTPAPIBase
{
	/**
	 * Each path is both the request path and the tag on the reply event, so changing one changes
	 * what subscribers must match.
	 */
	public static final String CMD_Neighbor_Get="neighbor.py/get_7_1";
	public static final String CMD_Neighbor_Friends_Add="neighbor.py/add";
	public static final String CMD_Neighbor_Friends_Remove="neighbor.py/remove";
	public static final String CMD_Neighbor_Friends_Get="neighbor.py/get_friends";
	public static final String CMD_Neighbor_IP_GetQueryURL="neighbor.py/ip_getqueryurl";

	public int UpdateMyIP()
	{
		return 0;
	}

	public int Get()
	{
		// The loading message is posted before the request is built so it is showing while the
		// request runs; nothing in this class hides it again.
		EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在更新"));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Neighbor_Get)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Neighbor_Get,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Neighbor_Get,err));
				return 0;
			}
		};
		evt.AddParam("cookie",m_dm.GetCookie());
		// Get is the only method in this file that sets the p2p_encode header. Its value is passed
		// through as given.
		evt.m_mapHeader.put("p2p_encode","kk_01");
		m_http.Get(evt);
		return 0;
	}
	public int Friends_Add( String mid )
	{
		EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在更新"));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Neighbor_Friends_Add)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Neighbor_Friends_Add,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Neighbor_Friends_Add,err));
				return 0;
			}
		};
		evt.AddParam("cookie",m_dm.GetCookie());
		// mid names the member to add and is sent as given; no check is made on it before sending.
		evt.AddParam("mid",mid);
		m_http.Get(evt);
		return 0;
	}
	public int Friends_Remove( String mid )
	{
		EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在更新"));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Neighbor_Friends_Remove)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Neighbor_Friends_Remove,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Neighbor_Friends_Remove,err));
				return 0;
			}
		};
		evt.AddParam("cookie",m_dm.GetCookie());
		evt.AddParam("mid",mid);
		m_http.Get(evt);
		return 0;
	}
	public int Friends_Get( String mid )
	{
		EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在更新"));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Neighbor_Friends_Get)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Neighbor_Friends_Get,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Neighbor_Friends_Get,err));
				return 0;
			}
		};
		evt.AddParam("cookie", m_dm.GetCookie());
		evt.AddParam("mid", mid);
		m_http.Get(evt);
		return 0;
	}
	public int IP_GetQueryURL()
	{
		// Unlike the other requests in this class, this one posts no loading message first.
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Neighbor_IP_GetQueryURL)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Neighbor_IP_GetQueryURL,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Neighbor_IP_GetQueryURL,err));
				return 0;
			}
		};
		evt.AddParam("cookie", m_dm.GetCookie());
		m_http.Get(evt);
		return 0;
	}
}
