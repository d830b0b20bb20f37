/*
 * Mail screen: inflates its layout and wires the OK view so that a tap raises an alert through
 * m_app, then falls through to the base AttachEvent.
 */
package com.ixsatix.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvelix.ui.ActivityBase;
import com.psou.R;

public class ActivityMail extends ActivityBase
{
	
	class UI
	{
		TextView	m_tvOK;
	}
	
	protected UI m_ui = new UI();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate, so it already exists while the base onCreate
		// runs.
		setContentView(R.layout.is_activity_mail);
		super.onCreate(savedInstanceState);

		m_ui.m_tvOK = (TextView)findViewById(R.id.tv_ok);
				
		AttachEvent();
	}

	@Override
	protected int AttachEvent()
	{
		m_ui.m_tvOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_app.Alert("发送");
			}
		});
		
		
		return super.AttachEvent();
	}

}
