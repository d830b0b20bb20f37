/*
 * Holds one enumEvent value, fixed at construction, in m_event.
 */
package com.hs.util.file;

public class HSEventFile {

	enum enumEvent
	{
		FlushFoder
	}
	
	protected enumEvent m_event;
	
	public HSEventFile(enumEvent event)
	{
		m_event = event;
	}
}
