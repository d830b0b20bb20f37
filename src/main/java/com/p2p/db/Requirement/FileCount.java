/*
 * One file-count choice: its key, plus the count at array index 0 and the display name at index 1.
 * It sorts by count, smallest first.
 */
package com.p2p.db.Requirement;

import org.json.JSONArray;

public class FileCount implements Comparable<FileCount> {
	public String m_strFileCount;
	public String m_strDisplayName;
	public int m_nFileCount;
	
	public FileCount(String strFileCount, JSONArray json) {
		m_strFileCount = strFileCount;
		m_nFileCount = json.optInt(0);
		m_strDisplayName = json.optString(1);
	}
	
	@Override
	public int compareTo(FileCount obj) {
		return m_nFileCount - obj.m_nFileCount;
	}

}
