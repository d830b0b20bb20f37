/*
 * Named group record whose JSON holds only its name; the creation time is set to the moment of
 * construction and is never serialized.
 */
package com.fenvelix.db;

import com.fenvelix.main.FalloutObject;
import com.hs.util.time.HSTimestamp;

import org.json.JSONException;
import org.json.JSONObject;

public class FalloutGroup extends FalloutObject
{
	protected String m_strName = "";
	protected HSTimestamp m_timeCreate;

	public FalloutGroup(String strName)
	{
		m_timeCreate = new HSTimestamp(HSTimestamp.enumTimeType.sql);
		m_strName = strName;
	}
	
	/**
	 * Reads only "name", which becomes "" if absent; the creation time is the current time, not a
	 * stored one.
	 */
	public FalloutGroup(JSONObject obj)
	{
		m_timeCreate = new HSTimestamp(HSTimestamp.enumTimeType.sql);
		m_strName = obj.optString("name");
	}
	
	@Override
	public boolean equals(Object obj)
	{
		FalloutGroup g = (FalloutGroup) obj;
		return m_strName.equals(g.m_strName);
	}

	public JSONObject DumpToJSONObject()
	{
		JSONObject objReturn = new JSONObject();

		try
		{
			objReturn.put("name", m_strName);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return objReturn;
	}

	public String GetName()
	{
		return m_strName;
	}
	
	public HSTimestamp GetCreateTime()
	{
		return m_timeCreate;
	}
}
