/*
 * Event carrying a server response or notification kind, with JSON data that stays null when only
 * the kind is given.
 */
package com.velmetia;

import org.json.JSONObject;

public class HSEventSACSvr {
	public enum enumEvent {
		Event_Error, Event_Resp_Login, Event_Resp_KeepAvive, Event_Notify_FlushData
	};

	public enumEvent m_enumEvent = enumEvent.Event_Error;
	public JSONObject m_joData;

	public HSEventSACSvr(enumEvent e) {
		m_enumEvent = e;
	}

	public HSEventSACSvr(enumEvent e, JSONObject jo) {
		m_enumEvent = e;
		m_joData = jo;
	}
}
