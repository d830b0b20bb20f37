/*
 * Holds SIM operator details and device identifiers, plus one entry per SIM, and writes them all
 * as one JSON object with a nested "list" array. Callers fill the public fields directly. Only
 * dumping is defined here.
 */
package com.hs.main;

import com.hs.serialization.HSJSONSerialize;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSTelephonyInfo  extends HSJSONSerialize<HSTelephonyInfo>{
	/**
	 * One SIM record, written under the keys iccid, simid, name and id.
	 */
	class SIM  extends HSJSONSerialize<SIM>{
		public String m_strICCID;
		public String m_strSIMID;
		public String m_strName;
		public String m_strID;
		public JSONObject DumpToJSONObject() {
			JSONObject json = super.DumpToJSONObject();
			try {
				json.put("iccid", m_strICCID);
				json.put("simid", m_strSIMID);
				json.put("name", m_strName);
				json.put("id", m_strID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
	}
	public String m_strIMSI;
	public String m_strIMEI;
	public String m_strIMEIAPI26;
	public String m_strICC;
	public String m_strTel;
	public String m_strSimOperatorName;
	public ArrayList<SIM>	m_listSIM = new ArrayList<>();
	/**
	 * Argument order is ICCID, SIM id, id, name, which differs from the field order. Each call
	 * appends a record, so repeated calls add duplicates. Always returns 0.
	 */
	public int AddSIM(String strICCID, String strSimID, String strId, String strName)
	{
		SIM sim = new SIM();
		sim.m_strICCID = strICCID;
		sim.m_strID = strId;
		sim.m_strName = strName;
		sim.m_strSIMID = strSimID;
		m_listSIM.add(sim);
		return 0;
	}
	/**
	 * org.json drops a key whose value is null, so unset fields are simply absent. On a
	 * JSONException the error is printed and the partly filled object is returned.
	 */
	public JSONObject DumpToJSONObject() {
		JSONObject json = super.DumpToJSONObject();
		try{
			json.put("icc", m_strICC);
			json.put("imei", m_strIMEI);
			json.put("on", m_strSimOperatorName);
			json.put("imsi",m_strIMSI );
			json.put("imei26",m_strIMEIAPI26);
			json.put("msisdn", m_strTel);
			JSONArray array =  new JSONArray();
			for (SIM it : m_listSIM) {
				array.put(it.DumpToJSONObject());
			}
			json.put("list", array);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
