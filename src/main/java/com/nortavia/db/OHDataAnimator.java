/*
 * Holds one animator's settings read from JSON: id, action, a list of float values, duration,
 * repeat count and mode, and an interpolator name. GetInterpolator turns that name into a new
 * TimeInterpolator. ParseFromJSONObject reads the keys in order and stops at the first missing or
 * mistyped required key, printing the error. Fields already read keep their new values and the
 * rest keep their earlier ones. The base parser runs in every case.
 */
package com.nortavia.db;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.hs.serialization.HSJSONSerialize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OHDataAnimator extends HSJSONSerialize<OHDataAnimator>
{
	
	public enum enumInterpolator 
	{
		Default, Linear, 
		Accelerate, Decelerate, 
		AccelerateDecelerate, 
		Anticipate, Overshoot, 
		AnticipateOvershoot, 
		Cycle,
	};
	
	protected String m_strID;
	protected String m_strAction;
	/**
	 * Repeat count starts at ValueAnimator's INFINITE, repeat mode at RESTART and duration at 0;
	 * these values remain only if parsing stops before their keys.
	 */
	protected enumInterpolator m_enumInterpolator = enumInterpolator.Default;
	protected float[] m_listFloats;
	protected int m_nRepeatCount = 	ValueAnimator.INFINITE;
	protected int m_nRepeatMode = ValueAnimator.RESTART;
	protected int m_nDuration = 0;
	
	@Override
	public int ParseFromJSONObject(JSONObject jsonObject) {
		
		try {
			m_strID = jsonObject.getString("id");
			m_strAction = jsonObject.getString("action");
			JSONArray listFloats = jsonObject.getJSONArray("floats");
			// The array is sized to the JSON list, so [0, 0.5, 1] gives a float array of length 3,
			// and each number is narrowed from double.
			m_listFloats = new float[listFloats.length()];
			for(int i = 0; i<listFloats.length(); ++i)
			{
				m_listFloats[i] = (float)listFloats.getDouble(i);
			}
			m_nDuration = jsonObject.getInt("duration");
			
			
			/* Repeat Count */
			{
				// repeat_count and repeat_mode are read with getInt, so both keys are required.
				m_nRepeatCount = jsonObject.getInt("repeat_count");
			}

			/* Repeat Mode */
			{
				m_nRepeatMode = jsonObject.getInt("repeat_mode");
			}
			
			/* Interpolator (Default LinearInterpolator) */
			String ipStr = jsonObject.optString("ip", enumInterpolator.Default.toString());
			// A missing ip key yields the name Default, while an empty string leaves the current
			// interpolator in place.
			if(!TextUtils.isEmpty(ipStr))
			{
				// valueOf throws IllegalArgumentException for an unknown name; such a name is
				// ignored and the interpolator keeps its current value.
				try {
					m_enumInterpolator = enumInterpolator.valueOf(ipStr);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.ParseFromJSONObject(jsonObject);
	}

	
	
	public String GetID()
	{
		return m_strID;
	}
	
	public String GetAction()
	{
		return m_strAction;
	}
	
	public float[] GetFloats()
	{
		// The array itself is returned, so a caller that writes to it changes this object.
		return m_listFloats;
	}

	public int GetRepeatCount()
	{
		return m_nRepeatCount;
	}
	
	public int GetRepeatMode()
	{
		return m_nRepeatMode;
	}
	
	public int GetDuration()
	{
		return m_nDuration;
	}
	

	
	public TimeInterpolator GetInterpolator()
	{
		return GetInterpolator(m_enumInterpolator);
	}
	
	/**
	 * Each call builds a new interpolator. Default, Linear and any value that no branch matches,
	 * including null, give a LinearInterpolator.
	 */
	public TimeInterpolator GetInterpolator(enumInterpolator ip)
	{
		if(ip == enumInterpolator.Decelerate)
		{
			return new DecelerateInterpolator();
		}
		else if(ip == enumInterpolator.Accelerate)
		{
			return new AccelerateInterpolator();
		}
		else if(ip == enumInterpolator.Linear)
		{
			return new LinearInterpolator();
		}
		else if(ip == enumInterpolator.Default)
		{
			return new LinearInterpolator();
		}
		else if(ip == enumInterpolator.AccelerateDecelerate)
		{
			return new AccelerateDecelerateInterpolator();
		}
		else if(ip == enumInterpolator.AnticipateOvershoot)
		{
			return new AnticipateOvershootInterpolator();
		}
		else if(ip == enumInterpolator.Anticipate)
		{
			return new AnticipateInterpolator();
		}
		else if(ip == enumInterpolator.Cycle)
		{
			return new CycleInterpolator(1);
		}
		else if(ip == enumInterpolator.Overshoot)
		{
			return new OvershootInterpolator(1);
		}
		else
		{
			return new LinearInterpolator();
		}
	}
	
}
