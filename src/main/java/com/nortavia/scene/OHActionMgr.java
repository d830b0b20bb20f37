/*
 * Tracks one current AnimatorSet and keeps a registry of float animators keyed by name; starting a
 * new set cancels the one tracked before it.
 */
package com.nortavia.scene;

import android.animation.AnimatorSet;

import com.p2p.main.HSObject;

import java.util.HashMap;

public class OHActionMgr extends HSObject
{
	protected AnimatorSet m_asCurrent			= null;
	protected HashMap<String, OHFloatAnimator>	m_listAnimator		= new HashMap<String, OHFloatAnimator>();
	
	public int Do(AnimatorSet	animatorSet)
	{
		if (m_asCurrent!=null)
		{
			m_asCurrent.cancel();
		}
		
		m_asCurrent		= animatorSet;
		
		// animatorSet must not be null, or start throws after the old set has already been
		// cancelled.
		m_asCurrent.start();
		
		return 0;
	}
	
	public int Stop()
	{
		if (m_asCurrent!=null)
		{
			m_asCurrent.cancel();
			m_asCurrent	= null;
		}
		return 0;
	}
	
	public int AddAnimator(String strObject, OHFloatAnimator oha)
	{
		m_listAnimator.put(strObject, oha);
		return 0;
	}
	
	public OHFloatAnimator GetAnimator(String strObject)
	{
		return m_listAnimator.get(strObject);
	}
}
