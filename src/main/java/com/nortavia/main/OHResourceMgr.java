/*
 * Keeps keyed caches of scenes, stands, Roll777 data and bitmaps, plus the current scene ID, and
 * owns one action manager and one layer manager. Scenes are read as JSON text from files under the
 * S_BASE folder and parsed into OHDataScene_V1. Loading does not store a scene, so callers add it
 * with SetScene. The current scene is looked up by its ID in the scene map on each request.
 */
package com.nortavia.main;

import android.graphics.Bitmap;

import com.hs.util.file.FileManager;
import com.hs.util.file.FileWRHelper;
import com.nortavia.db.OHDataSceneAction;
import com.nortavia.db.OHDataScene_V1;
import com.nortavia.db.OHDataStand;
import com.nortavia.graphic.OHBitmapUtil;
import com.nortavia.scene.OHActionMgr;
import com.nortavia.surface.OHLayerMgr;
import com.p2p.main.HSObject;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OHResourceMgr extends HSObject
{
	protected HashMap<String,	OHDataScene_V1>	m_mapScene			= new HashMap<String,	OHDataScene_V1>();
	protected HashMap<String,	OHDataStand>	m_mapStand			= new HashMap<String,	OHDataStand>();
	protected HashMap<String,	OHDataSceneAction.Roll777>		m_map777			= new HashMap<String,	OHDataSceneAction.Roll777>();
	protected HashMap<String,	Bitmap>			m_mapCacheBMP		= new HashMap<String,	Bitmap>();
	
	protected String						m_strSceneID;	
	protected OHActionMgr					m_AM				= new OHActionMgr();
	protected OHLayerMgr					m_LM				= new OHLayerMgr();

	public OHActionMgr GetAM()
	{
		return m_AM;
	}

	public OHLayerMgr GetLM()
	{
		return m_LM;
	}
	
	public int Init()
	{

		return 0;
	}

	/**
	 * Creates the strPath folder under S_BASE if needed, then returns a File for strFilename
	 * inside it; the file itself is not created.
	 */
	static public File GetFile(String strPath, String strFilename)
	{
		File fileDir = FileManager.getFile(OHApplication.S_BASE, strPath);

		if (!fileDir.exists())
		{
			fileDir.mkdirs();
		}

		return new File(fileDir.getAbsolutePath(), strFilename);
	}

	public OHDataScene_V1 LoadSceneByFileName(String strFilename)
	{
		// strFilename is resolved directly under S_BASE, without the folder creation that GetFile
		// does.
		File file = FileManager.getFile(OHApplication.S_BASE, strFilename);
		String strJSON = FileWRHelper.readFile(file);

		return LoadSceneJSON(strJSON);
	}

	public OHDataScene_V1 LoadSceneByFile(File file)
	{
		String strJSON = FileWRHelper.readFile(file);
		return LoadSceneJSON(strJSON);
	}
	
	/**
	 * Returns null when the text is not valid JSON or the scene fails to parse; callers must check
	 * for null.
	 */
	public OHDataScene_V1 LoadSceneJSON(String strJSON)
	{
		OHDataScene_V1				oScene		= new OHDataScene_V1();

		try
		{
			JSONObject joScene	= new JSONObject(strJSON);
			// A nonzero result from ParseFromJSONObject counts as failure, so the partly filled
			// scene is dropped.
			if (oScene.ParseFromJSONObject(joScene) != 0)
			{
				oScene	= null;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			oScene	= null;
		}

		return oScene;
	}

	public int Set777(String strID, OHDataSceneAction.Roll777 o777)
	{
		m_map777.put(strID, o777);

		return 0;
	}

	public OHDataSceneAction.Roll777 Get777(String strID)
	{
		return m_map777.get(strID);
	}
	
	/**
	 * Loads on the first request and caches the result under strID, so later calls reuse the same
	 * Bitmap; a null load result is cached too, but it reads as a miss, so the next call loads
	 * again.
	 */
	public Bitmap GetBMP(String strID)
	{
		Bitmap				bmp		= m_mapCacheBMP.get(strID);
		
		if (bmp==null)
		{
			bmp	=	OHBitmapUtil.Load(strID);
			m_mapCacheBMP.put(strID, bmp);
		}
		
		return bmp;
		
	}

	public int SetStand(String strKey, OHDataStand oStand)
	{
		
		m_mapStand.put(strKey, oStand);
	
		return 0;
	}
	
	public OHDataStand GetStand(String strKey)
	{
		return m_mapStand.get(strKey);
	}
	
	public int SetScene(String strKey, OHDataScene_V1 oScene)
	{
		m_mapScene.put(strKey, oScene);
		return 0;
	}
	
	public OHDataScene_V1 GetScene(String strKey)
	{
		return m_mapScene.get(strKey);
	}
	
	public String GetCurrentSceneID()
	{
		return	m_strSceneID;
	}
	
	/**
	 * Returns null if no scene ID was set, or if that ID was never stored with SetScene.
	 */
	public OHDataScene_V1 GetCurrentScene()
	{
		return GetScene(m_strSceneID);
		
	}
	
	public int SetCurrentScene(String strSceneID)
	{
		m_strSceneID		= strSceneID;
		
		return 0;
	}


}
