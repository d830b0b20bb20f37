/*
 * Wraps an inflated orange icon-and-text button layout. A click toggles the view's selected state
 * and then forwards to an optional listener. Each setter returns 0.
 */
package com.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.psou.R;

public class ViewIconButton {
	
	protected View m_view;
	protected View.OnClickListener m_cl;
	protected TextView m_tvContent;
	protected ImageView m_ivIcon;
	
	public ViewIconButton(Activity act) {
		m_view = act.getLayoutInflater().inflate(R.layout.button_orange_icon_text, null);
		
		m_tvContent = (TextView) m_view.findViewById(R.id.tv_content);
		m_ivIcon = (ImageView) m_view.findViewById(R.id.iv_icon);
		
		m_view.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				// The selection flips before the listener runs, so the listener sees the new
				// state.
				m_view.setSelected(!m_view.isSelected());
				if(m_cl != null) {
					m_cl.onClick(view);
				}				
			}
		});
	}
	public int SetEvent_Clicked(View.OnClickListener cl) {
		if(cl != null) {
			m_cl = cl;
		}else {
			// Passing null clears the listener and also makes the view not clickable.
			m_cl = null;
			m_view.setClickable(false);
		}
		return 0;
	}
	public int ClearSelect() {
		m_view.setSelected(false);
		return 0;
	}
	public int SetSelect() {
		m_view.setSelected(true);
		return 0;
	}
	public boolean IsSelected() {
		return m_view.isSelected();
	}
	public View GetView() {
		return m_view;
	}
	public int SetContent(String szContent) {
		m_tvContent.setText(szContent);
		return 0;
	}
	public int SetIconImage(int nResouceId) {
		m_ivIcon.setImageResource(nResouceId);
		return 0;
	}
	/**
	 * The tag is set on the root view, so it is the view's getTag that returns it.
	 */
	public int SetTag(String szTag) {
		m_view.setTag(szTag);
		return 0;
	}
}
