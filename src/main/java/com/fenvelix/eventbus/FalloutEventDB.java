/*
 * Posts database-reload and scene-download notifications on the default EventBus. Each static
 * helper builds a FalloutEventDB with one event kind, puts the id it was given into joData under a
 * key for that kind (eid, fid, iid, aid or sid), posts the event and returns 0. Subscribers read
 * m_enumEvent to pick the kind and then read joData for the id. ReloadEffective() and
 * DownloadErrorScene post an empty joData.
 */
package com.fenvelix.eventbus;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class FalloutEventDB {
	public enum enumEvent
	{
		ReloadFregment,
		ReloadEffective,
		ReloadInteractor,
		ReloadAction,
		ReloadScene,
		DownloadedScene,
		DownloadErrorScene,
	}
	
	public enumEvent m_enumEvent;
	/**
	 * It is created with the event, so helpers can put keys at once and it is never null.
	 */
	public JSONObject joData = new JSONObject();
	
	public FalloutEventDB(enumEvent enu)
	{
		m_enumEvent = enu;
	}
	
	public static int ReloadEffective(String eid)
	{
		FalloutEventDB evn = new FalloutEventDB(enumEvent.ReloadEffective);
		// The post is inside the try, so if put throws JSONException the event is not posted at
		// all. The helper still returns 0.
		try {
			evn.joData.put("eid", eid);
			EventBus.getDefault().post(evn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	public static int ReloadFregment(String fid)
	{
		FalloutEventDB evn = new FalloutEventDB(enumEvent.ReloadFregment);
		try {
			evn.joData.put("fid", fid);
			EventBus.getDefault().post(evn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
    /**
     * No-argument overload, so subscribers to ReloadEffective must handle a joData that has no eid
     * key.
     */
    public static int ReloadEffective()
	{		
		FalloutEventDB evn = new FalloutEventDB(enumEvent.ReloadEffective);
		
		EventBus.getDefault().post(evn);

		
		return 0;
	}
    
    public static int ReloadInteractor(String iid)
	{
		FalloutEventDB evn = new FalloutEventDB(enumEvent.ReloadInteractor);
		try {
			evn.joData.put("iid", iid);
			EventBus.getDefault().post(evn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		return 0;
	}
    
    public static int ReloadScene()
	{
		// Delegates with an empty id, so this ReloadScene event still carries an sid key.
		return ReloadScene("");
	}
    
    public static int ReloadScene(String sid)
	{
		FalloutEventDB evn = new FalloutEventDB(enumEvent.ReloadScene);
		try {
			evn.joData.put("sid", sid);
			EventBus.getDefault().post(evn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
    
    public static int ReloadAction(String aid)
	{
		FalloutEventDB evn = new FalloutEventDB(enumEvent.ReloadAction);
		
		try {
			evn.joData.put("aid", aid);
			EventBus.getDefault().post(evn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
    
    public static int DownloadedScene(String sid)
	{
		FalloutEventDB evn = new FalloutEventDB(enumEvent.DownloadedScene);
		try {
			evn.joData.put("sid", sid);
			EventBus.getDefault().post(evn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		return 0;
	}
    
    public static int DownloadErrorScene()
	{
		FalloutEventDB evn = new FalloutEventDB(enumEvent.DownloadErrorScene);
		EventBus.getDefault().post(evn);
			
		return 0;
	}
}
