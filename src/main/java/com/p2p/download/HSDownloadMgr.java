/*
 * Manages file download tasks keyed by source URL: it starts HTTP downloads through one shared
 * HttpUtils instance, keeps TaskItem records in an in-memory map, and saves that map to
 * download.xml by building a DOM and serialising it. Init must run first, because it creates the
 * HTTP client and the DocumentBuilder that FlushToDB and LoadFromDB depend on. Download creates,
 * names, starts and saves a new task, while Start, Pause and Del act on an existing one.
 * StartM3U8Task downloads a playlist's segments one after another, rewriting a local playlist
 * after each segment so that a later call continues from the recorded count.
 */
package com.p2p.download;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.velmetia.HSEventUI;
import de.greenrobot.event.EventBus;
import com.hs.http.HSURLUtil;
import com.hs.util.time.HSTimestamp;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.p2p.main.HSObject;
import com.p2p.video.HSM3U8;
import com.util.CustomLog;
import com.util.FileManager;
import com.util.FileWRHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HSDownloadMgr extends HSObject {
	
	/**
	 * In this file, starting is set before a request is issued, pause on cancellation, downloading
	 * and done by the m3u8 chain, and error on a failed request.
	 */
	public enum enumTaskStatus {
		starting,
		pause,
		done,
		downloading,
		error
	}
	/**
	 * Only m3u8 is checked here: StartM3U8Task returns 1 for any other type, and the shorter
	 * Download overload uses normal.
	 */
	public enum enumTaskType {
		normal,
		m3u8,
		loading,
		error,
		unknown,
		other
	}
	protected DocumentBuilderFactory m_factory;
	protected DocumentBuilder m_builder;
	protected Document m_doc;
	/**
	 * Keyed by source URL, so there is at most one task per URL; Download refuses a repeat and Del
	 * removes by the same key.
	 */
	protected HashMap<String, TaskItem> m_mapTask = new HashMap<String, TaskItem>();
	protected HttpUtils m_hu;//用于下载文件
	
	/**
	 * If the parser configuration fails, the error is only printed and 0 is still returned;
	 * m_builder then stays null, and both XML methods fall into their catch blocks.
	 */
	public int Init() {
		m_hu=new HttpUtils();
		m_factory = DocumentBuilderFactory.newInstance();
		try {
			m_builder=m_factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Rewrites the whole file from the map on every call; the old file is deleted first, so if
	 * serialising throws, no saved list exists until the next successful flush.
	 */
	public int FlushToDB() {
		try {
			// Holding the m_app monitor serialises this rewrite with any other code that locks the
			// same object.
			synchronized(m_app) {
				File file = FileManager.getFile("download.xml");
				if ( file.exists() ) {
					file.delete();
				}
				m_doc = m_builder.newDocument();

				Element eMain;
				Element e;
				eMain = m_doc.createElement("main");
				eMain.setAttribute("ver", "1.0");
				eMain.setAttribute("buildcode", String.valueOf(m_app.GetHSFrame().GetBuildCode()));
				eMain.setAttribute("last_update", new HSTimestamp().formatStart());

					e = m_doc.createElement("TaskList");
					Element er;
					// HashMap iteration order is unspecified, so Task elements are written in no
					// fixed order; LoadFromDB re-keys them by URL, so order does not matter.
					for ( TaskItem ti : m_mapTask.values() ) {
						er = m_doc.createElement("Task");
						ti.WriteToXML(er);
						e.appendChild(er);
					}
					eMain.appendChild(e);

				m_doc.appendChild(eMain);

				DOMSource	source = new DOMSource(m_doc);	
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer t = tf.newTransformer();
				StreamResult result = new StreamResult(file);
				t.transform(source, result);
			}
		} catch (Exception e) {
			CustomLog.e(e.getLocalizedMessage());
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Only fills an empty map, so calling it again once tasks exist never merges the file into
	 * live tasks.
	 */
	public int LoadFromDB() {
		// 1: already loaded or nothing to load, 0: loading was attempted
		if ( m_mapTask.size() > 0 )
			return 1;
		
		InputStream is = null;
		File file = FileManager.getFile("download.xml");
		try {
			if ( !file.exists() ) {
				return 1;
			}
			is = new FileInputStream(file);
			m_doc = m_builder.parse(is);

			NodeList list;
			list = m_doc.getElementsByTagName("main");

			Element el;
			// Expects one main element containing one TaskList; if either is absent, item(0) is
			// null, the outer catch handles the exception, and the map stays empty.
			el = (Element) list.item(0);
			
				list = el.getElementsByTagName("TaskList");	
				Element elSub = (Element) list.item(0);

					list = elSub.getElementsByTagName("Task");
					TaskItem ti;
					for ( int i = 0 ; i < list.getLength(); ++i ) {
						// A per-element try, so one malformed Task is skipped while the rest still
						// load.
						try {
							Element ei = (Element) list.item(i);
							ti = new TaskItem();
							ti.ParseFromXML(ei);

							// If two Task elements share a URL, the later one replaces the
							// earlier.
							m_mapTask.put(ti.m_strURL, ti);
						} catch ( Exception ex2) {
							ex2.printStackTrace();
						}
					}

		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			if ( is != null ) {
				try {
					is.close();
				} catch ( IOException ex ) {
					CustomLog.e(ex.getLocalizedMessage());
					ex.printStackTrace();
				}
			}
		}
		return 0;
	}
	/**
	 * Sets no status itself and needs a handle from an earlier Start or Download; any status
	 * change comes from the request's callback reacting to the cancel.
	 */
	public int Pause(TaskItem ti) {
		ti.m_handle.cancel();
		return 0;
	}
	/**
	 * Reissues the download to the task's existing local path; the two true arguments are
	 * HttpUtils' resume and auto-rename flags.
	 */
	public int Start(final TaskItem ti) {
		ti.m_status = enumTaskStatus.starting;
		if (TextUtils.isEmpty(ti.m_strRefer)) {
			ti.m_handle = m_hu.download(ti.m_strURL, ti.m_strLocalPath, true, true, ti.m_eventCallBack);
		} else {
			RequestParams requestParams=new RequestParams();
			requestParams.setHeader("Referer", ti.m_strRefer);
			ti.m_handle = m_hu.download(ti.m_strURL, ti.m_strLocalPath, requestParams, true, true, ti.m_eventCallBack);
		}
		return 0;
	}
	/**
	 * The handle check lets tasks that never started, such as ones loaded from the file, be
	 * deleted; the local file's delete result is ignored.
	 */
	public int Del(TaskItem ti) {
		if (ti.m_handle != null) {
			ti.m_handle.cancel();
		}
		m_mapTask.remove(ti.m_strURL);
		File file = new File(ti.m_strLocalPath);
		file.delete();
		FlushToDB();
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_TaskList));
		return 0;
	}
	public int Download(final String strURL, String strFileName, String strMD5, String strRefer, String strReferTitle, enumTaskType type) {
		// Returns 1 after alerting the user when the URL is already tracked; 0 means a task was
		// created.
		if (m_mapTask.containsKey(strURL)) {
			m_app.Alert("该任务已存在");
			return 1;
		}
		TaskItem ti = new TaskItem();
		ti.m_strURL = strURL;
		ti.m_type = type;
		ti.m_strPageTitle = strReferTitle;
		// Normalised so the MD5 is never null, only possibly empty.
		if (TextUtils.isEmpty(strMD5)) {
			ti.m_strMD5 = "";
		} else {
			ti.m_strMD5= strMD5;
		}
		ti.m_strRefer = strRefer;

		// Only the last name segment is kept, so the file always lands directly in the download
		// directory; for example, "a/../b.mp4" gives "b.mp4", and "../" gives "..", which falls
		// back to a name guessed from the URL.
		String strName = TextUtils.isEmpty(strFileName) ? "" : new File(strFileName).getName();
		if (TextUtils.isEmpty(strName) || ".".equals(strName) || "..".equals(strName)) {
			ti.m_strFileName = URLUtil.guessFileName(strURL, null, null);
		} else {
			ti.m_strFileName = strName;
		}
		
		File pathDownload = FileManager.getDownloadPath();
		ti.m_strLocalPath = new File(pathDownload.getAbsolutePath(), ti.m_strFileName).getAbsolutePath();
			
		// Repeats until the path is free, splicing the suffix between the two parts returned by
		// GetFileNamePart; for example, an existing movie.mp4 leads to movie_复件.mp4, then
		// movie_复件_复件.mp4, with one alert per step.
		while (new File(ti.m_strLocalPath).exists()) {
			m_app.Alert("存在同名文件，已自动重命名");
			String [] s = FileManager.GetFileNamePart(ti.m_strFileName);
			ti.m_strFileName = s[0] + "_复件";
			if (!TextUtils.isEmpty(s[1])) {
				ti.m_strFileName += ".";
				ti.m_strFileName += s[1];
			}
			ti.m_strLocalPath = new File(pathDownload.getAbsolutePath(), ti.m_strFileName).getAbsolutePath();
		}

		ti.m_status = enumTaskStatus.starting;	
		if (TextUtils.isEmpty(strRefer)) {
			ti.m_handle = m_hu.download(strURL, ti.m_strLocalPath, true, true, ti.m_eventCallBack);
		} else {
			RequestParams requestParams=new RequestParams();
			requestParams.setHeader("Referer", strRefer);
			ti.m_handle = m_hu.download(strURL, ti.m_strLocalPath, requestParams, true, true, ti.m_eventCallBack);
		}
		// The task is stored and saved only after its request has been issued.
		m_mapTask.put(strURL, ti);
		FlushToDB();
		return 0;
	}
	/**
	 * Discards the inner result, so it returns 0 even when the URL was a duplicate.
	 */
	public int Download(final String strURL, String strFileName, String strMD5, String strRefer, String strReferTitle) {
		Download(strURL, strFileName, strMD5, strRefer, strReferTitle, enumTaskType.normal);
		return 0;
	}
	/**
	 * Appends to the caller's list without clearing it, then sorts everything by TaskItem's
	 * natural ordering.
	 */
	public int GetTaskList(ArrayList<TaskItem> listTask) {
		listTask.addAll(m_mapTask.values());
		Collections.sort(listTask);
		return 0;
	}
	public int StartM3U8Task(final TaskItem ti) {
		if ( ti.m_type != enumTaskType.m3u8 ) {
			return 1;
		}
		final String strM3U8ID = ti.GetM3U8TaskID();
		final File fileM3U8Local = ti.GetLocalM3U8File();
		// On the first run, the local playlist is built from ti.m_M3U8 and written out; otherwise
		// it is reloaded from disk, and its sequence count marks how far the download already got.
		if ( ! fileM3U8Local.exists() ) {
			ti.m_M3U8Local = new HSM3U8(ti.m_M3U8);
			String strM3U8 = ti.m_M3U8Local.WriteCurrentSequencesToString();
			FileWRHelper.writeFile(fileM3U8Local, strM3U8);
		} else {
			ti.m_M3U8Local.LoadM3U8File(fileM3U8Local.getAbsolutePath());
		}
		final int nCount = ti.m_M3U8Local.GetSequenceCount();
		final ArrayList<HSM3U8.Sequence> listSequenceRemote = new ArrayList<HSM3U8.Sequence>();
		ti.m_M3U8.GetSequenceList(listSequenceRemote);
		ti.m_status = enumTaskStatus.starting;
		// One callback instance is reused for every segment request, so its cursor, key marker and
		// post timestamp persist along the whole chain.
		RequestCallBack<File> event = new RequestCallBack<File>() {

			int m_nCurrent = ti.m_M3U8Local.GetSequenceCount();
			int m_nRemote = ti.m_M3U8.GetSequenceCount();
			// Holds the last key URI fetched, so consecutive segments that share a key download it
			// only once.
			String		m_strKeyDone = "";
			HSTimestamp m_timeLastPost = new HSTimestamp(HSTimestamp.enumTimeType.sql);
			@Override
			public void onStart() {
				
			}
			@Override
			public void onCancelled() {
				ti.m_status = enumTaskStatus.pause;
				EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_TaskList));
			}
			// Runs after a segment finishes: it fetches a new key if needed, records the segment,
			// advances the cursor and starts the next request. It returns 1 while waiting for a
			// key or when finished, and 0 when the next segment has started.
			protected int DownloadNext() {
				HSM3U8.Sequence s = listSequenceRemote.get(m_nCurrent);
				// The segment's URL is rewritten to its local file name, for example id abc at
				// index 3 gives abc_3, before it is localised and recorded.
				s.m_strURL = String.format("%s_%d", strM3U8ID, m_nCurrent);

				if (!TextUtils.isEmpty(s.m_strKeyURI)) {
					s.m_strKeyURI = HSURLUtil.URLCombine(ti.m_strURL, s.m_strKeyURI);
					final String strKeyURL = s.m_strKeyURI;
					File fileLocalKey = new File(HSURLUtil.PathCombine(fileM3U8Local.getAbsolutePath(), String.format("key.%d", m_nCurrent)));
					// For a new key, the method returns early; the key's onSuccess sets
					// m_strKeyDone and calls DownloadNext again, which then skips this fetch and
					// records the same segment.
					if ( !m_strKeyDone.equals(s.m_strKeyURI) ) {
						if ( fileLocalKey.exists() ) {
							fileLocalKey.delete();
						}
						m_hu.download(s.m_strKeyURI, HSURLUtil.PathCombine(fileM3U8Local.getAbsolutePath(), String.format("key.%d", m_nCurrent)), true, true,
								new RequestCallBack<File>() {
								@Override
								public void onSuccess(ResponseInfo<File> responseInfo) {
									m_strKeyDone = strKeyURL;
									DownloadNext();
								}
								@Override
								public void onFailure(HttpException error, String msg) {
									if ( error.getExceptionCode() == 416 ) {
										DownloadNext();
										return;
									}
									ti.m_status = enumTaskStatus.error;
									CustomLog.e("m3u8", msg);
									EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_TaskList));
								}
						});
						return 1;
					}
				}
				
				// Writing the playlist after every segment is what lets a later StartM3U8Task
				// continue from the local count.
				ti.m_M3U8Local.AddSequence(ti.m_M3U8Local.Localization(s));
				String strM3U8 = ti.m_M3U8Local.WriteCurrentSequencesToString();
				FileWRHelper.writeFile(fileM3U8Local, strM3U8);
				
				ti.m_status = enumTaskStatus.downloading;
				// Limits progress events to at most about one per second.
				if (new Date().getTime() - m_timeLastPost.m_dateStart.getTime() > 1000) {
					EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_UpdateData_TaskList));
					m_timeLastPost = new HSTimestamp(HSTimestamp.enumTimeType.sql);
				}
				++m_nCurrent;
				// The chain ends once the cursor reaches the remote count, and no further request
				// is made.
				if ( m_nCurrent >= m_nRemote ) {
					ti.m_status = enumTaskStatus.done;
					EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_UpdateData_TaskList));

					return 1;
				}
				//start next download
				String strURL = listSequenceRemote.get(m_nCurrent).m_strURL;
				if ( !URLUtil.isValidUrl(strURL) ) {
					// Relative segment URLs are resolved against the task URL.
					strURL = HSURLUtil.URLCombine(ti.m_strURL, strURL);
					URLUtil.guessFileName(strURL, null, null);
				} else {
					URLUtil.guessFileName(strURL, null, null);
				}
				String strFileName = String.format("%s_%d", strM3U8ID, m_nCurrent);
				CustomLog.v("m3u8", "downloading: " + strURL);
				// Passing this keeps the chain going, and updating m_handle lets Pause or Del
				// cancel whichever segment is currently active.
				ti.m_handle = HSDownloadMgr.this.m_hu.download(strURL, HSURLUtil.PathCombine(fileM3U8Local.getAbsolutePath(), strFileName), true, true, this);

				return 0;
			}
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				
				DownloadNext();	
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// HTTP 416 (range not satisfiable) is handled like a success; any other failure
				// stops the chain and marks the task as error.
				if ( error.getExceptionCode() == 416 ) {
					DownloadNext();
					return;
				}
				ti.m_handle.cancel();
				ti.m_status = enumTaskStatus.error;
				CustomLog.e("m3u8", msg);
				EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_TaskList));
			}
			@Override
			public void onLoading(long nTotal, long nCurrent, boolean isUploading) {
				// Rate is bytes per second, delta*1000/ms; for example, 50000 bytes in 250 ms
				// gives 200000. It is -1 when no time has elapsed or when the byte count went
				// backwards, as it does when a new segment starts from zero.
				long nUse = (new Date().getTime() - ti.m_timeLastUpdate.m_dateStart.getTime());
				ti.m_nFileSize = nTotal;
				ti.m_nCurrentSize = nCurrent;
				long nUpdateSize = nCurrent - ti.m_nLastUpdateSize;
				if ( nUpdateSize < 0 ) {
					ti.m_nRate = -1;
				} else {
					if (nUse == 0) {
						ti.m_nRate = -1;
					} else {
						ti.m_nRate = (int) (nUpdateSize * 1000 / nUse);
					}
				}
				ti.m_timeLastUpdate = new HSTimestamp(HSTimestamp.enumTimeType.sql);
				ti.m_nLastUpdateSize = nCurrent;
				if ( new Date().getTime() - m_timeLastPost.m_dateStart.getTime() > 1000 ) { 
					EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_UpdateData_TaskList));
					m_timeLastPost = new HSTimestamp(HSTimestamp.enumTimeType.sql);
				}
			}
		};
		int nCurrent = ti.m_M3U8Local.GetSequenceCount();
		// Every segment is already local, so the task is marked done and saved, and 1 is returned
		// without any request.
		if ( nCurrent >= listSequenceRemote.size() ) {
			ti.m_status = enumTaskStatus.done;
			
			FlushToDB();
			EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_TaskList));
			return 1;
		}

		String strURL = listSequenceRemote.get(nCurrent).m_strURL;
		if ( !URLUtil.isValidUrl(strURL) ) {
			strURL = HSURLUtil.URLCombine(ti.m_strURL, strURL);
			URLUtil.guessFileName(strURL, null, null);
		} else {
			URLUtil.guessFileName(strURL, null, null);
		}
		// nCount equals the cursor here, so the first file is named like those DownloadNext uses;
		// any stale file is deleted so the request starts fresh.
		String strLocal = HSURLUtil.PathCombine(fileM3U8Local.getAbsolutePath(), String.format("%s_%d", strM3U8ID, nCount));
		File flocal = new File(strLocal);
		if ( flocal.exists() ) {
			flocal.delete();
		}
		CustomLog.v("m3u8", "downloading: " + strURL);
		ti.m_handle = this.m_hu.download(strURL, strLocal, true, true, event);
		return 0;
	}
}
