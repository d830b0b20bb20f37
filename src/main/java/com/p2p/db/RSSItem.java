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
	 * Sorts newest first. Each item's update time is used when it has one; otherwise its creation
	 * time is used. Equal times are ordered by sequence number, then by btih.
	 */
	@Override
	public int compareTo(RSSItem item) {
		HSTimestamp mine = m_dateUpdate != null ? m_dateUpdate : m_dateCreate;
		HSTimestamp theirs = item.m_dateUpdate != null ? item.m_dateUpdate : item.m_dateCreate;
		if(mine.m_dateStart.before(theirs.m_dateStart)) {
			return 1;
		} else if(theirs.m_dateStart.before(mine.m_dateStart)) {
			return -1;
		}
		if(m_nSeq != item.m_nSeq) {
			return Integer.compare(m_nSeq, item.m_nSeq);
		}
		return Integer.compare(m_nBtih, item.m_nBtih);
	}
}
