/*
 * Event carrying one of several reload, info, flush or MD5 kinds, always built with a fresh empty
 * JSON object for extra data.
 */
package com.velmetia;

import org.json.JSONObject;

public class HSEventPPan {
	public enum enumEvent { Event_Error, Event_NeedReLogin, Event_ReloadSlotList, Event_ReloadRequirementList,
		Event_ReloadSlotFiles, Event_ReloadCurrentSlotFiles,
		Event_GetFileInfo, Event_GetMyInfo,
		Event_FlushAdapter, Event_MD5_Complete};
	public enumEvent m_enumEvent = enumEvent.Event_Error;
	public JSONObject m_joData;
	public HSEventPPan(enumEvent e) {
		m_enumEvent = e;
		m_joData = new JSONObject();
	}
}
