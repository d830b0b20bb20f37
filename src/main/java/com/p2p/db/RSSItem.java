package com.p2p.db;

import com.hs.util.time.HSTimestamp;

public class RSSItem implements Comparable<RSSItem> {
	public enum enumRSSItemState {
		searching, updating, complete, error
	}
	public String m_strSearch = "";
	public int m_nBtih = -1;
	public int m_nSeq = -1;
	public HSTimestamp m_dateUpdate = null;
	public HSTimestamp m_dateCreate = new HSTimestamp(HSTimestamp.enumTimeType.sql);
	public boolean m_bDirty = false;
	public String m_strSID = "";
	public enumRSSItemState m_state = enumRSSItemState.complete;
	
	/**
	 * Sorts newest first. Update time is used only when both items have one; otherwise creation
	 * time is used. Equal times return -1, so compareTo is never 0.
	 */
	@Override
	public int compareTo(RSSItem item) {
		if(m_dateUpdate != null && item.m_dateUpdate != null) {
			return m_dateUpdate.m_dateStart.before(item.m_dateUpdate.m_dateStart) ? 1 : -1;
		} else {
			return m_dateCreate.m_dateStart.before(item.m_dateCreate.m_dateStart) ? 1 : -1;
		}
	}
}
