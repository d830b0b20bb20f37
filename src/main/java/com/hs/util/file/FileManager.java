/*
 * Resolves app directories under one base folder and creates missing folders on the way. The base
 * folder is BASE_PATH on external storage when that is mounted, and APP_CACHE_DIR otherwise. The
 * named getters go through getPath, which builds on getBasepath, so each call rechecks the storage
 * state and may land in a different location. The class also copies, renames and sizes files,
 * splits file names, and lists mounted storage volumes through reflective StorageManager calls.
 * Init must store the Application before checkMounted is used, because that method reads m_app
 * outside its try block.
 */
package com.hs.util.file;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class FileManager {

	protected static final String LOG = "log";
	protected static final String DEBUG = "debug";
	protected static final String IMAGE = "image";
	protected static final String TEMP_FILE = "temp_file";

	public static String APP_CACHE_DIR = "/data/data/com.solnovel/p2psearch";
	protected static String BASE_PATH = "p2psearch";
	protected static Application m_app = null;

	public static int Init(Application app) {
		m_app = app;
		return 0;
	}

	/**
	 * Takes effect on the next getBasepath call, and only while external storage is mounted.
	 */
	public static int SetBasePath(String basePath) {
		BASE_PATH = basePath;
		return 0;
	}

	public static File getImagePath() {
		return getPath(IMAGE);
	}

	public static File getTempFilePath() {
		return getPath(TEMP_FILE);
	}

	public static File getLogPath() {
		return getPath(LOG);
	}
	
	public static File getDebugPath() {
		return getPath(DEBUG);
	}

	/**
	 * The directory is returned whether or not mkdirs succeeded.
	 */
	public static File getPath(String name) {
		File dir = new File(getBasepath(), name);
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/**
	 * Returns null for a null or empty name; the file itself is not created.
	 */
	public static File getFile(String name) {
		if (TextUtils.isEmpty(name))
			return null;
		return new File(getBasepath(), name);
	}

	/**
	 * Creates the named directory if needed, but not the file inside it.
	 */
	public static File getFile(String dirName, String name) {
		return new File(getPath(dirName), name);
	}

	public static boolean isSDCardAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	// external storage if mounted, otherwise the app's private directory
	public static File getBasepath() {
		File baseDir = null;
		if (isSDCardAvailable())
			baseDir = new File(Environment.getExternalStorageDirectory(), BASE_PATH);
		if (baseDir == null)
			baseDir = new File(APP_CACHE_DIR);
		if (!baseDir.exists())
			baseDir.mkdirs();
		return baseDir;
	}

	public static void copyFile(File source, File target) throws IOException {
		FileInputStream inputStream = new FileInputStream(source);
		FileOutputStream outputStream = new FileOutputStream(target);
		FileChannel inChannel = inputStream.getChannel();
		FileChannel outChannel = outputStream.getChannel();
		inChannel.transferTo(0L, inChannel.size(), outChannel);
		inputStream.close();
		outputStream.close();
	}

	/**
	 * The new name is resolved in the old file's directory, and 0 is returned whatever renameTo
	 * reports.
	 */
	public static int Rename(String oldName, String newName) {
		File oldFile = new File(oldName);
		File newFile = new File(oldFile.getParent(), newName);
		oldFile.renameTo(newFile);
		return 0;
	}

	public static String GetFileSize(String path) {
		File file = new File(path);
		// A missing file has length 0, which gives "0.00K".
		return GetFileSize(file.length());
	}

	/**
	 * Uses decimal units. For example, 1,500,000 gives "1.50M", and 999 gives "1.00K" because
	 * every size below a million is shown in K.
	 */
	public static String GetFileSize(long size) {
		if (size >= 1000000000L)
			return String.format("%.2fG", Float.valueOf(size / 1000.0F / 1000.0F / 1000.0F));
		if (size >= 1000000L)
			return String.format("%.2fM", Float.valueOf(size / 1000.0F / 1000.0F));
		return String.format("%.2fK", Float.valueOf(size / 1000.0F));
	}

	private static long getFileSize(File file) throws Exception {
		long size = -1L;
		if (file.exists()) {
			FileInputStream inputStream = new FileInputStream(file);
			size = inputStream.available();
		}
		return size;
	}

	// returns { name before the first dot, extension after the last dot }
	public static String[] GetFileNamePart(String fileName) {
		String[] result = new String[2];
		String[] pieces = fileName.split("\\.");
		if (pieces.length < 2) {
			result[0] = fileName;
			result[1] = "";
		} else {
			result[0] = pieces[0];
			result[1] = pieces[(-1 + pieces.length)];
		}
		return result;
	}

	public static String[] getVolumePaths() {
		String[] mountedPaths = null;
		String[] paths = null;
		try {
			StorageManager storageManager = (StorageManager) m_app.getSystemService(Context.STORAGE_SERVICE);
			// getVolumePaths is hidden API, so call it by reflection
			paths = (String[]) storageManager.getClass().getMethod("getVolumePaths").invoke(storageManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached when m_app is null, because the resulting exception is caught above, so
		// callers get an empty array rather than a crash.
		if (paths == null)
			return new String[0];
		List<String> mountedList = new ArrayList<String>();
		int length = paths.length;
		for (int i = 0; i < length; i++) {
			String path = paths[i];
			if (checkMounted(path))
				mountedList.add(path);
		}
		mountedPaths = new String[mountedList.size()];
		mountedList.toArray(mountedPaths);
		return mountedPaths;
	}

	/**
	 * A null path returns false without touching the StorageManager.
	 */
	public static boolean checkMounted(String path) {
		if (path == null)
			return false;
		StorageManager storageManager = (StorageManager) m_app.getSystemService(Context.STORAGE_SERVICE);
		try {
			return Environment.MEDIA_MOUNTED.equals((String) storageManager.getClass().getMethod("getVolumeState", String.class).invoke(storageManager, path));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
