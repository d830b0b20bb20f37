/*
 * Persists two things in the app's external files directory: the navigation JSON text in nav.json
 * and the two SettingData flags in setting.data. Each save deletes and recreates its file, so a
 * file holds only the latest save. Loads report failure by logging and returning null, except that
 * a missing setting file yields default settings.
 */
package com.Solnovel.p2psearcher.data;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class PrivateCacheUnitl
{
    /**
     * After delete and createNewFile the file is empty, so seek(file.length()) goes to 0 and the
     * write starts at the beginning; the bytes use the platform default charset, which
     * LoadNavCache also uses to read them back.
     */
    public void SaveNavCache(Activity activity, String strJson) throws IOException
    {
        File file = new File(activity.getExternalFilesDir(null), "nav.json");
        if (file != null && file.exists()) file.delete();
        file.createNewFile();
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.seek(file.length());
        raf.write(strJson.getBytes());
        raf.close();
    }
    /**
     * Returns null when the file is absent or unreadable or reading fails. readLine drops line
     * breaks, so a text spread over several lines comes back joined into one line.
     */
    public String LoadNavCache(Activity activity) 
    {
        try
        {
            String result = null;
            File file = new File(activity.getExternalFilesDir(null), "nav.json");
            if (file != null && file.exists() && file.canRead())
            {
                String filePath = file.getAbsolutePath();
                FileInputStream fIn = new FileInputStream(filePath);
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        fIn));
                StringBuilder resultBuilder = new StringBuilder("");
                String line;
                while ((line = reader.readLine()) != null)
                {
                    resultBuilder.append(line);
                }
                reader.close();
                result = resultBuilder.toString();
                return result;
            }
        } catch (IOException e)
        {
            Log.w("ExternalStorage", "Error reading nav.json", e);
        }
        return null;
    }
    /**
     * Writes one byte per flag, search-history flag first; LoadSetting must read them in the same
     * order.
     */
    public void SaveSetting(Activity activity, SettingData data) throws IOException
    {
        File file = new File(activity.getExternalFilesDir(null), "setting.data");
        if (file != null && file.exists()) file.delete();
        file.createNewFile();
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.seek(file.length());
        raf.writeBoolean(data.isNotSaveSearchHistory());
        raf.writeBoolean(data.isNotSavePlayerHistory());
        raf.close();
    }
    /**
     * A missing file yields a SettingData with its field defaults. A file shorter than two bytes
     * makes readBoolean throw EOFException, which is an IOException, so the method logs and
     * returns null.
     */
    public SettingData LoadSetting(Activity activity) 
    {
        try
        {
            SettingData data= new SettingData();
            File file = new File(activity.getExternalFilesDir(null), "setting.data");
            if (file != null && file.exists() )
            {
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                data.setNotSaveSearchHistory(raf.readBoolean());
                data.setNotSavePlayerHistory(raf.readBoolean());
                raf.close();
            }
            return data;
        } catch (IOException e)
        {
            Log.w("ExternalStorage", "Error reading setting.data", e);
        }
        return null;
    }

}
