/*
 * Abstract HSObject base that adds a debug flag, off by default and set through Debug.
 */
package com.fenvelix.main;

import com.p2p.main.HSObject;

public abstract class FalloutObject extends HSObject{
	
	protected boolean m_bDebug = false;
	
	public int Debug(boolean bDebug)
	{
		m_bDebug = bDebug;
		return 0;
	}
	
	

}
