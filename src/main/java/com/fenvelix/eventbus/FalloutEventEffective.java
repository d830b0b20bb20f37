package com.fenvelix.eventbus;

/**
 * m_event is never assigned by the constructor, so it stays null.
 */
public class FalloutEventEffective {
	public enum enumEvent
	{
		Event_Error,
		Event_Fregment,
		Event_Action
	}
	public enumEvent m_event;
	
	public FalloutEventEffective(enumEvent enu)
	{
		
	}
}
