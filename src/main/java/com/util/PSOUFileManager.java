/*
 * Builds and creates the app's storage folders for searches and downloads, either under a base
 * path set in the app's JSON config or through the parent FileManager's getPath when none is
 * configured. A download can also be created as a document inside a configured tree Uri. DelDir
 * deletes a directory on a worker thread while a second thread posts a folder-refresh UI event
 * each second until the deletion ends.
 */
package com.util;

import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.util.file.FileManager;
import com.hs.util.file.FileUtil;
import com.hs.util.file.HSJSONConfig;
import com.p2p.main.HSApplication;

import java.io.File;

public class PSOUFileManager extends FileManager {

	public static File getSearchPath() {
		String szPath = HSApplication.getApplication().GetJSONConfig().GetConfig(HSJSONConfig.CONFIG_SEARCH_PATH);
		// With no configured path, the parent's getPath("search") supplies the folder; otherwise
		// BASE_PATH plus "/search/" is appended to the configured root.
		if (TextUtils.isEmpty(szPath)) {
			return getPath("search");
		}
		File parent = new File(szPath, BASE_PATH+"/search/");
		// mkdirs creates any missing parents too, so callers always get a folder that exists
		// unless creation fails.
		if (!parent.exists()) {
			parent.mkdirs();
		}
		return parent;
	}
	public static File getDownloadPath() {
		String szPath = HSApplication.getApplication().GetJSONConfig().GetConfig(HSJSONConfig.CONFIG_DOWNLOAD_PATH);
		if (TextUtils.isEmpty(szPath)) {
			return getPath("download");
		}
		File parent = new File(szPath, BASE_PATH+"/download/");
		if (!parent.exists()) {
			parent.mkdirs();
		}
		return parent;
	}
	/**
	 * The M3U8 name becomes a subfolder of the download folder, created on demand, not a file.
	 */
	public static File getDownloadM3U8Path(String szM3UName) {
		File file = new File(getDownloadPath(), szM3UName);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
	/**
	 * 通过 DocumentFile 在配置的下载目录中创建文件，返回新文件的 Uri 字符串
	 */
	public static String getDownloadFileName51(String szFileName) {
		String szPath = HSApplication.getApplication().GetJSONConfig().GetConfig(HSJSONConfig.CONFIG_DOWNLOAD_PATH);
		DocumentFile df = DocumentFile.fromTreeUri(m_app, Uri.parse(szPath));
		df = df.createFile("*/*", szFileName);
		return df.getUri().toString();
	}

	// 在后台删除目录，删除期间每秒通知界面刷新
	public static int DelDir(final String strPath) {
		// oDone and bStarted form a handshake, because the watcher thread is started before t.
		// Without it, t.isAlive() could read false before t has begun, and the watcher would stop
		// after one refresh.
		final Object oDone = new Object();
		final boolean[] bStarted = new boolean[1];
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (oDone) {
					bStarted[0] = true;
					oDone.notify();
				}
				FileUtil.deleteFile(strPath);
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (oDone) {
						while (!bStarted[0]) {
							oDone.wait();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				// The sleep comes before the aliveness check, so at least one refresh event is
				// posted, including one after the deletion finishes.
				while (true) {
					try {
						Thread.sleep(1000);
						EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_FlushFoder));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!t.isAlive()) {
						break;
					}
				}
			}
		}).start();
		t.start();
		// The method returns at once with 0 while deletion goes on in the background.
		return 0;
	}

}
