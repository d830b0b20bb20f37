/*
 * Loads plugin settings from a JSON asset into a process-wide map keyed by plugin name, for later
 * lookup by name. getInstance lazily creates one shared object, but the map is static, so all
 * instances see the same entries. LoadConfigJs must run before getJsInfo can find anything.
 */
package com.minovan.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JsConfig {
	private static  Map<String,ConfigInfo> s_mapConfig = new HashMap<String,ConfigInfo>();
	private static JsConfig _config = null;
	
	public static JsConfig getInstance()
	{
		if(_config == null)
			_config = new JsConfig();
		return _config;
	}
	
	public void LoadConfigJs(Context _context,String fileName)
	{
		try {
			InputStream in = _context.getAssets().open(fileName);
					int len = in.available();
					byte[] buffer = new byte[len];
					in.read(buffer);
					String strJson = EncodingUtils.getString(buffer, "UTF-8");
					try {
						JSONObject jsonParser = new JSONObject(strJson);
						Iterator<String> it = jsonParser.keys();
						while(it.hasNext())
						{
							String key = it.next();
							jsonParser.getString(key);
							// Each top-level value must itself be an object; a missing field below
							// throws JSONException, which stops the loop, so entries read earlier
							// stay loaded and later ones are lost.
							JSONObject jsinfo = jsonParser.getJSONObject(key);
							// plugins already registered keep their first configuration
							if(s_mapConfig.get(key)!=null)
								continue;
							ConfigInfo _cfg = new ConfigInfo();
							_cfg.pluginName = key;
							_cfg.versionUrl = jsinfo.getString("versionUrl");
							_cfg.initJar = jsinfo.getString("initjar");
							_cfg.reflectClass = jsinfo.getString("reflectClass");
							_cfg.loadingInfo = jsinfo.getString("loadingInfo");
							// Splits on semicolons, e.g. "a.jar;b.so" gives two names.
							_cfg.fileList = jsinfo.getString("fileList").split(";");
							
							s_mapConfig.put(key, _cfg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ConfigInfo getJsInfo(String plugName)
	{
		// Returns null for a name no loaded file defined.
		return s_mapConfig.get(plugName);
	}
	
	public static class ConfigInfo
	{
		public String pluginName;
		public String versionUrl;
		public String initJar;
		public String reflectClass;
		public String loadingInfo;
		public String[] fileList;
	}
	
}
