/*
 * Sends user-info requests to the configured server and reports each outcome on the EventBus. Both
 * methods post a loading event, build a MsgHttpEvent for their command path carrying the cookie
 * from m_dm, and pass it to m_http.Get.
 */
package com.p2p.httpapi;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.http.HttpError;
import com.hs.http.MsgHttpEvent;

public class HTTPUserInfo extends HTTPAPIBase {
	//接口
	public static final String CMD_UserInfo_Get="u.py/get_info";//获取用户信息
	public static final String CMD_UserInfo_Update="u.py/update_info";//更新用户信息

	public int GetInfo(String mid)
	{
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Loading));
		MsgHttpEvent httpevent=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_UserInfo_Get) {
			@Override
			public int OnSuccess(String result) {
				// Subscribers tell replies apart by the command string: success carries the raw
				// result text, failure the HttpError.
				EventBus.getDefault().post(new HSEventHttp(CMD_UserInfo_Get,result));
				return 0;
			}

			@Override
			public int OnError(HttpError error) {
				EventBus.getDefault().post(new HSEventHttp(CMD_UserInfo_Get,error));
				return 0;
			}
		};
		// Only GetInfo sets this header.
		httpevent.m_mapHeader.put("p2p_encode","kk_01");
		httpevent.AddParam("cookie",m_dm.GetCookie());
		httpevent.AddParam("mid",mid);
		m_http.Get(httpevent);
		// Returns 0 whatever happens; the outcome reaches callers only through the posted
		// HSEventHttp.
		return 0;
	}

	public int UpdateInfo(String nickname,String desc,Boolean avatar)
	{
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Loading));
		MsgHttpEvent httpevent=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_UserInfo_Update) {
			@Override
			public int OnSuccess(String result) {
				EventBus.getDefault().post(new HSEventHttp(CMD_UserInfo_Update,result));
				return 0;
			}

			@Override
			public int OnError(HttpError error) {
				EventBus.getDefault().post(new HSEventHttp(CMD_UserInfo_Update,error));
				return 0;
			}
		};
		httpevent.AddParam("cookie",m_dm.GetCookie());
		httpevent.AddParam("nickname",nickname);
		httpevent.AddParam("desc",desc);
		// avatar is a boxed Boolean, so null throws NullPointerException here; true is sent as
		// "true".
		httpevent.AddParam("avatar",avatar.toString());
		m_http.Get(httpevent);
		return 0;
	}

}
