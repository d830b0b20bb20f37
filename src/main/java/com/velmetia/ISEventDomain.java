/*
 * Domain event holding a kind from an enum whose only value is other.
 */
package com.velmetia;

public class ISEventDomain
{
	public enum enumEvent
	{
		other
	}

	public enumEvent m_enumEvent = enumEvent.other;

	public ISEventDomain(enumEvent event)
	{
		m_enumEvent = event;
	}
}
