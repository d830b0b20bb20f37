/*
 * Abstract event tagged with an integer cookie (default 0); subclasses implement OnPulse.
 */
package com.hs.main;

public abstract class HSEvent {
	public int SetCookie(int nCookie)
	{
		m_nCookie = nCookie;
		return 0;
	}
	public int GetCookie()
	{
		return m_nCookie;
	}
	protected int m_nCookie = 0;
	public abstract int OnPulse(int nUsedTime);
}
