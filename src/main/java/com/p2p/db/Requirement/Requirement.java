/*
 * A requirement whose fields are read from JSON as plain strings, plus a list of file-type keys.
 */
package com.p2p.db.Requirement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Requirement {
	public ArrayList<String> m_listFileType;
	public String m_strPrice;
	public String m_strSlotSize;
	public String m_strAccount;
	public String m_strMoney;
	public String m_strDesc;
	public String m_strFileCount;
	public String m_strVolume;
	public Requirement() {
		m_listFileType = new ArrayList<String>();
	}
	/**
	 * Missing keys become "". The file_type value must be a string holding array text such as
	 * ["a","b"]; if it is absent, parsing "" fails, the error is printed and no types are added.
	 * Types are appended, so calling this twice accumulates entries.
	 */
	public int LoadFromJson(JSONObject json) {
		m_strPrice = json.optString("price");
		m_strDesc = json.optString("desc");
		m_strSlotSize = json.optString("slot_size");
		m_strAccount = json.optString("account");
		m_strFileCount = json.optString("file_count");
		m_strMoney = json.optString("money");
		m_strVolume = json.optString("volume");
		try {
			JSONArray jsonArray = new JSONArray(json.optString("file_type"));
			for(int i = 0; i < jsonArray.length(); i++) {
				m_listFileType.add(jsonArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
