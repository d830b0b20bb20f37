package com.hs.util.file;

import java.io.File;

public class FileUtil {

	public static boolean deleteFile(String strPath) {
		return deleteFile(new File(strPath));
	}

	/**
	 * Children are deleted first, since File.delete fails on a non-empty folder.
	 */
	private static boolean deleteFile(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files)
				deleteFile(f);
		}
		return file.delete();
	}
}
