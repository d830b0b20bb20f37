package com.p2p.upload;

import de.greenrobot.event.EventBus;
import com.hs.event.HSEventHttp;
import com.p2p.db.PSOUDataManager;
import com.p2p.httpapi.HTTPPPan;
import com.p2p.main.HSObject;

import java.util.ArrayList;

/**
 * Starts slot file uploads and keeps every started task in m_listTask; tasks are never removed
 * here.
 */
public class HSOSSUploadMgr extends HSObject{
	
	protected PSOUDataManager m_dm;
	protected ArrayList<HSOSSAsyncTask> m_listTask = new ArrayList<HSOSSAsyncTask>();
	protected HTTPPPan m_httpPan;
	
	public HSOSSUploadMgr()
	{
		
	}
	
	public int Init()
	{
		m_httpPan = m_app.GetHttpPPan();
		m_dm = m_app.GetDM();
		// Registers with EventBus, so Init must run once before events arrive.
		EventBus.getDefault().register(this);
		return 0;
	}
	
	public int UploadWebPage(String strLocalFile)
	{
		
		return 0;
	}
	
	public int UploadToPPan(String strFID)
	{
		HSOSSAsyncTask hsOSSAsync = new HSOSSAsyncTask();
		// The task is kept even when UploadPPanFile returns 1 for a bad local file.
		hsOSSAsync.UploadPPanFile(strFID);
		m_listTask.add(hsOSSAsync);
		return 0;
	}
	
	public void onEventMainThread(HSEventHttp event)
	{
	}
}
