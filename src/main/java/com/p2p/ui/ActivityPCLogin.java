/*
 * Confirms a PC login: when the login button is tapped, the "mid" extra from the launching Intent
 * is sent through LoginPC and the screen closes.
 */
package com.p2p.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fenvelix.ui.ActivityBase;
import com.psou.R;

public class ActivityPCLogin extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pclogin);

		final String strMID = getIntent().getStringExtra("mid");
		ShowMenu(false);
		AttachEvent();
		SetTitle("登陆PC版确认");
		// Without a mid the button gets no listener, so tapping it does nothing.
		if (!TextUtils.isEmpty(strMID)) {
			findViewById(R.id.bt_login).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// finish() runs right after the request is issued, without waiting for
							// its reply.
							m_httpSession.LoginPC(strMID);
							finish();
						}
					});
		}
	}

}
