package com.hs.util.math;

/**
 * 几何运算
 */
public class HSGeometry {
	/**
	 * 两点的距离
	 * @param nS
	 * @param nE
	 * @return
	 */
	public static int Distance(int nS, int nE)
	{
		// Distance along one axis, never negative, e.g. Distance(7,3) = 4.
		return Math.abs(nE - nS);
	}
}
