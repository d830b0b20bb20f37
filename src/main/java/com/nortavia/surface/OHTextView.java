/*
 * Adds a rounded text box to a layer and shows queued strings as HTML one after another, one per
 * duration, hiding the box once the queue is empty. Start posts the first step, and each step
 * reposts itself on the view.
 */
package com.nortavia.surface;

import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.hs.util.ui.HSHtmlTextView;
import com.hs.util.ui.ViewUtils;
import com.psou.R;

import java.util.ArrayList;

public class OHTextView implements Runnable
{
	protected TextView m_tvContent;
	protected ArrayList<String> m_listContent = new ArrayList<String>();
	protected OHViewUtil m_vu = new OHViewUtil();
	/**
	 * Delay in milliseconds between texts; the constructor replaces this default.
	 */
	protected int m_nDuration = 1000;
	
	public OHTextView(OHLayer layer, RectF rectPos, int nDuration)
	{
		m_tvContent = new TextView(layer.GetHost());
		int nPadding = ViewUtils.getPXbyDP(layer.GetHost(), 10);
		m_tvContent.setPadding(nPadding, nPadding, nPadding, nPadding);
		m_tvContent.setMinEms(5);
		m_tvContent.setMinLines(4);
		m_tvContent.setMaxLines(10);
		m_tvContent.setLineSpacing(0, 1.2f);

		m_tvContent.setBackgroundResource(R.drawable.ouhe_v1_bk_aside_gray_round);
		m_tvContent.setTextColor(0xffffffff);
		m_tvContent.setTextSize(18);
		
		m_vu.Init(layer, m_tvContent);

		// rectPos is in base units and is scaled to layer pixels here.
		RectF rTmp = m_vu.GetScaleFixedRect(rectPos);

		layer.AddView("otv_01", m_tvContent, rTmp.left, rTmp.top, rTmp.width(), -2);		//高度包裹

		m_nDuration = nDuration;
	}
	
	public int AddText(String strContent)
	{
		m_listContent.add(strContent);
		return 0;
	}
	
	public TextView GetTextView()
	{
		return m_tvContent;
	}
	
	// shows the queued texts one by one, then hides the view
	public int Start()
	{
		m_tvContent.post(this);
		return 0;
	}
	
	@Override
	public void run()
	{
		// Each step shows and removes the head of the queue and reposts itself. Texts added
		// meanwhile are still shown. Example: three texts at 1000 ms appear at 0, 1 and 2 seconds,
		// and the box hides at 3 seconds.
		m_tvContent.setVisibility(View.VISIBLE);
		if (m_listContent.size() == 0)
		{
			m_tvContent.setVisibility(View.GONE);
			return;
		}
		
		HSHtmlTextView.SetHtmlText(m_tvContent, m_listContent.get(0));
		m_listContent.remove(0);
		m_tvContent.postDelayed(this, m_nDuration);
	}
}
