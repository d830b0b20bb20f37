/*
 * Posts editor selection and reload notifications on the default EventBus. An event carries its
 * payload in one of two ways. String-id helpers put the id into joData (fid or eid), while Intent
 * helpers store the Intent in m_intent and leave joData empty. Subscribers therefore check
 * m_enumEvent and then read whichever field that helper fills.
 */
package com.fenvelix.eventbus;

import android.content.Intent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class FalloutEventIDE {
	public enum enumEvent
	{
		ReloadFregment,
		ReloadEffective,
		ReloadInteractor,
		ReloadAction,
		ReloadScene,
		SelectedFregment,
		SelectedEffective, 
		SelectedInteractor,
		SelectedAction,
		FlushSeqScene,
	}
	
	public enumEvent m_enumEvent;
	/**
	 * Null when the one-argument constructor is used.
	 */
	public Intent m_intent;
	public JSONObject joData = new JSONObject();
	
	public FalloutEventIDE(enumEvent enu)
	{
		m_enumEvent = enu;
	}
	
	public FalloutEventIDE(enumEvent enu, Intent intent)
	{
		m_enumEvent = enu;
		m_intent = intent;
	}
	
	public static int SelectFregment(String fid)
	{
		FalloutEventIDE evn = new FalloutEventIDE(enumEvent.SelectedFregment);
		// If put throws JSONException the event is not posted, and 0 is returned either way.
		try {
			evn.joData.put("fid", fid);
			EventBus.getDefault().post(evn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
    /**
     * SelectedEffective can arrive with an eid in joData, or from the Intent overload below with
     * m_intent set and no eid.
     */
    public static int SelectEffective(String eid)
	{
		FalloutEventIDE evn = new FalloutEventIDE(enumEvent.SelectedEffective);
		try {
			evn.joData.put("eid", eid);
			EventBus.getDefault().post(evn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
    
    
    public static int SelectEffective(Intent intent)	
	{
		FalloutEventIDE evn = new FalloutEventIDE(enumEvent.SelectedEffective, intent);
		EventBus.getDefault().post(evn);
	
		return 0;
	}
    
    public static int SelectAction(Intent intent)
	{
		FalloutEventIDE evn = new FalloutEventIDE(enumEvent.SelectedAction, intent);
		EventBus.getDefault().post(evn);
	
		return 0;
	}
    
    public static int ReloadSceneSeq(Intent intent)
	{
		 FalloutEventIDE evn = new FalloutEventIDE(enumEvent.ReloadScene, intent);
		 EventBus.getDefault().post(evn);
		return 0;
	}
    
    public static int FlushSceneSeq(Intent intent)
	{
		 FalloutEventIDE evn = new FalloutEventIDE(enumEvent.FlushSeqScene, intent);
		 EventBus.getDefault().post(evn);
			
		return 0;
	}
    
    public static int SelectInteractor(Intent intent)
	{ 
		FalloutEventIDE evn = new FalloutEventIDE(enumEvent.SelectedInteractor, intent);
		EventBus.getDefault().post(evn);
	    		
	    return 0;
	}
    
    /**
     * Posts the same ReloadScene kind as ReloadSceneSeq but with m_intent null, which is how a
     * subscriber tells the two apart.
     */
    public static int ReloadScene()
    {
		FalloutEventIDE evn = new FalloutEventIDE(enumEvent.ReloadScene);
		EventBus.getDefault().post(evn);
	    		
	    return 0;
    }
    
    
}
