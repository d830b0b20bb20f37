/*
 * Lists storage volumes and folder contents as rows of a file browser, and opens or returns the
 * file a user picks. ReloadData fills m_listFile with mounted volume roots. Clicking a volume or
 * folder row, or calling Relocate, replaces the list with a ".." row followed by that folder's
 * files and subfolders, sorted by FileItem.compareTo, and records the folder in
 * m_strCurrentFolder. getView builds each row, loads image thumbnails, and wires the click and
 * long-click menus for navigation, opening, deletion and renaming. File categories come from the
 * m_listExts table, which both the listing code and openfile search in row order.
 */
package com.p2p.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.util.file.FileManager;
import com.hs.util.file.HSFileManager;
import com.hs.util.ui.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.p2p.main.HSApplication;
import com.psou.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

public class AdapterFileItem  extends SACAdapter
{
	/**
	 * Constant names must match the second column of m_listExts exactly, because categories are
	 * recovered from that column with valueOf.
	 */
	public static  enum enumCategory { video, m3u8,image, audio, doc, zip,unknow,apk,code,sys,magnet,web};

	/**
	 * Maps a category to its icon by finding the m_listExts row whose name column equals the
	 * constant's name and parsing the id stored as text in column 0; for example video gives
	 * icon_file_video. Returns 0 when no row matches.
	 */
	public static int GetImageResourceFromCategor(enumCategory enIn)
	{
		for(String [] arrExt :m_listExts)
			if(arrExt[1].equals(enIn.toString()))
				return Integer.valueOf(arrExt[0]);

		return 0;
	}

	/**
	 * Rows currently shown, in display order after sorting; getCount and getView read it by
	 * position, and every navigation clears and refills it.
	 */
	protected ArrayList<FileItem> m_listFile = new ArrayList<>();

	/**
	 * Each row holds a drawable id as a string, a category name, and a "$"-separated extension
	 * list. Lookups test the list with indexOf and take the first row that hits, so row order
	 * settles overlaps: "xml" is listed under both doc and code, and resolves to doc.
	 */
	protected static String[][] m_listExts = new String[][]
		{
		{String.valueOf(R.drawable.icon_file_video), "video","rm$rmvb$mpeg$mpeg4$mp4$mkv$3gp$mov$avi$flv$wmv"},
		{String.valueOf(R.drawable.icon_file_video), "m3u8","m3u8"},
			{String.valueOf(R.drawable.icon_file_zip), "zip","cab$tar$7z$gzip$zip$rar$bz2$ace$arj$jar"},
				{String.valueOf(R.drawable.icon_file_audio), "audio","wma$mp2$mp3$wav$amr$m4a"},
					{String.valueOf(R.drawable.icon_file_doc), "doc","chm$pdf$doc$ppt$xml$log$conf$cfg$docx$pptx"},
						{String.valueOf(R.drawable.icon_file_doc), "web","txt$html$htm"},
							{String.valueOf(R.drawable.icon_file_image), "image","jpg$jpeg$gif$png$bmp$pcx"},
								{String.valueOf(R.drawable.icon_file_sys), "sys","dll$conf$cfg$db$back$info$dat"},
			{String.valueOf(R.drawable.icon_file_code), "code","java$c$cpp$h$py$xml$js$css$php$cs$bash$bat"},
			{String.valueOf(R.drawable.icon_file_apk), "apk","apk$aar"},
			{String.valueOf(R.drawable.magnet), "magnet","torrent"},
				{String.valueOf(R.drawable.icon_folder_unknown), "unknow","jhf"}
				};

	/**
	 * Picks a viewer from the file's extension and returns 1 when a category branch launched
	 * something, or 2 when it fell back to the chooser dialog. Categories with no branch here
	 * (doc, zip, code, sys, magnet, unknow) reach that chooser.
	 */
	public static int openfile(Activity avHost,final String strPath,final String strFileName) {
		// Splitting the bare name on dots makes the last piece the extension; "a.tar.gz" gives
		// "gz", while a name with no dot yields one piece and stays unknow.
		String [] arrFile=new File(strPath).getName().split("\\.");

		String strExt=null;

		enumCategory enumCategory =AdapterFileItem.enumCategory.unknow;
		if(arrFile.length>1)
		{
			strExt=arrFile[arrFile.length-1].toLowerCase();

			for(String [] arrExt :m_listExts)
				if(arrExt[2].indexOf(strExt)!=-1)
				{
					enumCategory=AdapterFileItem.enumCategory.valueOf(arrExt[1]);
					break;
				}
		}

		if(enumCategory==AdapterFileItem.enumCategory.image)
		{
			Intent intent = new Intent();
			intent.setAction("psou.ppan.imageviewer");//根据这个名字找到那个act，如果不存在就报错
			intent.putExtra("path", strPath);
			avHost.startActivity(intent);
			return 1;
		}
		else if(enumCategory==AdapterFileItem.enumCategory.video||enumCategory==AdapterFileItem.enumCategory.audio) {
			Intent intent = new Intent();
			intent.setAction("psou.ppan.videoplayer");//根据这个名字找到那个act，如果不存在就报错
			intent.putExtra("path", strPath);
			avHost.startActivity(intent);
			return 1;
		}
		else if(enumCategory==AdapterFileItem.enumCategory.web)
		{
			Intent intent = new Intent();
			intent.setAction("ixsatix.openwebpage");//根据这个名字找到那个act，如果不存在就报错
			intent.putExtra("url", "file:///"+strPath);
			avHost.startActivity(intent);
			return 1;
		}
		else if(enumCategory==AdapterFileItem.enumCategory.apk)
		{
			// On Android 8.0 and later the install permission is only requested here; the call
			// does not wait for the user's answer, and the install intent below is started either
			// way.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				if (!avHost.getPackageManager().canRequestPackageInstalls()){
					ActivityCompat.requestPermissions(avHost,new String []{android.Manifest.permission.REQUEST_INSTALL_PACKAGES},6666);
				}
			}

			if(Build.VERSION.SDK_INT>=24) //判读版本是否在7.0以上
			{
				Uri uri = FileProvider.getUriForFile(avHost, "com.psou.fileprovider", new File(strPath));
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				i.setDataAndType(uri, "application/vnd.android.package-archive");
				try {
					avHost.startActivity(i);
				}
				catch (Exception e)
				{
					HSApplication.getApplication().Alert("未知类型，无法打开");
				}
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(strPath)), "application/vnd.android.package-archive");
				avHost.startActivity(intent);
			}

			return 1;
		}
		else if(enumCategory==AdapterFileItem.enumCategory.m3u8)
		{
			if(Build.VERSION.SDK_INT>=24) //判读版本是否在7.0以上
			{
				Intent intent = new Intent();
				intent.setAction("psou.ppan.videoplayer");//根据这个名字找到那个act，如果不存在就报错
				intent.putExtra("path", strPath);
				avHost.startActivity(intent);
			}
			else
			{
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setDataAndType(Uri.fromFile(new File(strPath)), "video/*");
			avHost.startActivity(it);
			}
			return 1;
		}


		// Offers a manual choice for types with no fixed handler; only the video player option
		// also receives strFileName.
		new AlertDialog.Builder(avHost, R.style.HsRadioSelectDialog).setTitle("未知文件类型")
				.setItems(new String[]{"图像预览", "视频播放", "系统菜单"}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which==0)
						{
							Intent intent = new Intent();
							intent.setAction("psou.ppan.imageviewer");//根据这个名字找到那个act，如果不存在就报错
							intent.putExtra("path", strPath);
							avHost.startActivity(intent);
						}
						else if(which==1)
						{
							Intent intent = new Intent();
							intent.setAction("psou.ppan.videoplayer");//根据这个名字找到那个act，如果不存在就报错
							intent.putExtra("path", strPath);
							intent.putExtra("filename", strFileName);
							avHost.startActivity(intent);
						}
						else if(which==2)
						{
							HSFileManager.OpenSystemMenu(avHost, strPath);
						}
						else
							System.exit(0);
						dialog.dismiss();
					}
				}).show();
		// Returns as soon as the dialog is shown; the user's choice is handled later in the
		// listener.
		return 2;
	}


	/**
	 * Keeps the file-manager activity for the thumbnail click in getView, then runs the base class
	 * setup.
	 */
	public int Init(ActivityFileManager avFileManager)
	{
		m_avFileManager = avFileManager;
		return super.Init(avFileManager);
	}
//---------------------------------------------------------------
	protected ActivityFileManager m_avFileManager;
	protected HSListView m_hostListView;
	/**
	 * While true, a tapped file is returned to the calling activity as its result; SetOpenFile
	 * switches taps to opening the file with openfile.
	 */
	protected boolean m_bChoose=true;	//是否是选择模式

	public int SetOpenFile()
	{
		m_bChoose=false;
		return 0;
	}


	/**
	 * The row click handler calls PushPostion, Pop and Relocate on this view, so it must be set
	 * before any folder row is tapped.
	 */
	public int SetHostListView(HSListView hostListView)
	{
		m_hostListView = hostListView;
		return 0;
	}
	/**
	 * Ordinal order SD, Dir, File, Error is the primary sort key in FileItem.compareTo, so volumes
	 * list before folders and folders before files.
	 */
	public enum enumFileType  { SD, Dir,File,Error };
	
	/**
	 * One row of the list. A ".." row uses the icon_folder_up icon, and its path is the folder
	 * being listed, not that folder's parent.
	 */
	class FileItem implements Comparable<FileItem> 
	{
		public String m_strFileSize = "";
		public String m_strFileName = "";
		public String m_strFilePath = "";
		public enumFileType m_enumFileType = enumFileType.Error;
		public enumCategory m_enumCategory = enumCategory.unknow;
		public Integer m_nIconResource = R.drawable.icon_folder_unknown;

		@Override
		public int compareTo(FileItem another) 
		{
			// When the other item carries the up-folder icon, this item sorts after it, which is
			// what keeps the ".." row at the top. The position-0 check in the click handler relies
			// on that.
			if(another.m_nIconResource==R.drawable.icon_folder_up)
				return 1;
			
			// For example, a Dir against a File gives 1 - 2 = -1, so the folder comes first. Two
			// files compare by category ordinal next (a video at 0 sorts before an image at 2),
			// then by lower-cased name.
			int nRes = m_enumFileType.ordinal()- another.m_enumFileType.ordinal();
	
			if(nRes==0)
			{
				nRes = m_enumCategory.ordinal()- another.m_enumCategory.ordinal();
				if(nRes==0)
					nRes =this.m_strFileName.toLowerCase().compareTo( another.m_strFileName.toLowerCase() );				
			}

			return nRes;
		}
	}	

	/**
	 * Used only as a holder for the four child views of an inflated row and stored as that row's
	 * tag; it is never added to a layout itself.
	 */
	class ViewFileItem extends View 
	{
		TextView m_tvFileName;
		TextView m_tvFileSize;
		ImageView m_ivPreview;
		ImageView m_ivIcon;

		public ViewFileItem(Context ctx) 
		{
			super(ctx);
		}
	}


	@Override
	public int getCount() 
	{
		return m_listFile.size();
	}

	/**
	 * Callers get no row object here; rows are reached only through m_listFile by position.
	 */
	@Override
	public Object getItem(int position) 
	{
		return  null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		//不复用旧视图，每次重新创建
		if (convertView != null)
		{
			ViewFileItem vfi = (ViewFileItem) convertView.getTag();
			convertView = null;
		}

		ViewFileItem holder;

		// Because convertView was set to null above, this branch runs on every call, so each row
		// gets a freshly inflated layout and fresh listeners.
		if (convertView == null)
		{
			convertView = View.inflate(m_avHost, R.layout.adapter_fileitem, null);
			holder = new ViewFileItem(m_avHost);
			holder.m_tvFileName = (TextView) convertView.findViewById(R.id.tv_filename);
			holder.m_ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.m_tvFileSize = (TextView) convertView.findViewById(R.id.tv_filesize);
			holder.m_ivPreview = (ImageView) convertView.findViewById(R.id.iv_preview);
			convertView.setTag(holder);
		} 
		else
			holder = (ViewFileItem) convertView.getTag();


		// Declared final so the listeners created below can capture the row's item.
		final  FileItem fi = m_listFile.get(position);
		
		holder.m_tvFileName.setText(fi.m_strFileName);
		holder.m_tvFileSize.setText(fi.m_strFileSize);
		holder.m_ivIcon.setImageResource(fi.m_nIconResource);

		
		// Only image files get a thumbnail; the placeholder icon shows until the loader finishes,
		// and decoded bitmaps are kept in the memory cache.
		if(fi.m_enumCategory.equals(enumCategory.image))
		{
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_file_image)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.cacheInMemory(true)
			.build();

			// The loader takes a URI, so the absolute path is prefixed with the file scheme; the
			// listener callbacks are all empty.
			ImageLoader.getInstance().displayImage("file://" + fi.m_strFilePath, holder.m_ivPreview,options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				}
			});

			holder.m_ivPreview.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					// Uses the activity stored by Init, so Init must have been called before this
					// click.
					m_avFileManager.ShowPreview(fi.m_strFilePath);
				}
			});
		}
		
		
		
		// The long-press menu acts on this row's file, whatever its type.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {  
			@Override  
			public boolean onLongClick(View v) 
			{
				new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog).setTitle("请选择")
				.setItems(new String[]{"系统菜单", "删除", "重命名"}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						if(which==0)
						{
							HSFileManager.OpenSystemMenu(m_avHost, fi.m_strFilePath);
						}
						else if(which==1)
						{
							// Deletion is left to the prompt dialog; the list is not reloaded
							// here.
							HSDeletePromptDialog delForm = new HSDeletePromptDialog(m_avHost);
							delForm.DelFile(fi.m_strFilePath);
						}
						else if(which==2)
						{
							
							final   EditText et = new EditText(m_avHost);
							et.setText(fi.m_strFileName);
							et.setTextColor(Color.BLACK);
							et.setBackgroundColor(0xEEEEEEEE);
							et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
							// Converts 10 dp to pixels for the current screen so the padding looks
							// the same across densities.
							int nPadding=ViewUtils.getPXbyDP(m_avHost, 10);
							et.setPadding(nPadding, nPadding, nPadding, nPadding);
							
							new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog)
							.setTitle("重命名")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(et)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {                    
                                //添加确定按钮 
                                @Override   
                                public void onClick(DialogInterface dialog, int which)
                                {   
                                    // An empty name is refused with an alert, and the dialog
                                    // closes without renaming.
                                    String strNewName=et.getText().toString();   
                                    if(strNewName.equals(""))
                                        m_app.Alert("不能为空");
                                    else 
                                    {
                                        FileManager.Rename(fi.m_strFilePath, strNewName);
                                        // Rebuilds the list from the folder on disk so the row
                                        // shows the new name, and the list order reflects it.
                                        Relocate(m_strCurrentFolder);                                     
                                    }                                                                                                                                                  
                                }
                            }) 
                            .setNegativeButton("取消", null) 
                            .show();            
						}
						dialog.dismiss();
					}
				}).show();
				
				// Returning true consumes the long press, so the normal click handler does not
				// also fire.
				return true;
			}  			
		}); 
		
		

		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only File, Dir and SD rows respond. Files are returned or opened; Error rows are
				// ignored by the check that follows.
				if(fi.m_enumFileType == enumFileType.File )
				{
					if(m_bChoose)
					{
						Intent intent=new Intent();
						intent.putExtra("path",fi.m_strFilePath );
						m_avHost.setResult(Activity.RESULT_OK, intent);
						m_avHost.finish();
					}
					else
					{
						openfile(m_avHost,fi.m_strFilePath,"");
					}

					return;
				}
				else if(fi.m_enumFileType!=enumFileType.Dir &&  fi.m_enumFileType!=enumFileType.SD)
				{
					return;
				}

				// The old rows are dropped before the new listing is built, so adapter positions
				// are invalid until notifyDataSetChanged runs.
				m_listFile.clear();

				FileItem fileItem = fi;

				//更新内容排列为本文件夹
				File currentFolder = new File(fileItem.m_strFilePath);
								
				//构造上一级节点
				FileItem tempFileItem = new FileItem();
				// Builds the ".." row for the folder about to be shown; its path is set below to
				// that folder's own path.
				tempFileItem.m_strFileName = "..";

				// A Dir at position 0 is the ".." row, since it always sorts first. Its path is
				// the folder shown now, so the listing moves to that folder's parent, and the
				// saved list position is popped.
				if (fileItem.m_enumFileType==enumFileType.Dir&& position == 0)
				{
					m_hostListView.Pop();
					tempFileItem.m_strFilePath = currentFolder.getParentFile().getAbsolutePath();
					tempFileItem.m_enumFileType = enumFileType.Dir;
					tempFileItem.m_nIconResource= R.drawable.icon_folder_up;
	        		// If the parent is a volume root, the new ".." row becomes an SD row, so
	        		// tapping it later returns to the volume list.
	        		String[] arrVolumePaths = getVolumePaths();
	        		for(String strRootPath : arrVolumePaths)
	        		{
	        			if(strRootPath.equals(tempFileItem.m_strFilePath))
	        			{
	    					tempFileItem.m_enumFileType = enumFileType.SD;	
	    					tempFileItem.m_nIconResource= R.drawable.file_type_sd;								
	        				break;
	        			}        			
	        		}	        		
	        		// From here on fileItem is the parent, so the listing below is of the parent
	        		// folder.
	        		fileItem = tempFileItem;
				}
				else 
				{
					// Entering a folder or volume: the current list position is saved, and the new
					// ".." row points at the folder being entered.
					m_hostListView.PushPostion();
					tempFileItem.m_strFilePath = currentFolder.getAbsolutePath();
					tempFileItem.m_enumFileType = fi.m_enumFileType;
					tempFileItem.m_nIconResource= R.drawable.icon_folder_up;
					tempFileItem.m_enumCategory = fi.m_enumCategory;
                    
	        		String[] arrVolumePaths = getVolumePaths();
	        		for(String strRootPath : arrVolumePaths)
	        		{
	        			if(strRootPath.equals(tempFileItem.m_strFilePath))
	        			{
	    					tempFileItem.m_enumFileType = enumFileType.SD;	
	    					tempFileItem.m_nIconResource= R.drawable.file_type_sd;								
	        				break;
	        			}        			
	        		}
                    
				}   


				
                //如果是存储节点，那么本按钮逻辑变为重设设备列表
                if( fi.m_enumFileType==enumFileType.SD&& fi.m_strFileName.equals(".."))
                {
					// Tapping the ".." row of a volume root replaces the listing with the mounted
					// volumes; the sorting and Relocate steps below are skipped.
					ReloadData();
                    notifyDataSetChanged();
                    return;
                }
                //上一级节点最前面
                m_listFile.add(tempFileItem);  
                // m_strCurrentFolder always equals the path of the ".." row just added, which
                // Relocate and GoToParentFolder rely on.
                m_strCurrentFolder = fileItem.m_strFilePath;
                //其他节点追加
				File[] files = new File(fileItem.m_strFilePath).listFiles();
				// listFiles gives null for an unreadable path or a non-directory, and an empty
				// array keeps the loop below safe.
				if(files==null) files=new File[0];
				for(int i=0;i<files.length;i++)
				{
					FileItem tempFileItem2 = new FileItem();
					File file = files[i];
					if(file.isFile() )
					{
						tempFileItem2.m_strFileName = file.getName();
						tempFileItem2.m_strFilePath = file.getAbsolutePath();
						tempFileItem2.m_enumFileType = enumFileType.File;
						
						// Uses the same extension test as openfile, so a row's icon and category
						// match what opening it would pick; files with no dot keep the unknow
						// defaults.
						String [] arrFile=tempFileItem2.m_strFileName.split("\\.");
						
						String strExt=null;
												
						if(arrFile.length>1)
						{
							strExt=arrFile[arrFile.length-1].toLowerCase();
	
							for(String [] arrExt :m_listExts)
							{
								if(arrExt[2].indexOf(strExt)!=-1)
								{
									tempFileItem2.m_nIconResource = Integer.valueOf(arrExt[0]);
									tempFileItem2.m_enumCategory = enumCategory.valueOf(arrExt[1]);
									break;									
								}
							}
						}
						
						// The size text comes from FileManager and is shown as given; folders keep
						// an empty size.
						tempFileItem2.m_strFileSize = FileManager.GetFileSize(tempFileItem2.m_strFilePath);
					}
					else if(file.isDirectory() )
					{
						// A folder is skipped if its full path contains "/." anywhere; hidden
						// files are still listed.
						if(file.getPath().indexOf("/.")!=-1)
							continue;
						tempFileItem2.m_strFileName = file.getName();
						tempFileItem2.m_strFilePath = file.getAbsolutePath();
						tempFileItem2.m_enumFileType = enumFileType.Dir;
						tempFileItem2.m_nIconResource = R.drawable.icon_folder_normal;
					}
					else
					{
						continue;
					}

					m_listFile.add(tempFileItem2);
				}
				// Sorting puts the ".." row first via compareTo, then folders, then files by
				// category and name.
				Collections.sort(m_listFile);
			
				notifyDataSetChanged();				
				// The host list view is told to reposition after the adapter has been notified of
				// the new data.
				m_hostListView.Relocate();
			}
		});
		
		return convertView;
	}

	
	/**
	 * Returns 1 when no folder has been opened yet, -1 with an alert when the current folder is a
	 * volume root, and 0 otherwise.
	 */
	public int GoToParentFolder()
	{
		if(TextUtils.isEmpty( m_strCurrentFolder))
			return 1;

 		String[] arrVolumePaths = getVolumePaths();
        for(String strRootPath : arrVolumePaths)
        {
            if(strRootPath.equals(m_strCurrentFolder))
            {
            	m_app.Alert("已到最顶层目录");
            	return -1;
            }
        }	        				
		
		File file=new File(m_strCurrentFolder);
		
		// When the folder or its parent no longer exists, nothing is reloaded, yet the method
		// still returns 0.
		if(file.exists() && file.getParentFile().exists() )  
	    {  
			Relocate(file.getParent());
	    }	
		return 0;
	}
	
	
	protected String m_strCurrentFolder;
	/**
	 * Lists a folder directly, without touching the host list view's saved positions. Returns 1 if
	 * the folder is missing or has no parent (the filesystem root), and 0 after listing it.
	 */
	public int Relocate(String strCurrentFolder)
	{
		// The folder is recorded and the list cleared before the checks below, so a return of 1
		// leaves an empty list without notifying the view.
		m_strCurrentFolder =strCurrentFolder;
		m_listFile.clear();
		//更新内容排列为本文件夹
		File currentFolder = new File(strCurrentFolder);
		
		if(!currentFolder.exists())
			return 1;
		
		if(currentFolder.getParent()==null)
			return 1;		

		{
			FileItem tempFileItem = new FileItem();
			// The ".." row stores the listed folder itself, matching the rows built by the click
			// handler, so tapping it moves up one level.
			tempFileItem.m_strFilePath = strCurrentFolder;
			tempFileItem.m_enumFileType = enumFileType.Dir;
			tempFileItem.m_nIconResource= R.drawable.icon_folder_up;
			tempFileItem.m_strFileName = "..";

    		String[] arrVolumePaths = getVolumePaths();
    		for(String strRootPath : arrVolumePaths)
    		{
    			if(strRootPath.equals(tempFileItem.m_strFilePath))
    			{
					tempFileItem.m_enumFileType = enumFileType.SD;	
					tempFileItem.m_nIconResource= R.drawable.file_type_sd;								
    				break;
    			}        			
    		}	        		

			//上一级节点最前面
			m_listFile.add(tempFileItem);
		}
		
		
        
        
        //其他节点追加
        File[] files = currentFolder.listFiles();
        // An unreadable folder lists as just its ".." row.
        if (files == null) files = new File[0];
        for (int i = 0; i < files.length; i++) 
        {

            FileItem tempFileItem2 = new FileItem();
            File file = files[i];
            if (file.isFile()) 
            {
                tempFileItem2.m_strFileName = file.getName();
                tempFileItem2.m_strFilePath = file.getAbsolutePath();
                tempFileItem2.m_enumFileType = enumFileType.File;      

				String [] arrFile=tempFileItem2.m_strFileName.split("\\.");
				
				String strExt=null;
										
				if(arrFile.length>1)
				{
					strExt=arrFile[arrFile.length-1].toLowerCase();

					for(String [] arrExt :m_listExts)
					{
						if(arrExt[2].indexOf(strExt)!=-1)
						{
							tempFileItem2.m_nIconResource = Integer.valueOf(arrExt[0]);
							tempFileItem2.m_enumCategory = enumCategory.valueOf(arrExt[1]);
							break;									
						}
					}							
				}
              
                tempFileItem2.m_strFileSize = FileManager.GetFileSize(tempFileItem2.m_strFilePath);
            } 
            else if (file.isDirectory()) 
            {
            	// Same hidden-folder rule as the click handler: any "/." in the path skips the
            	// folder.
            	if(file.getPath().indexOf("/.")!=-1)
            		continue;
                tempFileItem2.m_strFileName = file.getName();
                tempFileItem2.m_strFilePath = file.getAbsolutePath();
                tempFileItem2.m_enumFileType = enumFileType.Dir;
                tempFileItem2.m_nIconResource = R.drawable.icon_folder_normal;
            } 
            else 
            {
                continue;
            }
            
            m_listFile.add(tempFileItem2);
        }
        // Same ordering as the click handler, with ".." first.
        Collections.sort(m_listFile);
	
		notifyDataSetChanged();			
		return 0;		
	}
	

	/**
	 * Shows one SD row per mounted volume, named by its full path. It neither notifies the view
	 * nor resets m_strCurrentFolder, so callers must call notifyDataSetChanged themselves.
	 */
	public int ReloadData()
	{
		m_listFile.clear();

		String[] arrVolumePaths = getVolumePaths();
		for(String strRootPath : arrVolumePaths)
		{
			// Volumes that FileManager does not report as mounted are left out, so an empty result
			// gives an empty list.
			if(FileManager.checkMounted(strRootPath) )
			{
				FileItem tempFileItem2 = new FileItem();
				tempFileItem2.m_strFileName = strRootPath;
				tempFileItem2.m_strFilePath = strRootPath;
				tempFileItem2.m_enumFileType = enumFileType.SD;
				tempFileItem2.m_nIconResource = R.drawable.file_type_sd;

				m_listFile.add(tempFileItem2);			
			}
		}	

		return 0;
	}
	

	// 获取更多路径
	public String[] getVolumePaths()
	{

		String[] paths = null;

		try
		{
			// getVolumePaths is reached through reflection because StorageManager does not expose
			// it as public API. Any failure prints the trace and returns an empty array.
			StorageManager sm = (StorageManager) m_avHost.getSystemService(Context.STORAGE_SERVICE);
			@SuppressWarnings("rawtypes")
			Class clsStorage = sm.getClass();

			Method methodGetVolumePaths = clsStorage.getMethod("getVolumePaths");
			Object objPaths = methodGetVolumePaths.invoke(sm);

			paths = (String[]) objPaths;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// With an empty array, ReloadData lists no volumes and no path is ever recognised as a
			// volume root.
			paths = new String[0];
		}

		return paths;
	}
}
