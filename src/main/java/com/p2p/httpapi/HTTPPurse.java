/*
 * Calls the server's money endpoints: reading a package, drawing one by id, reading the balance,
 * withdrawing, requesting a code for a number, and creating a purse. Each method posts a loading
 * message, builds a MsgHttpEvent with the session cookie, sends it as a GET and returns 0. The
 * reply or HttpError arrives as an HSEventHttp on the default EventBus, tagged with the command
 * string. GetPackage, DrawPackage, GetMyMoney and Withdraw also send a purse_id header read from
 * the app's JSON config, so they rely on that entry. RequestCode and Create send no purse_id.
 */
package com.p2p.httpapi;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.http.HttpError;
import com.hs.http.MsgHttpEvent;
import com.util.Base64;

public class HTTPPurse extends HTTPAPIBase
{
	public static final String CMD_Purse_GetPackage="money.py/get_package";
	public static final String CMD_Purse_DrawPackage="money.py/draw_package";
	public static final String CMD_Purse_GetMyMoney="money.py/get_my_money";
	public static final String CMD_Purse_Withdraw="money.py/withdraw";
	public static final String CMD_Purse_RequestCode="money.py/request_code";
	public static final String CMD_Purse_Create="money.py/create";

	public int GetPackage()
	{
		EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("获取中"));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Purse_GetPackage)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Purse_GetPackage,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Purse_GetPackage,err));
				return 0;
			}
		};
		// purse_id travels as a header, not a query parameter. It is read from config on every
		// call, so a changed config value is used by the next request.
		String szPurseID=m_app.GetJSONConfig().GetConfig("purse_id");
		evt.m_mapHeader.put("purse_id",szPurseID);

		evt.AddParam("cookie", m_dm.GetCookie());
		m_http.Get(evt);
		return 0;
	}
	public int DrawPackage(String pid)
	{
		EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("获取中"));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Purse_DrawPackage)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Purse_DrawPackage,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Purse_DrawPackage,err));
				return 0;
			}
		};
		String szPurseID=m_app.GetJSONConfig().GetConfig("purse_id");
		evt.m_mapHeader.put("purse_id",szPurseID);

		evt.AddParam("cookie", m_dm.GetCookie());
		// pid selects which package to draw and is sent as a plain parameter.
		evt.AddParam("pid",pid);

		m_http.Get(evt);
		return 0;
	}
	public int GetMyMoney()
	{
		EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("获取中"));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Purse_GetMyMoney)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Purse_GetMyMoney,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Purse_GetMyMoney,err));
				return 0;
			}
		};
		String szPurseID=m_app.GetJSONConfig().GetConfig("purse_id");
		evt.m_mapHeader.put("purse_id",szPurseID);

		evt.AddParam("cookie", m_dm.GetCookie());
		m_http.Get(evt);
		return 0;
	}
	// 提现
	public int Withdraw(Integer money,String account)
	{
		EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("提交中..."));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Purse_Withdraw)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Purse_Withdraw,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Purse_Withdraw,err));
				return 0;
			}
		};
		evt.AddParam("cookie", m_dm.GetCookie());
		// money is sent as its decimal text, so 100 becomes "100". A null Integer throws a
		// NullPointerException here, before any request is sent but after the loading message was
		// already posted.
		evt.AddParam("money",money.toString());
		evt.AddParam("account",account);
		// Here purse_id is set after the parameters; both are placed on the same event before Get
		// is called.
		String szPurseID=m_app.GetJSONConfig().GetConfig("purse_id");
		evt.m_mapHeader.put("purse_id",szPurseID);
		m_http.Get(evt);
		return 0;
	}
	public int RequestCode(String number)
	{
		EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("申请注册码..."));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Purse_RequestCode)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Purse_RequestCode,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Purse_RequestCode,err));
				return 0;
			}
		};
		// Sends only the cookie and number, with no purse_id header.
		evt.AddParam("cookie",m_dm.GetCookie());
		evt.AddParam("number",number);
		m_http.Get(evt);
		return 0;
	}
	public int Create(String number,String code,String info)
	{
		EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("创建中..."));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Purse_Create)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Purse_Create,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Purse_Create,err));
				return 0;
			}
		};
		evt.AddParam("cookie", m_dm.GetCookie());
		evt.AddParam("number",number);
		evt.AddParam("code",code);
		// info is Base64-encoded and sent as a header rather than a parameter, so whatever
		// characters it holds reach the server as ASCII text. number and code go as plain
		// parameters.
		String infoBase64=Base64.encode(info);
		evt.m_mapHeader.put("info",infoBase64);
		m_http.Get(evt);
		return 0;
	}
}
