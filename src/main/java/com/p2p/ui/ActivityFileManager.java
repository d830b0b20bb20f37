/*
 * Shows a browsable list of folders and files, with the adapter owning the current location and
 * how it moves. onCreate binds the views, sets up the adapter, and then applies the "choose" and
 * "folder" intent extras. It also wires three buttons: one reloads the list, one jumps to the
 * app's download path, and one opens a dialog of known subfolders found on each storage volume.
 * Back presses, UI events that carry a path, and dialog picks all go to the adapter's Relocate or
 * GoToParentFolder.
 */
package com.p2p.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmetia.HSEventUI;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.p2p.download.PSOUDownloadMgr;
import com.psou.R;
import com.util.PSOUFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityFileManager extends SACActivitySingleTask
{
	protected PSOUDownloadMgr		m_dl;
	
	
	protected UI 					m_ui = new UI();
	protected AdapterFileItem		m_adpter = new AdapterFileItem();
	/**
	 * Defaults to true; only a false "choose" extra changes it, which puts the adapter into
	 * open-file mode through SetOpenFile.
	 */
	protected boolean				m_bChoose = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		m_dl = m_app.GetDL();
		setContentView(R.layout.activity_filemanager);
		SetTitle("选择文件");
		AttachEvent();
		
		m_ui.m_lvMain = (HSListView) findViewById(R.id.lv_main);
		m_ui.m_tvMainFolder = (TextView) findViewById(R.id.bt_mainfolder);
		m_ui.m_tvFav = (TextView) findViewById(R.id.bt_fav);
		m_ui.m_ivMainPreview = (ImageView) findViewById(R.id.iv_mainpreview);
		m_ui.m_tvPSOUFolder = (TextView) findViewById(R.id.bt_psou);
		
		ShowMenu(false);
		
		// The adapter is given its host list and this activity before it is attached and first
		// loaded.
		m_adpter.SetHostListView(m_ui.m_lvMain);
		m_adpter.Init(this);
		m_ui.m_lvMain.setAdapter(m_adpter);
		m_adpter.ReloadData();
		m_adpter.notifyDataSetChanged();
		
		// Repeats the start-up reload and refresh, so the list goes back to the adapter's initial
		// data.
		m_ui.m_tvMainFolder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				m_adpter.ReloadData();
				m_adpter.notifyDataSetChanged();
				
			}
		});
		
		// The extras are read after the first load, so a non-empty folder moves the list there;
		// TextUtils.isEmpty treats both null and "" as absent, which keeps the start-up listing.
		String path = getIntent().getStringExtra("folder");
		m_bChoose = getIntent().getBooleanExtra("choose", true);
		if(!m_bChoose )
		{
			m_adpter.SetOpenFile();
		}
		if(!TextUtils.isEmpty(path))
		{
			m_adpter.Relocate(path);
		}
		
		m_ui.m_tvPSOUFolder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				File f = PSOUFileManager.getDownloadPath();
				m_adpter.Relocate(f.getAbsolutePath());
			}
		});
		
		m_ui.m_tvFav.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// lsFolder holds dialog labels and lsPath holds absolute paths at the same
				// indexes, because each found folder adds one entry to both.
				List<String> lsFolder = new ArrayList<String>();
				final List<String> lsPath = new ArrayList<String>();
				
				String pathList[] = m_adpter.getVolumePaths();
				// j is the volume's position in getVolumePaths; position 0 is labelled internal
				// storage and every other volume SD card.
				int j = 0;
				for(String strRoot : pathList)
				{
					// The volume root in the path is replaced by the storage label, so with roots
					// /a and /b each holding "download", the labels are "内部存储/download" and
					// "SD卡/download".
					File fFolder = new File(strRoot,"download");
					if(fFolder.exists())
					{
						lsPath.add(fFolder.getAbsolutePath());
						if(j == 0)
							lsFolder.add(fFolder.getAbsolutePath().replace(strRoot, "内部存储"));
						else
							lsFolder.add(fFolder.getAbsolutePath().replace(strRoot, "SD卡"));
					}
					fFolder = new File(strRoot,"downloads");
					if(fFolder.exists())
					{
						lsPath.add(fFolder.getAbsolutePath());
						if(j == 0)
							lsFolder.add(fFolder.getAbsolutePath().replace(strRoot, "内部存储"));
						else
							lsFolder.add(fFolder.getAbsolutePath().replace(strRoot, "SD卡"));
					}
					// For this folder and the ones after it, the label is a fixed name under the
					// storage label rather than the rewritten path.
					fFolder = new File(strRoot,"tddownload");
					if(fFolder.exists())
					{
						lsPath.add(fFolder.getAbsolutePath());
						if(j == 0)
							lsFolder.add("内部存储/迅雷");
						else
							lsFolder.add("SD卡/迅雷");
					}
					fFolder = new File(strRoot,"baidunetdisk");
					if(fFolder.exists())
					{
						lsPath.add(fFolder.getAbsolutePath());
						if(j == 0)
							lsFolder.add("内部存储/百度盘");
						else
							lsFolder.add("SD卡/百度盘");
					}
					fFolder = new File(strRoot,"tencent/micromsg");
					if(fFolder.exists())
					{
						lsPath.add(fFolder.getAbsolutePath());
						if(j == 0)
							lsFolder.add("内部存储/微信");
						else
							lsFolder.add("SD卡/微信");
					}
					fFolder = new File(strRoot,"115yun/download");
					if(fFolder.exists())
					{
						lsPath.add(fFolder.getAbsolutePath());
						if(j == 0)
							lsFolder.add("内部存储/115");
						else
							lsFolder.add("SD卡/115");
					}
					// j advances for every root, even one with no matches, so the labels follow
					// each volume's position.
					j++;
				}
				// When no candidate folder exists, the dialog opens with no items.
				String sArray[] = new String[lsFolder.size()];
				lsFolder.toArray(sArray);
				new AlertDialog.Builder(ActivityFileManager.this, R.style.HsRadioSelectDialog).setTitle( "请选择" )
										                    .setItems(sArray, new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface arg0, int arg1) 
																{
																	// arg1 is the tapped row, and it indexes lsPath
																	// directly because both lists were filled together.
																	String strPath = lsPath.get(arg1);
																	m_adpter.Relocate(strPath);
																	arg0.dismiss();
																}
										                    })  
										                    .show();  
			}
		});
	}
	
	public int ShowPreview(String strImg)
	{
		m_ui.m_ivMainPreview.setVisibility(View.VISIBLE);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_file_image)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
		.cacheInMemory(true)
		.build();
		ImageLoader.getInstance().displayImage("file://" + strImg, m_ui.m_ivMainPreview, options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) 
			{
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) 
			{
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) 
			{
				// Tapping hides the preview again; this listener is only added once a load
				// completes.
				m_ui.m_ivMainPreview.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						m_ui.m_ivMainPreview.setVisibility(View.GONE);
					}
				});
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) 
			{
			}
		});
		return 0;
	}
	
	@Override
	public void onBackPressed()
	{
		// super is not called, so Back moves up a folder through the adapter instead of finishing
		// the activity.
		m_adpter.GoToParentFolder();
		return ;
	}

	/**
	 * Holds the view references that onCreate looks up.
	 */
	class UI
	{
		ImageView		m_ivMainPreview;
		HSListView 		m_lvMain;
		TextView 		m_tvMainFolder;
		TextView 		m_tvFav;
		TextView 		m_tvPSOUFolder;
	}
	
	@Override
	public void onEventMainThread(HSEventUI e) 
	{
		super.onEventMainThread(e);
		// Only flush-folder events are handled here, and they move the list to the "path" value in
		// the event's JSON data.
		if(e.m_enumEvent == HSEventUI.enumEvent.Event_FlushFoder )
		{
			String path = e.m_joData.optString("path");
			m_adpter.Relocate(path);
		}
	} 
}
