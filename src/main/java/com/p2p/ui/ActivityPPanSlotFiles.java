/*
 * Shows the files stored in one slot and drives uploads, offline downloads and download-progress
 * polling for it through HTTPPPan. Upload and offline-download requests are started from the menu
 * through activity results, and replies come back as EventBus events handled in the two
 * onEventMainThread methods. Each Event_ReloadCurrentSlotFiles rebuilds m_listTask from the stored
 * slot files. That list is then polled with GetDownloadTaskInfo, and the get_download_taskinfo
 * reply updates each file's progress and existence state. m_bIsHashing and the two overlay layouts
 * tie a background MD5 run to the UI until Event_MD5_Complete arrives.
 */
package com.p2p.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventPPan;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.util.ui.ViewUtils;
import com.p2p.db.PPanSlot;
import com.p2p.db.PPanSlotFile;
import com.p2p.httpapi.HTTPPPan;
import com.psou.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPPanSlotFiles extends ActivityPPanBase
{
	protected UI m_ui = new UI();
	protected AdapterSlotFiles m_adapter;
	protected HTTPPPan m_httpPPan;
	protected String m_strSlotID;
	protected PPanSlot.enumSlotType m_typeSlot;
	protected String m_strAction;
	/**
	 * Set while a chosen file is hashed on a worker thread; onBackPressed refuses to leave while
	 * it is true, and the worker clears it before asking for the upload.
	 */
	protected boolean m_bIsHashing = false;
	/**
	 * File ids of HTTP transfers being tracked; rebuilt on each Event_ReloadCurrentSlotFiles,
	 * passed to GetDownloadTaskInfo, and pruned when the server reports a task done or in error.
	 */
	protected ArrayList<String> m_listTask = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ppan_slotlist);
		
		m_strSlotID = getIntent().getStringExtra("slot_id");
		m_strAction = getIntent().getAction();
		// valueOf has no fallback here, so a missing slot_type extra or one that matches no
		// constant throws during onCreate.
		m_typeSlot = PPanSlot.enumSlotType.valueOf(getIntent().getStringExtra("slot_type"));
		
		m_adapter = new AdapterSlotFiles(m_strSlotID);
		m_adapter.Init(this);
		
		m_ui.m_lvMain = (ListView)this.findViewById(R.id.lv_main);
		m_ui.m_tvMenu = (TextView)this.findViewById(R.id.tv_menu);
		m_ui.m_rlNoDataPrompt = (RelativeLayout)this.findViewById(R.id.rl_nodata_prompt);
		m_ui.m_tvPrompt = (TextView)this.findViewById(R.id.tv_nodata_prompt);
		m_ui.m_rlDisable = (RelativeLayout)this.findViewById(R.id.rl_disable);
		
		m_ui.m_lvMain.setAdapter(m_adapter);
		
		m_httpPPan = m_app.GetHttpPPan();
		
		SetTitle("文件列表");
		AttachEvent();
		
		m_httpPPan.GetSlotFiles(m_strSlotID);
		
		// When opened through the psou.ppan.download action, an offline download of the intent's
		// url extra is queued at once, in addition to the normal listing.
		if(m_strAction.equals("psou.ppan.download"))
		{
			m_app.Alert("创建离线任务");
			RemoteDownload(getIntent().getStringExtra("url"));
		}
	}
	
	@Override
	public void onBackPressed()
	{
		if(m_bIsHashing)
		{
			m_app.Alert("正在哈希，请稍后...");
			return;
		}
		
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 0)
		{
			// Request 0 returns the URL typed into ActivityEdit under "content".
			if(resultCode == RESULT_OK)
			{
				RemoteDownload(data.getStringExtra("content"));
			}
		}
		else if(requestCode == 1)
		{
			if(resultCode == RESULT_OK)
			{
				String strPath = data.getStringExtra("path");
				m_app.Alert(strPath);
				
				final PPanSlotFile psf = new PPanSlotFile();
				psf.m_strLocalPath = strPath;
				psf.m_strOnwerSlot = m_strSlotID;
				psf.m_strFileName = new File(strPath).getName();
				
				// The flag and both overlays go up before the thread starts, so back presses and
				// the list stay blocked for the whole hash; m_rlDisable is lowered again only by
				// Event_MD5_Complete.
				m_bIsHashing = true;
				
				m_ui.m_tvPrompt.setText("正在对文件进行哈希，请稍后...");
				m_ui.m_rlNoDataPrompt.setVisibility(View.VISIBLE);
				m_ui.m_rlDisable.setVisibility(View.VISIBLE);
				// Hashing runs off the UI thread; the upload request is sent only after
				// GenerateMD5 has finished on psf, and completion is reported through EventBus so
				// the overlays are hidden on the main thread.
				new Thread(new Runnable(){

					@Override
					public void run()
					{
						psf.GenerateMD5();
						m_bIsHashing = false;
						m_httpPPan.ReqestUpload(psf);
						EventBus.getDefault().post(new HSEventPPan(HSEventPPan.enumEvent.Event_MD5_Complete));
					}
					
				}).start();
				
			}
		}
	}
	
	protected int RemoteDownload(String strURL)
	{
		String strFullURL = strURL;
		if(!strFullURL.toLowerCase().startsWith("http://")
				&& !strFullURL.toLowerCase().startsWith("https://")
				&& !strFullURL.toLowerCase().startsWith("ftp://"))
		{
			strFullURL = "http://"+strURL;
		}
		
		PPanSlotFile psf = new PPanSlotFile();
		psf.m_strDownloadURL = strFullURL;
		psf.m_strOnwerSlot = m_strSlotID;
		psf.m_strFileName = "";
		psf.m_strRefPage = "";
		m_httpPPan.RequestDownload(psf);
		return 0;
	}
	
	public int UserInpuURL()
	{
		final EditText et = new EditText(this);
		et.setTextColor(Color.BLACK);
		et.setBackgroundColor(0xeeeeeeee);
		et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int px = ViewUtils.getPXbyDP(this, 10f);
		et.setPadding(px, px, px, px);
		AlertDialog ad = new AlertDialog.Builder(this, R.style.HsRadioSelectDialog)
		.setTitle("打开网址...")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(et)
		.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if(et.getText().toString().equals(""))
						{
							m_app.Alert("不能为空");
							return;
						}
					}
				})
		.setNegativeButton("取消", null)
		.show();
		return 0;
	}
	
	@Override
	protected int AttachEvent()
	{
		super.AttachEvent();
		
		// Menu items map by index: 0 opens the file manager for an upload (request 1), 1
		// re-requests the file list, and 2 opens ActivityEdit for an offline-task URL (request 0),
		// but only for normal slots.
		m_ui.m_tvMenu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AlertDialog ad = new AlertDialog.Builder(ActivityPPanSlotFiles.this, R.style.HsRadioSelectDialog)
				.setTitle("菜单")
				.setItems(new String[]{"上传文件", "刷新", "离线下载（实验）"}, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0)
						{
							Intent intent = new Intent();
							intent.setAction("psou.filemanager");
							startActivityForResult(intent, 1);
						}
						else if(which == 2)
						{
							if(m_typeSlot == PPanSlot.enumSlotType.normal)
							{
								Intent intent = new Intent(ActivityPPanSlotFiles.this, ActivityEdit.class);
								intent.putExtra("action_text", "新建任务");
								startActivityForResult(intent, 0);
							}
							else
							{
								m_app.Alert("该P盘不支持离线功能");
							}
						}
						else if(which == 1)
						{
							m_httpPPan.GetSlotFiles(m_strSlotID);
						}
						else
						{
							System.exit(0);
						}
						dialog.dismiss();
					}
				})
				.show();
			}
			
		});
		
		return 0;
	}
	
	/**
	 * Any ppan_ reply first posts a normal UI event. On HTTP_OK, a ret of 0 for download, upload,
	 * complete-upload or delete requests leads to a fresh GetSlotFiles, and request_upload also
	 * refreshes on ret 9000.
	 */
	public void onEventMainThread(HSEventHttp event)
	{
		if(event == null) return;
		if(TextUtils.isEmpty(event.m_strCMD)) return;
		if(event.m_strCMD.startsWith("ppan_")) EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Normal));
		
		if(event.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK)
		{
			if(event.m_strCMD.equals("ppan_slot.py/request_download"))
			{
				if(event.m_joData.optInt("ret", -1) == 0)
				{
					m_httpPPan.GetSlotFiles(m_strSlotID);
				}
			}
			else if(event.m_strCMD.equals("ppan_slot.py/request_download"))
			{
				if(event.m_joData.optInt("ret", -1) == 0)
				{
					m_httpPPan.GetSlotFiles(m_strSlotID);
				}
			}
			else if(event.m_strCMD.equals("ppan_slot.py/request_upload"))
			{
				int ret = event.m_joData.optInt("ret", -1);
				if(ret == 0)
				{
					m_httpPPan.GetSlotFiles(m_strSlotID);
				}
				else if(ret == 9000)
				{
					m_httpPPan.GetSlotFiles(m_strSlotID);
				}
			}
			else if(event.m_strCMD.equals("ppan_slot.py/complete_upload"))
			{
				if(event.m_joData.optInt("ret", -1) == 0)
				{
					m_app.Alert(String.format("上传成功"));
					m_httpPPan.GetSlotFiles(m_strSlotID);
				}
			}
			else if(event.m_strCMD.equals("ppan_slot.py/del_slot_file"))
			{
				if(event.m_joData.optInt("ret", -1) == 0)
				{
					m_app.Alert(String.format("删除成功"));
					m_httpPPan.GetSlotFiles(m_strSlotID);
				}
			}
			else if(event.m_strCMD.equals("ppan_slot.py/get_download_taskinfo"))
			{
				if(event.m_joData.optInt("ret", -1) == 0)
				{
					try
					{
						JSONArray ja = event.m_joData.getJSONArray("task_list");
						
						// tasks not reported by the server end up marked as zombie
						ArrayList<String> listDead = new ArrayList<String>(m_listTask);
						// Each reported task is taken off listDead, and its total and current size
						// are stored with the file marked downloading.
						for(int i = 0; i < ja.length(); i++)
						{
							JSONObject jo = ja.getJSONObject(i);
							String strFileID = jo.getString("file_id");
							listDead.remove(strFileID);
							long lTotalSize = jo.optLong("total_size", -1);
							long lCurrentSize = jo.optLong("current_size", -1);
							String strStatus = jo.optString("status", "");
							
							PPanSlotFile psf = m_dm.GetPPanSlotFile(strFileID);
							psf.m_nFileSize = lTotalSize;
							psf.SetCurrentSize(lCurrentSize);
							psf.m_enumExistence = PPanSlotFile.enumExistence.downloading;
							m_dm.UpdateSlotFile(psf);
							
							// A finished tracked task triggers a full list refresh and returns at
							// once, so zombie marking, rescheduling and the adapter flush are
							// skipped for this reply.
							if(strStatus.equals("done")
									&& m_listTask.contains(strFileID))
							{
								m_listTask.remove(strFileID);
								m_httpPPan.GetSlotFiles(m_strSlotID);
								return;
							}
							
							// An errored tracked task stops being polled and goes back onto
							// listDead, so the loop below stores it as zombie right after it was
							// marked downloading here.
							if(strStatus.equals("error")
									&& m_listTask.contains(strFileID))
							{
								m_listTask.remove(strFileID);
								listDead.add(strFileID);
							}
						}

						for(String strFileID : listDead)
						{
							PPanSlotFile psf = m_dm.GetPPanSlotFile(strFileID);
							psf.m_enumExistence = PPanSlotFile.enumExistence.zombie;
							m_dm.UpdateSlotFile(psf);
						}
						
						// Polling continues only when the server asks for a delay above 2 seconds:
						// delay_query 5 re-polls after 5000 ms, while 2 or a missing value (-1)
						// stops polling. The re-poll sends m_listTask as it stands when it fires.
						int delay_query = event.m_joData.optInt("delay_query", -1);
						if(delay_query > 2)
						{
							new Handler().postDelayed(new Runnable() {
							    public void run() {
							        m_httpPPan.GetDownloadTaskInfo(m_listTask);
							    }
							 }, delay_query * 1000);
						}
						
						EventBus.getDefault().post(new HSEventPPan(HSEventPPan.enumEvent.Event_FlushAdapter));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		// After any HTTP reply, the empty-data prompt is hidden once the adapter has rows.
		if(!m_adapter.IsEmpty())
		{
			m_ui.m_rlNoDataPrompt.setVisibility(View.GONE);
		}
	}
	
	public void onEventMainThread(HSEventPPan event)
	{
		if(event.m_enumEvent == HSEventPPan.enumEvent.Event_NeedReLogin)
		{
			finish();
			Intent intent = new Intent();
			intent.setAction("psou.ppan.login");
			startActivity(intent);
		}
		else if(event.m_enumEvent == HSEventPPan.enumEvent.Event_ReloadCurrentSlotFiles)
		{
			m_adapter.ReloadData();
			m_adapter.notifyDataSetChanged();
			
			// m_listTask is rebuilt from this slot's stored files. HTTP files marked downloading
			// are tracked, and so are new or error files with no known size; an http file in error
			// with size 0 is polled, while the same file with size 1024 is not.
			ArrayList<String> listSF = new ArrayList<String>();
			m_dm.GetSlotFiles(m_strSlotID, listSF);
			
			m_listTask.clear();
			for(String strSFID : listSF)
			{
				PPanSlotFile psf = m_dm.GetPPanSlotFile(strSFID);
				if(psf.m_enumTransferType == PPanSlotFile.enumTransferType.http)
				{
					if(psf.m_enumExistence == PPanSlotFile.enumExistence.downloading)
					{
						m_listTask.add(strSFID);
					}
					else if((psf.m_enumExistence == PPanSlotFile.enumExistence.newfile || psf.m_enumExistence == PPanSlotFile.enumExistence.error)
							&& psf.m_nFileSize <= 0)
					{
						m_listTask.add(strSFID);
					}
				}
			}
			// Polling starts only when at least one task is tracked; later rounds come from the
			// delay_query rescheduling in the HTTP handler.
			if(m_listTask.size() != 0)
			{
				m_httpPPan.GetDownloadTaskInfo(m_listTask);	
			}
		}
		else if(event.m_enumEvent == HSEventPPan.enumEvent.Event_FlushAdapter)
		{
			m_adapter.notifyDataSetChanged();
		}
		else if(event.m_enumEvent == HSEventPPan.enumEvent.Event_MD5_Complete)
		{
			// Only the overlays are lowered here; the check below shows the empty prompt again
			// with its normal text if the list has no rows, which replaces the hashing message.
			m_ui.m_rlDisable.setVisibility(View.GONE);
			m_ui.m_rlNoDataPrompt.setVisibility(View.GONE);
		}
		
		// Runs after every HSEventPPan, whichever branch was taken.
		if(!m_adapter.IsEmpty())
		{
			m_ui.m_rlNoDataPrompt.setVisibility(View.GONE);
		}
		else
		{
			m_ui.m_rlNoDataPrompt.setVisibility(View.VISIBLE);
			m_ui.m_tvPrompt.setText("“暂时没有任何数据哦~”");
		}
	}
	
	/**
	 * Holds the views looked up in onCreate.
	 */
	class UI
	{
		ListView m_lvMain;
		TextView m_tvMenu;
		RelativeLayout m_rlNoDataPrompt;
		TextView m_tvPrompt;
		RelativeLayout m_rlDisable;
	}
}
