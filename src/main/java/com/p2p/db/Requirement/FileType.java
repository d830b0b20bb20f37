/*
 * One file-type choice: its key, a display name at array index 1 and a category at index 0. It
 * sorts by key string.
 */
package com.p2p.db.Requirement;

import com.p2p.ui.AdapterFileItem;

import org.json.JSONArray;

public class FileType implements Comparable<FileType> {
	public String m_strFileType;
	public String m_strDisplayName;
	public AdapterFileItem.enumCategory m_enumCategory;
	
	public FileType(String strFileType, JSONArray json) {
		m_strFileType = strFileType;
		m_strDisplayName = json.optString(1);
		try {
			// The category text must match an AdapterFileItem.enumCategory constant exactly;
			// otherwise it becomes unknow.
			m_enumCategory = AdapterFileItem.enumCategory.valueOf(json.optString(0));
		} catch (Exception e) {
			m_enumCategory = AdapterFileItem.enumCategory.unknow;
		}
	}
	@Override
	public int compareTo(FileType another) {
		return m_strFileType.compareTo(another.m_strFileType);
	}
}
