/*
 * One slot-size choice: its key, a minimum at array index 0 and a display name at index 1. It
 * sorts by minimum, ascending.
 */
package com.p2p.db.Requirement;

import org.json.JSONArray;

public class SlotSize implements Comparable<SlotSize> {
	public int m_nMin;
	public String m_strDisplayName;
	public String m_strSlotSize;
	
	public SlotSize(String strSlotSize, JSONArray json) {
		m_nMin = json.optInt(0);
		m_strDisplayName = json.optString(1);
		m_strSlotSize = strSlotSize;
	}
	@Override
	public int compareTo(SlotSize obj) {
		return m_nMin - obj.m_nMin;
	}
}
