/*
 * Drives the session requests: fetching a MID from device identity, logging in with a stored MID
 * and token, clearing the session, and logging in a PC by its MID. Every method except Init posts
 * a loading event, sends a GET and returns 0. The reply or HttpError comes back as an HSEventHttp
 * on the default EventBus, tagged with the command string. GetMID and Login send no cookie. Clear
 * and LoginPC send whatever cookie the data manager holds at call time.
 */
package com.p2p.httpapi;

import android.os.Build;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.http.HttpError;
import com.hs.http.MsgHttpEvent;

public class HTTPSession extends HTTPAPIBase
{
	public static final String CMD_Session_GetMID="m.py/get_mid";
	public static final String CMD_Session_Login="m.py/login";
	public static final String CMD_Session_Clear="m.py/clear";


	public int GetMID()
	{
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Loading));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Session_GetMID)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Session_GetMID,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Session_GetMID,err));
				return 0;
			}
		};
		// Identity comes from the inherited SAC client: its AID, serial and device name, sent as
		// plain parameters.
		evt.AddParam("aid",m_SACClient.GetAID());
		evt.AddParam("serial",m_SACClient.GetSerial());
		evt.AddParam("name",m_SACClient.GetDeviceName());
		m_http.Get(evt);
		return 0;
	}
	public int Login()
	{
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Loading));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Session_Login)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Session_Login,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Session_Login,err));
				return 0;
			}
		};
		// MID and token are read from the data manager at call time, so they must be stored there
		// before Login runs. Brand and model come from android.os.Build.
		evt.AddParam("mid",m_dm.GetMID());
		evt.AddParam("token",m_dm.GetToken());
		evt.AddParam("brand", Build.BRAND);
		evt.AddParam("device_name",Build.MODEL);

		evt.m_mapHeader.put("p2p_encode","kk_01");

		m_http.Get(evt);
		return 0;
	}
	public int Clear()
	{
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Loading));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Session_Clear)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Session_Clear,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Session_Clear,err));
				return 0;
			}
		};
		evt.AddParam("cookie",m_dm.GetCookie());
		m_http.Get(evt);
		return 0;
	}

	public int Init()
	{
		return 0;
	}
	public static final String CMD_Session_PCLogin="m_pc.py/login_pc_by_android";
	public int LoginPC(String pcMID)
	{
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Loading));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Session_PCLogin)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Session_PCLogin,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Session_PCLogin,err));
				return 0;
			}
		};
		evt.AddParam("cookie",m_dm.GetCookie());
		// pcMID is sent as mid_pc together with this device's cookie.
		evt.AddParam("mid_pc",pcMID);
		m_http.Get(evt);
		return 0;
	}
}
