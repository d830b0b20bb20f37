/*
 * Issues four GET requests and returns 0 from each. Every reply or HttpError is posted on the
 * default EventBus as an HSEventHttp tagged with the command string. GetAPK and GetMSG send the
 * session cookie. GetX and GetY send no parameters, and they Base64-decode their reply before
 * posting it.
 */
package com.p2p.httpapi;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.http.HttpError;
import com.hs.http.MsgHttpEvent;
import com.util.Base64;

public class HTTPOp extends HTTPAPIBase
{
	public static final String CMD_Op_X="x";
	public static final String CMD_Op_Y="y";
	public static final String CMD_Op_GetAPK="op.py/get_apk";
	public static final String CMD_Op_GetMSG="op.py/get_msg";

	public int GetAPK(){
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Loading));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Op_GetAPK)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Op_GetAPK,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Op_GetAPK,err));
				return 0;
			}
		};
		evt.AddParam("cookie", m_dm.GetCookie());
		m_http.Get(evt);
		return 0;
	}
	public int GetX()
	{
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Loading));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Op_X)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				// Skips the first 13 characters of the reply and Base64-decodes the rest into a
				// String using the platform default charset. A reply shorter than 13 characters
				// makes substring throw, so no event is posted from here.
				EventBus.getDefault().post(new HSEventHttp(CMD_Op_X,new String(Base64.decode(szResult.substring(13)))));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Op_X,err));
				return 0;
			}
		};
		// No cookie parameter is added, so this request goes out without the session.
		m_http.Get(evt);
		return 0;
	}
	public int GetY()
	{
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Loading));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Op_Y)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Op_Y,new String(Base64.decode(szResult.substring(13)))));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Op_Y,err));
				return 0;
			}
		};
		m_http.Get(evt);
		return 0;
	}
	public int GetMSG()
	{
		// Unlike the other three methods, this one posts no loading event before sending.
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Op_GetMSG)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Op_GetMSG,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Op_GetMSG,err));
				return 0;
			}
		};
		evt.AddParam("cookie", m_dm.GetCookie());
		m_http.Get(evt);
		return 0;
	}
}
