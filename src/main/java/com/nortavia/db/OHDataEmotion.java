/*
 * Parses one emotion record: a type name and an id, then, for the elf_0, ouhe_0 and ouhe_1 types,
 * a nested data object into the matching inner class, which the getters expose. A type name
 * outside the enum, or a missing type, id or data key, sets the type to error and returns 1. Other
 * enum types read no data, and all three inner objects stay null.
 */
package com.nortavia.db;

import android.graphics.Color;

import com.hs.serialization.HSJSONSerialize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OHDataEmotion extends HSJSONSerialize<OHDataEmotion>
{
	
	public class Elf_0 extends HSJSONSerialize<Elf_0>
	{
		public String m_strImage;
		public int m_nX = 0;
		public int m_nY = 0;
		public int m_nWidth = 0;
		public int m_nHeight = 0;
		public int m_nAlpha;
		
		@Override
		public int ParseFromJSONObject(JSONObject jsonObject) {
			try {
				m_strImage = jsonObject.getString("image");
				JSONArray color = jsonObject.getJSONArray("alpha");
				// The three alpha channels pack into an opaque color int, so [255, 0, 0] gives
				// 0xFFFF0000.
				m_nAlpha = Color.rgb(color.getInt(0), color.getInt(1), color.getInt(2));
				JSONArray location = jsonObject.getJSONArray("location");
				// location is ordered y, x, width, height: the first number goes to m_nY.
				m_nY = location.getInt(0);
				m_nX = location.getInt(1);
				m_nWidth = location.getInt(2);
				m_nHeight = location.getInt(3);
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing key returns 1 before the base parser runs.
				return 1;
			}
			return super.ParseFromJSONObject(jsonObject);
		}
	}
	
	public class Ouhe_0 extends HSJSONSerialize<Ouhe_0>
	{
		public String m_strImage;
		
		@Override
		public int ParseFromJSONObject(JSONObject jsonObject) {
			try {
				m_strImage = jsonObject.getString("image");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The base parser runs even when image is missing, unlike Elf_0, which returns 1.
			return super.ParseFromJSONObject(jsonObject);
		}
	}

	public class Ouhe_1 extends HSJSONSerialize<Ouhe_0>
	{
		public String m_strImage;
		public int m_nWidth;
		public int m_nHeight;
		
		@Override
		public int ParseFromJSONObject(JSONObject jsonObject) {
			try {
				m_strImage = jsonObject.getString("image");

				// getJSONArray throws JSONException when "size" is missing.
				m_nWidth = jsonObject.getJSONArray("size").getInt(0);
				m_nHeight = jsonObject.getJSONArray("size").getInt(1);;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return super.ParseFromJSONObject(jsonObject);
		}
	}

	
	public enum enumType
	{
		elf_0, ouhe_0, ouhe_1, unknown, other, error,
	};
	
	/**
	 * Stays unknown until a parse sets it.
	 */
	protected enumType m_type = enumType.unknown;
	protected String m_strID;
	
	protected Elf_0 m_elf_0;
	protected Ouhe_0 m_ouhe_0;
	protected Ouhe_1 m_ouhe_1;
	
	@Override
	public int ParseFromJSONObject(JSONObject jsonObject) {
		try {
			// valueOf throws IllegalArgumentException for an unknown type name, which is
			// caught below.
			m_type  = enumType.valueOf(jsonObject.getString("type"));
			m_strID = jsonObject.getString("id");
			/* Elf Type */
			if(m_type == enumType.elf_0)
			{
				m_elf_0 = new Elf_0();
				JSONObject dataObj = jsonObject.getJSONObject("data");
				// The inner parse result is not checked, so the type stays elf_0 even if its data
				// is incomplete; the same holds for the two ouhe branches.
				m_elf_0.ParseFromJSONObject(dataObj);
			}
			else if(m_type == enumType.ouhe_0)
			{
				m_ouhe_0 = new Ouhe_0();
				JSONObject dataObj = jsonObject.getJSONObject("data");
				m_ouhe_0.ParseFromJSONObject(dataObj);
			}
			else if(m_type == enumType.ouhe_1)
			{
				m_ouhe_1 = new Ouhe_1();
				JSONObject dataObj = jsonObject.getJSONObject("data");
				m_ouhe_1.ParseFromJSONObject(dataObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			m_type = enumType.error;
			return 1;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			m_type = enumType.error;
			return 1;
		}
		return super.ParseFromJSONObject(jsonObject);
	}
	
	public enumType GetType()
	{
		return m_type;
	}
	
	public Elf_0 GetElf()
	{
		return m_elf_0;
	}
	
	public Ouhe_0 GetOuhe0()
	{
		return m_ouhe_0;
	}
	
	public Ouhe_1 GetOuhe1()
	{
		return m_ouhe_1;
	}
	
	public String GetID()
	{
		return m_strID;
	}

}
