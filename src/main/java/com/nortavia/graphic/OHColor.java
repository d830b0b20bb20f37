/*
 * Holds a palette of 32 ARGB colours, of which Init fills only indices 0 to 9; callers read an
 * entry as it is or with its alpha replaced.
 */
package com.nortavia.graphic;

import android.graphics.Color;

public class OHColor
{
	protected int[] m_listColor			= new int[32];

	public int Init()
	{
		m_listColor[0] = 0xFFFF0000;
		m_listColor[1] = 0xFF00FF00;
		m_listColor[2] = 0xFF0000FF;
		m_listColor[3] = 0xFFFFFF00;
		m_listColor[4] = 0xFF00FFFF;
		m_listColor[5] = 0xFFFF00FF;
		m_listColor[6] = 0xFFFF7700;

		m_listColor[7] = 0xFF0077FF;
		m_listColor[8] = 0xFF7700FF;
		m_listColor[9] = 0xFFFF0077;

		return 0;
	}

	/**
	 * dwId must be 0 to 31, and entries that Init never sets return 0.
	 */
	public int GetColor(int dwId)
	{
		return m_listColor[dwId];
	}

	public int GetTransColor(int dwId, int alpha)
	{
		return Color.argb(alpha, 
				Color.red(m_listColor[dwId]),
				Color.green(m_listColor[dwId]),
				Color.blue(m_listColor[dwId]));
	}
}
