/*
 * A purse package with title, description, amount in cents and icon URL parsed from JSON, plus a
 * status and PID that callers set separately. The status starts as error until SetStatus receives
 * a valid name.
 */
package com.p2p.db;

import com.hs.serialization.HSJSONSerialize;

import org.json.JSONObject;

public class PursePackage extends HSJSONSerialize<PursePackage> {
	public enum enumStatus {
		sealed, got, error
	}
	protected int m_nMoney;
	protected String m_strTitle;
	protected String m_strDesc;
	protected String m_strIconURL;
	protected enumStatus m_status;
	protected String m_strPID;
	
	public PursePackage() {
		m_status = enumStatus.error;
	}
	@Override
	public JSONObject DumpToJSONObject() {
		
		return super.DumpToJSONObject();
	}

	@Override
	public int ParseFromJSONObject(JSONObject json) {
		// optString gives "" and optInt gives 0 for missing keys; the base class then parses the
		// same object.
		m_strTitle = json.optString("title");
		m_strDesc = json.optString("desc");
		m_nMoney = json.optInt("money");
		m_strIconURL = json.optString("icon");
		
		return super.ParseFromJSONObject(json);
	}
	/**
	 * The name must match sealed, got or error exactly. Any other text, or null, makes valueOf
	 * throw, and the status falls back to error.
	 */
	public int SetStatus(String strStatus) {
		try {
			m_status = enumStatus.valueOf(strStatus);
		} catch (Exception e) {
			m_status = enumStatus.error;
		}
		return 0;
	}
	public int SetPID(String strPID) {
		m_strPID = strPID;
		return 0;
	}
	public String GetTitle() {return m_strTitle;}
	public String GetDesc() {return m_strDesc;}
	/**
	 * Cents to yuan with two decimals after a fullwidth yuan sign, e.g. 1234 becomes 12.34.
	 */
	public String GetMoneyString() {return String.format("\uffe5%.2f", (float)m_nMoney / 100F);}
	public String GetIcon() {return m_strIconURL;}
	public enumStatus GetStatus() {return m_status;}
	public String GetPID() {return m_strPID;}
	
}
