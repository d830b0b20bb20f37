package com.p2p.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.hs.event.HSEventHttp;
import com.p2p.db.UserInfo;
import com.p2p.httpapi.HTTPAvatar;
import com.p2p.httpapi.HTTPUserInfo;
import com.psou.R;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * The user's own profile: nickname, description and avatar. The avatar is picked (cropped
 * square) and uploaded at once; OK sends the nickname and description. The screen closes once
 * the server has taken the profile.
 */
public class ActivityUserInfo extends SACActivitySingleTask
{
	class UI
	{
		ImageView	m_ivAvatar;
		EditText	m_etNickName;
		EditText	m_etDesc;
		Button		m_btOK;
	}

	protected UI	m_ui	= new UI();
	protected boolean m_bAvatar = false;
	protected HTTPUserInfo m_httpUserInfo;
	protected HTTPAvatar m_httpAvatar;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_userinfo );

		m_httpUserInfo = m_app.GetHttpUserInfo();
		m_httpAvatar = m_app.GetHttpAvatar();

		m_ui.m_ivAvatar = (ImageView) findViewById( R.id.iv_avatar );
		m_ui.m_etNickName = (EditText) findViewById( R.id.et_nickname );
		m_ui.m_etDesc = (EditText) findViewById( R.id.et_desc );
		m_ui.m_btOK = (Button) findViewById( R.id.bt_ok );

		UserInfo ui = m_dm.GetMyInfo();
		m_bAvatar = ui.HasAvatar();
		m_ui.m_etNickName.setText( ui.GetNickName() );
		m_ui.m_etDesc.setText( ui.GetDesc() );
		if ( m_bAvatar )
			m_dm.GetIM().DisplayAvatar( m_dm.GetMID(), m_ui.m_ivAvatar, false );

		m_ui.m_ivAvatar.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				GalleryFinal.openGallerySingle( 1, new GalleryFinal.OnHanlderResultCallback()
				{
					@Override
					public void onHanlderSuccess( int requestCode, List<PhotoInfo> resultList )
					{
						if ( resultList == null || resultList.size() == 0 )
							return;
						Bitmap bmp = BitmapFactory.decodeFile( resultList.get( 0 ).getPhotoPath() );
						if ( bmp == null )
						{
							m_app.Alert( "无法读取该图片" );
							return;
						}
						m_ui.m_ivAvatar.setImageBitmap( bmp );
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						bmp.compress( Bitmap.CompressFormat.PNG, 100, out );
						m_httpAvatar.UploadAvatar( out );
					}

					@Override
					public void onHanlderFailure( int requestCode, String errorMsg )
					{
						m_app.Alert( errorMsg );
					}
				} );
			}
		} );

		m_ui.m_btOK.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				String strNickName = m_ui.m_etNickName.getText().toString().trim();
				if ( TextUtils.isEmpty( strNickName ) )
				{
					m_app.Alert( "请输入昵称" );
					return;
				}
				if ( !m_bAvatar )
				{
					m_app.Alert( "请点击头像，选择一张图片" );
					return;
				}
				m_httpUserInfo.UpdateInfo( strNickName, m_ui.m_etDesc.getText().toString(), m_bAvatar );
			}
		} );

		SetTitle( "个人信息" );
		AttachEvent();
	}

	public void onEventMainThread( HSEventHttp event )
	{
		if ( event.m_enumHttpEvent != HSEventHttp.enumEvent.HTTP_OK )
			return;
		if ( event.m_strCMD.equals( HTTPAvatar.CMD_Avatar_Upload ) )
		{
			m_app.ProcessMsg( event.m_joData );
			if ( event.m_joData.optInt( "ret", -1 ) == 0 )
				m_bAvatar = true;
		}
		else if ( event.m_strCMD.equals( HTTPUserInfo.CMD_UserInfo_Update ) )
		{
			if ( event.m_joData.optInt( "ret", -1 ) == 0 )
			{
				m_app.Alert( "个人信息已保存" );
				finish();
			}
		}
	}
}
