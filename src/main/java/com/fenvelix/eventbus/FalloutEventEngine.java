/*
 * Posts engine-progress notifications on the default EventBus, chiefly the start, success and
 * failure of a committed action. Each event carries a kind in m_enumEvent and an optional string
 * in m_strData.
 */
package com.fenvelix.eventbus;

import de.greenrobot.event.EventBus;

public class FalloutEventEngine {
	public enum enumEvent
	{
		Event_Error,
		Event_Update_Dlgs_Begin,
		Event_Update_Dlgs_Finish,
		Event_Update_Paritions_Begin,
		Event_Update_Paritions_Finish,
		Event_Reload_Paritions,
		Event_Add_Fregment,
		Event_CommitAction_Start,
		Event_CommitAction_Success,
		Event_CommitAction_Failed,
	}
	
	public enumEvent m_enumEvent;
	public String m_strData;
	
	/**
	 * Leaves m_strData null, so subscribers must check it before use.
	 */
	public FalloutEventEngine(enumEvent enu)
	{
		m_enumEvent = enu;
	}
	
	public FalloutEventEngine(enumEvent enu, String strData)
	{
		m_enumEvent = enu;
		m_strData = strData;
	}
	
	 /**
	  * The three helpers pass the action string as m_strData, so subscribers can match a success
	  * or failure to the action whose start was posted.
	  */
	 public static int CommitActionSuccess(String action)
	 {
		 FalloutEventEngine evn = new FalloutEventEngine(enumEvent.Event_CommitAction_Success, action);
		 EventBus.getDefault().post(evn);
	    		
	     return 0;
	 }
	 
	 
	 public static int CommitActionStart(String action)
	 {
		 FalloutEventEngine evn = new FalloutEventEngine(enumEvent.Event_CommitAction_Start, action);
		 EventBus.getDefault().post(evn);
	    		
	     return 0;
	 }
	 
	 public static int CommitActionFailed(String action)
	 {
		 FalloutEventEngine evn = new FalloutEventEngine(enumEvent.Event_CommitAction_Failed, action);
		 EventBus.getDefault().post(evn);
	    		
	     return 0;
	 }
}
