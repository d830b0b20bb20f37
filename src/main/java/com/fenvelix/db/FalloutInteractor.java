/*
 * Stored item holding an ordered list of ANE entries, each with a display name, an "aid" string
 * and a link to a FalloutEffective. Parsing rebuilds the list from "data", and dumping writes each
 * entry back. The link is saved as the effective's ID under "eid" and looked up again through the
 * engine's database during parsing, so that effective must already be in the database for the link
 * to come back. The index accessors pass straight through to the ArrayList.
 */
package com.fenvelix.db;

import android.text.TextUtils;

import com.hs.serialization.HSJSONSerialize;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FalloutInteractor extends FalloutItem<FalloutInteractor>
{
	public static String TAG_NAME = "Interactor";

	protected int m_nWeight = 0;
	/**
	 * Keeps its order through a JSON round trip, since entries are written and read by array
	 * position.
	 */
	protected ArrayList<ANE> m_listANE = new ArrayList<ANE>();
	
	//---------------------------------------------------------------------------------------------
	public FalloutInteractor()
	{
		super();
	}
	
	//---------------------------------------------------------------------------------------------
	public FalloutInteractor(String strGroup, String strID)
	{
		super(strGroup, strID);
	}
	
	@Override
	public String GetTag()
	{
		return TAG_NAME;
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public int ParseFromJSONObject(JSONObject obj)
	{
		super.ParseFromJSONObject(obj);

		// A missing "data" returns 1 before the clear, so the current list survives.
		JSONArray dataArray = obj.optJSONArray("data");
		if (null == dataArray)
		{
			//空数据
			return 1;
		}

		m_listANE.clear();
		for (int i = 0; i < dataArray.length(); i++) {
			ANE ane  = new ANE();
			// A non-object element makes ANE parsing return 1, but the blank ANE is still added,
			// which keeps list indices in line with the JSON array.
			ane.ParseFromJSONObject(dataArray.optJSONObject(i));
			m_listANE.add(ane);
		}
		return 0;
	}

	@Override
	public JSONObject DumpToJSONObject()
	{
		JSONObject json = super.DumpToJSONObject();

		JSONArray arrayANE = new JSONArray();

		for (ANE ane : m_listANE)
		{
			arrayANE.put(ane.DumpToJSONObject());
		}

		try
		{
			json.put("data", arrayANE);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return json;
	}

	//---------------------------------------------------------------------------------------------
	public int AddANE()
	{
		ANE ane = new ANE();
		// A new entry starts with the interactor's name as its display name and has no effective
		// or aid.
		ane.m_strDName = m_strName;

		m_listANE.add(ane);
		return 0;
	}
	
	//---------------------------------------------------------------------------------------------
	public int GetANECount()
	{
		return m_listANE.size();
	}
	
	//---------------------------------------------------------------------------------------------
	public int Del(int i)
	{
		// Throws IndexOutOfBoundsException for an index outside the list, as does Get.
		m_listANE.remove(i);
		return 0;
	}

	//---------------------------------------------------------------------------------------------
	public ANE Get(int i)
	{
		return m_listANE.get(i);
	}
	//---------------------------------------------------------------------------------------------
	public ANE GetANEByEffective(String strID)
	{
		// Returns the first entry whose linked effective has this ID, or null; entries with no
		// effective are skipped.
		ANE ane = null;
		for (ANE e : m_listANE)
		{
			if (e.GetFE() != null && e.GetFE().GetID().equals(strID))
			{
				ane = e;
				break;
			}
		}
		return ane;
	}
	//---------------------------------------------------------------------------------------------
	public int GetANEList(ArrayList<ANE> listANE)
	{
		// Appends to the caller's list without clearing it, and the same ANE objects end up in
		// both lists.
		listANE.addAll(m_listANE);
		return 0;
	}
	
	//---------------------------------------------------------------------------------------------
	public int Set(int index, ANE ane)
	{
		// Overwrites the entry at index through Assign and returns Assign's result.
		return m_listANE.get(index).Assign(ane);
	}

	/**
	 * An inner, non-static class, so SetEFByID can reach the enclosing item's m_dbMain.
	 */
	public class ANE extends HSJSONSerialize<ANE>
	{
		protected String m_strDName;
		protected FalloutEffective m_FE;
		protected String m_strAID;

		@Override
		public JSONObject DumpToJSONObject()
		{
			JSONObject objReturn = super.DumpToJSONObject();

			try
			{
				objReturn.put("dn" , m_strDName);
				objReturn.put("aid", m_strAID);
				// No link is written as an empty "eid", which ParseFromJSONObject reads as no
				// link.
				if (null != m_FE)
				{
					objReturn.put("eid", m_FE.GetID());
				}
				else
				{
					objReturn.put("eid", "");
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return objReturn;
		}

		@Override
		public int ParseFromJSONObject(JSONObject objJSON)
		{
			if (null == objJSON)
			{
				return 1;
			}

			m_strDName  = objJSON.optString("dn");
			m_strAID    = objJSON.optString("aid");

			String strEID = objJSON.optString("eid");
			// An empty "eid" leaves m_FE as it was, with no lookup.
			if (!TextUtils.isEmpty(strEID))
			{
				SetEFByID(strEID);
			}

			return super.ParseFromJSONObject(objJSON);
		}
		
		//---------------------------------------------------------------------------------------------
		public int SetDName(String strDName)
		{
			m_strDName = strDName;
			return 0;
		}

		//---------------------------------------------------------------------------------------------
		public int SetEFByID(String strID)
		{
			// m_FE takes whatever the database lookup returns for this ID.
			m_FE  = FalloutInteractor.this.m_dbMain.GetEffectiveByID(strID);
			return 0;
		}
	
		//---------------------------------------------------------------------------------------------
		public String GetDName()
		{
			return m_strDName;
		}
		
		//---------------------------------------------------------------------------------------------
		public FalloutEffective GetFE()
		{
			return m_FE;
		}
		
		//---------------------------------------------------------------------------------------------
		public String GetAID()
		{
			return m_strAID;
		}
	}
}
