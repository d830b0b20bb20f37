package com.hs.util.math;

/**
 * @todo <p> 除法相关运算
 * <p> Package com.hs.util.math <br>
 * <p> Filename HSDiv.java<br>
 */
public class HSDiv {
	public static float Div(int nDividend, int nDivisor)
	{
		// The cast happens before dividing, so 1 and 2 give 0.5. A divisor of 0 gives Infinity or
		// NaN, not an exception.
		return (float)nDividend/nDivisor;
	}
}
