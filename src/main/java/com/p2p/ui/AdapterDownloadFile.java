/*
 * Shows the download manager's tasks as list rows with progress, size, status text,
 * Start/Pause/Open buttons and a per-row menu. ReloadData copies the task list from
 * PSOUDownloadMgr, getView binds one TaskItem per row, and every button or menu action calls back
 * into m_dl (Start, Pause, Del, Download, StartM3U8Task). Buttons are chosen first by task status
 * and then overridden for m3u8 tasks. OpenM3U8 parses a playlist: a segment playlist starts its
 * segment download, while a multi-stream playlist lets the user pick one stream, which is queued
 * as a new m3u8 task. Init has to run before use, since it clears the list and sets m_volley.
 */
package com.p2p.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hs.http.HSURLUtil;
import com.hs.http.VolleyHttpFrame;
import com.hs.util.file.FileManager;
import com.p2p.download.PSOUDownloadMgr;
import com.p2p.download.PSOUDownloadMgr.enumTaskStatus;
import com.p2p.download.PSOUDownloadMgr.enumTaskType;
import com.p2p.download.TaskItem;
import com.p2p.video.HSM3U8;
import com.p2p.video.HSM3U8.Stream;
import com.p2p.video.HSM3U8.typeM3U8;
import com.psou.R;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

public class AdapterDownloadFile extends SACAdapter
{
	/**
	 * Filled by ReloadData; getView's position indexes this list directly.
	 */
	protected ArrayList<TaskItem> m_listTask = new ArrayList<TaskItem>();
	protected VolleyHttpFrame m_volley;
	/**
	 * Read from m_app during field initialisation, so m_app must already be available when the
	 * adapter is constructed, before Init runs.
	 */
	protected PSOUDownloadMgr m_dl = m_app.GetDL();
	@Override
	public int Init(Activity avHost)
	{
		super.Init(avHost);
		m_listTask.clear();
		m_volley = m_app.GetVolleyHttpFrame();
		return 0;
	}

	@Override
	public int getCount()
	{
		return m_listTask.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup vp)
	{
		final ViewDownloadFileItem vdfi;
		// Child views are looked up only once per inflated row and kept in the tag; a recycled row
		// reuses them, so the widget state below overwrites whatever the previous task left.
		if(view == null)
		{
			view = View.inflate(m_avHost, R.layout.adapter_downloadfile, null);
			vdfi = new ViewDownloadFileItem(m_avHost);
			vdfi.m_tvFileTitle = (TextView)view.findViewById(R.id.tv_content);
			vdfi.m_pbDownload.m_pbSlotSize = (ProgressBar)view.findViewById(R.id.pb_download);
			vdfi.m_pbDownload.m_tvSlotSize = (TextView)view.findViewById(R.id.tv_download);
			vdfi.m_tvFileSize = (TextView)view.findViewById(R.id.tv_filesize);
			vdfi.m_tvDownload = (TextView)view.findViewById(R.id.tv_download);
			vdfi.m_btStart = (Button)view.findViewById(R.id.bt_start);
			vdfi.m_btPause = (Button)view.findViewById(R.id.bt_pause);
			vdfi.m_btOpen = (Button)view.findViewById(R.id.bt_open);
			vdfi.m_ivIcon = (ImageView)view.findViewById(R.id.iv_icon);
			vdfi.m_tvInfo = (TextView)view.findViewById(R.id.tv_info);
			vdfi.m_tvReferTitle = (TextView)view.findViewById(R.id.tv_refer_title);
			view.setTag(vdfi);
		}
		else
		{
			vdfi = (ViewDownloadFileItem)view.getTag();
		}
		final TaskItem ti = m_listTask.get(position);
		vdfi.m_tvFileTitle.setText(ti.m_strFileName);
		// Byte progress; for m3u8 segment playlists it is replaced further down by segment counts.
		vdfi.m_pbDownload.SetProgressFileSize(ti.m_nCurrentSize, ti.m_nFileSize);
		vdfi.m_tvFileSize.setText(FileManager.GetFileSize(ti.m_nFileSize));
		
		if(TextUtils.isEmpty(ti.m_strPageTitle))
		{
			vdfi.m_tvReferTitle.setVisibility(View.GONE);
		}
		else
		{
			vdfi.m_tvReferTitle.setVisibility(View.VISIBLE);
			vdfi.m_tvReferTitle.setText(ti.m_strPageTitle);
		}
		// Loading tasks show fixed text with all buttons hidden and are made unclickable,
		// returning before any listener is attached.
		if(ti.m_type == enumTaskType.loading)
		{
			vdfi.m_btStart.setVisibility(View.INVISIBLE);
			vdfi.m_btPause.setVisibility(View.INVISIBLE);
			vdfi.m_btOpen.setVisibility(View.INVISIBLE);
			vdfi.m_ivIcon.setImageResource(R.drawable.icon_file_sys);
			vdfi.m_tvInfo.setText("正在加载...");
			view.setClickable(false);
			return view;
		}
		// Defaults for the branches below: Open stays hidden unless a status or type branch shows
		// it.
		vdfi.m_ivIcon.setImageResource(R.drawable.icon_pause);
		vdfi.m_btOpen.setVisibility(View.GONE);
		if(ti.m_status == enumTaskStatus.done)
		{
			vdfi.m_btOpen.setVisibility(View.VISIBLE);
			vdfi.m_btStart.setVisibility(View.GONE);
			vdfi.m_btPause.setVisibility(View.GONE);
			vdfi.m_tvInfo.setText("");
			vdfi.m_ivIcon.setImageResource(R.drawable.icon_done);
		}
		else if(ti.m_status == enumTaskStatus.downloading)
		{
			vdfi.m_btStart.setVisibility(View.GONE);
			vdfi.m_btPause.setVisibility(View.VISIBLE);
			vdfi.m_ivIcon.setImageResource(R.drawable.icon_download);
			
			// Rate is formatted by FileManager.GetFileSize and suffixed with "/s".
			vdfi.m_tvInfo.setText(String.format("%s/s", FileManager.GetFileSize(ti.m_nRate)));
		}
		else if(ti.m_status == enumTaskStatus.starting)
		{
			vdfi.m_btStart.setVisibility(View.INVISIBLE);
			vdfi.m_btPause.setVisibility(View.INVISIBLE);
			vdfi.m_ivIcon.setImageResource(R.drawable.icon_download);
			vdfi.m_tvInfo.setText("正在连接...");
		}
		else if(ti.m_status == enumTaskStatus.pause)
		{
			vdfi.m_btStart.setVisibility(View.VISIBLE);
			vdfi.m_btPause.setVisibility(View.GONE);
			vdfi.m_ivIcon.setImageResource(R.drawable.icon_pause);
			vdfi.m_tvInfo.setText("已暂停");
		}
		else if(ti.m_status == enumTaskStatus.error)
		{
			vdfi.m_btStart.setVisibility(View.VISIBLE);
			vdfi.m_btPause.setVisibility(View.GONE);
			vdfi.m_tvInfo.setText("下载错误");
			vdfi.m_ivIcon.setImageResource(R.drawable.icon_pause);
		}
		// For m3u8 tasks this block overrides the button set chosen by status above.
		if(ti.m_type == enumTaskType.m3u8)
		{
			// A playlist whose type is still unknown or failed is parsed again, so each bind of
			// such a row retries LoadM3U8.
			if(ti.m_M3U8.GetType() == typeM3U8.unknown || ti.m_M3U8.GetType() == typeM3U8.error)
			{
				ti.LoadM3U8();
			}
			int nSequenceLocal = ti.m_M3U8Local.GetSequenceCount();
			int nSequenceRemote = ti.m_M3U8.GetSequenceCount();
			// Only segment playlists show progress as local over remote segment count, e.g. 40 of
			// 120.
			if(ti.m_M3U8.GetType() == typeM3U8.sequence)
			{
				vdfi.m_pbDownload.SetProgressFileSizeM3U8(nSequenceLocal, nSequenceRemote);
			}
			if(ti.m_status == enumTaskStatus.done)
			{
				vdfi.m_btOpen.setVisibility(View.VISIBLE);
				vdfi.m_btStart.setVisibility(View.GONE);
				if(ti.m_M3U8.GetType() == typeM3U8.streams)
				{
					vdfi.m_btOpen.setText("下载M3U8视频");			
				}
				else if(ti.m_M3U8.GetType() == typeM3U8.sequence)
				{
	
					// When every remote segment is present locally, Open plays; otherwise it still
					// offers to download.
					if(nSequenceLocal >= nSequenceRemote)
					{
						vdfi.m_btOpen.setText("播放M3U8视频");
					}
					else
					{
						vdfi.m_btOpen.setText("下载M3U8视频");
					}
				}
				else
				{
					vdfi.m_btOpen.setVisibility(View.GONE);
				}
			}
			else if(ti.m_status == enumTaskStatus.downloading)
			{
				vdfi.m_btOpen.setVisibility(View.GONE);
				vdfi.m_btPause.setVisibility(View.VISIBLE);				
			}
			else
			{
				// Pause, starting and error m3u8 tasks use Open as the download entry instead of
				// Start.
				vdfi.m_btOpen.setVisibility(View.VISIBLE);
				vdfi.m_btStart.setVisibility(View.GONE);	
				vdfi.m_btOpen.setText("下载M3U8视频");	
			}
		}
		else if(ti.m_type == enumTaskType.normal)
		{
			vdfi.m_btOpen.setText("打开");
		}
		// Listeners are set again on every bind so a recycled row acts on the task now shown, not
		// the previous one.
		vdfi.m_btStart.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				m_dl.Start(ti);
			}
		});
		vdfi.m_btPause.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_dl.Pause(ti);
			}
		});
		vdfi.m_btOpen.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(ti.m_type == enumTaskType.normal)
				{
					// A normal task whose file ends in .m3u8 is parsed as a playlist instead of
					// being opened directly.
					if(ti.m_strLocalPath.endsWith(".m3u8"))
					{
						OpenM3U8(ti);
					}
					else
					{
						AdapterFileItem.openfile(m_avHost, ti.m_strLocalPath, "");
					}
				}
				else if(ti.m_type == enumTaskType.m3u8)
				{
					if(ti.m_status == enumTaskStatus.done)
					{
						// The local playlist is opened only for a segment playlist whose local and
						// remote segment counts match; any other case goes back through OpenM3U8.
						if(ti.m_M3U8Local.GetSequenceCount() == ti.m_M3U8.GetSequenceCount() && ti.m_M3U8.GetType() == typeM3U8.sequence)
						{
							AdapterFileItem.openfile(m_avHost, ti.GetLocalM3U8File().getAbsolutePath(), "");
						}
						else
						{
							OpenM3U8(ti);
						}
					}
					else
					{						
						OpenM3U8(ti);
					}
				}
				else
				{
					m_app.Alert("未知的下载任务类型");
				}
			}
		});
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Menu indices follow the item arrays below: 0 re-download, 1 copy URL, 2
				// referring page, 3 parse M3U8 or share, 4 delete, and 5 try playing (m3u8 only).
				Builder db = new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog).setTitle("菜单");
				OnClickListener l = new OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int position)
					{
						if(position == 0)
						{
							final DialogPrompt dPrompt = new DialogPrompt(m_avHost);
							dPrompt.SetTitle("是否重下载?");
							dPrompt.SetAvatarResource(R.drawable.avatar_mm03);
							dPrompt.SetContent("是否删除该文件并重新下载");
							dPrompt.SetButtonText("确认", "取消");
							dPrompt.SetOnClickOK(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									dPrompt.hide();
									dPrompt.dismiss();
									// The task and its file are removed before the same URL, name, MD5,
									// referrer, title and type are queued again.
									m_dl.Del(ti);
									new File(ti.m_strLocalPath).delete();
									m_dl.Download(ti.m_strURL, ti.m_strFileName, ti.m_strMD5, ti.m_strRefer, ti.m_strPageTitle, ti.m_type);
								}
							});
							dPrompt.SetOnClickCancel(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									dPrompt.hide();
									dPrompt.dismiss();
								}
							});
							dPrompt.show();
							dPrompt.ShowOK(true);
							dPrompt.ShowCancel(true);
						}
						else if(position == 1)
						{
							m_app.SetClipboardText(ti.m_strURL);
							m_app.Alert("下载地址已经复制到剪贴板");
						}
						else if(position == 2)
						{
							if(TextUtils.isEmpty(ti.m_strRefer))
							{
								m_app.Alert("该任务没有引用页");
							}
							else
							{														
								Intent intent = new Intent();
								intent.putExtra("url", ti.m_strRefer);
								// The referrer URL goes in the "url" extra of an implicit intent
								// with this custom action; some activity has to be registered for
								// that action to receive it.
								intent.setAction("ixsatix.openwebpage");
								m_avHost.startActivity(intent);
							}
						}
						else if(position == 3)
						{
							if(ti.m_type == enumTaskType.m3u8)
							{
								OpenM3U8(ti);								
							}
							else
							{
								// Sharing needs a finished task whose local file still exists;
								// each failed check alerts and returns.
								if(ti.m_status != enumTaskStatus.done)
								{
									m_app.Alert("未完成任务，不能分享");
									return;
								}
								File f = new File(ti.m_strLocalPath);
								if(!f.exists())
								{
									m_app.Alert("本地文件不存在");
									return;
								}
								
								
								Uri uriFile = Uri.fromFile(f);
								Intent shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.putExtra(Intent.EXTRA_STREAM, uriFile);
								String type = URLConnection.guessContentTypeFromName(ti.m_strLocalPath);
								if(TextUtils.isEmpty(type) || !type.contains("video"))
								{
									type = "*/*";
								}
								shareIntent.setType(type);
								try
								{
									m_avHost.startActivity(shareIntent);
								}
								catch (Exception e)
								{
									m_app.Alert("无法分享或者分享错误");
									return;
								}
							}

						}
						else if(position == 4)
						{
							final DialogPrompt dPrompt = new DialogPrompt(m_avHost);
							dPrompt.SetTitle("是否确定删除?");
							dPrompt.SetAvatarResource(R.drawable.avatar_mm03);
							dPrompt.SetContent("正在进行删除操作，请确认。\n注意：删除后不可恢复。");
							dPrompt.SetButtonText("确认", "取消");
							dPrompt.SetOnClickOK(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									dPrompt.hide();
									dPrompt.dismiss();
									m_dl.Del(ti);
									// The task is always removed from the manager; the local file
									// is deleted through HSDeletePromptDialog only when the
									// checkbox is ticked.
									if(dPrompt.m_cbCheck.isChecked())
									{
										HSDeletePromptDialog hsdp = new HSDeletePromptDialog(m_avHost);										
										hsdp.DelFile(ti.m_strLocalPath);
									}
									
								}
							});
							dPrompt.SetOnClickCancel(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									dPrompt.hide();
									dPrompt.dismiss();
								}
							});
							dPrompt.show();
							dPrompt.SetCheckText("同时删除本地文件");
							dPrompt.ShowOK(true);
							dPrompt.ShowCancel(true);
						}
						else if(position == 5)
						{
							AdapterFileItem.openfile(m_avHost, ti.GetLocalM3U8File().getAbsolutePath(), "");
						}
						dialog.dismiss();
					}
				};
				if(ti.m_type == enumTaskType.m3u8)
				{
					db.setItems(new String[]{"重新下载", "复制链接", "引用网页","解析M3U8", "删除", "尝试播放"}, l);
				}
				else
				{
					db.setItems(new String[]{"重新下载", "复制链接", "引用网页","分享到...", "删除"}, l);
				}
				db.show();
			}
		});
		return view;
	}

	/**
	 * Returns 0 on every path, including when LoadM3U8 fails, so callers cannot tell the outcomes
	 * apart.
	 */
	protected int OpenM3U8(TaskItem ti)
	{
		if(ti.LoadM3U8() != 0)
		{
			return 0;
		}
		HSM3U8 m3u8 = ti.GetM3U8Content();
		typeM3U8 type = m3u8.GetCurrentM3U8FileType();
		// Segment playlists start downloading their segments and refresh the list; stream
		// playlists offer a choice; any other type does nothing.
		if(type == typeM3U8.sequence)
		{
			m_dl.StartM3U8Task(ti);
			notifyDataSetChanged();
		}
		else if(type == typeM3U8.streams)
		{
			final ArrayList<Stream> listStream = new ArrayList<Stream>();
			m3u8.GetStreamList(listStream);
			if(listStream.size() > 0)
			{
				String[] names = new String[listStream.size()];
				for(int i = 0; i < listStream.size(); i++)
				{
					// Streams without a name are labelled by resolution inside the fixed
					// unnamed-prefix text.
					if(TextUtils.isEmpty(listStream.get(i).m_strName))
					{
						names[i] = "未命名（" + listStream.get(i).m_strResolution + "）";
					}
					else
					{
						names[i] = listStream.get(i).m_strName;
					}
				}
				AlertDialog.Builder radioDialog = new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog).setTitle("请选择流文件");
				OnClickListener itemListener = new OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int position)
					{
						Stream stream = listStream.get(position);
						String strURL;
						// Relative stream paths are resolved against the task's own URL; absolute
						// network URLs are used as they are.
						if(URLUtil.isNetworkUrl(stream.m_strStream))
						{
							strURL = stream.m_strStream;
						}
						else
						{
							strURL = HSURLUtil.URLCombine(ti.m_strURL, stream.m_strStream);
						}
						// The chosen stream is queued as a new m3u8 task with an empty MD5,
						// keeping the parent's referrer and page title.
						String strFileName = URLUtil.guessFileName(strURL, "m3u8", "video");
						m_dl.Download(strURL, strFileName, "", ti.m_strRefer, ti.m_strPageTitle, enumTaskType.m3u8);
					}
				};
				radioDialog.setItems(names, itemListener);
				radioDialog.show();
			}
		}
		return 0;
	}
	
	public int ReloadData()
	{
		// Clears then refills from the manager without calling notifyDataSetChanged, so the caller
		// has to trigger the refresh.
		m_listTask.clear();
		m_dl.GetTaskList(m_listTask);

		return 0;
	}

	
	/**
	 * Holder for one row's widgets; it is stored only as the row's tag and is not added to the
	 * layout.
	 */
	class ViewDownloadFileItem extends View
	{
		TextView m_tvFileTitle;
		/**
		 * Pairs a progress bar with a text view, both assigned in getView, and fills them from
		 * byte or segment counts.
		 */
		HSProgressBar m_pbDownload = new HSProgressBar();
		TextView m_tvFileSize;
		TextView m_tvDownload;
		Button m_btStart;
		Button m_btPause;
		Button m_btOpen;
		TextView m_tvInfo;
		ImageView m_ivIcon;
		TextView m_tvReferTitle;
		public ViewDownloadFileItem(Context context)
		{
			super(context);
		}		
	}
}
