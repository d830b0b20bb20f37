/*
 * List view that records its first visible row whenever scrolling stops and keeps a stack of saved
 * positions. A caller pushes the position before showing a deeper level, pops it on return, then
 * calls Relocate to scroll back. For example, idle at row 12, PushPostion stacks 12 and resets to
 * 0, and Pop restores 12.
 */
package com.p2p.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Stack;

public class HSListView extends ListView
{
	/**
	 * -1 means no position has been recorded yet; Relocate skips scrolling then.
	 */
	protected int m_nPosition = -1;
	protected Stack<Integer> m_statckPosition = new Stack<Integer>();
	
	public HSListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		setOnScrollListener(new  OnScrollListener()
		{
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				if (scrollState == SCROLL_STATE_IDLE)
				{
					m_nPosition = getFirstVisiblePosition();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{
				
			}
		});
		
	}

	public int PushPostion()
	{
		m_statckPosition.push(m_nPosition);
		m_nPosition = 0;
		return 0;
	}
	
	public int Relocate()
	{
		if (m_nPosition != -1)
			setSelection(m_nPosition);
		
		return 0;
	}
	
	public int Pop()
	{
		if (m_statckPosition.size() == 0)
			m_nPosition = 0;
		else
			m_nPosition = m_statckPosition.pop();
		
		return 0;
	}
	
	/**
	 * Clears the saved positions but keeps the current one.
	 */
	public int Reset()
	{
		m_statckPosition.clear();
		return 0;
	}
}
