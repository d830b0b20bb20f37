/*
 * Routes messages to Android's logcat and, when S_BNEEDWRITEFILE is set, appends them to a per-tag
 * file in the LogFolder under the base directory. Most entry points return early on a null or
 * empty message. They then tag the text with the calling thread through GetLog and hand it to Log
 * and writefile. SHOW_LOG gates only the logcat call in the tag-taking methods, so file output
 * does not depend on it. The one-argument forms forward to those methods only when SHOW_LOG is
 * true. File writes go through the synchronized writeTestFile, which also starts a file over once
 * it passes the size limit.
 */
package com.hs.util.file;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomLog {

	public static final String LOGTAG = "ixsatix";

	/**
	 * Off by default and read through needWriteFile, so no file is touched until a caller sets it.
	 */
	public static boolean S_BNEEDWRITEFILE = false;

	public static boolean SHOW_LOG = true;

	/**
	 * Used only inside the synchronized writeTestFile, which keeps this shared, non-thread-safe
	 * formatter from concurrent use.
	 */
	protected static SimpleDateFormat sDateFormatYMD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");

	public static void v(String msg) {
		if (TextUtils.isEmpty(msg))
			return;
		if (SHOW_LOG)
			v(LOGTAG, msg);
	}


	public static void v(String tag, String msg) {
		if (TextUtils.isEmpty(msg))
			return;
		if (SHOW_LOG)
			Log.v(tag, GetLog(msg));
		writefile(tag, GetLog(msg));

	}

	/**
	 * A format string that does not match its arguments throws from String.format before any check
	 * or output happens.
	 */
	public static void v(String tag, String format, Object... args) {

		v(tag, String.format(format, args));

	}
	public static void w(String tag, String format, Object... args) {

		w(tag, String.format(format, args));

	}

	public static void d(String msg) {
		if (TextUtils.isEmpty(msg))
			return;
		if (SHOW_LOG)
			d(LOGTAG, msg);
	}


	public static void d(String tag, String msg) {
		if (TextUtils.isEmpty(msg))
			return;

		if (SHOW_LOG)
			Log.d(tag, GetLog(msg));

		writefile(tag, GetLog(msg));

	}

	public static void i(String msg) {
		if (TextUtils.isEmpty(msg))
			return;
		if (SHOW_LOG)
			i(LOGTAG, msg);
	}

	public static void e(String msg) {
		if (TextUtils.isEmpty(msg))
			return;

		if (SHOW_LOG)
			e(LOGTAG, msg);
	}

	public static void e(String msg, Exception exception) {
		if (TextUtils.isEmpty(msg))
			return;

		if (SHOW_LOG)
			Log.e(LOGTAG, msg, exception);

		writefile(msg, msg);

	}

	public static void w(String msg) {
		if (TextUtils.isEmpty(msg))
			return;

		if (SHOW_LOG)
			w(LOGTAG, msg);
	}

	public static void w(String msg, Exception exception) {
		if (TextUtils.isEmpty(msg))
			return;
		if (SHOW_LOG)
			Log.w(LOGTAG, msg, exception);

		writefile(exception.getLocalizedMessage(), msg);

	}

	public static void w(String tag, String msg) {
		if (TextUtils.isEmpty(msg))
			return;

		if (SHOW_LOG)
			Log.w(tag, GetLog(msg));

		writefile(tag, GetLog(msg));

	}

	/**
	 * For a thread with id 12 named "main", the message "hello" becomes "[12][main]hello".
	 */
	public static String GetLog(String msg) {
		return String.format("[%d][%s]%s", Long.valueOf(Thread.currentThread().getId()), Thread.currentThread().getName(), msg);
	}

	public static void i(String tag, String format, Object... param) {
		i(tag, String.format(format, param));

	}
	public static void i(String tag, String msg) {
		if (TextUtils.isEmpty(msg))
			return;

		if (SHOW_LOG)
			Log.i(tag, GetLog(msg));

		writefile(tag, GetLog(msg));

	}

	public static void writefile(String fileName, String content) {
		if (needWriteFile())
			writeTestFile(fileName, content);
	}

	public static void e(String tag, String msg) {
		if (TextUtils.isEmpty(msg))
			return;

		if (SHOW_LOG)
			Log.e(tag, GetLog(msg));

		writefile(tag, GetLog(msg));

	}
	public static void e(String tag, String format, Object... param) {
		e(tag, String.format(format, param));

	}

	public static void e(String tag, String msg, Exception exception) {
		if (TextUtils.isEmpty(msg))
			return;

		if (SHOW_LOG)
			Log.e(tag, GetLog(msg), exception);

		writefile(tag, GetLog(msg));

	}

	public static synchronized void writeTestFile(String fileName, String content) {
		String basePath = FileWRHelper.getSdCardPath();
		try {
			File baseDir = new File(basePath);
			if (!baseDir.exists())
				if (!baseDir.mkdirs())
					return;

			File logDir = new File(baseDir, "LogFolder");
			if (!logDir.exists())
				if (!logDir.mkdirs())
					return;

			// The tag passed to the logging method becomes the file name, so each tag gets its own
			// file.
			File logFile = new File(logDir, fileName);
			if (!logFile.exists()) {
				logFile.createNewFile();
			} else {
				// start over once the file grows past 5 MB
				if (logFile.length() > 5242880L) {
					logFile.delete();
					logFile.createNewFile();
				}
			}

			StringBuffer buffer = new StringBuffer();
			// Each entry is one line: the timestamp, three spaces, the content, then CRLF.
			buffer.append(sDateFormatYMD.format(new Date(System.currentTimeMillis()))).append("   ").append(content).append("\r\n");

			RandomAccessFile randomAccessFile = new RandomAccessFile(logFile, "rw");
			// Seeking to the current length makes the write an append rather than an overwrite
			// from the start.
			randomAccessFile.seek(logFile.length());
			randomAccessFile.write(buffer.toString().getBytes());
			randomAccessFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected static boolean needWriteFile() {
		return S_BNEEDWRITEFILE;
	}

}
