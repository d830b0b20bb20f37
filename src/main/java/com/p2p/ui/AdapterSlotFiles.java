/*
 * Shows the files of one slot as list rows, each with name, type icon, size, progress and buttons
 * whose labels, colours, clickability and handlers depend on the file's existence state and
 * transfer type. The adapter keeps only file keys, which ReloadData refills from m_dm for
 * m_strSlotID. getView turns each key into a PPanSlotFile through m_dm on every bind. Button
 * clicks pass the file to m_UM or m_httpPan to upload, delete or request a download, and finished
 * rows open a preview activity or a menu. The key list starts empty, so nothing shows until
 * ReloadData runs.
 */
package com.p2p.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hs.main.HSFramework;
import com.hs.util.file.FileManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.p2p.db.PPanSlotFile;
import com.p2p.httpapi.HTTPPPan;
import com.p2p.upload.HSOSSUploadMgr;
import com.psou.R;

import java.util.ArrayList;

public class AdapterSlotFiles extends SACAdapter
{
	protected String m_strSlotID;
	protected HSOSSUploadMgr m_UM;
	/**
	 * Keys, not file objects, in display order. getCount is this list's size, and getView looks
	 * each key up again, so the row always shows m_dm's current copy of the file.
	 */
	protected ArrayList<String> m_listPPanSlotFile = new ArrayList<String>();
	protected HTTPPPan m_httpPan;

	/**
	 * Takes the upload manager and HTTP client from the inherited m_app once and keeps them for
	 * the adapter's lifetime.
	 */
	public AdapterSlotFiles(String strSlotID)
	{
		m_strSlotID = strSlotID;
		m_UM = m_app.GetUM();
		m_httpPan = m_app.GetHttpPPan();
	}

	@Override
	public int getCount()
	{
		return m_listPPanSlotFile.size();
	}

	/**
	 * Every position gives null here and 0 from getItemId, so code that needs the row's file must
	 * use m_listPPanSlotFile and m_dm instead.
	 */
	@Override
	public Object getItem(int arg0)
	{
		return null;
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

	@Override
	public View getView(int nPos, View convertView, ViewGroup parent)
	{
		View vv = convertView;
		ViewSlotFileItem vi = null;
		// A new row is inflated and its child widgets are looked up once into a ViewSlotFileItem
		// kept as the row's tag. Recycled rows reuse that holder and skip findViewById.
		if (vv == null)
		{
			vv = View.inflate(m_avHost, R.layout.adapter_slotfile_normal, null);
			vi = new ViewSlotFileItem(m_avHost);
			vi.m_tvFileTitle = (TextView) vv.findViewById(R.id.tv_content);
			vi.m_pbUpload = (ProgressBar) vv.findViewById(R.id.pb_upload);
			vi.m_tvFileSize = (TextView) vv.findViewById(R.id.tv_filesize);
			vi.m_tvUpload = (TextView) vv.findViewById(R.id.tv_upload);
			vi.m_btUpload = (Button) vv.findViewById(R.id.bt_upload);
			vi.m_btDel = (Button) vv.findViewById(R.id.bt_del);
			vi.m_ivIcon = (ImageView) vv.findViewById(R.id.iv_icon);
			vi.m_tvInfo = (TextView) vv.findViewById(R.id.tv_info);

			vi.m_pbUpload.setVisibility(View.VISIBLE);
			vi.m_tvUpload.setVisibility(View.VISIBLE);

			vv.setTag(vi);
		} else
		{
			// A recycled row still shows the previous file's info, size, progress and icon, so
			// these five are reset before binding. Every other widget property is left to the
			// state branches below.
			vi = (ViewSlotFileItem) vv.getTag();
			vi.m_tvInfo.setText("");
			vi.m_tvFileSize.setText("");
			vi.m_pbUpload.setProgress(0);
			vi.m_tvUpload.setText("-");
			vi.m_ivIcon.setImageResource(R.drawable.icon_file_sys);
		}

		String strFileKey = m_listPPanSlotFile.get(nPos);
		final PPanSlotFile psf = m_dm.GetPPanSlotFile(strFileKey);
		vi.m_tvFileTitle.setText(psf.m_strFileName);

		// 寻找图标
		String[] strTemp = psf.m_strFileName.split("\\.");
		// The name is split on literal dots and the last piece is the extension. For example
		// "a.tar.gz" gives "gz". A name with no dot, or one ending in a dot such as "x." (split
		// drops trailing empty pieces), has length 1 and gets the system icon.
		if (strTemp.length > 1)
		{
			// Lower-cased so that "PHOTO.JPG" matches the same entry as "photo.jpg".
			char[] sType = strTemp[strTemp.length - 1].toLowerCase()
					.toCharArray();
			String strType = new String(sType);

			// Each m_listExts row is read as a drawable id string in column 0, a category in
			// column 1 and an extension string in column 2. The match is a substring test on
			// column 2, and the loop does not stop at the first hit, so a later matching row sets
			// the icon again.
			for (int i = 0; i < AdapterFileItem.m_listExts.length; i++)
			{
				String strExt = AdapterFileItem.m_listExts[i][2];
				if (strExt.indexOf(strType) != -1)
				{
					String strCategory = AdapterFileItem.m_listExts[i][1];
					// Images show a thumbnail loaded from m_strFilePreview, with a placeholder
					// while loading and caching in memory and on disk. The listener callbacks do
					// nothing.
					if (strCategory.equals("image"))
					{
						// 图片特殊处理
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.icon_file_image)
								.bitmapConfig(Bitmap.Config.ARGB_8888)
								.cacheInMemory(true).cacheOnDisk(true).build();

						ImageLoader.getInstance().displayImage(
								psf.m_strFilePreview, vi.m_ivIcon, options,
								new ImageLoadingListener()
								{
									@Override
									public void onLoadingStarted(
											String imageUri, View view)
									{

									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason)
									{

									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage)
									{

									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view)
									{

									}
								});
					} else
					{
						// Column 0 is parsed as an integer resource id. Integer.valueOf throws
						// NumberFormatException if the entry is not numeric.
						int nRes = Integer.valueOf(AdapterFileItem.m_listExts[i][0]);
						vi.m_ivIcon.setImageResource(nRes);
					}
				}
			}
		} else
		{
			vi.m_ivIcon.setImageResource(R.drawable.icon_file_sys);
		}

		// 按钮
		// 删除
		vi.m_btDel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_httpPan.DelSlotFile(psf);
			}
		});

		final ViewSlotFileItem vst = vi;

		// 菜单
		View.OnClickListener olMenu = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The index of the chosen item in arrMenu arrives as p1: 0 opens the preview, 1
				// copies m_strDownloadURL to the clipboard, and 2 only shows an alert.
				String[] arrMenu = new String[] { "打开", "复制链接", "浏览引用页" };

				new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog)
						.setTitle("菜单")
						.setItems(arrMenu,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface p0,
											int p1)
									{
										if (p1 == 0)
										{
											// 打开
											Intent intent = new Intent();
											// The preview activity is reached by action name and
											// gets the file id plus a "debug" extra of "debug" or
											// "online", depending on the framework's debug flag.
											intent.setAction("psou.ppan.filepreview");
											intent.putExtra("fid",
													psf.m_strFileID);
											if (HSFramework.GetInstance()
													.IsDebug())
												intent.putExtra("debug", "debug");
											else
												intent.putExtra("debug",
														"online");

											m_avHost.startActivity(intent);
										} else if (p1 == 1)
										{
											// 复制链接
											m_app.SetClipboardText(psf.m_strDownloadURL);
										} else if (p1 == 2)
										{
											// 查看引用页
											m_app.Alert("暂不支持");
										}
										p0.dismiss();
									}
								}).show();
			}
		};

		// Does the same as menu item 0 but without the dialog. Rows that are not http transfers
		// use it.
		View.OnClickListener olPreview = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 打开
				Intent intent = new Intent();
				intent.setAction("psou.ppan.filepreview");
				intent.putExtra("fid", psf.m_strFileID);
				if (HSFramework.GetInstance().IsDebug())
					intent.putExtra("debug", "debug");
				else
					intent.putExtra("debug", "online");

				m_avHost.startActivity(intent);

			}
		};

		// Clears a row click handler left by an earlier binding. Only the done, zombie and
		// unknown-state branches attach one again.
		vv.setOnClickListener(null);

		// 根据状态显示不同界面内容
		if (psf.m_enumExistence == PPanSlotFile.enumExistence.newfile)
		{
			vst.m_pbUpload.setVisibility(View.VISIBLE);
			vst.m_tvUpload.setVisibility(View.VISIBLE);

			if (psf.m_enumTransferType == PPanSlotFile.enumTransferType.ugc)
			{
				vst.m_pbUpload.setProgress(psf.m_nProgressUpload);
				vst.m_tvUpload.setText(psf.m_strProgressUpload);

				vst.m_btUpload.setText("上传");
				vst.m_btUpload.setClickable(true);
				vst.m_btUpload.setTextColor(0xffffffff);
				vst.m_btDel.setVisibility(View.VISIBLE);
				vst.m_btDel.setClickable(true);
				vst.m_btDel.setTextColor(0xffffffff);

				vst.m_btUpload.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						m_UM.UploadToPPan(psf.m_strFileID);
					}
				});
			} else if (psf.m_enumTransferType == PPanSlotFile.enumTransferType.http)
			{
				vst.m_btUpload.setText("正在创建");
				vst.m_btUpload.setTextColor(0xff777777);
				vst.m_btUpload.setClickable(false);
				vst.m_pbUpload.setProgress(psf.m_nProgressUpload);
				vst.m_tvUpload.setText(psf.m_strProgressUpload);

				vst.m_btDel.setClickable(false);
				vst.m_btDel.setTextColor(0xff777777);

				vst.m_btUpload.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						m_app.Alert("正在离线下载");
					}
				});
				vst.m_btDel.setVisibility(View.GONE);
			}

			// Shows m_nFileSize as text formatted by FileManager.GetFileSize.
			vst.m_tvFileSize
					.setText(FileManager.GetFileSize(psf.m_nFileSize));

		} else if (psf.m_enumExistence == PPanSlotFile.enumExistence.done)
		{
			vst.m_pbUpload.setVisibility(View.VISIBLE);
			vst.m_tvUpload.setVisibility(View.VISIBLE);
			vst.m_pbUpload.setProgress(100);
			vst.m_tvUpload.setText("100%");
			vst.m_btUpload.setText("完成");
			vst.m_btUpload.setTextColor(0xff777777);
			vst.m_btUpload.setClickable(false);
			vst.m_tvFileSize.setText("");
			vst.m_btDel.setVisibility(View.VISIBLE);
			vst.m_btDel.setClickable(true);
			vst.m_btDel.setTextColor(0xffffffff);

			if (psf.m_enumTransferType == PPanSlotFile.enumTransferType.http)
				vv.setOnClickListener(olMenu);
			else
				vv.setOnClickListener(olPreview);

			vst.m_tvFileSize
					.setText(FileManager.GetFileSize(psf.m_nFileSize));
		} else if (psf.m_enumExistence == PPanSlotFile.enumExistence.downloading)
		{
			vst.m_pbUpload.setVisibility(View.VISIBLE);
			vst.m_tvUpload.setVisibility(View.VISIBLE);

			vst.m_btUpload.setText("离线下载中");
			vst.m_btUpload.setTextColor(0xff777777);
			vst.m_btUpload.setClickable(false);
			vst.m_pbUpload.setProgress(psf.m_nProgressUpload);
			vst.m_tvUpload.setText(psf.m_strProgressUpload);

			vst.m_tvInfo.setText(String.format("%s/s", FileManager
					.GetFileSize(psf.m_nRate)));

			vst.m_btDel.setVisibility(View.VISIBLE);
			vst.m_btDel.setClickable(false);
			vst.m_btDel.setTextColor(0xff777777);
			vst.m_btUpload.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					m_app.Alert("离线下载中");
				}
			});

			vst.m_tvFileSize
					.setText(FileManager.GetFileSize(psf.m_nFileSize));
		} else if (psf.m_enumExistence == PPanSlotFile.enumExistence.uploading)
		{
			vst.m_pbUpload.setVisibility(View.VISIBLE);
			vst.m_tvUpload.setVisibility(View.VISIBLE);

			vst.m_btUpload.setText("传输中");
			vst.m_btUpload.setTextColor(0xff777777);
			vst.m_btUpload.setClickable(false);
			vst.m_pbUpload.setProgress(psf.m_nProgressUpload);
			vst.m_tvUpload.setText(psf.m_strProgressUpload);

			vst.m_btDel.setVisibility(View.VISIBLE);
			vst.m_btDel.setClickable(false);
			vst.m_btDel.setTextColor(0xff777777);

			vst.m_tvInfo.setText(String.format("%s/s", FileManager
					.GetFileSize(psf.m_nRate)));

			vst.m_btUpload.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					m_app.Alert("正在上传");
				}
			});

			vst.m_tvFileSize
					.setText(FileManager.GetFileSize(psf.m_nFileSize));
		} else if (psf.m_enumExistence == PPanSlotFile.enumExistence.zombie)
		{
			vst.m_pbUpload.setVisibility(View.VISIBLE);
			vst.m_tvUpload.setVisibility(View.VISIBLE);

			vst.m_btUpload.setText("开始");
			vst.m_btUpload.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					m_httpPan.RequestDownload(psf);
				}
			});
			vst.m_btDel.setVisibility(View.VISIBLE);
			vst.m_btDel.setClickable(true);
			vst.m_btDel.setTextColor(0xffffffff);

			vst.m_tvInfo.setText("下载错误");
			vst.m_pbUpload.setProgress(0);
			vst.m_tvUpload.setText("-");

			if (psf.m_enumTransferType == PPanSlotFile.enumTransferType.http)
				vv.setOnClickListener(olMenu);
			else
				vv.setOnClickListener(olPreview);
		} else if (psf.m_enumExistence == PPanSlotFile.enumExistence.copying)
		{
			vst.m_btDel.setClickable(false);
			vst.m_btDel.setTextColor(0xff777777);
			vst.m_btDel.setVisibility(View.GONE);
			vst.m_pbUpload.setVisibility(View.GONE);
			vst.m_tvUpload.setVisibility(View.GONE);
			vst.m_btUpload.setText("复制中");
			vst.m_btUpload.setTextColor(0xff777777);
			vst.m_btUpload.setClickable(false);
			vst.m_tvFileSize
					.setText(FileManager.GetFileSize(psf.m_nFileSize));
		} else if (psf.m_enumExistence == PPanSlotFile.enumExistence.error)
		{
			if (psf.m_enumTransferType == PPanSlotFile.enumTransferType.http)
			{
				vst.m_tvFileSize.setText("下载错误");
				vst.m_btUpload.setText("开始");
				vst.m_btUpload.setClickable(true);
				vst.m_btUpload.setTextColor(0xffffffff);
				vst.m_btUpload.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						m_httpPan.RequestDownload(psf);
					}
				});
			} else
			{
				vst.m_btUpload.setText("错误状态");
				vst.m_btUpload.setTextColor(0xff777777);
				vst.m_btUpload.setOnClickListener(null);
				vst.m_btUpload.setClickable(false);
			}
		} else
		{
			// 未知状态
			vst.m_btUpload.setText("错误状态");
			vst.m_btDel.setClickable(true);
			vst.m_btDel.setTextColor(0xffffffff);

			if (psf.m_enumTransferType == PPanSlotFile.enumTransferType.http)
				vv.setOnClickListener(olMenu);
		}

		return vv;
	}

	/**
	 * Clears the keys, then has m_dm fill them for this slot, and always returns 0. It does not
	 * call notifyDataSetChanged, so the caller has to refresh the list view itself.
	 */
	public int ReloadData ()
	{
		m_listPPanSlotFile.clear();
		m_dm.GetSlotFiles(m_strSlotID, m_listPPanSlotFile);
		
		return 0;
	}
	
	public boolean IsEmpty()
	{
		return m_listPPanSlotFile.isEmpty();
	}

	/**
	 * Row holder stored in the row's tag, holding the child widgets looked up at inflation.
	 */
	class ViewSlotFileItem extends View
	{
		TextView m_tvFileTitle;
		ProgressBar m_pbUpload;
		TextView m_tvUpload;
		TextView m_tvFileSize;
		Button m_btUpload;
		TextView m_tvInfo;
		Button m_btDel;
		ImageView m_ivIcon;

		public ViewSlotFileItem(Context context)
		{
			super(context);
		}
	}

}
