/*
 * Shows the download tasks from PSOUDownloadMgr and lets the user add new ones. onCreate loads the
 * saved tasks from the database, then reads the intent's "type" extra; create_task and
 * create_task_m3u8 open a confirm dialog built from the url, filename, md5, refer and refer_title
 * extras. Updates are throttled: each Event_UpdateData_TaskList only raises m_nUpdates, and a
 * background thread turns the pending count into one Event_ReloadData_TaskList post, which reloads
 * the adapter on the main thread. onDestroy sets the counter to -1 so the thread leaves its loop.
 */
package com.p2p.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.util.encode.OHMD5;
import com.hs.util.file.CustomLog;
import com.hs.util.file.FileManager;
import com.hs.util.file.HSJSONConfig;
import com.p2p.download.PSOUDownloadMgr;
import com.psou.R;
import com.util.PSOUFileManager;

public class ActivityDownloadList extends SACActivitySingleTask
{
	/**
	 * These are the values of the intent's "type" extra, and they must match exactly because
	 * onCreate parses them with valueOf.
	 */
	public static enum enumType
	{
		normal,
		create_task,
		create_task_m3u8,
	}

	class UI
	{
		ListView	m_lvMain;
		TextView	m_tvMenu;
	}

	protected UI					m_ui		= new UI();
	protected AdapterDownloadFile	m_adapter	= new AdapterDownloadFile();
	protected PSOUDownloadMgr		m_downloadmgr;
	protected Thread				m_threadUpdates;
	/**
	 * Counts task updates not yet turned into a reload. The main thread raises it, the polling
	 * thread resets it to 0, and onDestroy sets it to -1 to stop that thread.
	 */
	protected volatile Integer		m_nUpdates	= 0;

	/**
	 * Opens the confirm dialog with only a URL, as after ActivityEdit returns; the empty filename
	 * makes the dialog show a name guessed from the URL.
	 */
	protected int CreateTask( String strURL )
	{
		return CreateTask( strURL , "" , "" , "" , "" );
	}

	/**
	 * Asks the user to confirm an M3U8 download; OK hands every value to the manager with the m3u8
	 * task type. No cancel handler is attached here, unlike CreateTask.
	 */
	protected int CreateM3U8Task( final String strURL , final String strFileName , final String strMD5 , final String strRefer , final String strReferTitle )
	{
		final DialogPrompt dPrompt = new DialogPrompt( this );
		dPrompt.SetTitle( "新建任务" );
		dPrompt.SetAvatarResource( R.drawable.avatar_mm03 );
		if ( TextUtils.isEmpty( strFileName ) )
		{
			dPrompt.SetContent( String.format( "是否下载：%s" , URLUtil.guessFileName( strURL , "" , "" ) ) );
		}
		else
		{
			dPrompt.SetContent( String.format( "是否下载：%s" , strFileName ) );
		}
		dPrompt.SetButtonText( "本地下载" , "离线下载" );
		dPrompt.SetOnClickOK( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				m_downloadmgr.Download( strURL , strFileName , strMD5 , strRefer , strReferTitle , PSOUDownloadMgr.enumTaskType.m3u8 );
				dPrompt.dismiss();
			}
		} );
		dPrompt.show();
		dPrompt.ShowOK( true );
		dPrompt.ShowCancel( true );
		return 0;
	}

	/**
	 * Asks the user to confirm a normal download. OK starts a local download through the manager.
	 * The second button opens the activity for the psou.ppan.slotlist action in select_download
	 * mode, passing the URL and MD5, so it is a different route rather than a plain dismiss.
	 */
	protected int CreateTask( final String strURL , final String strFileName , final String strMD5 , final String strRefer , final String strReferTitle )
	{
		final DialogPrompt dPrompt = new DialogPrompt( this );
		dPrompt.SetTitle( "新建任务" );
		dPrompt.SetAvatarResource( R.drawable.avatar_mm03 );
		// With no filename given, URLUtil.guessFileName takes one from the URL, so a URL ending in
		// /a.apk shows a.apk.
		if ( TextUtils.isEmpty( strFileName ) )
		{
			dPrompt.SetContent( String.format( "是否下载：%s" , URLUtil.guessFileName( strURL , "" , "" ) ) );
		}
		else
		{
			dPrompt.SetContent( String.format( "是否下载：%s" , strFileName ) );
		}
		dPrompt.SetButtonText( "本地下载" , "离线下载" );
		dPrompt.SetOnClickOK( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				m_downloadmgr.Download( strURL , strFileName , strMD5 , strRefer , strReferTitle );
				dPrompt.dismiss();
			}
		} );
		dPrompt.SetOnClickCancel( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				Intent intent = new Intent();
				intent.setAction( "psou.ppan.slotlist" );
				intent.putExtra( "type" , ActivityPPanSlotList.enumType.select_download.toString() );
				intent.putExtra( "url" , strURL );
				intent.putExtra( "md5" , strMD5 );
				intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				startActivity( intent );
				dPrompt.dismiss();
			}
		} );
		dPrompt.show();
		dPrompt.ShowOK( true );
		dPrompt.ShowCancel( true );
		return 0;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_downloadlist );
		m_ui.m_lvMain = (ListView) findViewById( R.id.lv_main );
		m_ui.m_tvMenu = (TextView) findViewById( R.id.tv_menu );
		m_ui.m_lvMain.setAdapter( m_adapter );
		SetTitle( "下载列表" );

		String[] aHelp = new String[] { "hi~" ,
				"现在，7.5版本可以下载<font color='#FF7700'>M3U8视频</font>了。" ,
				"冰刀浏览器侦测到<font color='#FF7700'>M3U8视频</font>后，会提示下载。" ,
				"简单来说，M3U8是一个<font color='#FF7700'>视频列表</font>，里面包含了分成小片的视频段，这样在线播放时，拖动起来会检索的更快。" ,
				"有些M3U8包含多个码率的视频流，下载时会提示，选择要下载的视频流后会触发进一步的下载。" } ;
		String strHelp = OHMD5.MD5( "PSOU_7_5_ActivityDownloadList_Help" );

		HSJSONConfig jsonConfig = m_app.GetJSONConfig();

		m_downloadmgr = m_app.GetDL();
		m_downloadmgr.LoadFromDB();

		String strType = getIntent().getStringExtra( "type" );
		// A missing or empty "type" falls back to normal, and any other string that matches no
		// enumType name makes valueOf throw IllegalArgumentException.
		enumType eType = enumType.valueOf( TextUtils.isEmpty( strType ) ? "normal" : strType );
		if ( eType == enumType.normal )
		{

		}
		else if ( eType == enumType.create_task )
		{
			String strURL = getIntent().getStringExtra( "url" );
			String strMD5 = getIntent().getStringExtra( "md5" );
			String strReferer = getIntent().getStringExtra( "refer" );
			String strRefererTitle = getIntent().getStringExtra( "refer_title" );
			CreateTask( strURL , getIntent().getStringExtra( "filename" ) , strMD5 , strReferer , strRefererTitle );
		}
		else if ( eType == enumType.create_task_m3u8 )
		{
			String strURL = getIntent().getStringExtra( "url" );
			String strMD5 = getIntent().getStringExtra( "md5" );
			String strReferer = getIntent().getStringExtra( "refer" );
			CreateM3U8Task( strURL , getIntent().getStringExtra( "filename" ) , strMD5 , strReferer , getIntent().getStringExtra( "refer_title" ) );
		}

		AttachEvent();

		m_adapter.Init( this );
		m_adapter.ReloadData();
		m_adapter.notifyDataSetChanged();

		// Polls for pending updates and asks the UI thread to reload the list; stops once m_nUpdates is negative
		m_threadUpdates = new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				// While the count is zero, the thread sleeps one second per pass, so it posts at
				// most about one reload per second, and only when updates came in. While the count
				// is positive, it posts again at once without sleeping.
				while ( m_nUpdates >= 0 )
				{
					if ( m_nUpdates == 0 )
					{
						try
						{
							Thread.sleep( 1000 );
						}
						catch ( InterruptedException e )
						{
							// An interrupt skips straight to the loop check, so a -1 set during
							// the sleep still ends the thread.
							e.printStackTrace();
							continue;
						}
					}
					// This re-reads the count after the sleep. Zero means nothing came in during
					// that second, and -1 leads to the loop exit.
					if ( m_nUpdates <= 0 )
						continue;
					CustomLog.v( "DownloadList" , "Update: " + m_nUpdates.toString() );
					// The count is cleared before the post, so one reload covers every update
					// counted so far.
					m_nUpdates = 0;
					EventBus.getDefault().post( new HSEventUI( HSEventUI.enumEvent.Event_ReloadData_TaskList ) );
				}
			}
		} );
		m_threadUpdates.start();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The polling loop ends at its next check, after at most one more one-second sleep.
		m_nUpdates = -1;
	}

	@Override
	protected int AttachEvent()
	{
		super.AttachEvent();
		m_ui.m_tvMenu.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				new AlertDialog.Builder( ActivityDownloadList.this , R.style.HsRadioSelectDialog ).setTitle( "菜单" ).setItems( new String[] { "新建任务" , "打开下载目录" , "变更下载目录" } , new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog , int which )
					{
						// Choice 0 opens ActivityEdit with request code 0 and the new-task button
						// text; its "content" result comes back to onActivityResult as the URL.
						if ( which == 0 )
						{
							Intent intent = new Intent( ActivityDownloadList.this , ActivityEdit.class );
							intent.putExtra( "action_text" , "新建任务" );
							startActivityForResult( intent , 0 );
						}
						else if ( which == 1 )
						{
							Intent it = new Intent();
							// Choice 1 opens the activity for the psou.filemanager action at the
							// current download path, with choose set to false.
							it.putExtra( "folder" , PSOUFileManager.getDownloadPath().getAbsolutePath() );
							it.putExtra( "choose" , false );
							it.setAction( "psou.filemanager" );
							startActivityForResult( it , 1 );
						}
						else if ( which == 2 )
						{
							final String[] aVolumes = FileManager.getVolumePaths();
							new AlertDialog.Builder( ActivityDownloadList.this , R.style.HsRadioSelectDialog ).setTitle( "选择下载目录" ).setItems( aVolumes , new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick( DialogInterface dialog , int which )
								{
									// On API 21 and later the chosen volume is not saved and an
									// alert is shown instead; below that, the volume path becomes
									// the configured download path.
									if ( Build.VERSION.SDK_INT >= 21 )
									{
										m_app.Alert( "暂时不支持安卓5.0以上系统" );
									}
									else
									{
										m_app.GetJSONConfig().SetConfig( HSJSONConfig.CONFIG_DOWNLOAD_PATH , aVolumes[which] );
									}
								}
							} ).show();
						}
						else
						{
							System.exit( 0 );
						}
						dialog.dismiss();
					}
				} ).show();
			}
		} );
		return 0;
	}

	@Override
	protected void onActivityResult( int requestCode , int resultCode , Intent data )
	{
		super.onActivityResult( requestCode , resultCode , data );

		// Request 0 comes from ActivityEdit: its text is taken as a URL and opens the normal
		// confirm dialog with every other field empty.
		if ( requestCode == 0 )
		{
			if ( resultCode == RESULT_OK )
			{
				String strContent = data.getStringExtra( "content" );
				CreateTask( strContent );
			}
		}
		else if ( requestCode == 1984 )
		{
			if ( resultCode == RESULT_OK )
			{
				// For request 1984 the result's data is a document tree URI. Under it the code
				// finds or creates p2psearch/download and saves that folder's URI string, not a
				// file path, as the download path.
				Uri uriPath = data.getData();

				DocumentFile rootDF = DocumentFile.fromTreeUri( m_app , uriPath );
				DocumentFile p2psearchDF;
				if ( rootDF.findFile( "p2psearch" ) == null )
				{
					p2psearchDF = rootDF.createDirectory( "p2psearch" );
				}
				else
				{
					p2psearchDF = rootDF.findFile( "p2psearch" );
				}
				DocumentFile downloadDF;
				if ( p2psearchDF.findFile( "download" ) == null )
				{
					downloadDF = p2psearchDF.createDirectory( "download" );
				}
				else
				{
					downloadDF = p2psearchDF.findFile( "download" );
				}
				m_app.GetJSONConfig().SetConfig( HSJSONConfig.CONFIG_DOWNLOAD_PATH , downloadDF.getUri().toString() );
			}
			else
			{
				// A cancelled or failed pick only logs the result code, and the stored path stays
				// as it was.
				CustomLog.e( String.format( "Result: %d" , resultCode ) );
			}
		}
	}

	@Override
	public void onEventMainThread( HSEventUI eventUI )
	{
		// Reload events come from the polling thread, at most one per pending batch. Update events
		// only raise the counter, so a burst of progress does not redraw the list each time.
		if ( eventUI.m_enumEvent == HSEventUI.enumEvent.Event_ReloadData_TaskList )
		{
			m_adapter.ReloadData();
			m_adapter.notifyDataSetChanged();
		}
		else if ( eventUI.m_enumEvent == HSEventUI.enumEvent.Event_UpdateData_TaskList )
		{
			m_nUpdates++;
		}
	}
}
