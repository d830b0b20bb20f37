/*
 * Holds a total and a pick count and computes the binomial coefficient, either for the stored pair
 * or statically for any pair.
 */
package com.hs.util.math;

import com.hs.main.HSObject;

import org.apache.commons.math3.util.CombinatoricsUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于组合相关的运算
 */
public class HSCombination extends HSObject{
	protected int m_nTotal = 0;
	protected int m_nPick = 0;
	public static long Calc(int a, int b){
		// For example, Calc(5, 2) is 10. The library throws when b exceeds a, when a is negative,
		// or when the result overflows a long.
		return CombinatoricsUtils.binomialCoefficient(a, b);
	}
	public HSCombination(int a, int b)
	{
		m_nTotal = a;
		m_nPick = b;
	}
	
	/**
	 * 将自身数据记录在Json对象中
	 * @return
	 */
	public JSONObject DumpToJSONObject()
	{
		JSONObject oJson = new JSONObject();
		try {
			// The total is stored under "m" and the pick count under "n".
			oJson.put("m", m_nTotal);
			oJson.put("n", m_nPick);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return oJson;
	}
	
	/**
	 * 计算结果
	 * @return
	 */
	public long Calc()
	{
		return CombinatoricsUtils.binomialCoefficient(m_nTotal, m_nPick);
	}
}
