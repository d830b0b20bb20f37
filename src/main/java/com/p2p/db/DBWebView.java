/*
 * Reads webview.json from the path FileManager resolves, parses the whole file as one JSON object
 * and looks up its detectlist array, reporting any failure through an alert on m_app.
 */
package com.p2p.db;

import com.hs.util.file.FileManager;
import com.p2p.main.HSObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DBWebView extends HSObject {
    /**
     * Returns 0 on success and 1 after a missing file, a read error or bad JSON, showing a
     * different alert message for each of the three.
     */
    public int LoadConfig(){
        try {
            File file = FileManager.getPath("webview.json");
            BufferedReader in = new BufferedReader(new FileReader(file));
            StringBuffer sb = new StringBuffer();
            String line = in.readLine();
            while (line != null) {
                // Lines are joined with a space in place of the line breaks readLine drops, so
                // tokens on adjacent lines stay apart.
                sb.append(line + " ");
                line = in.readLine();
            }
            String str = sb.toString();
            JSONObject jobj = new JSONObject(str);
            jobj.optJSONArray("detectlist");

        }catch(FileNotFoundException e){
            e.printStackTrace();
            m_app.Alert("加载配置错误");
            return 1;
        }catch(IOException e){
            e.printStackTrace();
            m_app.Alert("读取配置错误");
            return 1;
        }catch(JSONException e){
            m_app.Alert("解析配置错误");
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

}
