/*
 * Resource update event that pairs a kind with a page URL; the one-argument constructor sets the
 * URL to an empty string.
 */
package com.velmetia;

public class ISEventResource
{
	public enum enumEvent
	{
		UPDATE_HISTORY,
		UPDATE_WEBPAGE,
		UPDATE_VIDEO,
		OTHER,
	}

	public enumEvent m_enumEvent = enumEvent.OTHER;
	public String m_strPageURL = "";

	public ISEventResource(enumEvent enmevent, String strPageURL)
	{
		m_enumEvent = enmevent;
		m_strPageURL = strPageURL;
	}

	public ISEventResource(enumEvent enmevent)
	{
		m_enumEvent = enmevent;
		m_strPageURL = "";
	}
}
