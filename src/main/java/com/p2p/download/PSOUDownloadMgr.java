/*
 * Tracks download tasks in a map keyed by source URL, starts transfers with the xUtils HttpUtils
 * downloader, and saves the list to an XML file that LoadFromDB reads back. Init must run first,
 * since it creates the downloader and XML builder the other methods use. Download picks a local
 * path that no file or task holds, starts the transfer and saves. StartM3U8Task fetches a playlist
 * task one sequence at a time, with each success chaining the next and any named key fetched
 * first, and rewrites a local playlist so a restart resumes. UI changes go out as HSEventUI events
 * on EventBus.
 */
package com.p2p.download;

import android.text.TextUtils;
import android.webkit.URLUtil;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.http.HSURLUtil;
import com.hs.util.file.CustomLog;
import com.hs.util.file.FileManager;
import com.hs.util.file.FileWRHelper;
import com.hs.util.time.HSTimestamp;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.p2p.main.HSObject;
import com.p2p.video.HSM3U8;
import com.util.PSOUFileManager;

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
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSOUDownloadMgr extends HSObject
{
	/**
	 * Stored in a task's m_type; only m3u8 is accepted by StartM3U8Task.
	 */
	public static enum enumTaskType
	{
		normal, m3u8, loading, error, unknown, other;
	}

	protected DocumentBuilderFactory m_factory;
	protected DocumentBuilder m_builder;
	protected Document m_doc;
	protected HttpUtils m_hu;
	/**
	 * One task per URL: Download refuses a URL already present, and Del and LoadFromDB use the
	 * same key.
	 */
	protected HashMap<String, TaskItem> m_mapTask = new HashMap<String, TaskItem>();

	public static enum enumTaskStatus
	{
		starting, pause, done, downloading, error;
	}

	/**
	 * If the builder cannot be created, the error is only printed, m_builder stays null and 0 is
	 * still returned.
	 */
	public int Init()
	{
		m_hu = new HttpUtils();
		m_factory = DocumentBuilderFactory.newInstance();
		try
		{
			m_builder = m_factory.newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Rebuilds the whole file on each call: a main root carrying version, build code and time
	 * attributes, holding a TaskList with one Task element per map entry, each filled by the task
	 * itself. Holding m_app's lock keeps two flushes from writing the file at once. Any exception
	 * is logged and dropped, and the result is 0.
	 */
	public int FlushToDB()
	{
		try
		{
			synchronized (m_app)
			{
				File f = FileManager.getFile("download.xml");
				if (f.exists() == true)
				{
					// The old file is removed first, and the transformer then writes the new
					// document to the same path.
					f.delete();
				}
				m_doc = m_builder.newDocument();
				Element main = m_doc.createElement("main");

				main.setAttribute("ver", "1.0");
				main.setAttribute("buildcode", String.valueOf(m_app.GetHSFrame().GetBuildCode()));
				main.setAttribute("last_update", new HSTimestamp().formatStart());

				Element eleLink = m_doc.createElement("TaskList");
				for (TaskItem item : m_mapTask.values())
				{
					Element ele = m_doc.createElement("Task");
					item.WriteToXML(ele);
					eleLink.appendChild(ele);
				}
				main.appendChild(eleLink);

				m_doc.appendChild(main);
				DOMSource domSource = new DOMSource(m_doc);

				TransformerFactory tf = TransformerFactory.newInstance();
				javax.xml.transform.Transformer transformer = tf.newTransformer();
				StreamResult xmlResult = new StreamResult(f);

				transformer.transform(domSource, xmlResult);

			}

		}
		catch (Exception e)
		{
			CustomLog.e(e.getLocalizedMessage());
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Loads only into an empty map, so live tasks are never overwritten, and returns 1 when tasks
	 * exist or no file is found. A missing main or TaskList element throws and is caught below,
	 * leaving nothing loaded while 0 is still returned.
	 */
	public int LoadFromDB()
	{
		if (m_mapTask.size() > 0)
		{
			return 1;
		}
		File file = FileManager.getFile("download.xml");
		InputStream fio = null;
		try
		{
			if (file.exists() == false)
			{
				return 1;
			}

			fio = new FileInputStream(file);
			m_doc = m_builder.parse(fio);
			Element root = (Element) m_doc.getElementsByTagName("main").item(0);
			Element List = (Element) root.getElementsByTagName("TaskList").item(0);
			NodeList childNodes = List.getElementsByTagName("Task");
			for (int i = 0; i < childNodes.getLength(); i++)
			{
				// Each Task is parsed in its own try, so one bad entry is skipped while the rest
				// still load.
				try
				{
					Element nodeLink = (Element) childNodes.item(i);
					TaskItem item = new TaskItem();
					item.ParseFromXML(nodeLink);

					// If two entries share a URL, the later one replaces the earlier.
					m_mapTask.put(item.m_strURL, item);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fio != null)
			{
				try
				{
					fio.close();
				}
				catch (IOException e)
				{
					CustomLog.e(e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
		}

		return 0;
	}

	/**
	 * Requires a started task, because m_handle is not checked for null here as it is in Del;
	 * status changes come from the callback's cancel handling.
	 */
	public int Pause(TaskItem item)
	{
		item.m_handle.cancel();
		return 0;
	}

	/**
	 * Restarts a task with its stored URL and path through the item's own m_eventCallBack; m3u8
	 * tasks use StartM3U8Task instead.
	 */
	public int Start(TaskItem item)
	{
		item.m_status = PSOUDownloadMgr.enumTaskStatus.starting;
		// A Referer header is sent only when the task has a non-empty referrer.
		if (TextUtils.isEmpty(item.m_strRefer))
		{
			item.m_handle = m_hu.download(item.m_strURL, item.m_strLocalPath, true, true, item.m_eventCallBack);
		}
		else
		{
			RequestParams params = new RequestParams();
			params.setHeader("Referer", item.m_strRefer);
			item.m_handle = m_hu.download(item.m_strURL, item.m_strLocalPath, params, true, true, item.m_eventCallBack);
		}
		return 0;
	}

	/**
	 * Only the task record is dropped; nothing here deletes the downloaded file.
	 */
	public int Del(TaskItem item)
	{
		if (item.m_handle != null)
		{
			item.m_handle.cancel();
		}
		m_mapTask.remove(item.m_strURL);
		FlushToDB();
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_TaskList));

		return 0;
	}

	/**
	 * Returns 1 after an alert when the URL already has a task, and 0 once a transfer is started
	 * and saved. With no file name given, one is guessed from the URL.
	 */
	public int Download(String strURL, String strFileName, String strMD5, String refer, String strPageTitle, enumTaskType eType)
	{

		if (m_mapTask.containsKey(strURL))
		{
			m_app.Alert("该任务已存在");
			return 1;
		}

		TaskItem item = new TaskItem();
		item.m_strURL = strURL;
		item.m_type = eType;
		item.m_strPageTitle = strPageTitle;
		// A null or empty MD5 is stored as "" so later writes never see null.
		item.m_strMD5 = TextUtils.isEmpty(strMD5) ? "" : strMD5;
		item.m_strRefer = refer;
		if (TextUtils.isEmpty(strFileName))
		{
			item.m_strFileName = URLUtil.guessFileName(strURL, null, null);
		}
		else
		{
			item.m_strFileName = strFileName;
		}
		File f = PSOUFileManager.getDownloadPath();
		item.m_strLocalPath = new File(f.getAbsolutePath(), item.m_strFileName).getAbsolutePath();

		// A task whose transfer has not written its file yet holds its name as well.
		while (new File(item.m_strLocalPath).exists() == true || IsLocalPathUsed(item.m_strLocalPath))
		{
			// Each pass re-splits the current name and adds a suffix before the extension, for
			// example clip.mp4 becomes clip_复件.mp4 and then clip_复件_复件.mp4, until the path is
			// free; the alert shows on every pass.
			m_app.Alert("存在同名文件，已自动重命名");
			String[] strings = FileManager.GetFileNamePart(item.m_strFileName);
			item.m_strFileName = strings[0] + "_复件";
			if (TextUtils.isEmpty(strings[1]) == false)
			{
				item.m_strFileName = item.m_strFileName + ".";
				item.m_strFileName = item.m_strFileName + strings[1];
			}
			item.m_strLocalPath = new File(f.getAbsolutePath(), item.m_strFileName).getAbsolutePath();
		}

		// The task is added to the map only after its download handle exists, then the list is
		// saved.
		item.m_status = PSOUDownloadMgr.enumTaskStatus.starting;
		if (TextUtils.isEmpty(refer))
		{
			item.m_handle = m_hu.download(strURL, item.m_strLocalPath, true, true, item.m_eventCallBack);

		}
		else
		{
			RequestParams params = new RequestParams();
			params.setHeader("Referer", refer);
			item.m_handle = m_hu.download(strURL, item.m_strLocalPath, params, true, true, item.m_eventCallBack);

		}
		m_mapTask.put(strURL, item);
		FlushToDB();
		return 0;
	}

	/**
	 * A linear scan over all tasks.
	 */
	protected boolean IsLocalPathUsed(String strPath)
	{
		for (TaskItem item : m_mapTask.values())
		{
			if (item.m_strLocalPath.equals(strPath))
				return true;
		}
		return false;
	}

	/**
	 * The result of the full overload is discarded, so this always returns 0, even for a duplicate
	 * URL.
	 */
	public int Download(String strURL, String strFileName, String strMD5, String refer, String strPageTitle)
	{
		Download(strURL, strFileName, strMD5, refer, strPageTitle, enumTaskType.normal);
		return 0;
	}

	/**
	 * Appends to the caller's list without clearing it, then sorts using TaskItem's own ordering.
	 */
	public int GetTaskList(ArrayList<TaskItem> lst)
	{
		lst.addAll(m_mapTask.values());
		Collections.sort(lst);
		return 0;

	}

	/**
	 * Returns 1 for a task that is not m3u8, or when every remote sequence is already local.
	 * Otherwise it starts the first missing sequence and returns 0.
	 */
	public int StartM3U8Task(final TaskItem taskItem)
	{
		if (taskItem.m_type != enumTaskType.m3u8)
		{
			return 1;
		}

		final String strM3U8ID = taskItem.GetM3U8TaskID();
		final File fileM3U8Local = taskItem.GetLocalM3U8File();
		// With no local playlist file yet, the local playlist is built from the remote one and
		// written out. Otherwise the existing m_M3U8Local is refilled from the file.
		if (fileM3U8Local.exists() == false)
		{
			taskItem.m_M3U8Local = new HSM3U8(taskItem.m_M3U8);

			FileWRHelper.writeFile(fileM3U8Local, taskItem.m_M3U8Local.WriteCurrentSequencesToString());
		}
		else
		{
			taskItem.m_M3U8Local.LoadM3U8File(fileM3U8Local.getAbsolutePath());
		}
		// The number of sequences already saved locally is also the index of the next sequence to
		// fetch.
		final int nLocalCount = taskItem.m_M3U8Local.GetSequenceCount();
		final ArrayList<HSM3U8.Sequence> listSequenceRemote = new ArrayList<HSM3U8.Sequence>();
		taskItem.m_M3U8.GetSequenceList(listSequenceRemote);

		taskItem.m_status = enumTaskStatus.starting;

		RequestCallBack<File> callBackT = new RequestCallBack<File>()
		{
			// m_nCurrent is the index of the sequence being fetched, m_strKeyDone the last key URI
			// already fetched, and m_timeLastPost the time of the last UI post.
			int m_nCurrent = taskItem.m_M3U8Local.GetSequenceCount();
			int m_nRemote = taskItem.m_M3U8.GetSequenceCount();
			String m_strKeyDone = "";
			HSTimestamp m_timeLastPost = new HSTimestamp(HSTimestamp.enumTimeType.sql);

			@Override
			public void onCancelled()
			{
				taskItem.m_status = enumTaskStatus.pause;
				EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_TaskList));
			}

			// Rate is bytes since the last callback times 1000 over the elapsed milliseconds, for
			// example 50000 bytes in 250 ms gives 200000 per second. It becomes -1 when the count
			// drops, as when a new sequence starts, or when no time has passed.
			public void onLoading(long total, long current, boolean isUploading)
			{
				long l = new Date().getTime() - taskItem.m_timeLastUpdate.m_dateStart.getTime();
				taskItem.m_nFileSize = total;
				taskItem.m_nCurrentSize = current;
				long currentWidth = current - taskItem.m_nLastUpdateSize;
				if (currentWidth < 0)
				{
					taskItem.m_nRate = -1;
				}
				else if (l == 0)
				{
					taskItem.m_nRate = -1;
				}
				else
				{
					taskItem.m_nRate = (int) ((currentWidth * 1000) / l);
				}

				taskItem.m_timeLastUpdate = new HSTimestamp(HSTimestamp.enumTimeType.sql);

				taskItem.m_nLastUpdateSize = current;

				// Throttles UI updates to at most one post per second.
				long lm = new Date().getTime() - m_timeLastPost.m_dateStart.getTime();
				if (lm > (1000))
				{
					EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_UpdateData_TaskList));
					m_timeLastPost = new HSTimestamp(HSTimestamp.enumTimeType.sql);
				}
			}

			public void onSuccess(ResponseInfo<File> responseInfo)
			{
				DownloadNext();
			}

			public void onStart()
			{

			}

			public void onFailure(HttpException error, String msg)
			{
				// HTTP 416, Range Not Satisfiable, is handled the same as a success; any other
				// failure cancels the transfer and marks the task as error.
				if (error.getExceptionCode() == 416)
				{
					DownloadNext();
				}
				else
				{
					taskItem.m_handle.cancel();
					taskItem.m_status = enumTaskStatus.error;
					CustomLog.e("m3u8", msg);
					EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_TaskList));
				}
			}

			// Records the sequence just fetched and starts the next one. Returns 1 while waiting
			// for a key or once all sequences are done, and 0 after starting the next download.
			protected int DownloadNext()
			{
				// The sequence's URL is replaced with its local name, id_n, so the saved playlist
				// points at the local file.
				HSM3U8.Sequence sequence = listSequenceRemote.get(m_nCurrent);
				sequence.m_strURL = String.format("%s_%d", strM3U8ID, m_nCurrent);
				if (TextUtils.isEmpty(sequence.m_strKeyURI) == false)
				{
					sequence.m_strKeyURI = HSURLUtil.URLCombine(taskItem.m_strURL, sequence.m_strKeyURI);
					final String strKeyURL = sequence.m_strKeyURI;
					// The key is resolved against the task URL and saved as key.n for this index.
					final File fileKey = new File(HSURLUtil.PathCombine(fileM3U8Local.getAbsolutePath(), String.format("key.%d", m_nCurrent)));
					// fetch the key first, then continue with this sequence
					if (m_strKeyDone.equals(sequence.m_strKeyURI) == false)
					{
						// A new key URI means a stale key file is deleted and fetched again. On
						// success, DownloadNext reruns for the same index, now passes the check,
						// and continues without skipping.
						if (fileKey.exists() == true)
						{
							fileKey.delete();
						}
						m_hu.download(sequence.m_strKeyURI, HSURLUtil.PathCombine(fileM3U8Local.getAbsolutePath(), String.format("key.%d", m_nCurrent)), true, true, new RequestCallBack<File>()
						{

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo)
							{
								m_strKeyDone = strKeyURL;
								DownloadNext();

							}

							@Override
							public void onFailure(HttpException error, String msg)
							{
								if (error.getExceptionCode() == 416)
								{
									DownloadNext();
								}
								else
								{
									taskItem.m_status = enumTaskStatus.error;
									CustomLog.e("m3u8", msg);
									EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_TaskList));
								}
							}
						});
						// Progress on this sequence waits for the key callback.
						return 1;
					}

				}
				// The whole local playlist is rewritten after each sequence, so its count is where
				// a later StartM3U8Task resumes.
				taskItem.m_M3U8Local.AddSequence(taskItem.m_M3U8Local.Localization(sequence));
				String strM3UContent = taskItem.m_M3U8Local.WriteCurrentSequencesToString();
				FileWRHelper.writeFile(fileM3U8Local, strM3UContent);
				taskItem.m_status = enumTaskStatus.downloading;

				long l = new Date().getTime() - m_timeLastPost.m_dateStart.getTime();
				if (l > (1000))
				{
					EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_UpdateData_TaskList));
					m_timeLastPost = new HSTimestamp(HSTimestamp.enumTimeType.sql);
				}
				m_nCurrent++;

				// Past the last remote index, the task is marked done.
				if (m_nCurrent >= m_nRemote)
				{
					taskItem.m_status = enumTaskStatus.done;
					EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_UpdateData_TaskList));
					return 1;
				}

				// A relative sequence URL is resolved against the task URL; the file is saved as
				// id_n either way.
				String strURL = listSequenceRemote.get(m_nCurrent).m_strURL, strLocalFileName = null;
				if (URLUtil.isValidUrl(strURL))
				{
					strLocalFileName = URLUtil.guessFileName(strURL, null, null);
				}
				else
				{
					strURL = HSURLUtil.URLCombine(taskItem.m_strURL, strURL);
					strLocalFileName = URLUtil.guessFileName(strURL, null, null);
				}
				strLocalFileName = String.format("%s_%d", strM3U8ID, m_nCurrent);
				CustomLog.v("m3u8", "downloading: " + strURL);
				// Passing this callback again keeps m_nCurrent and the key state across sequences.
				taskItem.m_handle = m_hu.download(strURL, HSURLUtil.PathCombine(fileM3U8Local.getAbsolutePath(), strLocalFileName), true, true, this);
				return 0;
			}

		};
		// If the local count already reaches the remote count, the task is marked done, saved and
		// the list reloaded.
		int nLocalDoneSequence = taskItem.m_M3U8Local.GetSequenceCount();
		if (nLocalDoneSequence >= listSequenceRemote.size())
		{
			taskItem.m_status = enumTaskStatus.done;
			FlushToDB();
			EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_TaskList));
			return 1;
		}
		String strToDownloadUrl = listSequenceRemote.get(nLocalDoneSequence).m_strURL;
		if (URLUtil.isValidUrl(strToDownloadUrl))
		{
			URLUtil.guessFileName(strToDownloadUrl, null, null);
		}
		else
		{
			strToDownloadUrl = HSURLUtil.URLCombine(taskItem.m_strURL, strToDownloadUrl);
			URLUtil.guessFileName(strToDownloadUrl, null, null);
		}
		// For example, with 3 of 10 sequences local, index 3 goes to id_3, and any partial id_3 is
		// deleted so it starts from zero.
		String strFullName = HSURLUtil.PathCombine(fileM3U8Local.getAbsolutePath(), String.format("%s_%d", strM3U8ID, nLocalCount));
		File fileLoc = new File(strFullName);
		if (fileLoc.exists() == true)
		{
			fileLoc.delete();
		}
		CustomLog.v("m3u8", "downloading: " + strToDownloadUrl);
		taskItem.m_handle = m_hu.download(strToDownloadUrl, strFullName, true, true, callBackT);
		return 0;
	}
}
