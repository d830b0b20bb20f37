/*
 * Keeps the browsing history as a list of URLs, newest first, and looks up each page's title
 * through a shared WebPageResourceMgr, which Init must supply before any other call. Every change
 * rewrites a JSON file of URL and title entries. LoadFromDB reads that file back on a background
 * thread. Both loading and clearing post an UPDATE_HISTORY event on the EventBus.
 */
package com.ixsatix.db;

import android.text.TextUtils;

import de.greenrobot.event.EventBus;
import com.velmetia.ISEventResource;
import com.hs.util.file.FileManager;
import com.hs.util.file.FileWRHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ISHistoryTimeLine
{
	
	protected ArrayList<String> m_listTimeLine = new ArrayList<String>();
	protected WebPageResourceMgr m_oWPRM;
	
	
	/**
	 * 初始化数据
	 */
	public int Init(WebPageResourceMgr oWPRM)
	{
		m_oWPRM = oWPRM;
		return 0;
	}
	
	/**
	 * 添加一条浏览记录
	 */
	public synchronized int AddHistory(String strURL)
	{
		// Removing every copy before inserting at index 0 moves a revisited URL to the front, e.g.
		// [b, a] plus a gives [a, b].
		while(this.m_listTimeLine.contains(strURL))
		{
			this.m_listTimeLine.remove(strURL);
		}
		this.m_listTimeLine.add(0 , strURL);
		
		// 更新数据
		// Looking the page up creates and caches it if it is new, so the flush below can dump it.
		ISWebPage wp = m_oWPRM.GetWebPage(strURL);
		
		// 存储到DB
		FlushToDB();
		
		return 0;
	}
	
	
	/**
	 * 根据URL更新title
	 */
	public int UpdateTitle(String strURL , String strTitle)
	{
		if(TextUtils.isEmpty(strURL))
		{
			return 1;
		}
		
		if(TextUtils.isEmpty(strTitle))
		{
			return 1;
		}
		
		try
		{
			// A URL that cannot be decoded, such as one with an incomplete % escape, returns 1
			// without touching the history.
			strURL = URLDecoder.decode(strURL, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return 1;
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			return 1;
		}
		
		// 更新数据
		ISWebPage wp = m_oWPRM.GetWebPage(strURL);		
		// The title is set before AddHistory so that the flush it triggers writes the new title.
		wp.SetTitle(strTitle);
		
		// 刷新time line
		this.AddHistory(strURL);
		
		return 0;
	}
	
	
	/**
	 * 清除浏览历史
	 */
	public synchronized int Clear()
	{
		m_listTimeLine.clear();
		FlushToDB();
		
		EventBus.getDefault().post(new ISEventResource(ISEventResource.enumEvent.UPDATE_HISTORY));
		return 0;
	}
	
	
	/**
	 * 从DB中加载历史记录数据
	 */
	public int LoadFromDB()
	{
		
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				File fTimeLineJSON = FileManager.getFile("db/ixsatix/" , "history_7_5");
				// With no file, nothing is loaded and no event is posted.
				if(!fTimeLineJSON.exists())
				{
					return ;
				}
				
				String strJSON = FileWRHelper.readFile(fTimeLineJSON);
				JSONArray jarr = null;
				try
				{
					jarr = new JSONArray(strJSON);
					
					for(int i = 0 ; i < jarr.length() ; i ++)
					{
						JSONObject jo = jarr.optJSONObject(i);
						if(jo == null)
						{
							continue;
						}
						
						ISWebPage wp = new ISWebPage();
						wp.LoadFromJSONObject(jo);
						
						// A loaded page replaces any cached page with the same URL.
						m_oWPRM.UpdateWebPage(wp);
						
						// Locks the outer instance, the same monitor the synchronized methods use.
						// URLs added during loading stay ahead of the loaded ones, which go to the
						// end.
						synchronized(ISHistoryTimeLine.this)
						{
							if(!m_listTimeLine.contains(wp.GetURL()))
							{
								m_listTimeLine.add(wp.GetURL());
							}
						}
					}
				}
				catch (JSONException e)
				{
					// A parse error ends the load early and no event is posted.
					e.printStackTrace();
					return ;
				}
				
				EventBus.getDefault().post(new ISEventResource(ISEventResource.enumEvent.UPDATE_HISTORY));
			}
		}).start();

		return 0;
	}
	
	
	/**
	 * 将数据刷新到DB中
	 */
	public synchronized int FlushToDB()
	{
		File fTimeLineJSON = FileManager.getFile("db/ixsatix/" , "history_7_5");
		if(fTimeLineJSON.exists())
		{
			fTimeLineJSON.delete();
		}
		
		JSONArray jarr = new JSONArray();
		for(int i = 0 ; i < this.m_listTimeLine.size() ; i ++)
		{
			String strURL = m_listTimeLine.get(i);
			ISWebPage wp = this.m_oWPRM.GetWebPage(strURL);
			
			jarr.put(wp.DumpJSONObject());
			
			// The check comes after the put, so at most 52 pages are written (indexes 0 to 51).
			if(i > 50)
			{
				break;
			}
		}
		
		FileWRHelper.writeFile(fTimeLineJSON, jarr.toString());
		
		return 0;
	}

	
	/**
	 * 取得浏览历史中的页面
	 */
	public synchronized int GetWebPages(ArrayList<ISWebPage> listWP)
	{
		// Pages are appended to the caller's list without clearing it first.
		for(String strURL : m_listTimeLine)
		{
			ISWebPage wp = m_oWPRM.GetWebPage(strURL);
			listWP.add(wp);
		}
		
		return 0;
	}
	
}
