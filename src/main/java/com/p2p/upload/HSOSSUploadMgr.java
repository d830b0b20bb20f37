/*
 * Holds the OSS endpoint and starts pan uploads, creating one HSOSSAsyncTask per file and keeping
 * it in m_listTask. Init must run first: it fetches the shared HTTP and data helpers, settles the
 * endpoint and registers on EventBus.
 */
package com.p2p.upload;

import de.greenrobot.event.EventBus;
import com.hs.event.HSEventHttp;
import com.p2p.db.PSOUDataManager;
import com.p2p.httpapi.HTTPPPan;
import com.p2p.main.HSObject;
import com.psou.R;

import org.w3c.dom.Element;

import java.util.ArrayList;

public class HSOSSUploadMgr extends HSObject{
	
	protected PSOUDataManager m_dm;
	protected ArrayList<HSOSSAsyncTask> m_listTask = new ArrayList<HSOSSAsyncTask>();
	protected HTTPPPan m_httpPan;
	protected String m_strEndpoint;
	
	public HSOSSUploadMgr()
	{
		
	}
	
	public int Init()
	{
		m_httpPan = m_app.GetHttpPPan();
		m_dm = m_app.GetDM();
		// The object store's address: a setting, which config.xml (<oss id="oss" endpoint=...>) overrides.
		m_strEndpoint = m_app.getString(R.string.psou_oss_endpoint);
		Element xmlOSS = m_app.GetConfig().GetOSSConfig();
		// The attribute wins only when present; otherwise the string resource value stays.
		if (xmlOSS != null && xmlOSS.hasAttribute("endpoint"))
			m_strEndpoint = xmlOSS.getAttribute("endpoint");
		EventBus.getDefault().register(this);
		return 0;
	}
	
	public String GetEndpoint()
	{
		return m_strEndpoint;
	}

	public int UploadWebPage(String strLocalFile)
	{
		
		return 0;
	}
	
	public int UploadToPPan(String strFID)
	{
		HSOSSAsyncTask hsOSSAsync = new HSOSSAsyncTask();
		hsOSSAsync.UploadPPanFile(strFID);
		m_listTask.add(hsOSSAsync);
		return 0;
	}
	
	/**
	 * Empty, but it gives EventBus an event method to find when Init registers this object.
	 */
	public void onEventMainThread(HSEventHttp event)
	{
	}
}
