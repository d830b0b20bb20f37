/*
 * Measures how different two ARGB colors are, either by summed channel differences or by distance
 * in the Lab color space.
 */
package com.hs.util.graphic;

import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;

public class HSColor {
	/**
	 * 计算色差
	 * @param RGB1
	 * @param RGB2
	 * @return
	 */
	public static int Delta(int RGB1, int RGB2)
	{
		int nR = Color.red(RGB1) - Color.red(RGB2);
		int nG = Color.green(RGB1) - Color.green(RGB2);
		int nB = Color.blue(RGB1) - Color.blue(RGB2);
		
		// Alpha is ignored and the range is 0 to 765; for example, pure red against pure green
		// gives 255 + 255 + 0 = 510.
		return Math.abs(nR) + Math.abs(nG) + Math.abs(nB);
	}
	
	/**
	 * 通过LAB计算色差
	 * @param RGB1
	 * @param RGB2
	 * @return
	 */
	public static double LABDistance(int RGB1, int RGB2)
	{
		double []oLAB1 = new double[3];
		double []oLAB2 = new double[3];
		ColorUtils.colorToLAB(RGB1, oLAB1);
		ColorUtils.colorToLAB(RGB2, oLAB2);
		// Euclidean distance between the two Lab triples.
		return ColorUtils.distanceEuclidean(oLAB1, oLAB2);
	}
}
