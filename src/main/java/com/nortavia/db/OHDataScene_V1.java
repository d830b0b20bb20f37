/*
 * Parses one scene description from JSON: its start point, animators, faces, grouped stands,
 * action list, resource names, and background and event layers. Lookups and copy-into-list getters
 * then expose these values. ParseFromJSONObject reads the keys in a fixed order inside one try
 * block. If a required key (name, id, start, animator, action or resource) is missing, it logs the
 * error and returns 1 and keeps whatever it has already added. Each child object is parsed by its
 * own ParseFromJSONObject, and the return codes are not checked, so a child that fails to parse is
 * still stored.
 */
package com.nortavia.db;

import com.hs.serialization.HSJSONSerialize;
import com.hs.util.file.CustomLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OHDataScene_V1 extends HSJSONSerialize<OHDataScene_V1> {

	@Override
	public int ParseFromJSONObject(JSONObject jsonConfigIn) {
		try {
			m_bDebug  = jsonConfigIn.optBoolean("debug",false);
			m_strName = jsonConfigIn.getString("name");
			m_strID = jsonConfigIn.getString("id");
			
			m_nBuildeCode = jsonConfigIn.optInt("buildcode");
			m_strVer = jsonConfigIn.optString("ver");
			
			// Logs the name, the build code (0 when "buildcode" is missing, since optInt falls
			// back to 0) and the version before any list is read.
			CustomLog.v("ouhe_bk", "Load Scene: %s %d, %s", m_strName, m_nBuildeCode, m_strVer);
			
			JSONArray jsonArray = jsonConfigIn.getJSONArray("start");
			m_rXStart =  (float)jsonArray.getDouble(0);
			m_rYStart = (float)jsonArray.getDouble(1);
			
			jsonArray = jsonConfigIn.getJSONArray("animator");
			
			for(int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObjItem = jsonArray.getJSONObject(i);
				OHDataAnimator animator = new OHDataAnimator();
				animator.ParseFromJSONObject( jsonObjItem );
				m_listAnimator.add(animator);
			}
			
			
			jsonArray = jsonConfigIn.optJSONArray("face");
			if(jsonArray != null)
			{
				for(int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jsonObjItem = jsonArray.getJSONObject(i);
					OHDataFace face = new OHDataFace();
					face.ParseFromJSONObject(jsonObjItem);
					// Keyed by each face's own id, so a later face with the same id replaces the
					// earlier one.
					m_mapFace.put(face.m_strID, face);
				}
			}
		
			
			
			// "stand" is an array of arrays, and each inner array becomes one group. For example,
			// [[a, b], [c]] gives two groups of sizes 2 and 1.
			jsonArray = jsonConfigIn.optJSONArray("stand");
			if(jsonArray != null)
			{
				for(int i = 0; i < jsonArray.length(); i++)
				{
					JSONArray jsonList = jsonArray.getJSONArray(i);
					ArrayList<OHDataStand> stands = new ArrayList<OHDataStand>();
					
					for(int j = 0; j < jsonList.length();j++)
					{
						JSONObject jsonObjItem = jsonList.getJSONObject(j);
						OHDataStand stand = new OHDataStand();
						stand.ParseFromJSONObject( jsonObjItem );
						stands.add(stand);
					}
					m_listStand.add(stands);
				}
			}
			
			jsonArray = jsonConfigIn.getJSONArray("action");
			for(int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObjItem = jsonArray.getJSONObject(i);
				OHDataSceneAction action = new OHDataSceneAction();
				action.ParseFromJSONObject( jsonObjItem );
				m_listAction.add(action);
			}
			
			jsonArray = jsonConfigIn.getJSONArray("resource");
			for(int i = 0; i < jsonArray.length(); i++)
			{
				m_listResource.add(jsonArray.optString(i));
			}
			
			jsonArray = jsonConfigIn.optJSONArray("ev");
			if(jsonArray != null)
			{
				for(int i = 0; i < jsonArray.length(); i++)
				{
					OHDataLayer layer = new OHDataLayer();
					layer.ParseFromJSONObject(jsonArray.getJSONObject(i));
					m_listLayerEV.add(layer);
				}
			}
			
			jsonArray = jsonConfigIn.optJSONArray("bk_list");
			if(jsonArray != null)
			{
				for(int i = 0; i < jsonArray.length(); i++)
				{
					OHDataLayer layer = new OHDataLayer();
					layer.ParseFromJSONObject(jsonArray.getJSONObject(i));
					m_listLayerBK.add(layer);
				}
			}

	
		} catch (JSONException e) {
			e.printStackTrace();
			CustomLog.e("OUHE", e.getLocalizedMessage());
			return 1;
		}
		// Parsed after the try block, so it runs only when everything above succeeded.
		// optJSONObject returns null when "bk" is absent, and that null is passed straight to
		// OHDataLayer's parser.
		JSONObject jsonObj = jsonConfigIn.optJSONObject("bk");
		m_layerBK.ParseFromJSONObject(jsonObj);
		
		return super.ParseFromJSONObject(jsonConfigIn);
	}
	
	public String GetID()
	{
		return m_strID;
	}
	
	public String GetName()
	{
		return m_strName;
	}
	

	
	public OHDataLayer GetLayerBK()
	{
		return m_layerBK;
	}
	
	/**
	 * Scans the list in order and returns the first animator whose id equals strID, or null when
	 * none matches.
	 */
	public OHDataAnimator GetAnimatorByID(String strID)
	{
		for(OHDataAnimator animator : m_listAnimator)
		{
			if(animator.GetID().equals(strID))
			{
				return  animator;
			}
		}
		return null;
	}
	
	public OHDataFace GetFace(String strID)
	{
		return m_mapFace.get(strID);
	}
	
	/**
	 * Appends the stored actions to the caller's list, keeping the caller's existing entries, and
	 * always returns 0. The same objects are shared with the caller, not copied.
	 */
	public int GetActionList(ArrayList<OHDataSceneAction> actionList)
	{
		actionList.addAll(m_listAction);
		return 0;
	}
	
	public int GetStandList(ArrayList<ArrayList<OHDataStand>> standList)
	{
		standList.addAll(m_listStand);
		return 0;
	}
	
	public String[] GetResource()
	{
		// Builds a new array on every call, so changing it does not affect m_listResource.
		String[] strTmp = new String[m_listResource.size()];
		for(int i = 0;i < m_listResource.size(); i++)
		{
			strTmp[i] = m_listResource.get(i);
		}
		return strTmp;
	}
	
	public boolean isDebug()
	{
		return m_bDebug;
	}
	
	public float GetStartX()
	{
		return m_rXStart;
	}
	
	public float GetStartY()
	{
		return m_rYStart;
	}

	public int GetEventLayerList(ArrayList<OHDataLayer> listLayer) {
		listLayer.addAll(m_listLayerEV);
		return 0;
	}
	
	public int GetBKList(ArrayList<OHDataLayer> listLayer)
	{
		listLayer.addAll(m_listLayerBK);
		return 0;
	}

	
	protected String m_strName;
	protected String m_strID;
	protected ArrayList<OHDataAnimator> m_listAnimator = new ArrayList<OHDataAnimator>();
	protected ArrayList<ArrayList<OHDataStand>> m_listStand = new ArrayList<ArrayList<OHDataStand>>();
	protected HashMap<String, OHDataFace> m_mapFace = new HashMap<String, OHDataFace>();
	protected ArrayList<OHDataSceneAction> m_listAction = new ArrayList<OHDataSceneAction>();
	protected OHDataLayer m_layerBK = new OHDataLayer();
	protected ArrayList<OHDataLayer> m_listLayerBK = new ArrayList<OHDataLayer>();
	protected ArrayList<OHDataLayer> m_listLayerEV = new ArrayList<OHDataLayer>();
	/**
	 * Stays -1 only when parsing stops before "buildcode" is read. A parse that gets that far
	 * stores 0 for a missing key.
	 */
	protected int m_nBuildeCode = -1;
	protected String m_strVer = "";
	
	protected ArrayList<String> m_listResource= new ArrayList<String>();
	protected float m_rXStart = 0.0f;
	protected float m_rYStart = 0.0f;
	protected boolean m_bDebug = false;
	
	
	

}
