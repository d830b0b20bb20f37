/*
 * Parses a texture descriptor from JSON. "id", "image" and a four-number "rect" are required;
 * "scale", "alpha", "need" and "pivot" are optional and keep their defaults when absent. Parsing
 * returns 1 on a JSONException and otherwise the base class result. Callers read the values
 * through getters, and GetRect hands out a copy so the stored rectangle cannot be changed from
 * outside.
 */
package com.nortavia.db;

import android.graphics.Color;
import android.graphics.Rect;
import android.widget.ImageView;

import com.hs.serialization.HSJSONSerialize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OHDataTexture
extends HSJSONSerialize<OHDataTexture>
{
	
	/**
	 * 默认就是原图
	 */
	protected int m_nX = 0;
	protected int m_nY = 0;
	
	/**
	 * -1代表未设置值
	 */
	protected int m_nWidth = -1;
	protected int m_nHeight = -1;
	
	public int GetX(){return m_nX;}
	public int GetY(){return m_nY;}
	public int GetW(){return m_nWidth;}
	public int GetH(){return m_nHeight;}
	
	
	
	/**
	 * Stays 0 unless "alpha" is given. In that case it holds an opaque color built by Color.rgb,
	 * so [255, 0, 255] gives 0xFFFF00FF.
	 */
	protected int m_nAlpha = 0;
	public int GetAlphaColor() { return m_nAlpha; }
	
	/**
	 * Public and mutable; -1 in either slot means that pivot coordinate was not set.
	 */
	public int[] m_listPivot = new int[]{-1, -1};
	public int GetPivotX() 
	{
		return m_listPivot[0];
	}
	public int GetPivotY()
	{
		return m_listPivot[1];
	}
	
	/**
	 * FIT_XY unless "scale" names another constant.
	 */
	protected ImageView.ScaleType m_typeScale = ImageView.ScaleType.FIT_XY;
	public ImageView.ScaleType GetScaleType() { return m_typeScale; }
	
	//---------------------------------------------------------------------------------- 
	// 图片编号与获取-
	//---------------------------------------------------------------------------------- 
	protected String m_strID = "";
	public String GetID() { return m_strID; } 
	
	protected String m_strImage = "";
	public String GetImage(){ return m_strImage; }
	//---------------------------------------------------------------------------------- 
	// 图片编号与获取+
	//---------------------------------------------------------------------------------- 
	
	protected Rect m_rect = new Rect(0, 0, 0, 0);
	/**
	 * Uses the Rect copy constructor, so changing the returned rectangle leaves m_rect as it was.
	 */
	public Rect GetRect(){ return new Rect(m_rect); }
	
	
	@Override public int ParseFromJSONObject(JSONObject jsonOBJ)
	{
		try
		{
			m_strID = jsonOBJ.getString("id");
			
			// The "scale" text must match an enum constant name exactly, such as "CENTER_CROP".
			// For an unknown name, valueOf throws IllegalArgumentException, which the
			// JSONException handler below does not catch.
			m_typeScale = Enum.valueOf(ImageView.ScaleType.class, jsonOBJ.optString("scale", ImageView.ScaleType.FIT_XY.toString()));
			
			//图片名字
			{
				m_strImage = jsonOBJ.getString("image");
			}
			//图片范围
			{
				JSONArray jsonArr = jsonOBJ.getJSONArray("rect");
				
				// "rect" is [left, top, width, height]. set builds a rectangle of that size at the
				// origin, and offsetTo moves it while keeping its size, so [10, 20, 30, 40]
				// becomes left 10, top 20, right 40, bottom 60.
				m_rect.set(0, 0, jsonArr.getInt(2), jsonArr.getInt(3));
				m_rect.offsetTo(jsonArr.getInt(0), jsonArr.getInt(1));
				// A width or height of zero or less replaces right or bottom with -1; [10, 20, 0,
				// 40] gives right -1 and bottom 60.
				if (jsonArr.getInt(2) <= 0)
					m_rect.right = -1;
				if (jsonArr.getInt(3) <= 0)
					m_rect.bottom = -1;
			}
			
			//alpha
			{
				JSONArray jsonArr = jsonOBJ.optJSONArray("alpha");
				if (jsonArr != null)
				{
					m_nAlpha = Color.rgb(jsonArr.getInt(0), jsonArr.getInt(1), jsonArr.getInt(2));
				}
			}
			
			//need
			{
				// "need" is [x, y, width, height] and replaces all four defaults (0, 0, -1, -1) at
				// once.
				JSONArray jsonArr = jsonOBJ.optJSONArray("need");
				if (jsonArr != null)
				{
					m_nX = jsonArr.getInt(0);
					m_nY = jsonArr.getInt(1);
					m_nWidth = jsonArr.getInt(2);
					m_nHeight = jsonArr.getInt(3);
				}
			}
			
			
			{
				JSONArray jsonArr = jsonOBJ.optJSONArray("pivot");
				if (jsonArr != null)
				{
					// optInt keeps -1 for a missing element, so "pivot": [5] sets X to 5 and
					// leaves Y at -1.
					m_listPivot[0] = jsonArr.optInt(0, -1);
					m_listPivot[1] = jsonArr.optInt(1, -1);
				}
			}
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return 1;
		}
		
		return super.ParseFromJSONObject(jsonOBJ);
	}
}
