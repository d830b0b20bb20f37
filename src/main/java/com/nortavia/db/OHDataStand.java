/*
 * Parses one stand definition from JSON: the required "id", "base", "emotion" and "emote" fields
 * and an optional "scale" (default 1.0). Each element of the two arrays is parsed into its own
 * object and appended to a list in array order. GetEmotions and GetEmote copy those lists into a
 * caller's list. The lists are not cleared before parsing, so a second parse appends to the
 * earlier entries. Parsing returns 1 on the first JSONException; otherwise it returns the result
 * of the base class parse.
 */
package com.nortavia.db;

import com.hs.serialization.HSJSONSerialize;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OHDataStand
extends HSJSONSerialize<OHDataStand>
{
	
	protected String m_strID;
	public String GetID()
	{
		return m_strID;
	}
	
	protected String m_strBase;
	public String GetBase()
	{
		return m_strBase;
	}
	
	/**
	 * Adds every parsed emotion to the end of listOut without clearing it, and always returns 0;
	 * GetEmote below does the same for emotes.
	 */
	public int GetEmotions(ArrayList<OHDataEmotion> listOut)
	{
		listOut.addAll(m_listEmotion);
		return 0;
	}
	public int GetEmote(ArrayList<OHDataStandEmote> listOut)
	{
		listOut.addAll(m_listEmote);
		return 0;
	}
	
	/**
	 * Filled only by ParseFromJSONObject, in JSON array order; a failed parse can leave it partly
	 * filled.
	 */
	protected ArrayList<OHDataEmotion> m_listEmotion = new ArrayList<OHDataEmotion>();
	protected ArrayList<OHDataStandEmote> m_listEmote = new ArrayList<OHDataStandEmote>();
	
	public float GetScale()
	{
		return m_rScale;
	}
	/**
	 * Stays 1.0 unless "scale" is present.
	 */
	protected float m_rScale = 1.0f;
	
	@Override
	public int ParseFromJSONObject(JSONObject jsonOBJ)
	{
		try
		{
			// getString and getJSONArray throw when a key is missing, so "id", "base", "emotion"
			// and "emote" are all required and any gap ends the parse with 1.
			m_strID = jsonOBJ.getString("id");
			m_strBase = jsonOBJ.getString("base");
			// optDouble falls back to 1.0 when "scale" is absent or not numeric.
			m_rScale = (float)jsonOBJ.optDouble("scale", 1.0f);
			
			JSONArray jsonArr = jsonOBJ.getJSONArray("emotion");
			for (int i = 0 ; i < jsonArr.length() ; i ++)
			{
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				OHDataEmotion objEmotion = new OHDataEmotion();
				// The child's return code is ignored, so an emotion is added even if its own parse
				// returned 1.
				objEmotion.ParseFromJSONObject(jsonObj);
				
				m_listEmotion.add(objEmotion);
			}
			
			jsonArr = jsonOBJ.getJSONArray("emote");
			for (int i = 0 ; i < jsonArr.length() ; i ++)
			{
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				OHDataStandEmote objEmote = new OHDataStandEmote();
				objEmote.ParseFromJSONObject(jsonObj);
				
				m_listEmote.add(objEmote);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return 1;
		}
		
		// Reached only when every field above parsed without an exception.
		return super.ParseFromJSONObject(jsonOBJ);
	}
	
	/**
	 * Non-static inner class, so each emote needs an enclosing OHDataStand instance to be created.
	 */
	public class OHDataStandEmote
	extends HSJSONSerialize<OHDataStandEmote>
	{
		public String m_strID = "";
		public String[][] m_listPlay;
		public int m_nX;
		public int m_nY;
		
		@Override
		public int ParseFromJSONObject(JSONObject jsonOBJ)
		{
			try
			{
				m_strID = jsonOBJ.getString("id");
				
				JSONArray jsonArr = jsonOBJ.getJSONArray("play_together");
				// Each "play_together" element must be an array with at least two strings, and
				// only the first two are kept; [["a","b"],["c","d"]] gives m_listPlay[1][0] = "c".
				m_listPlay = new String[jsonArr.length()][];
				for (int i = 0 ; i < jsonArr.length() ; i ++)
				{
					JSONArray jsonArr2 = jsonArr.getJSONArray(i);
					m_listPlay[i] = new String[2];
					m_listPlay[i][0] = jsonArr2.getString(0);
					m_listPlay[i][1] = jsonArr2.getString(1);
				}
				
				// "location" is read as [x, y]: index 0 becomes m_nX and index 1 becomes m_nY.
				jsonArr = jsonOBJ.getJSONArray("location");
				m_nY = jsonArr.getInt(1);
				m_nX = jsonArr.getInt(0);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return 1;
			}
			
			return super.ParseFromJSONObject(jsonOBJ);
		}
	}
}
