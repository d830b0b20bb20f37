/*
 * Caches page objects by URL, caches anchors, and writes dirty anchors to their DB files.
 * GetWebPage is a lookup that creates and caches a page on a miss, which ISHistoryTimeLine relies
 * on. SyncDB groups dirty anchors by file so that each file is written once.
 */
package com.ixsatix.db;

import com.p2p.main.HSObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 数据管理和持久化发现的Web资源
 */
public class WebPageResourceMgr extends HSObject
{
	
	/**
	 * 缓存的域列表
	 */
	protected HashMap<String , ISDomain> m_mapDomain = new HashMap<String , ISDomain>();
	
	/**
	 * 是否需要更新视频对应的页面配置文件 
	 */
	protected Integer m_nUpdateVideo = 0;
	
	/**
	 * 是否需要更新链接对应的页面配置文件
	 */
	protected Integer m_nUpdateAnchor = 0;
	
	/**
	 * 缓存的WebPage
	 */
	protected HashMap<String , ISWebPage> m_mapCacheWebPage = new HashMap<String , ISWebPage>();
	
	/**
	 * 缓存的锚点
	 */
	protected HashMap<String , ISAnchor> m_mapCacheAnchor = new HashMap<String , ISAnchor>();
	
	
	public WebPageResourceMgr()
	{
		
	}
	
	
	/**
	 * 同步所有对象的结果到DB中
	 */
	public int SyncDB()
	{
		
		// Keyed by absolute path: three dirty anchors spread over two files give two
		// ISResourceDBFile objects and two writes.
		HashMap<String , ISResourceDBFile> mapTheDB = new HashMap<String , ISResourceDBFile>();
		
		// 开始刷新锚点文件
		{
			Iterator<String> it = m_mapCacheAnchor.keySet().iterator();
			while(it.hasNext())
			{
				String strRID = it.next();
				ISAnchor isa = m_mapCacheAnchor.get(strRID);
				if(!isa.IsDirty())
				{
					continue;
				}
				
				File fDB = isa.GetDBFile();
				ISResourceDBFile rf = null;
				if(mapTheDB.containsKey(fDB.getAbsolutePath()))
				{
					rf = mapTheDB.get(fDB.getAbsolutePath());
				}
				else
				{
					rf = new ISResourceDBFile(fDB);
					mapTheDB.put(fDB.getAbsolutePath(), rf);
				}

				rf.AddResource(isa);
			}
		}
		
		// 各个db文件去存储自己需要持久化的资源
		for(ISResourceDBFile rdf : mapTheDB.values())
		{
			// Each flush clears the dirty flags, so a repeat SyncDB with no changes writes
			// nothing.
			rdf.FlushToDB();
		}
		
		return 0;
	}
	
	
	/**
	 * 根据锚点URL，获取到锚点数据(不存在则返回null)
	 */
	protected ISAnchor GetAnchor(String strURL)
	{
		
		if(m_mapCacheAnchor.containsKey(strURL))
		{
			return m_mapCacheAnchor.get(strURL);
		}
		else
		{
			return null;
		}
		
	}
	
	
	/**
	 * 更新某个页面资源
	 */
	public synchronized int UpdateWebPage(ISWebPage isWP)
	{
		
		// Keyed by the page's own URL, replacing any page cached under it.
		this.m_mapCacheWebPage.put(isWP.GetURL(), isWP);
		
		return 0;
	}
	
	
	/**
	 * 通过url，获取到webpageresource对象
	 */
	public synchronized ISWebPage GetWebPage(String strURL)
	{

		// The cache key is the string as passed, while the new page stores its own normalized URL.
		if(m_mapCacheWebPage.containsKey(strURL))
		{
			return m_mapCacheWebPage.get(strURL);
		}
		else
		{
			ISWebPage wp = new ISWebPage(strURL);
			
			// 添加到内存中
			m_mapCacheWebPage.put(strURL, wp);
			
			return wp;
		}
		
	}
	
}
