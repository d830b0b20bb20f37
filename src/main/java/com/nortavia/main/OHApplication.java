/*
 * Lazily creates one shared application object that keeps the host application given to Init and
 * owns a resource manager.
 */
package com.nortavia.main;

import com.p2p.main.HSApplication;

public class OHApplication
{
	static protected	OHApplication	s_this			= null;

	protected	HSApplication			m_app			= null;
	protected	OHResourceMgr			m_ouheRM		= new OHResourceMgr();
	
	/**
	 * Base folder name passed to FileManager when scene files are resolved.
	 */
	public					static String			S_BASE			= "OUHE_V1";

	public int Init(HSApplication app)
	{

		m_app	= app;
		return 0;
	}



	public HSApplication GetApp()
	{
		return m_app;
	}
	
	static public OHApplication GetInstance()
	{
		if (s_this==null)
		{
			s_this	= new OHApplication();
		}
		return s_this;
	}
	
	public OHResourceMgr GetRM()
	{
		return m_ouheRM;
	}
	
}
