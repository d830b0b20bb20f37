/*
 * Event naming a job and the stage it reached, with an empty JSON object ready for callers to fill
 * with details.
 */
package com.velmetia;

import org.json.JSONObject;

public class HSEventJob {
	public enum enumEvent { Event_Error, Event_Job_Start, Event_Job_Done, Event_Job_Failed };
	public enumEvent m_enumEvent = enumEvent.Event_Error;
	public String m_strJobName = "";
	public JSONObject m_joData;
	public HSEventJob(String strJobName, enumEvent e) {
		m_enumEvent = e;
		m_joData = new JSONObject();
		m_strJobName = strJobName;
	}
}
