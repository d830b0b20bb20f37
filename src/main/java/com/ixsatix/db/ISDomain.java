/*
 * Holds a domain name and the pages under it. Init turns the name into a reversed, slash-separated
 * path.
 */
package com.ixsatix.db;

import com.p2p.main.HSObject;

import java.util.ArrayList;

/**
 * 域定义文件对象
 *
 * 比如： m.baidu.com 它的文件地址为 com/baidu/m
 */
public class ISDomain extends HSObject
{
	
	protected String m_strDomain = "";
	protected String m_strPath = "";
	protected ArrayList<ISWebPage> m_listWebPage = new ArrayList<ISWebPage>();
	
	
	public ISDomain(String strDomain)
	{
		m_strDomain = strDomain;
	}
	
	
	/**
	 * Init appends to m_strPath, so it must run only once. For "a.b" the labels are taken from
	 * last to first, giving "b/a/".
	 */
	public int Init()
	{
		String[] saDoamin = m_strDomain.split("\\.");
		for(int i = saDoamin.length - 1 ; i >= 0 ; i --)
		{
			m_strPath += saDoamin[i];
			m_strPath += "/";
		}
		
		return 0;
	}
	
	
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof ISDomain))
		{
			return false;
		}
		
		ISDomain theDomain = (ISDomain)o;
		return theDomain.m_strDomain.equals(this.m_strDomain);
	}
	
	
	public int Sync()
	{
		
		// Sync returns 0 at once, and the work runs on a new thread that holds the lock on
		// m_listWebPage.
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{

				synchronized (m_listWebPage)
				{
					
					for(ISWebPage wp : m_listWebPage)
					{
						
					}
					
				}
				
				
			}
			
		}).start();
		
		return 0;
	}
	
	
	protected int FlushToDB()
	{
		
		
		
		return 0;
	}
	
	
	protected int LoadFromDB()
	{
		
		
		
		return 0;
	}

}
