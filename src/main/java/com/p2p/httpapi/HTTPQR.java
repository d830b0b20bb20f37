/*
 * Sends one GET to the QR info endpoint with the session cookie and the given qid, after posting a
 * loading event. The reply or HttpError is relayed on the default EventBus as an HSEventHttp
 * tagged with the command string, and the method returns 0.
 */
package com.p2p.httpapi;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.http.HttpError;
import com.hs.http.MsgHttpEvent;

public class HTTPQR extends HTTPAPIBase
{
	public static final String CMD_QR_Get_Info="qr.py/get_info";

	public int GetInfo(String qid){
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Loading));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_QR_Get_Info)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_QR_Get_Info,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_QR_Get_Info,err));
				return 0;
			}
		};
		evt.AddParam("cookie", m_dm.GetCookie());
		evt.AddParam("qid",qid);
		m_http.Get(evt);
		return 0;
	}
}
