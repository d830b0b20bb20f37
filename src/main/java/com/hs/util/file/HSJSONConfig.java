/*
 * Keeps key-value settings in a JSON object stored in the file config.json. LoadConfig must run
 * first, because it creates m_jsonConfig. GetConfig then reads from memory, while SetConfig
 * changes memory and rewrites the whole file through FlushConfig.
 */
package com.hs.util.file;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带JSON的配置文件
 */
public class HSJSONConfig {
    protected  JSONObject m_jsonConfig;
    public static String CONFIG_DOWNLOAD_PATH = "download_path";
    public static String CONFIG_SEARCH_PATH = "search_path";
    
    public int LoadConfig()
    {
        //读取文件
        String strJson = FileWRHelper.readFile(FileManager.getFile("config.json"));
        try {
            // If the text can't be parsed, the config starts empty and the next SetConfig
            // overwrites the file.
            m_jsonConfig = new JSONObject(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
            m_jsonConfig = new JSONObject();
        }
        
        return 0;
    }
    
    public File GetConfigFile()
    {
        return FileManager.getPath("config.json");
    }
    
    public String GetConfig(String strName, String strDefault)
    {
        try {
            // Values are stored URL-encoded in UTF-8 and decoded here. A missing key makes
            // getString throw, which returns strDefault.
            return URLDecoder.decode(m_jsonConfig.getString(strName), "utf-8");
        } catch (JSONException e) {
            return strDefault;
        } catch (UnsupportedEncodingException e) {
            return strDefault;
        }
    }
    public String GetConfig(String strName)
    {
        return GetConfig(strName,"");
    }
    
    public int SetConfig(String strName, String strVal)
    {
        try {
            // For example, "a b" is stored as "a+b".
            m_jsonConfig.put(strName, URLEncoder.encode(strVal, "utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FlushConfig();
        return 0;
    }
    
    public int FlushConfig()
    {
        File file = GetConfigFile();
        // The old file is deleted first, then the full object is written out.
        file.delete();
        FileWRHelper.writeFile(file, m_jsonConfig.toString());
        return 0;
    }
}
