/*
 * Rebuilds a stored URL string so that it gains one extra query parameter, keeping only the
 * protocol, host, port, path and query.
 */
package com.hs.util.url;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class HSURL
{
	
	protected String m_strURL = "";
	
	public HSURL(String strURL)
	{
		m_strURL = strURL;
	}
	
	
	/**
	 * 给url加参数
	 */
	public int AddParam(String strKey , String strValue)
	{
		URL urlTemp = null;
		
		try
		{
			urlTemp = new URL(m_strURL);
		}
		catch(MalformedURLException mue)
		{
			// An unparsable URL returns 1 and leaves m_strURL unchanged.
			return 1;
		}
		
		String strHost = urlTemp.getHost();
		String strProtocol = urlTemp.getProtocol();
		int nPort = urlTemp.getPort();
		int nDefaultPort = urlTemp.getDefaultPort();
		int nPortUse = (-1 == nPort) ? nDefaultPort : nPort;
		String strQuery = urlTemp.getQuery();
		String strNewQuery = "";
		if(TextUtils.isEmpty(strQuery))
		{
			strNewQuery = String.format("%s=%s", strKey , strValue);
		}
		else
		{
			strNewQuery = String.format("%s&%s=%s", strQuery , strKey , strValue);
		}
		
		String strPath = urlTemp.getPath();
		m_strURL = String.format("%s://%s:%d%s?%s", strProtocol , strHost , nPortUse , strPath , strNewQuery);
        return 0;
	}

	@Override
	public String toString()
	{
		return this.m_strURL;
	}
	
}
