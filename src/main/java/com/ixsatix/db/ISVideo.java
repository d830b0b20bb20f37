/*
 * A video link found on a page, either plain http or m3u8, identified by an MD5 of its URL.
 */
package com.ixsatix.db;

import com.hs.util.encode.OHMD5;

public class ISVideo extends AIxsaTixResource
{
	
	public enum enumVideoType
	{
		http,
		m3u8,
	}

	protected String m_strURL = "";
	
	protected enumVideoType m_typeVideo;
	
	public ISVideo(String strURL , enumVideoType typeVideo)
	{
		m_strURL = strURL;
		// The video type is not part of the RID, so the same URL as http and as m3u8 counts as one
		// video.
		m_strRID = OHMD5.MD5(m_strURL);
		m_typeVideo = typeVideo;
	}
	
	
	public String GetURL()
	{
		return m_strURL;
	}
	
	
	@Override
	public enumResourceType GetResourceType()
	{
		return enumResourceType.video;
	}
	
	
	public enumVideoType GetVideoType()
	{
		return m_typeVideo;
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
