/*
 * Holds one download task's record and progress, and saves it as attributes of an XML element. The
 * xUtils callback built in the constructor drives the task's state as the HTTP transfer runs. It
 * updates status, sizes and rate, writes to the DB through the app's download manager when the
 * size changes or the download ends, and posts EventBus UI events so the task list redraws.
 * ParseFromXML restores a saved task and WriteToXML writes the same attributes back. For m3u8
 * tasks, ParseFromXML also loads the playlists on a worker thread, and the type reads loading
 * until that thread finishes.
 */
package com.p2p.download;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.util.encode.OHMD5;
import com.hs.util.file.CustomLog;
import com.hs.util.time.HSTimestamp;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.p2p.main.HSObject;
import com.p2p.video.HSM3U8;
import com.util.Base64;
import com.util.PSOUFileManager;

import java.io.File;
import java.util.Date;

import org.w3c.dom.Element;

public class TaskItem extends HSObject implements Comparable<TaskItem>, Cloneable
{
	public String m_strLocalPath;  //本地全路径
	public String m_strURL;         //下载地址
	public String m_strRefer;
	public String m_strPageTitle;
	public String m_strFileName;   //不含路径的文件名
	public String m_strMD5;
	
	public long m_nFileSize;        //-1表示不知道
	public long m_nCurrentSize;
	public long m_nLastUpdateSize = 0;     //上次回调时的已下载大小，用于计算下载速率
	public int m_nRate;             //-1表示不知道

    public PSOUDownloadMgr.enumTaskType m_type;
	public HSTimestamp m_timeCreate;
	public HSTimestamp m_timeLastUpdate = new HSTimestamp(HSTimestamp.enumTimeType.sql);    //负责统计更新速度
	public PSOUDownloadMgr.enumTaskStatus    m_status;     
	
	/********only for m3u8********/
	public HSM3U8 m_M3U8 = new HSM3U8();
	public HSM3U8 m_M3U8Local = new HSM3U8();        //后台加载
	/********only for m3u8********/

	
	public RequestCallBack<File> m_eventCallBack;
	public HttpHandler<File> m_handle;
	
	public TaskItem()
	{
		m_strLocalPath = "";
		m_strURL = "";
		m_strRefer = "";
		m_strPageTitle = "";
		m_strFileName = "";
		m_strMD5       = "";
		m_nFileSize = -1;
		m_nCurrentSize = -1;
		m_nLastUpdateSize = 0;
		m_nRate = -1;
		
		m_type = PSOUDownloadMgr.enumTaskType.unknown;
		m_timeCreate = new HSTimestamp(HSTimestamp.enumTimeType.sql);
		m_timeLastUpdate = new HSTimestamp(HSTimestamp.enumTimeType.sql);
		// New tasks start paused. The callback then moves the status through starting and
		// downloading, and ends at done or error, or back at pause when the request is cancelled.
		m_status   = PSOUDownloadMgr.enumTaskStatus.pause;
		
		m_eventCallBack = new RequestCallBack<File>()
		{
			@Override
			public void onStart()
			{
				super.onStart();
				m_status   = PSOUDownloadMgr.enumTaskStatus.starting;
				// Seeds the rate baseline with the known total, which is -1 when the total is
				// unknown. The first onLoading gap is measured from this value, and a negative gap
				// reports the rate as -1.
				m_nLastUpdateSize = m_nFileSize;
				EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_TaskList));
			}
			
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo)
			{
				m_status   = PSOUDownloadMgr.enumTaskStatus.done;
				// Path and name come from the file the library wrote, and they overwrite the
				// stored values before the flush below persists them.
				m_strLocalPath = responseInfo.result.getAbsolutePath();
				m_strFileName  = responseInfo.result.getName();
				// When the server never reported a length, the received byte count becomes the
				// size, so a finished task no longer shows -1.
				if (m_nFileSize == -1)
					m_nFileSize = m_nCurrentSize;
				m_app.GetDL().FlushToDB();
				
				//广播文件
				Intent intentBroadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(new File(m_strLocalPath));
				intentBroadcast.setData(uri);
				m_app.sendBroadcast(intentBroadcast); 
				EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_TaskList));
				
				m_app.Alert("下载成功");
			}
			
			@Override
			public void onFailure(HttpException error, String msg)
			{
				m_status   = PSOUDownloadMgr.enumTaskStatus.error;
				m_app.Alert("下载失败");
				CustomLog.e("download", error);
				
				EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_TaskList));
			}
			
			@Override
			public void onCancelled()
			{
				m_status   = PSOUDownloadMgr.enumTaskStatus.pause;
				EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_TaskList));         
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{
				m_status   = PSOUDownloadMgr.enumTaskStatus.downloading;
				// The DB is flushed only when the reported total differs from the stored one, so
				// callbacks that repeat the same total do not write each time.
				if (m_nFileSize != total)
				{
					m_nFileSize = total;
					m_app.GetDL().FlushToDB();
				}
				m_nFileSize = total;
				m_nCurrentSize = current;
				
				// Rate is bytes per second, computed as gap*1000/elapsed. For example, 200000
				// bytes over 400 ms gives 500000. Elapsed time runs from m_timeLastUpdate, while
				// the gap counts bytes since the previous callback.
				long nGap = current - m_nLastUpdateSize;
				if (nGap < 0)
					m_nRate = -1;
				else
				{
					Date now = new Date();	
					long millSecond = now.getTime() - m_timeLastUpdate.m_dateStart.getTime();
					if (millSecond == 0)        //流畅的话这里有可能是0，会crash
					{
						m_nRate = -1;
					}				
					else if (millSecond > 1000)
					{
						// Once more than a second has passed, the timer restarts and a lighter
						// update event is posted, so list refreshes come about once per second. On
						// that call the rate keeps its previous value.
						m_timeLastUpdate = new HSTimestamp(HSTimestamp.enumTimeType.sql);
						EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_UpdateData_TaskList));
					}
					else
						m_nRate =  (int) ((nGap * 1000) / millSecond);
				}
				// The current byte count becomes the baseline for the next call's gap.
				m_nLastUpdateSize = current;
			}
		};
	}
	
	public String GetM3U8TaskID()
	{
		// The ID is the MD5 of the URL, so tasks with the same URL share one m3u8 directory.
		return OHMD5.MD5(m_strURL);
	}
	
	public File GetLocalM3U8File()
	{
		File file = PSOUFileManager.getDownloadM3U8Path(GetM3U8TaskID());
		// Local progress playlist: a fixed file name inside the task's own directory.
		return new File(file,  "psou_m3u8_playlist_7_3.m3u8");
	}
	
	public int ParseFromXML(org.w3c.dom.Element eleItem)
	{	
		// File name, URL, refer, title and path are stored Base64-encoded, while md5 and filesize
		// are plain. A missing or non-numeric filesize makes Long.valueOf throw out of this
		// method.
		m_strFileName  = new String(Base64.decode(eleItem.getAttribute("filename")));
		m_strURL       = new String(Base64.decode(eleItem.getAttribute("url")));
		m_strRefer     = new String(Base64.decode(eleItem.getAttribute("refer")));
		m_strPageTitle = new String(Base64.decode(eleItem.getAttribute("refer_title")));
		m_strMD5       = eleItem.getAttribute("md5");
		m_strLocalPath = new String(Base64.decode(eleItem.getAttribute("path")));	
		m_nFileSize     = Long.valueOf(eleItem.getAttribute("filesize"));
		
		//当前文件大小
		m_nCurrentSize = new File(m_strLocalPath).length();
		String strType = eleItem.getAttribute("type");
		if (TextUtils.isEmpty(strType))
			strType = "normal";
		// WriteToXML can save the transient loading type while the worker thread below is still
		// running, so it is read back as m3u8 here.
		if (strType.equals("loading"))
			strType = "m3u8";
		// An unknown type name makes valueOf throw IllegalArgumentException.
		m_type         = PSOUDownloadMgr.enumTaskType.valueOf(strType);
		
		if (m_type == PSOUDownloadMgr.enumTaskType.m3u8)
		{
			CustomLog.v("ixsatix", "TaskItem m3u8: " + m_strFileName);
			// The type stays loading until the thread sets it back to m3u8 and posts a reload
			// event.
			m_type = PSOUDownloadMgr.enumTaskType.loading;
			//异步线程，加载m3u8文件
			new Thread()
			{
				public void run()  //本地文件无效时，状态设置为暂停
				{
					CustomLog.v("ixsatix", "m3u8 thread loading: " + m_strFileName);
					// Only sequence playlists check the local progress file. The task is paused
					// when that file is missing, fails to load, is not a sequence, or has more
					// entries than the source; in the last case the file is deleted and the
					// in-memory copy reset.
					m_M3U8.LoadM3U8File(m_strLocalPath);
					if (m_M3U8.GetType() == HSM3U8.typeM3U8.sequence)
					{
						File fileLocal = GetLocalM3U8File();
						// nErr stays -1 when the local file is absent, so a missing file is
						// treated the same as an unreadable one.
						int nErr = -1;		
						if (fileLocal.exists())
						{
							nErr = m_M3U8Local.LoadM3U8File(fileLocal.getAbsolutePath());
						}			
						if (nErr != 0 || m_M3U8Local.GetType() != HSM3U8.typeM3U8.sequence)
							m_status = PSOUDownloadMgr.enumTaskStatus.pause;
						else
						{
							if (m_M3U8Local.GetSequenceCount() > m_M3U8.GetSequenceCount())  //本地列表比原列表长，删除本地文件，下载暂停
							{
								m_status = PSOUDownloadMgr.enumTaskStatus.pause;
								fileLocal.delete();
								m_M3U8Local = new HSM3U8();
							}
						}
					}
					m_type = PSOUDownloadMgr.enumTaskType.m3u8;
					CustomLog.v("ixsatix", "m3u8 thread finish: " + m_strFileName);
					EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_TaskList));
				}
			}.start();
		}
		
		// A saved downloading or starting status comes back as pause, because no transfer is
		// running after a reload.
		String strStatus = eleItem.getAttribute("status");
		if (TextUtils.isEmpty(strStatus))
			strStatus = "pause";
		m_status       = PSOUDownloadMgr.enumTaskStatus.valueOf(strStatus);
		if (m_status == PSOUDownloadMgr.enumTaskStatus.downloading)
			m_status = PSOUDownloadMgr.enumTaskStatus.pause;	
		if (m_status == PSOUDownloadMgr.enumTaskStatus.starting)
			m_status = PSOUDownloadMgr.enumTaskStatus.pause;
		
		//创建时间可能不存在
		if (eleItem.hasAttribute("create_time"))
		{
			// Without create_time, the constructor's timestamp (now) is kept.
			m_timeCreate = new HSTimestamp(HSTimestamp.enumTimeType.sql);
			m_timeCreate.ParseStart(eleItem.getAttribute("create_time"));
		}
				
		// Always returns 0; failures surface only as exceptions.
		return 0;
	}
	
	public int WriteToXML(org.w3c.dom.Element eleItem)
	{
		eleItem.setAttribute("filename", Base64.encode(m_strFileName.getBytes()));
		eleItem.setAttribute("url", Base64.encode(m_strURL.getBytes()));
		// md5 is written as-is. Empty refer and title are written as empty strings instead of
		// being Base64-encoded.
		if (TextUtils.isEmpty(m_strMD5))
			eleItem.setAttribute("md5", "");
		else
			eleItem.setAttribute("md5", m_strMD5);
		
		if (TextUtils.isEmpty(m_strRefer))
			eleItem.setAttribute("refer", "");
		else
			eleItem.setAttribute("refer", Base64.encode(m_strRefer.getBytes()));
		if (TextUtils.isEmpty(m_strPageTitle))
			eleItem.setAttribute("refer_title", "");
		else
			eleItem.setAttribute("refer_title", Base64.encode(m_strPageTitle.getBytes()));
		eleItem.setAttribute("path", Base64.encode(m_strLocalPath.getBytes()));	
		eleItem.setAttribute("filesize", String.valueOf(m_nFileSize));
		// Status and type are written as enum names so that ParseFromXML can read them back with
		// valueOf.
		eleItem.setAttribute("status", m_status.toString());
		eleItem.setAttribute("create_time", m_timeCreate.formatStart());
		eleItem.setAttribute("type", m_type.toString());
		return 0;
	}
	
	@Override
	public int compareTo(TaskItem another)
	{
		// Equal times compare as 0, and newer items sort first.
		return another.m_timeCreate.m_dateStart.compareTo(m_timeCreate.m_dateStart);
	}
	
	public HSM3U8 GetM3U8Content()
	{
		return m_M3U8;
	}
	
	public int LoadM3U8()
	{
		{
			// Returns the loader's error code unchanged, or 0 when loading succeeds.
			int nErr = m_M3U8.LoadM3U8File(m_strLocalPath);
			if (nErr != 0)
				return nErr;
		}
		return 0;
	}
}
