/*
 * Quick-event setting attached to a fragment, either NONE or BEAM. Only BEAM reads or writes a
 * trick and a level, and parsing clamps the level to the range 1–10.
 */
package com.fenvelix.db;

import com.fenvelix.trick.FTrickVerticalBeam;
import com.hs.serialization.HSJSONSerialize;

import org.json.JSONException;
import org.json.JSONObject;

public class FalloutQTE extends HSJSONSerialize<FalloutQTE>
{
	
	public static enum enumType
	{
		NONE,
		BEAM,
	}
	
	protected enumType m_type;
	protected FTrickVerticalBeam m_beam;
	protected Integer m_nLevel = 1;
	
	
	public FalloutQTE()
	{
		m_type = enumType.NONE;
		m_nLevel = 1;
	}
	@Override
	public JSONObject DumpToJSONObject()
	{
		JSONObject objReturn = super.DumpToJSONObject();
	
		try
		{
			objReturn.put("type", m_type);
			if (m_type == enumType.BEAM)
			{
				// A BEAM with no trick still writes its level.
				if (m_beam != null)
				{
					objReturn.put("trick", m_beam.DumpToJSONObject());
				}
				objReturn.put("level", m_nLevel);
			}
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return objReturn;
	}

	@Override
	public int ParseFromJSONObject(JSONObject objJSON)
	{
		if (null == objJSON)
		{
			return 1;
		}

		// A missing type defaults to NONE; an unknown name throws IllegalArgumentException here,
		// which this method does not catch, unlike SetType(String).
		m_type = enumType.valueOf(objJSON.optString("type", enumType.NONE.toString()));
		
		// For a non-BEAM type, m_beam and m_nLevel keep their earlier values.
		if (m_type == enumType.BEAM)
		{
			//复原事件
			m_beam = new FTrickVerticalBeam();
			m_beam.ParseFromJSONObject(objJSON.optJSONObject("trick"));
			m_nLevel = objJSON.optInt("level", 1);
			// For example, a stored 0 becomes 1 and 15 becomes 10.
			if (m_nLevel < 1)
			{
				m_nLevel = 1;
			}
			
			if (m_nLevel > 10)
			{
				m_nLevel = 10;
			}
		}
		return super.ParseFromJSONObject(objJSON);
	}

	public int SetType(enumType t)
	{
		m_type = t;
		return 0;
	}
	
	public int SetType(String strType)
	{
		try
		{
			SetType(enumType.valueOf(strType));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			SetType(enumType.NONE);
		}
		return 0;
	}
	
	public enumType GetType()
	{
		return m_type;
	}

	public String GetLevelString()
	{
		return m_nLevel.toString();
	}
	
	public int GetLevel()
	{
		return m_nLevel;
	}
	
	/**
	 * Not clamped here; only parsing limits the level to 1–10.
	 */
	public int SetLevel(int n)
	{
		m_nLevel = n;
		return 0;
	}
	
	public int SetLevel(String n)
	{
		// Integer.valueOf throws NumberFormatException for non-numeric text.
		m_nLevel = Integer.valueOf(n) ;
		return 0;
	}
}
