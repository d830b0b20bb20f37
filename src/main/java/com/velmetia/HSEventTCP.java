/*
 * Carries a TCP connection event kind and an optional JSON payload; the one-argument constructor
 * leaves m_joData null, so readers must check for null.
 */
package com.velmetia;

import org.json.JSONObject;

public class HSEventTCP
{
	public enum enumEvent
	{
		Event_Error,
		Event_Connecting,
		Event_Connected,
		Event_DisConnected,
		Event_FailToConnect,
		Event_TokenFailed,
		Event_RecvMsg,
	}

	public enumEvent m_enumEvent = enumEvent.Event_Error;
	public JSONObject m_joData;

	public HSEventTCP(enumEvent ev)
	{
		m_enumEvent = ev;
	}
	public HSEventTCP(enumEvent ev, JSONObject data)
	{
		m_enumEvent = ev;
		m_joData = data;
	}
}
