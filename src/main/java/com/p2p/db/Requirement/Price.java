/*
 * One price choice from a key and an amount in cents. The display is yuan with two decimals (250
 * becomes 2.50), or a fixed label when the amount is 0. It sorts from cheapest.
 */
package com.p2p.db.Requirement;

public class Price implements Comparable<Price> {
	public String m_strPrice;
	public String m_strDisplayName;
	public int m_nPrice;
	public Price(String strPrice, int nPrice) {
		m_nPrice = nPrice;
		m_strPrice = strPrice;
		if(m_nPrice != 0) {
			m_strDisplayName = String.format("\u00a5%.2f", (float)m_nPrice / 100F);
		} else {
			m_strDisplayName = "免费";
		}
	}
	@Override
	public int compareTo(Price obj) {
		return m_nPrice - obj.m_nPrice;
	}
}
