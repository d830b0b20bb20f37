/*
 * Reads one face image entry from JSON: an id, an image path, an optional alpha color and a
 * required rect of x, y, width and height. Getters expose the results. A missing required key
 * prints the error and returns 1 without running the base parser.
 */
package com.nortavia.db;

import android.graphics.Color;

import com.hs.serialization.HSJSONSerialize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OHDataFace extends HSJSONSerialize<OHDataLayer>
{
	
	protected String m_strID;
	
	/* Image path */
	protected String m_strImage = "";
	
	protected int m_nAlpha = -1;
	protected int m_nX = 0;
	protected int m_nY = 0;
	protected int m_nWidth = -1;
	protected int m_nHeight = -1;
	
	@Override
	public int ParseFromJSONObject(JSONObject jsonObject) {
		try {
			m_strID = jsonObject.getString("id");
			m_strImage = jsonObject.getString("image");
			JSONArray alpha 	 = jsonObject.optJSONArray("alpha");
			// Without an alpha array the color stays -1.
			if(alpha != null)
			{
				m_nAlpha  = Color.rgb(alpha.getInt(0), alpha.getInt(1), alpha.getInt(2) );				
			}	
			
			JSONArray rect = jsonObject.getJSONArray("rect");
			// rect order is x, y, width, height.
			m_nX = rect.getInt(0);
			m_nY = rect.getInt(1);
			m_nWidth = rect.getInt(2);
			m_nHeight = rect.getInt(3);
		} catch (JSONException e) {
			e.printStackTrace();
			return 1;
		}
		return super.ParseFromJSONObject(jsonObject);
	}
	
	public String GetImagePath()
	{
		return m_strImage;
	}
	
	public int GetX()
	{
		return m_nX;
	}
	
	public int GetY()
	{
		return m_nY;
	}
	
	public int GetW()
	{
		return m_nWidth;
	}
	
	public int GetH()
	{
		return m_nHeight;
	}
	
}
