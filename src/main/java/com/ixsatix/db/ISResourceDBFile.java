/*
 * Batches the resources bound for one file and writes them out as one JSON string per line,
 * separated by CRLF.
 */
package com.ixsatix.db;

import cn.finalteam.toolsfinal.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 资源DB文件
 */
public class ISResourceDBFile
{
	
	protected File m_dbFile;
	protected ArrayList<IIxsaTixResource> m_listResource = new ArrayList<IIxsaTixResource>();

	
	public ISResourceDBFile(File f)
	{
		m_dbFile = f;
	}
	
	
	/**
	 * 添加一条资源
	 */
	public int AddResource(IIxsaTixResource isr)
	{
		m_listResource.add(isr);
		
		return 0;
	}
	
	
	/**
	 * 刷新到DB文件中
	 * 刷新后，需要将所有资源的DIRTY标志 clear
	 */
	public int FlushToDB()
	{
		if(m_dbFile.exists())
		{
			m_dbFile.delete();
		}
		
		String strData = "";
		for(IIxsaTixResource isr : m_listResource)
		{
			strData += isr.DumpToJSONString();
			strData += "\r\n";
		}
		
		try
		{
			FileUtils.writeStringToFile(m_dbFile, strData);
		}
		catch (IOException e)
		{
			// A write failure is only printed, and the dirty flags are still cleared.
			e.printStackTrace();
		}
		
		for(IIxsaTixResource isr : m_listResource)
		{
			isr.ClearDirty();
		}
		
		// The list is emptied, so the next flush replaces the file with only the resources added
		// since this one.
		m_listResource.clear();
		
		return 0;
	}

}
