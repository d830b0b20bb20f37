/*
 * Stores the HTTP endpoint and the GET and POST timeouts from Init. The domain attribute of the
 * first host element serves as both host and IP. The getters only return these fields, so Init
 * must run before them.
 */
package com.p2p.httpapi;

import com.p2p.main.HSApplication;
import com.util.HSXMLConfig;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the HTTP endpoint. A host entry in the app config overrides the host, address and port
 * passed to Init.
 */
public class HSHTTPConfig
{
	protected HSXMLConfig m_config;
	protected String m_strHTTPHost;  //传入的地址，如果配置中又指定了，用配置指定的
	protected int    m_nHTTPPort;
	protected String m_strHTTPIP;
	protected int    m_nTimeOut_Get;
	protected int    m_nTimeOut_Post;
	protected Element m_xmlHTTP;
	protected Element m_xmlHost;
	
	
	public int Init(String strHost, String strIP, int nPort, int nTimeOut_Get, int nTimeOut_Post)
	{
		m_config = HSApplication.getApplication().GetConfig();
		
		m_strHTTPHost = strHost;
		m_nHTTPPort = nPort;
		m_strHTTPIP = strIP;
		
		m_nTimeOut_Get = nTimeOut_Get;
		m_nTimeOut_Post = nTimeOut_Post;
		
		try
		{
			m_xmlHTTP = m_config.GetHTTPConfig();
			// Returns 1 when there is no HTTP config or no host element. The values passed in stay
			// in place and remain usable.
			if (m_xmlHTTP == null)
				return 1;
			
	        NodeList nodeList = m_xmlHTTP.getElementsByTagName("host");  
	        if (nodeList.getLength() <= 0)
	        	return 1;

			m_xmlHost = (Element) nodeList.item(0);
			m_strHTTPHost = m_xmlHost.getAttribute("domain");
			m_strHTTPIP = m_strHTTPHost;
			// A non-numeric port throws. The catch then restores all three passed values and the
			// method still returns 0.
			m_nHTTPPort = Integer.valueOf(m_xmlHost.getAttribute("port"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			m_strHTTPHost = strHost;
			m_strHTTPIP = strIP;
			m_nHTTPPort = nPort;
		}
		
		return 0;
	}
	
	public String GetHost()
	{
		return m_strHTTPHost;
	}
	
	public int GetPort()
	{
		return m_nHTTPPort;
	}
	
	public String GetIP()
	{
		return m_strHTTPIP;
	}
	
	public int GetTimeOut_Get()
	{
		return m_nTimeOut_Get;
	}
	
	public int GetTimeOut_Post()
	{
		return m_nTimeOut_Post;
	}
}
