/*
 * A page warning message whose RID is an MD5 of its text, so ISWebPage.AddMSG drops repeats of the
 * same text.
 */
package com.ixsatix.db;

import com.hs.util.encode.OHMD5;

/**
 * 页面警告信息
 */
public class ISMsg extends AIxsaTixResource
{
	
	protected String m_strMSG = "";
	
	
	public ISMsg(String strMSG)
	{
		m_strMSG = strMSG;
		m_strRID = OHMD5.MD5(m_strMSG);
	}
	
	
	public String GetMsg()
	{
		return m_strMSG;
	}
	
	
	@Override
	public String DumpToJSONString()
	{
		return "";
	}
	
	
	@Override
	public int ParseFromJSONString(String strData)
	{
		return 0;
	}

}
