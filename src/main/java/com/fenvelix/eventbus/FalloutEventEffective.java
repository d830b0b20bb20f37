package com.fenvelix.eventbus;

/**
 * m_event holds the kind given to the constructor.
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
		m_event = enu;
		
	}
}
