/*
 * A download link found on a page, with its type, size, MIME type and Content-Disposition,
 * identified by an MD5 of the URL.
 */
package com.ixsatix.db;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.hs.util.encode.OHMD5;

public class ISDownload extends AIxsaTixResource
{
	
	public enum enumDownloadType
	{
		http,
		m3u8
	}

	protected String m_strURL = "";
	/**
	 * This field hides the inherited m_type, so GetResourceType still returns other for a
	 * download.
	 */
	protected enumDownloadType m_type;
	protected long m_nFileSize;
	protected String m_strMIME = "";
	protected String m_strContentDisposition = "";
	
	
	/**
	 * The RID depends only on the URL; the original URL and user agent are not kept.
	 */
	public ISDownload(String strURL , enumDownloadType type , String strOriginalURL , String strUserAgent , String strContentDisposition , String strMimetype , long nFileSize)
	{
		m_strURL = strURL;
		m_type = type;
		m_nFileSize = nFileSize;
		m_strMIME = strMimetype;
		m_strContentDisposition = strContentDisposition;
		m_strRID = OHMD5.MD5(strURL);
	}
	
	
	public String GetURL()
	{
		return m_strURL;
	}
	
	
	public enumDownloadType GetType()
	{
		return m_type;
	}
	
	
	public String GetContentDisposition()
	{
		return m_strContentDisposition;
	}
	
	
	public long GetFileSize()
	{
		return m_nFileSize;
	}
	
	
	public String GetFileName()
	{
		// Without a Content-Disposition (null or empty), the name is a fixed default. Otherwise
		// Android's URLUtil guesses the name from the URL, the disposition and the MIME type.
		if(TextUtils.isEmpty(m_strContentDisposition))
		{
			return "新建文件.psou";
		}
		else
		{
			return URLUtil.guessFileName(m_strURL, m_strContentDisposition , m_strMIME);
		}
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
