package com.p2p.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.VideoView;

import com.psou.R;

import java.io.File;

/**
 * Plays a local file ("path") or an address ("url") with media controls; the title is
 * "filename" or, failing that, the file's name.
 */
public class ActivityVideoPlayer extends ActivityPPanBase
{
	protected VideoView m_vv;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoplayer);
		ShowMenu(false);
		m_vv = (VideoView)findViewById(R.id.vv_main);
		m_vv.setMediaController(new HSMediaController(this));

		String strURL = getIntent().getStringExtra("url");
		String strPath = getIntent().getStringExtra("path");
		String strFileName = getIntent().getStringExtra("filename");
		if (TextUtils.isEmpty(strURL))
		{
			m_vv.setVideoPath(strPath);
		}
		else
		{
			m_vv.setVideoURI(Uri.parse(strURL));
			strPath = Uri.parse(strURL).getPath();
		}
		SetTitle(TextUtils.isEmpty(strFileName) ? new File(strPath).getName() : strFileName);
		m_vv.start();
		m_vv.requestFocus();
		AttachEvent();
	}
}
