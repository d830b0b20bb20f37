/*
 * Keeps string settings in a JSONObject read from config.json under the app's base path, and
 * rewrites the file after each change. LoadConfig must run before GetConfig, SetConfig or
 * FlushConfig, since they use m_jsonConfig directly. Values are URL-encoded as UTF-8 when stored
 * and decoded when read.
 */
package com.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HSJSONConfig {
    public static String CONFIG_DOWNLOAD_PATH = "download_path";
    public static String CONFIG_SEARCH_PATH = "search_path";
    protected JSONObject m_jsonConfig;

    public int LoadConfig() {
        File configFile = FileManager.getPath("config.json");
        String strConfig = FileWRHelper.readFile(configFile);
        try {
            m_jsonConfig = new JSONObject(strConfig);
        } catch (JSONException e) {
            e.printStackTrace();
            // Content that does not parse leaves an empty object, so later lookups return their
            // defaults.
            m_jsonConfig = new JSONObject();
        }
        return 0;
    }

    public File GetConfigFile() {
        File configFile = FileManager.getPath("config.json");
        return configFile;
    }

    /**
     * Returns the decoded value, or strDefault when the key is absent or decoding fails; both
     * exceptions are swallowed.
     */
    public String GetConfig(String strKey, String strDefault) {
        try {
            strDefault = URLDecoder.decode(m_jsonConfig.getString(strKey), "utf-8");
        } catch (JSONException e) {

        } catch (UnsupportedEncodingException e) {

        }
        return strDefault;
    }

    public String GetConfig(String strKey) {
        return GetConfig(strKey, "");
    }

    public int SetConfig(String strKey, String strValue) {
        try {
            // URL encoding turns a space into "+" and "/" into "%2F"; GetConfig reverses this.
            m_jsonConfig.put(strKey, URLEncoder.encode(strValue, "utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Every successful or failed put still rewrites the whole file; the method returns 0
        // either way.
        FlushConfig();
        return 0;
    }

    /**
     * Deletes the file, writes the JSON through FileWRHelper, then writes the same text again as
     * UTF-8 through a new stream, which truncates and replaces the first write.
     */
    public int FlushConfig() {
        File configFile = GetConfigFile();
        configFile.delete();
        String strConfig = m_jsonConfig.toString();
        FileWRHelper.writeFile(configFile, strConfig);

        try {
            FileOutputStream writerStream = new FileOutputStream(configFile);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(writerStream, "UTF-8"));
            writer.write(strConfig);
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
