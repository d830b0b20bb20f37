/*
 * Keeps the app's settings as one JSON object held by a lazily created singleton. The object is
 * loaded from the "OUHE_V1/db" file, decoded by HSDes with the first 8 characters of the device
 * MID as the key. ChangeConfig edits only the in-memory object. SetConfig edits it and then calls
 * FlushConfig, which stamps build and device fields, encodes the whole object with Dump and
 * rewrites the file. GetConfig reads from memory and returns the default when a key is missing.
 */
package com.nortavia.db;

import com.hs.encrypt.HSDes;
import com.hs.util.file.CustomLog;
import com.hs.util.file.FileManager;
import com.hs.util.file.FileWRHelper;
import com.hs.util.time.HSTimestamp;
import com.nortavia.main.OHApplication;
import com.p2p.main.HSApplication;
import com.p2p.main.HSObject;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class OHSave
extends HSObject
{
	/**
	 * 用来保存单例
	 */
	public static OHSave GetInstance()
	{
		// The first call creates the instance and loads the file once; later calls return the same
		// object without reloading.
		if (s_this == null)
		{
			s_this = new OHSave();
			s_this.LoadConfig();
		}
		
		return s_this;
	}
	protected static OHSave s_this = null; 
	
	protected JSONObject m_jsonConfig;
	
	public static String CONFIG_DOWNLOAD_PATH = "download_path";
	public static String CONFIG_SEARCH_PATH = "search_path";
	
	
	
	public int LoadConfig()
	{
		// The whole file is read as text before decoding; LoadConfig and Dump use the same key, so
		// stored data decodes only with the same MID.
		String strRAWData = FileWRHelper.readFile(FileManager.getFile("OUHE_V1/db"));
		
		// GetMID() must be at least 8 characters long, or substring throws.
		String strBase64 = new HSDes().decode_ouhe_v1(strRAWData, 
				HSApplication.getApplication().GetDM().GetMID().substring(0, 8));
		
		CustomLog.v("ouhe_db", strBase64);
		
		try
		{
			// Decoded text that is not valid JSON leaves an empty object, so every GetConfig
			// returns its default; LoadConfig returns 0 either way.
			m_jsonConfig = new JSONObject(strBase64);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			m_jsonConfig = new JSONObject();
		}
		
		return 0;
	}
	public File GetConfigFile()
	{
		return FileManager.getPath("OUHE_V1/db");
	}
	
	public String GetConfig(String strKey, String strDefault)
	{
		try
		{
			// A missing key throws here and is swallowed, so the caller gets strDefault.
			return m_jsonConfig.getString(strKey);
		}
		catch (JSONException e)
		{
		}
		return strDefault;
	}
	public String GetConfig(String strKey)
	{
		return GetConfig(strKey, "");
	}
	
	/**
	 * Writes the file at once. To batch edits, make several ChangeConfig calls and then one
	 * FlushConfig.
	 */
	public int SetConfig(String str, int para)
	{
		ChangeConfig(str, para);
		FlushConfig();
		return 0;
	}
	public int SetConfig(String str, String para)
	{
		ChangeConfig(str, para);
		FlushConfig();
		return 0;
	}
	
	public int ChangeConfig(String str, int para)
	{
		try
		{
			m_jsonConfig.put(str, para);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return 0;
	}
	public int ChangeConfig(String str, String para)
	{
		try
		{
			m_jsonConfig.put(str, para);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return 0;
	}
	
	public int FlushConfig()
	{
		CustomLog.v("ouhe_db", "BEFORE FlushConfig: %s", m_jsonConfig.toString());
		File fileConfig = GetConfigFile();
		// The old file is deleted before the new contents are written.
		fileConfig.delete();
		
		// These five keys are overwritten on every flush, replacing any value a caller stored
		// under the same names.
		ChangeConfig("buildcode", HSApplication.getApplication().GetHSFrame().GetBuildCode());
		ChangeConfig("ver", HSApplication.getApplication().GetHSFrame().GetVer());
		ChangeConfig("mid", HSApplication.getApplication().GetDM().GetMID());
		ChangeConfig("ouhe", OHApplication.S_BASE);
		ChangeConfig("last_update", new HSTimestamp().formatStart() );
		CustomLog.v("ouhe_db", "AFTER FlushConfig: %s", m_jsonConfig.toString());
		
		// Dump runs after the stamps are added, so the written file includes them.
		FileWRHelper.writeFile(fileConfig, Dump());
		
		return 0;
	}
	
	/**
	 * Returns the encoded text of the current object, using the same MID-derived key that
	 * LoadConfig uses to decode.
	 */
	public String Dump()
	{
		return new HSDes().encode_ouhe_v1(m_jsonConfig.toString(), 
				HSApplication.getApplication().GetDM().GetMID().substring(0, 8));
	}
}
