/*
 * A link that opens an app, identified by an MD5 of its URL, so ISWebPage.AddOpenAPP ignores a
 * repeat of the same URL.
 */
package com.ixsatix.db;

import com.hs.util.encode.OHMD5;

/**
 * 唤醒APP定义
 */
public class ISOpenApp extends AIxsaTixResource
{
	
	protected String m_strURL = "";
	
	
	public ISOpenApp(String strURL)
	{
		m_strURL = strURL;
		m_strRID = OHMD5.MD5(m_strURL);
	}


	public String GetURL()
	{
		return m_strURL;
	}


	@Override
	public String DumpToJSONString()
	{
		return null;
	}


	@Override
	public int ParseFromJSONString(String strData)
	{
		return 0;
	}

}
