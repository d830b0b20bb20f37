/*
 * Holds one flag read from the "default" key; it is false when the key or the whole object is
 * missing.
 */
package com.nortavia.db;

import com.hs.serialization.HSJSONSerialize;

import org.json.JSONObject;

public class OHDataShake  extends HSJSONSerialize<OHDataShake>{

	@Override
	public int ParseFromJSONObject(JSONObject jsonObjIn) {
		
		// A null input skips the read but still reaches the base parse.
		if(jsonObjIn != null)
		{
			m_bDefault = jsonObjIn.optBoolean("default");
		}
		
		return super.ParseFromJSONObject(jsonObjIn);
	}
	
	public boolean GetDefault()
	{
		return m_bDefault;
	}
	
	protected boolean m_bDefault = false;

}
