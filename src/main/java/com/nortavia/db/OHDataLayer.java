/*
 * Parses one layer from JSON. The id and base image are required; alpha, rect and scale are
 * optional, and shake settings come from an optional nested object. Each texture entry becomes an
 * OHDataTexture, and play_together maps a name to a list of animator ids. A JSONException from any
 * required key prints the error and returns 1, skipping the base parser.
 */
package com.nortavia.db;

import android.graphics.Color;

import com.hs.serialization.HSJSONSerialize;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OHDataLayer extends HSJSONSerialize<OHDataLayer>
{
	
	protected String m_strID;	
	
	/* Image base */
	protected String m_strImageBase = "";
	
	/* Scale */
	protected float m_rScale = 1.0f;
	
	/* Alpha Color */
	protected int m_nAlpha = -1;
	
	/* texture */
	protected ArrayList<OHDataTexture> m_listTexture = new ArrayList<OHDataTexture>();
	
	/* X Y Width Height */
	protected int m_nX = 0;
	protected int m_nY = 0;
	protected int m_nWidth = -1;
	protected int m_nHeight = -1;
	
	/* resources and animator */
	protected HashMap<String, String[]> m_mapAnimatorBK = new HashMap<String, String[]>();
	
	/**
	 * Built up front and never replaced, so GetShake does not return null; when the shake key is
	 * absent, null is handed to its parser.
	 */
	protected OHDataShake m_shake = new OHDataShake();
	
	@Override
	public int ParseFromJSONObject(JSONObject jsonObject) {
		try {
			m_strID = jsonObject.getString("id");
			m_strImageBase = jsonObject.getString("base");
			JSONArray alpha = jsonObject.optJSONArray("alpha");
			if(alpha != null)
			{
				m_nAlpha  = Color.rgb(alpha.getInt(0), alpha.getInt(1), alpha.getInt(2));				
			}
			
 
			JSONArray rect = jsonObject.optJSONArray("rect");
			// Without rect the position stays 0, 0 and the size stays -1 by -1.
			if(rect != null)
			{
				m_nX = rect.getInt(0);
				m_nY = rect.getInt(1);
				m_nWidth = rect.getInt(2);
				m_nHeight = rect.getInt(3);
			}
			
			/* scale */
			m_rScale = (float)jsonObject.optDouble("scale", 1);
			
			/* Shake */
			m_shake.ParseFromJSONObject(jsonObject.optJSONObject("shake"));
			
			//texture
			JSONArray textures = jsonObject.getJSONArray("texture");
			// texture is required, and entries are appended without clearing, so parsing again
			// adds to the earlier list.
			for(int i = 0; i<textures.length(); ++i) 
			{
				JSONObject obj = textures.getJSONObject(i);
				OHDataTexture	item  = new OHDataTexture();
				item.ParseFromJSONObject(obj);
				m_listTexture.add(item);
			}
			
			//play_together
			JSONObject animators = jsonObject.optJSONObject("play_together");
			if(animators != null && animators.names() != null)
			{
				for(int i=0; i< animators.names().length();i++) 
				{
					JSONArray jsonAnimIDs = animators.getJSONArray(animators.names().getString(i));
					String[] listAnimIDs = new String[jsonAnimIDs.length()];
					for(int j = 0; j< listAnimIDs.length; ++j)
					{
						listAnimIDs[j] = jsonAnimIDs.optString(j);
					}
					// For {"walk": ["a1", "a2"]} the map gets key walk with value {a1, a2}; a
					// repeated parse replaces keys of the same name.
					m_mapAnimatorBK.put(animators.names().getString(i), listAnimIDs);
				}
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
			return 1;
		}
		return super.ParseFromJSONObject(jsonObject);
	}
	
	public float GetScale()
	{
		return m_rScale;
	}
	
	public int GetAlphaColor()
	{
		return m_nAlpha;
	}
	
	public String GetID()
	{
		return m_strID;
	}
	
	public String GetBaseImage()
	{
		return m_strImageBase;
	}
	
	public int GetTexture(ArrayList<OHDataTexture> listTexture)
	{
		// Copies the textures into the caller's list, adding to whatever it already holds.
		listTexture.addAll(m_listTexture);
		return 0;
	}
	
	public String[] GetTextureAnimatorsIDs()
	{
		// Key order follows the HashMap and is not fixed.
		return m_mapAnimatorBK.keySet().toArray( new String[0]);
	}
	
	public String[] GetTextureAnimatorsByID(String strID)
	{
		// Returns null for an id that play_together did not define.
		return m_mapAnimatorBK.get(strID);
	}
	
	public OHDataShake GetShake()
	{
		return m_shake;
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
