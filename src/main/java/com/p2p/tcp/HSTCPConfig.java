package com.p2p.tcp;

import com.util.HSXMLConfig;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the P网 TCP endpoint. A host entry in the app config (id "tcp") overrides the host and
 * port passed to Init.
 */
public class HSTCPConfig
{
	protected String m_strTcpHost;
	protected int    m_nTcpPort;

	public int Init(HSXMLConfig config, String strHost, int nPort)
	{
		m_strTcpHost = strHost;
		m_nTcpPort = nPort;
		try
		{
			Element xmlTCP = config.GetTCPConfig();
			if (xmlTCP == null)
				return 1;
			NodeList nodeList = xmlTCP.getElementsByTagName("host");
			if (nodeList.getLength() <= 0)
				return 1;
			Element xmlHost = (Element) nodeList.item(0);
			m_strTcpHost = xmlHost.getAttribute("domain");
			m_nTcpPort = Integer.valueOf(xmlHost.getAttribute("port"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			m_strTcpHost = strHost;
			m_nTcpPort = nPort;
		}
		return 0;
	}

	public String getTcpHost()
	{
		return m_strTcpHost;
	}

	public int getTcpPort()
	{
		return m_nTcpPort;
	}
}
