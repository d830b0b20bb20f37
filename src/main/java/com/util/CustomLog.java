/*
 * Static logging helpers that send messages to Android logcat and, when the application reports
 * debug mode, also append them to per-tag files on storage. Every method first drops null or empty
 * messages. The one-argument forms use the fixed tag and delegate to the tagged forms only while
 * SHOW_LOG is set. The tagged forms prefix logcat text with the thread id and name through GetLog,
 * then check needWriteFile on their own. Files receive the raw message with a timestamp, through
 * the synchronized writeTestFile.
 */
package com.util;

import android.text.TextUtils;
import android.util.Log;

import com.p2p.main.HSApplication;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomLog {
    /**
     * Global switch for logcat output. When false, the one-argument forms return without
     * delegating, so they also skip file writing, while the tagged forms still write files in
     * debug mode.
     */
    public static boolean SHOW_LOG = true;
    public final static String LOGTAG = "ixsatix";

    public static void v(String logMe) {//输出详细信息
        if (TextUtils.isEmpty(logMe)) {
            return;
        }
        if (SHOW_LOG) {
            // The tagged form adds the thread prefix and may also append to the log file.
            v(LOGTAG, logMe);
        }
    }

    public static void d(String logMe) {//输出调试信息。
        if (TextUtils.isEmpty(logMe)) {
            return;
        }
        if (SHOW_LOG) {
            d(LOGTAG, logMe);
        }
    }

    public static void d(String tag, String logMe) {
        if (TextUtils.isEmpty(logMe)) {
            return;
        }
        if (SHOW_LOG) {
            Log.d(tag, GetLog(logMe));
        }
        if (needWriteFile()) {
            writeTestFile(tag, logMe);
        }
    }

    public static void i(String logMe) {//输出信息内容。
        if (TextUtils.isEmpty(logMe)) {
            return;
        }
        if (SHOW_LOG) {
            i(LOGTAG, logMe);
        }
    }

    public static void e(String logMe) {//输出错误信息。
        if (TextUtils.isEmpty(logMe)) {
            return;
        }
        if (SHOW_LOG) {
            e(LOGTAG, logMe);
        }
    }

    /**
     * Logs with the exception's stack trace under the fixed tag, but adds no thread prefix and
     * writes no file, unlike the tagged forms.
     */
    public static void e(String logMe, Exception ex) {
        if (TextUtils.isEmpty(logMe)) {
            return;
        }
        if (SHOW_LOG) {
            Log.e(LOGTAG, logMe, ex);
        }
    }

    public static void w(String logMe) {//输出提示信息。
        if (TextUtils.isEmpty(logMe)) {
            return;
        }
        if (SHOW_LOG) {
            w(LOGTAG, logMe);
        }
    }

    /**
     * Like the error variant with an exception, this only reaches logcat, unprefixed, and never
     * the log file.
     */
    public static void w(String logMe, Exception ex) {
        if (TextUtils.isEmpty(logMe)) {
            return;
        }
        if (SHOW_LOG) {
            Log.w(LOGTAG, logMe, ex);
        }
    }

    public static void w(String tag, String logMe) {
        if (TextUtils.isEmpty(logMe)) {
            return;
        }
        if (SHOW_LOG) {
            Log.w(tag, GetLog(logMe));
        }
        if (needWriteFile()) {
            writeTestFile(tag, logMe);
        }
    }

    /**
     * 获取当前线程的ID和名称的显示文本,例如:[2][main]这是一段logcat
     *
     * @param strLog 原始的logcat
     * @return 显示logcat
     */
    public static String GetLog(String strLog) {
        return String.format("[%d][%s]%s", Thread.currentThread().getId(), Thread.currentThread().getName(), strLog);
    }

    public static void v(String tag, String logMe) {
        if (TextUtils.isEmpty(logMe)) {
            return;
        }
        if (SHOW_LOG) {
            Log.v(tag, GetLog(logMe));
        }
        if (needWriteFile()) {
            writeTestFile(tag, logMe);
        }
    }

    public static void i(String tag, String logMe) {
        if (TextUtils.isEmpty(logMe)) {
            return;
        }
        if (SHOW_LOG) {
            Log.i(tag, GetLog(logMe));
        }
        if (needWriteFile()) {
            writeTestFile(tag, logMe);
        }
    }

    public static void e(String tag, String logMe) {
        if (TextUtils.isEmpty(logMe)) {
            return;
        }
        if (SHOW_LOG) {
            Log.e(tag, GetLog(logMe));
        }
        if (needWriteFile()) {
            writeTestFile(tag, logMe);
        }
    }

    public static void e(String tag, String logMe, Exception ex) {
        if (TextUtils.isEmpty(logMe)) {
            return;
        }
        if (SHOW_LOG) {
            Log.e(tag, GetLog(logMe), ex);
        }
        // Only the message reaches the file; the exception's stack trace goes to logcat alone.
        if (needWriteFile()) {
            writeTestFile(tag, logMe);
        }
    }

    protected static boolean needWriteFile() {
        // File logging follows the application's debug flag and stays off while getApplication
        // returns null.
        return HSApplication.getApplication() == null ? false : HSApplication.getApplication().IsDebug();
    }


    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized writeTestFile,
     * which serialises access.
     */
    protected static SimpleDateFormat sDateFormatYMD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");

    /**
     * Appends one timestamped line to LogFolder/fileName under FileWRHelper.getSdCardPath,
     * creating folders and the file as needed. Callers pass the log tag as fileName, so each tag
     * gets its own file.
     */
    public static synchronized void writeTestFile(String fileName, String data) {
        String path = FileWRHelper.getSdCardPath();
        try {
            File filePath = new File(path);
            // Proceeds only if each directory exists or could be created; otherwise the line is
            // dropped without notice.
            if (filePath.exists() || filePath.mkdirs()) {
                filePath = new File(filePath, "LogFolder");
                if (filePath.exists() || filePath.mkdirs()) {
                    File file = new File(filePath, fileName);
                    if (file.exists()) {
                        // The limit is 5 * 1024 * 1024 = 5,242,880 bytes; past it the old entries
                        // are discarded rather than kept in a rotated copy.
                        if (file.length() > (5 * 1024 * 1024)) {// 日志文件大于 5M
                            // 则将其删除重建日志
                            file.delete();
                            file.createNewFile();
                        }
                    } else {
                        file.createNewFile();
                    }
                    StringBuffer buffer = new StringBuffer();
                    String dateString = sDateFormatYMD.format(new Date(System
                            .currentTimeMillis()));

                    // Each line holds the timestamp, three spaces, the message and a CRLF
                    // terminator.
                    buffer.append(dateString).append("   ")
                            .append(data).append("\r\n");
                    final RandomAccessFile raf = new RandomAccessFile(file,
                            "rw");
                    // Seeking to the current length makes the write append instead of overwriting
                    // from the start.
                    raf.seek(file.length());
                    // getBytes uses the platform default charset.
                    raf.write(buffer.toString().getBytes());
                    raf.close();
                }
            }
        } catch (IOException e) {
            // IOExceptions are printed and swallowed, so a failed file write does not reach the
            // logging caller.
            e.printStackTrace();
        }
    }
}
