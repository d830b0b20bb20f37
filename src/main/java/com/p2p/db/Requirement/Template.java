/*
 * Builds four option lists (file types, prices, file counts and slot sizes) from one JSON object.
 * Each section maps a key to its values, and each list is sorted after loading. The Get methods
 * then look entries up by key.
 */
package com.p2p.db.Requirement;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class Template {
	public ArrayList<FileType> m_listFileType;
	public ArrayList<SlotSize> m_listSlotSize;
	public ArrayList<Price> m_listPrice;
	public ArrayList<FileCount> m_listFileCount;
	
	public Template() {
		m_listFileType = new ArrayList<FileType>();
		m_listSlotSize = new ArrayList<SlotSize>();
		m_listPrice = new ArrayList<Price>();
		m_listFileCount = new ArrayList<FileCount>();
	}
	
	/**
	 * Each entry is parsed on its own, so a JSONException on one key skips only that entry. Prices
	 * use optInt, so a non-numeric value becomes 0, e.g. {"a":500,"b":0} sorts to b then a. Lists
	 * are appended to, not cleared, on repeat calls.
	 */
	public int LoadFromJSON(JSONObject json) {
		JSONObject jsonFileType = json.optJSONObject("file_type");
		JSONObject jsonSlotSize = json.optJSONObject("slot_size");
		JSONObject jsonPrice = json.optJSONObject("price");
		JSONObject jsonFileCount = json.optJSONObject("file_count");
		
		for(int i = 0; i < jsonFileType.names().length(); i++) {
			try {
				String strFileType = jsonFileType.names().getString(i);
				FileType fileType = new FileType(strFileType, jsonFileType.getJSONArray(strFileType));
				m_listFileType.add(fileType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Collections.sort(m_listFileType);
		
		for(int i = 0; i < jsonPrice.names().length(); i++) {
			try {
				String strPrice = jsonPrice.names().getString(i);
				Price price = new Price(strPrice, jsonPrice.optInt(strPrice));
				m_listPrice.add(price);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Collections.sort(m_listPrice);
		
		for(int i = 0; i < jsonFileCount.names().length(); i++) {
			try {
				String strFileCount = jsonFileCount.names().getString(i);
				FileCount fileCount = new FileCount(strFileCount, jsonFileCount.getJSONArray(strFileCount));
				m_listFileCount.add(fileCount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Collections.sort(m_listFileCount);
		
		for(int i = 0; i < jsonSlotSize.names().length(); i++) {
			try {
				String strSlotSize = jsonSlotSize.names().getString(i);
				SlotSize slotSize = new SlotSize(strSlotSize, jsonSlotSize.getJSONArray(strSlotSize));
				m_listSlotSize.add(slotSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Collections.sort(m_listSlotSize);
		
		return 0;
	}
	
	
	/**
	 * Lists are ordered by value, not key, so each lookup scans linearly and returns the first key
	 * match, or null when none matches.
	 */
	public FileType GetFileType(String strFileType) {
		for(FileType fileType : m_listFileType) {
			if(fileType.m_strFileType.equals(strFileType)) {
				return fileType;
			}
		}
		return null;
	}
	public Price GetPrice(String strPrice) {
		for(Price price : m_listPrice) {
			if(price.m_strPrice.equals(strPrice)) {
				return price;
			}
		}
		return null;
	}
	public SlotSize GetSlotSize(String strSlotSize) {
		for(SlotSize slotSize : m_listSlotSize) {
			if(slotSize.m_strSlotSize.equals(strSlotSize)) {
				return slotSize;
			}
		}
		return null;
	}
	public FileCount GetFileCount(String strFileCount) {
		for(FileCount fileCount : m_listFileCount) {
			if(fileCount.m_strFileCount.equals(strFileCount)) {
				return fileCount;
			}
		}
		return null;
	}
}
