/*
 * Event carrying an app event kind and optional JSON data, which stays null with the one-argument
 * constructor.
 */
package com.velmetia;

import org.json.JSONObject;

public class HSEventApp {
	public enum enumEvent { Event_Error, Event_App_Started, Event_App_Flushed };
	public enumEvent m_enumEvent = enumEvent.Event_Error;
	public JSONObject m_joData;
	public HSEventApp(enumEvent e) {
		m_enumEvent = e;
	}
	public HSEventApp(enumEvent e, JSONObject jo) {
		m_enumEvent = e;
		m_joData = jo;
	}
}
