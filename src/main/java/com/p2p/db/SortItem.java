/*
 * Wraps an object with an integer weight and reverses the comparison, so sorting puts the highest
 * weight first: weights 3 and 7 sort as 7, 3.
 */
package com.p2p.db;

public class SortItem <T> implements Comparable<SortItem> {
	protected T m_object;
	protected int m_nWeight;
	
	public SortItem(T object, int nWeight) {
		m_nWeight = 0;
		m_object = object;
		m_nWeight = nWeight;
	}
	public T GetObject() {return m_object;}
	
	@SuppressWarnings("unchecked")
	@Override
	public int compareTo(SortItem obj) {
		return obj.m_nWeight - m_nWeight;
	}
}
