/*
 * Carries only a scene event kind in m_enumEvent, with no payload and no posting helper.
 */
package com.fenvelix.eventbus;

public class FalloutEventScene {
	public enum enumEvent
	{
		Event_Error,
		Event_Play,
		Event_AsyncLoad_Begin,
		Event_AsyncLoad_Finish,
		Event_Update_Name,
	}
	
	public enumEvent m_enumEvent;
	
	public FalloutEventScene(enumEvent enu)
	{
		m_enumEvent = enu;
	}
}
