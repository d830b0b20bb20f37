/*
 * Resolves and creates the app's storage folders and offers small file utilities. Most paths hang
 * off getBasepath, which picks a p2psearch folder on external storage when it is mounted and falls
 * back to a fixed internal directory; getPath and its wrappers create the named subfolder on
 * demand. Download and search folders first read a path from the application's HSJSONConfig and
 * use base-path folders when none is set. Other helpers copy, rename, format sizes, split names,
 * list mounted volumes through reflection on StorageManager, and delete a folder on one thread
 * while another posts refresh events.
 */
package com.util;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import cn.finalteam.toolsfinal.FileUtils;

import com.velmetia.HSEventUI;
import de.greenrobot.event.EventBus;
import com.p2p.main.HSApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public final class FileManager {
    @SuppressLint("SdCardPath")
    public static final String APP_CACHE_DIR = "/data/data/com.solnovel/p2psearch";
    /**
     * Root folder name under external storage, and also the folder inserted under configured
     * download and search paths.
     */
    protected final static String BASE_PATH = "p2psearch";

    protected final static String IMAGE = "image";

    protected final static String TEMP_FILE = "temp_file";

    protected final static String LOG = "log";

    protected final static String DEBUG = "debug";

    /**
     * 获取图片文件夹路径
     *
     * @return 图片文件夹路径
     */
    public static File getImagePath() {
        return getPath(IMAGE);
    }

    /**
     * 获取临时文件路径
     *
     * @return 临时文件路径
     */
    public static File getTempFilePath() {
        return getPath(TEMP_FILE);
    }

    /**
     * 获取Log文件路径
     *
     * @return Log文件路径
     */
    public static File getLogPath() {
        return getPath(LOG);
    }

    /**
     * 获取Debug文件路径
     *
     * @return Debug文件路径
     */
    public static File getDebugPath() {
        return getPath(DEBUG);
    }

    /**
     * Per-item folder under the download folder, named by the given id and created if absent; a
     * failed mkdirs is not reported, so the returned folder may not exist.
     */
    public static File getDownloadM3U8Path(String strM3U8FileID) {
        File dirRet = new File(getDownloadPath(), strM3U8FileID);
        if (!dirRet.exists()) {
            dirRet.mkdirs();
        }
        return dirRet;
    }

    public static File getDownloadPath() {
        HSJSONConfig jc = HSApplication.getApplication().GetJSONConfig();
        String strPath = jc.GetConfig(HSJSONConfig.CONFIG_DOWNLOAD_PATH);
        File f;
        // GetConfig returns an empty string for a missing key, which selects base/download;
        // otherwise the folder is configured/p2psearch/download, created if needed.
        if (TextUtils.isEmpty(strPath)) {

            f = getPath("download");
        } else {
            f = new File(strPath, BASE_PATH + "/download/");
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return f;
    }


    /**
     * Same resolution as getDownloadPath, using the search key and a search folder.
     */
    public static File getSearchPath() {
        HSJSONConfig jc = HSApplication.getApplication().GetJSONConfig();
        String strPath = jc.GetConfig(HSJSONConfig.CONFIG_SEARCH_PATH);
        File f;
        if (TextUtils.isEmpty(strPath)) {
            f = getPath("search");
        } else {
            f = new File(strPath, BASE_PATH + "/search/");
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return f;
    }

    /**
     * Reads the configured download value as a Storage Access Framework tree URI rather than a
     * file path, creates a document named strFileName there with a wildcard MIME type and returns
     * the new document's URI string.
     */
    public static String getDownloadFileName51(String strFileName) {
        HSJSONConfig jc = HSApplication.getApplication().GetJSONConfig();
        String strPath = jc.GetConfig(HSJSONConfig.CONFIG_DOWNLOAD_PATH);


        DocumentFile pickedDir = DocumentFile.fromTreeUri(HSApplication.getApplication(), Uri.parse(strPath));
        DocumentFile newFile = pickedDir.createFile("*/*", strFileName);
        return newFile.getUri().toString();
    }

    /**
     * 根据文件夹名称获取文件夹路径
     *
     * @param floderName 文件夹名称
     * @return 文件夹路径
     */
    public static File getPath(String floderName) {
        // Each call checks for the folder under the base path and creates it with any missing
        // parents.
        File file = new File(getBasepath(), floderName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 根据文件名称获取文件
     *
     * @param fileName 文件名称
     * @return 文件
     */
    public static File getFile(String fileName) {
        // Unlike getPath, nothing is created here, so the returned file may not exist.
        File file = new File(getBasepath(), fileName);
        return file;
    }

    /**
     * 根据文件夹目录下的文件名，获取文件
     *
     * @param floderName 文件夹目录
     * @param fileName   文件名称
     * @return 文件
     */
    public static File getFile(String floderName, String fileName) {
        // The folder is created if needed; the file itself is not.
        File file = new File(getPath(floderName), fileName);
        return file;
    }

    /**
     * 判断SD卡是否可用
     *
     * @return SD卡是否可用
     */
    public static boolean isSDCardAvailable() {
        // Only MEDIA_MOUNTED counts, so a read-only mount is treated as unavailable.
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取基础路径,如果SD卡可用，返回SD卡根目录路径；如果不可用，则返回APP根目录路径
     *
     * @return 基础路径
     */
    public static File getBasepath() {
        File appCacheDir = null;
        if (FileManager.isSDCardAvailable()) {
            appCacheDir = new File(Environment.getExternalStorageDirectory(),
                    BASE_PATH);
        }
        // Reached only when external storage is not mounted.
        if (appCacheDir == null) {
            appCacheDir = new File(APP_CACHE_DIR);
        }
        // Creates the root on first use; a failed mkdirs is ignored and the path is still
        // returned.
        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }
        return appCacheDir;
    }

    /**
     * 文件copy
     *
     * @param src 要复制的文件目录
     * @param dst 要粘贴的文件目录
     * @throws IOException
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src); // 读入原文件
        // FileOutputStream truncates dst before the copy starts.
        FileOutputStream outStream = new FileOutputStream(dst);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        // Transfers from offset 0 up to the source's size at this moment.
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
    }

    /**
     * Renames within the same parent folder; renameTo's result is discarded and 0 is returned
     * either way.
     */
    public static int Rename(String strOldPath, String strNewName) {
        File f = new File(strOldPath);
        f.renameTo(new File(f.getParent(), strNewName));
        return 0;
    }

    public static String GetFileSize(String strPath) {
        long nLen = (new File(strPath)).length();
        return GetFileSize(nLen);
    }

    /**
     * Uses decimal units (1000, not 1024) and two decimals: 1,500,000 bytes gives "1.50M", and 999
     * bytes gives "1.00K" because 0.999 rounds up.
     */
    public static String GetFileSize(long nLen) {
        String strSize;//要返回的文件大小字符串
        if (nLen >= 1000 * 1000 * 1000) {
            strSize = String.format("%.2fG", nLen / 1000.0f / 1000.0f / 1000.0f);
        } else if (nLen >= 1000 * 1000) {
            strSize = String.format("%.2fM", nLen / 1000.0f / 1000.0f);
        } else {
            strSize = String.format("%.2fK", nLen / 1000.0f);
        }
        return strSize;
    }

    /**
     * Takes available() on a fresh input stream as the size, or -1 when the file does not exist.
     */
    private static long getFileSize(File file) throws Exception {
        long size;
        if (file.exists()) {
            FileInputStream fis;
            fis = new FileInputStream(file);
            size = fis.available();
        } else {
            size = -1;
        }
        return size;
    }

    /**
     * Splits on dots and keeps the first segment as the name and the last as the extension, so
     * "a.b.mp4" gives ["a", "mp4"] and "a." gives ["a.", ""] because split drops trailing empty
     * segments.
     */
    public static String[] GetFileNamePart(String strFileName) {
        String[] listParts = new String[2];
        String[] s = strFileName.split("\\.");
        if (s.length < 2) {
            listParts[0] = strFileName;
            listParts[1] = "";
        } else {
            listParts[0] = s[0];
            listParts[1] = s[s.length - 1];
        }
        return listParts;
    }


    /**
     * Calls StorageManager's getVolumePaths by reflection; if that throws, the array stays empty
     * and an empty result is returned.
     */
    public static String[] getVolumePaths() {
        String[] paths = new String[]{};
        try {
            StorageManager sm = (StorageManager) HSApplication.getApplication().getSystemService(HSApplication.getApplication().STORAGE_SERVICE);
            Method mMethodGetPaths = sm.getClass().getMethod("getVolumePaths");
            paths = (String[]) mMethodGetPaths.invoke(sm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<String> listSD = new ArrayList<>();
        // Only paths whose reflected volume state reads "mounted" are kept.
        for (String s : paths) {
            if (checkMounted(s)) {
                listSD.add(s);
            }
        }
        String[] pathsRet = new String[listSD.size()];
        listSD.toArray(pathsRet);
        return pathsRet;
    }


    /**
     * Returns false for a null path, for any reflection failure, and for any state other than
     * exactly "mounted".
     */
    public static boolean checkMounted(String mountPoint) {
        boolean mounted = false;
        if (mountPoint != null) {
            StorageManager sm = (StorageManager) HSApplication.getApplication().getSystemService(HSApplication.getApplication().STORAGE_SERVICE);
            try {
                Method getVolumeState = sm.getClass().getMethod("getVolumeState", String.class);
                String state = (String) getVolumeState.invoke(sm, mountPoint);
                mounted = "mounted".equals(state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mounted;
    }


    /**
     * Starts a recursive delete on a background thread and returns 0 at once, before deletion
     * finishes. A watcher thread waits until the delete thread has begun, then posts
     * Event_FlushFoder about once a second until that thread ends, so the UI can refresh during
     * the delete.
     */
    public static int DelDir(String strPath) {
        Object oDone = new Object();
        // One-element array so both anonymous Runnables can share a mutable flag through an
        // effectively final local.
        boolean[] bSignalled = new boolean[1];

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Signals the watcher before deleting; the flag lets the watcher proceed even if
                // the notify fires before it reaches wait().
                synchronized (oDone) {
                    bSignalled[0] = true;
                    oDone.notify();
                }
                FileUtils.deleteFile(strPath);
            }
        });

        // 删除期间每秒通知界面刷新文件夹
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (oDone) {
                        while (!bSignalled[0]) {
                            oDone.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                // The do-while sleeps and posts at least once, even if deletion ends quickly.
                do {
                    try {
                        Thread.sleep(1000);
                        EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_FlushFoder));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (t.isAlive());
            }
        }).start();
        // The delete thread starts last; the flag lets the watcher proceed whether or not it is
        // already waiting.
        t.start();

        return 0;
    }
}
