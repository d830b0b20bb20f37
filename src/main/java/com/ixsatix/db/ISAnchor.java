/*
 * A page link with its text, identified by an MD5 of its URL and stored as JSON tagged with the
 * app's build code.
 */
package com.ixsatix.db;

import com.hs.util.encode.OHMD5;

import org.json.JSONException;
import org.json.JSONObject;

public class ISAnchor extends AIxsaTixResource
{
	
	protected String m_strURL;
	protected String m_strText = "";
	
	
	public ISAnchor(String strURL , String strText)
	{
		m_strURL = strURL;
		m_strText = strText;
		// The text is not part of the RID, so two anchors with the same URL but different text are
		// equal.
		m_strRID = OHMD5.MD5(strURL);
	}
	

	@Override
	public enumResourceType GetResourceType()
	{
		return enumResourceType.archor;
	}

	@Override
	public String DumpToJSONString()
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("buildcode", this.m_app.GetHSFrame().GetBuildCode());
			jo.put("url", this.m_strURL);
			jo.put("text", this.m_strText);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return jo.toString();
	}

	@Override
	public int ParseFromJSONString(String strData)
	{
		try
		{
			JSONObject jo = new JSONObject(strData);
			int nBuidCode = jo.optInt("buildcode", -1);
			if(nBuidCode == -1)
			{
				return 1;
			}
			// Data written by a newer build is rejected: a stored code of 12 with a current code
			// of 10 returns 1.
			if(nBuidCode > this.m_app.GetHSFrame().GetBuildCode())
			{
				return 1;
			}
			
			m_strURL = jo.getString("url");
			m_strText = jo.getString("text");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return 1;
		}
		return 0;
	}

}
