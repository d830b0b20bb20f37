/*
 * Holds one resource manager, one history timeline and the JS interface, which all the web clients
 * share. Init builds the interface on the same manager.
 */
package com.ixsatix.main;

import com.ixsatix.db.ISHistoryTimeLine;
import com.ixsatix.db.WebPageResourceMgr;
import com.p2p.main.HSObject;

public class PSOUIxsaTixApplication extends HSObject
{
	protected WebPageResourceMgr m_oWPRM;
	protected ISHistoryTimeLine m_oHistoryTimeLine;
	protected ISJavaScriptInterface m_jsi;
	
	public PSOUIxsaTixApplication()
	{
		m_oWPRM = new WebPageResourceMgr();
		m_oHistoryTimeLine = new ISHistoryTimeLine();
	}
	
	public int Init()
	{
		// Created in Init, so GetJSI returns null until Init has run.
		m_jsi = new ISJavaScriptInterface(m_oWPRM);
		
		m_oHistoryTimeLine.Init(m_oWPRM);
		
		return 0;
	}
	
	public WebPageResourceMgr GetWPRM()
	{
		return m_oWPRM;
	}
	
	public ISHistoryTimeLine GetHTL()
	{
		return m_oHistoryTimeLine;
	}
	
	public ISJavaScriptInterface GetJSI()
	{
		return m_jsi;
	}
}
