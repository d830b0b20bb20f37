/*
 * Downloads and installs a named script plugin as a zip archive. The constructor loads locally
 * recorded versions from version.txt in the plugin directory, then fetches remote metadata (id,
 * size, zip URL, version) over HTTP. checkUpdate compares these and clears stale files, prepare
 * tells the listener whether to start or that the plugin is ready, and prepareDownload fetches,
 * flattens and records the new version. The fields latestVersion, localVersion, packUrl,
 * pluginSize and m_plugin_versions carry state between these calls, so the constructor's two loads
 * must come first.
 */
package com.minovan.download;

import android.content.Context;
import android.util.Log;

import com.minovan.util.FileUtils;
import com.minovan.util.JsConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DownloadProxy {

	private Context m_context = null;
	private String localVersion = "";
	/**
	 * Maps plugin name to version for every entry in version.txt, not just this plugin, and is
	 * written back whole by flushVersionInfo so other plugins' entries survive.
	 */
	Map<String, String> m_plugin_versions = new HashMap<String, String>();
	/**
	 * Stays null when the metadata request fails or returns another id; checkUpdate then reports
	 * no update.
	 */
	private String latestVersion;
	private String packUrl;
	private String pluginName;
	private int pluginSize;
	private boolean m_isDebug = false;

	public DownloadProxy(Context _context, String strName) {
		m_context = _context;
		pluginName = strName;
		getVersionInfo();

		getPluginVersion();
	}

	/**
	 * Expects a JSON object with id, size, zipurl and version. Size and zip URL are stored before
	 * the id check, so a mismatched id still sets them but leaves latestVersion unset; a non-200
	 * status or any parse error leaves every field unchanged.
	 */
	private void getPluginVersion() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(JsConfig.getInstance().getJsInfo(pluginName).versionUrl);
		try {
			HttpResponse httpResponse = httpClient.execute(httpget);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				System.out.println("get information 200");
				String response = EntityUtils.toString(httpResponse.getEntity());
				JSONTokener jsonParser = new JSONTokener(response);
				JSONObject version = null;
				version = (JSONObject) jsonParser.nextValue();
				String _pluginName = version.getString("id");
				pluginSize = version.getInt("size");
				packUrl = version.getString("zipurl");
				if (!_pluginName.equalsIgnoreCase(pluginName)) {
					return;
				}
				latestVersion = version.getString("version");
			} else {
				String flag = "statusNum: " + statusCode;
			}

		} catch (Exception e) {
			System.out.println(e);
		} finally {
			// 释放连接
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Deletes each configured file name appended straight onto the plugin path string; missing
	 * files are skipped.
	 */
	private void removeExistPlugin() {
		String[] fileList = JsConfig.getInstance().getJsInfo(pluginName).fileList;
		String strPluginDir = getPluginPath();

		for (int i = 0; i < fileList.length; i++) {
			File file = new File(strPluginDir + fileList[i]);
			if (file.exists()) {
				file.delete();
			}
		}

	}

	/**
	 * True only when every configured file exists; an empty file list yields true.
	 */
	private boolean alreadyPluginExist() {
		String[] fileList = JsConfig.getInstance().getJsInfo(pluginName).fileList;
		String strPluginDir = getPluginPath();

		for (int i = 0; i < fileList.length; i++) {
			File file = new File(strPluginDir + fileList[i]);
			if (!file.exists()) {
				return false;
			}
		}
		return true;

	}

	private File createDir() {
		return FileUtils.createDir(FileUtils.getFilesDir(m_context), "plugins");
	}

	/**
	 * An update is needed when there is no local version, the versions differ ignoring case, or
	 * any plugin file is missing; e.g. local "1.2" and latest "1.3" gives true. Old files are
	 * removed before returning true.
	 */
	public boolean checkUpdate() {
		boolean ret = false;
		if (null != latestVersion) {
			if (localVersion == "" || localVersion.equalsIgnoreCase(latestVersion.toLowerCase()) == false || alreadyPluginExist() == false) {
				ret = true;

				removeExistPlugin();
			}
		}
		return ret;
	}

	// 获取js插件所在路径
	public String getPluginPath() {
		return FileUtils.getPluginDir(m_context, pluginName);
	}

	// 获取js插件大小
	public int getPluginSize() {
		return pluginSize;
	}

	public boolean downloadPlugin(IDownloadSessionListener iDownLoadLis) {
		if (m_isDebug) {
			packUrl = "http://10.10.20.9:2015/conch/laya_v120.zip";
		}
		boolean ret = false;
		try {
			URL url = new URL(packUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			String pathName = getPluginPath() + pluginName + ".zip";
			InputStream input = conn.getInputStream();
			File file = new File(pathName);
			if (file.isFile() && file.exists()) {
				file.delete();
				file = new File(pathName);
			}

			// The folder named after the plugin is created, but extracted files go directly into
			// the plugin path, not into it.
			String floder = getPluginPath() + pluginName + File.separator;
			File fileFolder = new File(floder);
			if (!fileFolder.exists())// 必须保证路径存在
			{
				fileFolder.mkdirs();
			}

			file.createNewFile();
			int len = 0;
			byte[] buffer = new byte[4096];
			OutputStream output = new FileOutputStream(file);
			// Each call reports only this chunk's byte count (4096 or fewer), so the listener must
			// sum them to show progress against getPluginSize.
			while ((len = input.read(buffer)) != -1) {
				// 更新进度条
				iDownLoadLis.onDownloadProgress(len);

				output.write(buffer, 0, len);
			}
			output.flush();
			output.close();

			// 解压：所有文件平铺到插件目录下，忽略压缩包内的子目录
			ZipFile zf = new ZipFile(pathName);
			for (Enumeration entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());

				if (!entry.isDirectory()) {
					InputStream in = zf.getInputStream(entry);
					String strEntry = entry.getName();
					// Directory parts are dropped: "js/lib/main.js" gives nIdx 6 and "main.js".
					// Entries with the same base name overwrite each other, the later one winning.
					int nIdx = strEntry.lastIndexOf("/");
					String strEntryFilename = strEntry.substring(nIdx + 1);

					File desFile = new File(getPluginPath() + strEntryFilename);
					OutputStream out = new FileOutputStream(desFile);
					byte[] buffer2 = new byte[1024 * 1024];
					int realLength = in.read(buffer2);
					while (realLength != -1) {
						out.write(buffer2, 0, realLength);
						realLength = in.read(buffer2);
					}
					out.close();
					in.close();
				}
			}
			File file2 = new File(pathName);
			if (file2.exists())
				file2.delete();

			ret = true;
			// Success is reported and true returned only after download, extraction and zip
			// deletion all finish; any exception skips to the catch and returns false.
			iDownLoadLis.onDownloadSuccessed();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Without an update, success is reported if all files exist, otherwise only a log line is
	 * written. With an update, onDownloadStart fires only if free space strictly exceeds
	 * pluginSize; otherwise the listener gets no callback.
	 */
	public void prepare(IDownloadSessionListener iDownLoadLis) {
		if (!checkUpdate()) {// 不需要更新，直接回调下载完成
			if (alreadyPluginExist()) {
				iDownLoadLis.onDownloadSuccessed();
			} else {
				Log.d("DownloadProxy", "Plugin version info unavailable and plugin files missing");
			}
		} else {// 检查磁盘剩余空间
			if (FileUtils.getSdcardFreeSpace(createDir().getAbsolutePath()) <= pluginSize) {
				Log.d("DownloadProxy", "磁盘空间不足！");
			} else {
				iDownLoadLis.onDownloadStart();
			}
		}
	}

	public void prepareDownload(IDownloadSessionListener iDownLoadLis) {
		// Version bookkeeping below runs whatever downloadPlugin returns, and localVersion is
		// synced last so a later checkUpdate compares against the recorded version.
		downloadPlugin(iDownLoadLis);

		setPluginVersion();
		flushVersionInfo();
		localVersion = latestVersion;

	}

	/**
	 * Parses "name:version;" pairs, e.g. "core:1.0;ui:2.1;" gives {core=1.0, ui=2.1} and, for
	 * plugin "ui", localVersion "2.1". Pairs that do not split into exactly two parts are skipped.
	 */
	private void getVersionInfo() {
		File file = new File(getPluginPath() + "version.txt");
		if (file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(file);
				// The whole file is read in one read call sized by available().
				int length = fis.available();
				byte[] buffer = new byte[length];
				fis.read(buffer);
				String versionInfo = EncodingUtils.getString(buffer, "UTF-8");
				fis.close();
				if (versionInfo != null && versionInfo != "") {
					String[] versions = versionInfo.split(";");
					for (int i = 0; i < versions.length; i++) {
						String[] pv = versions[i].split(":");
						if (pv.length == 2) {
							m_plugin_versions.put(pv[0], pv[1]);
							if (pv[0].equalsIgnoreCase(pluginName)) {
								localVersion = pv[1];
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 更新版本号文件
	private void flushVersionInfo() {
		// Rewrites the file in the same "name:version;" format, in HashMap iteration order and the
		// platform default charset.
		File versionFile = new File(getPluginPath() + "version.txt");
		StringBuilder verInfo = new StringBuilder();
		Iterator<String> iter = m_plugin_versions.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			String version = m_plugin_versions.get(key);
			verInfo.append(key);
			verInfo.append(":");
			verInfo.append(version);
			verInfo.append(";");
		}
		try {
			FileOutputStream fos = new FileOutputStream(versionFile);
			byte[] bytes = verInfo.toString().getBytes();
			fos.write(bytes);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPluginVersion() {
		// Replaces this plugin's entry with latestVersion; the map is only persisted by
		// flushVersionInfo.
		m_plugin_versions.remove(pluginName);
		m_plugin_versions.put(pluginName, latestVersion);
	}
}
