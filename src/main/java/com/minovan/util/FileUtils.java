package com.minovan.util;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

public class FileUtils {

	public static File createDir(File parent, String strName) {
		File dir = new File(parent, strName);
		// Missing parents are created too. An existing folder is left as is.
		dir.mkdirs();
		return dir;
	}

	public static File getFilesDir(Context context) {
		return context.getFilesDir();
	}

	public static String getPluginDir(Context context, String strPluginName) {
		// Plugin "x" gives <filesDir>/plugins/x/, with a trailing slash and both folders created.
		return createDir(createDir(getFilesDir(context), "plugins"), strPluginName).getAbsolutePath() + "/";
	}

	public static long getSdcardFreeSpace(String strPath) {
		StatFs sf = new StatFs(strPath);
		// Bytes available to the app on the volume holding strPath.
		return sf.getAvailableBytes();
	}
}
