/*
 * Stores a property name and its float values, then builds an ObjectAnimator that animates that
 * property on a given view.
 */
package com.nortavia.scene;

import android.animation.ObjectAnimator;
import android.view.View;

import com.p2p.main.HSObject;

public class OHFloatAnimator  extends HSObject
{
	protected ObjectAnimator	m_oa;
	
	protected String			m_strPropertyName;
	protected float[]			m_listFlots;
	
	public int Init(String strPropertyName, float	...flotas)
	{
		m_strPropertyName	= strPropertyName;
		m_listFlots			= flotas.clone();
		
		return 0;
	}
	
	public ObjectAnimator GetOA(View view)
	{
		// Each call builds a new animator and replaces the stored one.
		m_oa			= ObjectAnimator.ofFloat(view, m_strPropertyName, m_listFlots);
		
		return m_oa;
	}
		
}
