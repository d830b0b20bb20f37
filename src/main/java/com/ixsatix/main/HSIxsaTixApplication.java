/*
 * Holds one web page resource manager and one history timeline; Init builds the JavaScript
 * interface on that same manager and initialises the timeline with it.
 */
package com.ixsatix.main;

import com.ixsatix.db.ISHistoryTimeLine;
import com.ixsatix.db.WebPageResourceMgr;
import com.p2p.main.HSObject;

public class HSIxsaTixApplication extends HSObject {

	protected WebPageResourceMgr m_oWPRM = new WebPageResourceMgr();
	protected ISHistoryTimeLine m_oHistoryTimeLine = new ISHistoryTimeLine();
	protected ISJavaScriptInterface m_jsi;
	
	public int Init(){
		
		m_jsi = new ISJavaScriptInterface(m_oWPRM);
		
		m_oHistoryTimeLine.Init(m_oWPRM);
		
		return 0;
	}
	
	public WebPageResourceMgr GetWPRM(){
		return m_oWPRM;
	}
	
	public ISHistoryTimeLine GetHTL(){
		return m_oHistoryTimeLine;
	}
	
	/**
	 * Returns null until Init has run.
	 */
	public ISJavaScriptInterface GetJSI(){
		return m_jsi;
	}
	
}
