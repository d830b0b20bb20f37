/*
 * One visited page: its URL and title, plus the videos, anchors, messages, app links and downloads
 * found on it. Equality and hashing use the URL, and ordering uses the start time of the timestamp
 * made when the object is created. Only the URL and title are stored, each Base64-encoded inside
 * JSON, and LoadFromJSONObject reads them back.
 */
package com.ixsatix.db;

import android.webkit.URLUtil;

import com.hs.util.time.HSTimestamp;
import com.p2p.main.HSObject;
import com.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ISWebPage extends HSObject implements Comparable<ISWebPage>
{
	
	protected String m_strURL = "";
	protected String m_strTitle = "";
	
	protected ArrayList<ISVideo> m_listVideo = new ArrayList<ISVideo>();
	protected ArrayList<ISAnchor> m_listArchor = new ArrayList<ISAnchor>();
	protected ArrayList<ISImage> m_listImage = new ArrayList<ISImage>();
	protected ArrayList<ISMsg> m_listMsg = new ArrayList<ISMsg>();
	protected ArrayList<ISOpenApp> m_listOpenAPP = new ArrayList<ISOpenApp>();
	protected ArrayList<ISDownload> m_listDownload = new ArrayList<ISDownload>();
	
	protected HSTimestamp m_timeLocal = new HSTimestamp();
	
	public ISWebPage()
	{
		
	}
	

	/**
	 * strURL must not be null. If decoding hits an unsupported encoding, the URL stays empty.
	 */
	public ISWebPage(String strURL)
	{
		if(strURL.contains("%"))
		{
			try
			{
				m_strURL = URLDecoder.decode(strURL, "utf-8");
			}
			catch (UnsupportedEncodingException e)
			{
				m_strURL = "";
				e.printStackTrace();
				return ;
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
		// stripAnchor drops the fragment, e.g. "a.com/p#top" becomes "a.com/p".
		m_strURL = URLUtil.stripAnchor(strURL);
	}
	
	
	@Override
	public int compareTo(ISWebPage another)
	{
		// Pages with earlier start times sort first.
		return m_timeLocal.m_dateStart.compareTo(another.m_timeLocal.m_dateStart);
	}
	
	
	@Override
	public int hashCode()
	{
		// The URL is the hash key, so a page built with the no-argument constructor keeps an empty
		// URL until LoadFromJSONObject sets it.
		return this.m_strURL.hashCode();
	}
	
	
	@Override
	public boolean equals(Object o)
	{
		if(o instanceof ISWebPage)
		{
			ISWebPage o2 = (ISWebPage) o;
			return o2.m_strURL.equals(this.m_strURL);
		}
		else
		{
			return false;
		}
	}
	
	
	public int SetTitle(String strTitle)
	{
		m_strTitle = strTitle;
		
		return 0;
	}
	
	
	public String GetTitle()
	{
		return m_strTitle;
	}
	
	
	public String GetURL()
	{
		return m_strURL;
	}
	
	
	/**
	 * 往列表中插入Video资源
	 * 
	 * 如果当前此页面已经有视频资源了，则不再收录新的视频资源数据
	 */
	public int AddVideo(ISVideo iv)
	{
		if(m_listVideo.size() > 0)
		{
			return 1;
		}
		
		if(m_listVideo.contains(iv))
		{
			return 1;
		}
		
		synchronized (m_listVideo)
		{
			m_listVideo.add(iv);
		}
		return 0;
	}
	
	
	/**
	 * 添加一个页面锚点
	 */
	public int AddAnchor(ISAnchor anchor)
	{
		synchronized (m_listArchor)
		{
			m_listArchor.add(anchor);
		}

		return 0;
	}
	
	
	public int AddDownload(ISDownload isd)
	{
		synchronized (m_listDownload)
		{
			m_listDownload.add(isd);
		}
		return 0;
	}
	
	
	public int AddOpenAPP(ISOpenApp isoa)
	{
		// contains relies on the RID-based equals, so a second app link with the same URL returns
		// 1.
		if(m_listOpenAPP.contains(isoa))
		{
			return 1;
		}
		
		m_listOpenAPP.add(isoa);
		
		return 0;
	}
	
	
	public int AddMSG(ISMsg isMsg)
	{
		if(m_listMsg.contains(isMsg))
		{
			return 1;
		}
		
		this.m_listMsg.add(isMsg);
		
		return 0;
	}
	
	
	public int GetMSGList(ArrayList<ISMsg> listMsg)
	{
		// The message and app-link getters clear the target list first; the download and video
		// getters below only append.
		listMsg.clear();
		listMsg.addAll(m_listMsg);
		return 0;
	}
	
	
	public int GetOpenAppList(ArrayList<ISOpenApp> listOpenApp)
	{
		listOpenApp.clear();
		listOpenApp.addAll(m_listOpenAPP);
		return 0;
	}
	
	
	public int GetDownloadList(ArrayList<ISDownload> listDownload)
	{
		listDownload.addAll(m_listDownload);
		return 0;
	}
	
	
	public int GetVideoList(ArrayList<ISVideo> listVideo)
	{
		listVideo.addAll(m_listVideo);
		return 0;
	}
	
	
	public int LoadFromJSONObject(JSONObject jo)
	{
		this.m_strURL = Base64.decode_string(jo.optString("url"));
		this.m_strTitle = Base64.decode_string(jo.optString("title"));
		
		return 0;
	}


	/**
	 * Returns the object itself so the history's FlushToDB can add it to a JSONArray. DumpJSON
	 * below writes the same fields as a string.
	 */
	public JSONObject DumpJSONObject()
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("url", Base64.encode(this.m_strURL));
			jo.put("title", Base64.encode(this.m_strTitle));
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return jo;
	}
	

	public String DumpJSON()
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("url", Base64.encode(this.m_strURL));
			jo.put("title", Base64.encode(this.m_strTitle));
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return jo.toString();
	}
	
	
	/**
	 * 将锚点转换为json数组
	 */
	public String DumpJSON_Anchors()
	{
		JSONArray jarr = new JSONArray();
		try
		{
			synchronized (m_listArchor)
			{
				for(ISAnchor a : m_listArchor)
				{
					JSONObject jo = new JSONObject();
					// Anchor text goes under the key "title", the same shape as a page entry.
					jo.put("url", Base64.encode(a.m_strURL));
					jo.put("title", Base64.encode(a.m_strText));
					
					jarr.put(jo);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jarr.toString();
	}
	
}
