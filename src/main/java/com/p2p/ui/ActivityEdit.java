/*
 * Lets the user type or paste text and returns it to the caller. OK finishes with RESULT_OK and a
 * "content" extra, and echoes the incoming "mid" and "ref" extras, which are null when the caller
 * gave none. An optional "action_text" extra relabels the OK button.
 */
package com.p2p.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.psou.R;

public class ActivityEdit extends SACActivitySingleTask
{
	class UI
	{
		RelativeLayout	m_rlLoading;
		EditText			m_etMain;
		Button			m_btOK;
		TextView			m_tvMenu;
	}

	protected UI	m_ui	= new UI();

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_edit );

		Intent intent = getIntent();
		String strActionText = intent.getStringExtra( "action_text" );
		if ( !TextUtils.isEmpty( strActionText ) )
		{
			( (TextView) findViewById( R.id.bt_ok ) ).setText( strActionText );
		}

		// These are read once here and captured by the OK handler, so they travel unchanged from
		// the starting intent to the result.
		final String strMID = intent.getStringExtra( "mid" );
		final String strRef = intent.getStringExtra( "ref" );

		m_ui.m_etMain = (EditText) findViewById( R.id.et_main );
		m_ui.m_tvMenu = (TextView) findViewById( R.id.tv_menu );
		m_ui.m_btOK = (Button) findViewById( R.id.bt_ok );
		m_ui.m_btOK.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				Intent intent = new Intent();
				intent.putExtra( "content" , m_ui.m_etMain.getText().toString() );
				intent.putExtra( "mid" , strMID );
				intent.putExtra( "ref" , strRef );
				ActivityEdit.this.setResult( RESULT_OK , intent );
				ActivityEdit.this.finish();
			}
		} );

		// The menu view pastes the clipboard, replacing any typed text; an empty clipboard leaves
		// the field as it is and shows an alert.
		m_ui.m_tvMenu.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				String strClipboard = m_app.GetClipboardText();
				if ( TextUtils.isEmpty( strClipboard ) )
				{
					m_app.Alert( "剪贴板没有任何内容" );
				}
				else
				{
					m_ui.m_etMain.setText( strClipboard );
				}
			}
		} );

		AttachEvent();
	}

	/**
	 * Without a call to super, the back key only clears the field's focus and does not close the
	 * screen; the only setResult call here is in the OK handler.
	 */
	@Override
	public void onBackPressed()
	{
		m_ui.m_etMain.clearFocus();
	}
}
