/*
 * Event carrying a device state kind and optional JSON data, which stays null with the
 * one-argument constructor.
 */
package com.velmetia;

import org.json.JSONObject;

public class HSEventDeviceState {
	public enum enumEvent { Event_Error, Event_TobeGuest, Event_Start_Loggin, Event_Login_Success };
	/**
	 * Defaults to Event_TobeGuest rather than Event_Error, though both constructors overwrite it.
	 */
	public enumEvent m_enumEvent = enumEvent.Event_TobeGuest;
	public JSONObject m_joData;
	public HSEventDeviceState(enumEvent e) {
		m_enumEvent = e;
	}
	public HSEventDeviceState(enumEvent e, JSONObject jo) {
		m_enumEvent = e;
		m_joData = jo;
	}
	
	
}
