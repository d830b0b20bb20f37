/*
 * Base class for the HTTP API classes. The constructor caches the app's data manager, HTTP frame,
 * config and client. Get sends a GET with the session cookie and reposts the result or error on
 * EventBus as an HSEventHttp keyed by the command string.
 */
package com.p2p.httpapi;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.http.HSHttpFrame;
import com.hs.http.HttpError;
import com.hs.http.MsgHttpEvent;
import com.p2p.db.PSOUDataManager;
import com.p2p.main.HSObject;
import com.p2p.main.SACClient;

public class HTTPAPIBase extends HSObject
{
	protected PSOUDataManager m_dm;
	protected HSHttpFrame m_http;
	protected HSHTTPConfig m_config;
	protected SACClient m_SACClient;
	
	protected String m_strHost;
	protected int    m_nPort;
	
	public HTTPAPIBase()
	{
		m_dm = m_app.GetDM();
		m_http = m_app.GetHTTPFrame();
		m_config = m_app.GetHTTPConfig();
		m_SACClient = m_app.GetSACClient();
		
		// Host and port are copied once at construction. Requests read the config directly
		// instead.
		m_strHost = m_config.GetHost();
		m_nPort   = m_config.GetPort();
	}

	/**
	 * Sends a GET for strCMD with the cookie and the given name/value pairs.
	 */
	protected int Get(final String strCMD, String... arrParam)
	{
		// The loading event is posted before the request is queued, so subscribers can show
		// progress at once.
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Loading));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),strCMD)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(strCMD,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(strCMD,err));
				return 0;
			}
		};
		evt.AddParam("cookie", m_dm.GetCookie());
		// Parameters come in name/value pairs, and a trailing unpaired value is ignored. For
		// example, ("a","1","b") sends only a=1.
		for (int i = 0; i + 1 < arrParam.length; i += 2)
			evt.AddParam(arrParam[i], arrParam[i + 1]);
		m_http.Get(evt);
		return 0;
	}
}
