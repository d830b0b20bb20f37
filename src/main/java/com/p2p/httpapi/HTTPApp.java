/*
 * Sends three GET commands to the app endpoints. Each one posts a loading event, then publishes
 * the raw result string or error as an HSEventHttp tagged with its command constant. The
 * certificate request adds purse_id from the JSON config and the caller's psou_param as headers.
 * The trade-number lookup sends only psou_param.
 */
package com.p2p.httpapi;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.http.HttpError;
import com.hs.http.MsgHttpEvent;

public class HTTPApp extends HTTPAPIBase
{
	/**
	 * Subscribers match these command strings on each HSEventHttp, so the same constant is both
	 * the request path and the event key.
	 */
	public static final String CMD_App_GetList = "app_7_7.py/applist";
	public static final String CMD_App_Order_GetCertificate = "app_7_7.py/get_order_certificate_7_7";
	public static final String CMD_App_Order_GetByTradeNO   = "app_7_7.py/get_order_by_tradeno_7_7";
	
	public HTTPApp()
    {
    	super();
    }
	
	public int GetAppList()
	{
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Loading)); 
		
		MsgHttpEvent m = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), CMD_App_GetList)
		{		
			@Override
			public int OnSuccess(String strResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_App_GetList, strResult));
				return 0;
			}
						
			@Override
			public int OnError(HttpError  error)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_App_GetList, error));
				return 0;
			}		
		};
		
		m.AddParam("cookie", m_dm.GetCookie());
		m_http.Get(m);
		
		return 0;		
	}

	public int GetOrderCertificate(String psou_param)
	{
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Loading)); 
		
		MsgHttpEvent m = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), CMD_App_Order_GetCertificate)
		{		
			@Override
			public int OnSuccess(String strResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_App_Order_GetCertificate, strResult));
				return 0;
			}
						
			@Override
			public int OnError(HttpError  error)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_App_Order_GetCertificate, error));
				return 0;
			}		
		};
		
		m.AddParam("cookie", m_dm.GetCookie());

		// purse_id is read from the JSON config on each call and sent as a header next to
		// psou_param. Query parameters carry only the cookie.
		String strRUID = m_app.GetJSONConfig().GetConfig("purse_id");
		m.m_mapHeader.put("purse_id", strRUID);
		m.m_mapHeader.put("psou_param", psou_param);
		m_http.Get(m);
		
		return 0;		
	}
	
	public int GetOrderByTradeNO(String psou_param)
	{
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Loading)); 
		
		MsgHttpEvent m = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), CMD_App_Order_GetByTradeNO)
		{		
			@Override
			public int OnSuccess(String strResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_App_Order_GetByTradeNO, strResult));
				return 0;
			}
						
			@Override
			public int OnError(HttpError  error)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_App_Order_GetByTradeNO, error));
				return 0;
			}		
		};
		
		m.AddParam("cookie", m_dm.GetCookie());
		m.m_mapHeader.put("psou_param", psou_param);
		m_http.Get(m);
		
		return 0;		
	}
}
