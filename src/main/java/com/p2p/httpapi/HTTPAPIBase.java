package com.p2p.httpapi;

import com.hs.http.HSHttpFrame;
import com.p2p.db.PSOUDataManager;
import com.p2p.main.HSObject;
import com.p2p.main.SACClient;

/**
 * Takes the shared data manager, HTTP frame and config from the application when it is
 * constructed.
 */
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
		
		// Host and port are copied once here, so later changes to the config are not seen.
		m_strHost = m_config.GetHost();
		m_nPort   = m_config.GetPort();
	}
}
