/*
 * Abstract base for stored items, giving each an ID, group, name, creation and update times, a
 * JSON round trip, and one JSON file per item. A subclass supplies GetTag and extends
 * DumpToJSONObject and ParseFromJSONObject, calling the base first. LoadFromDB reads the file and
 * passes it through ParseFromJSONString to the subclass parser, and FlushToDB writes the current
 * dump. The file path is built from tag, group and ID, so those must be set before loading, saving
 * or deleting. Sorting puts the newest items first.
 */
package com.fenvelix.db;

import android.text.TextUtils;

import com.fenvelix.engine.FalloutEngineMain;
import com.fenvelix.main.FalloutApplication;
import com.hs.serialization.HSJSONSerialize;
import com.hs.util.encode.OHMD5;
import com.hs.util.file.CustomLog;
import com.hs.util.file.FileWRHelper;
import com.hs.util.time.HSTimestamp;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FalloutItem<T> extends HSJSONSerialize<T> implements Comparable<FalloutItem>
{
	class InnerInit
	{
		InnerInit()
		{
			//在字段初始化阶段取得引擎与数据库
			m_FEM = FalloutApplication.GetInstatnce().GetFEM();
			m_dbMain = FalloutApplication.GetInstatnce().GetFEM().GetDBMain();
		}
	}

	protected FalloutEngineMain m_FEM;
	protected FalloutDBMain m_dbMain;
	/**
	 * This initializer runs during field initialization, after the superclass constructor and
	 * before either constructor body, so m_FEM and m_dbMain are ready to use by the time those
	 * bodies run. The engine must exist whenever an item is constructed.
	 */
	private InnerInit initializer = new InnerInit();
	protected String m_strID = "";
	protected String m_strName = "";
	protected int m_nBuildCode = -1;
	protected HSTimestamp m_timeCreate;
	protected HSTimestamp m_timeUpdate;
	protected String m_strGroup = FalloutDBMain.DEFAULT_GROUP;

	public FalloutItem()
	{
		m_timeCreate = new HSTimestamp(HSTimestamp.enumTimeType.sql);
		m_timeUpdate =  new HSTimestamp(HSTimestamp.enumTimeType.sql);

		// Builds IDs such as "Interactor_<hash>": an MD5 of the current start date plus nanoTime.
		// GetTag runs from this constructor, and both shown subclasses return a static field, so
		// it gives the right tag here.
		m_strID = String.format("%s_%s", GetTag(), OHMD5.MD5(new HSTimestamp().m_dateStart.toString() + System.nanoTime()));
	}

	/**
	 * Takes the given group and ID as they are, without checking them.
	 */
	public FalloutItem(String strGroup, String strID)
	{
		m_timeCreate = new HSTimestamp(HSTimestamp.enumTimeType.sql);
		m_timeUpdate =  new HSTimestamp(HSTimestamp.enumTimeType.sql);

		m_strGroup = strGroup;
		m_strID = strID;
	}

	@Override
	public int compareTo(FalloutItem fi)
	{
		// Compares the argument against this object, the reverse of the usual order, so a sort
		// puts newer creation times first.
		return fi.m_timeCreate.m_dateStart.compareTo(m_timeCreate.m_dateStart);
	}
	
	//---------------------------------------------------------------------------------------------
	public abstract String GetTag();

	//---------------------------------------------------------------------------------------------
	@Override
	public JSONObject DumpToJSONObject()
	{
		JSONObject objReturn = super.DumpToJSONObject();

		try
		{
			objReturn.put("group"      , m_strGroup);
			objReturn.put("id"         , m_strID);
			objReturn.put("name"       , m_strName);
			objReturn.put("create_time", m_timeCreate.formatStart());
			objReturn.put("update_time", m_timeUpdate.formatStart());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return objReturn;
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public int ParseFromJSONObject(JSONObject obj)
	{
		// ID and group are both required. A missing one returns 1 after its field has already been
		// set to "", and the remaining fields are left unread.
		m_strID = obj.optString("id");
		if (TextUtils.isEmpty(m_strID))
		{
			return 1;
		}
		
		m_strGroup = obj.optString("group");
		if (TextUtils.isEmpty(m_strGroup))
		{
			return 1;
		}
		
		m_strName = obj.optString("name");
		// Expects time strings in the format DumpToJSONObject writes.
		m_timeCreate.ParseStart(obj.optString("create_time"));
		m_timeUpdate.ParseStart(obj.optString("update_time"));
		return super.ParseFromJSONObject(obj);
	}

	//---------------------------------------------------------------------------------------------
	public int SetGroup(String strGroup)
	{
		// An empty group switches to the default group without deleting the old file, then saves.
		// The same group returns 1 and writes nothing. Any other group deletes the old file first,
		// because GetLocalFile reads m_strGroup and would point to the new path once the field
		// changed.
		if (TextUtils.isEmpty(strGroup))
		{
		    //设置为临时组
			m_strGroup = FalloutDBMain.DEFAULT_GROUP;
		}
		else
		{
			if (m_strGroup.equals(strGroup))
			{
				//不用换
				return 1;
			}
			
			//从原来的组中删除
			Delete();
			//换组成功了
			m_strGroup = strGroup;
		}

		FlushToDB();
		return 0;
	}

	//---------------------------------------------------------------------------------------------
	public String GetGroup()
	{
		return m_strGroup;
	}

	//---------------------------------------------------------------------------------------------
	public String GetID()
	{
		return m_strID;
	}
	
	//---------------------------------------------------------------------------------------------
	public File GetLocalFile()
	{
		// Directory "<tag>/<group>" with the ID as the file name.
		return FalloutFileManager.getFile(GetTag() + "/" + m_strGroup, GetID());
	}
	
	//---------------------------------------------------------------------------------------------
	public int LoadFromDB()
	{
		return ParseFromJSONString(FileWRHelper.readFile(GetLocalFile()));
	}
	
	//---------------------------------------------------------------------------------------------
	public int Delete()
	{
		if (GetLocalFile().exists())
		{
			GetLocalFile().delete();
		}
		return 0;
	}
	
	//---------------------------------------------------------------------------------------------
	public int ParseFromJSONString(String strJSON)
	{
		// Returns 1 for malformed JSON, otherwise the parser's result.
		int nRet = 0;
		try
		{
			nRet = this.ParseFromJSONObject(new JSONObject(strJSON));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			CustomLog.e(e.getLocalizedMessage());
			return 1;
		}

		if (0 != nRet)
		{
			return nRet;
		}
		
		return 0;
	}

	public int FlushToDB()
	{
		// m_timeUpdate is not refreshed before writing.
		FileWRHelper.writeFile(GetLocalFile(), this.DumpToJSONObject().toString());
		return 0;
	}

	//---------------------------------------------------------------------------------------------
	public String GetName()
	{
		return m_strName;
	}

	//---------------------------------------------------------------------------------------------
	public int SetName(String strName)
	{
		m_strName = strName;
		return 0;
	}

	//---------------------------------------------------------------------------------------------
	public String GetSummary()
	{
		// For example, group "g" and name "n" give "g-n".
		return String.format("%s-%s", m_strGroup, m_strName);
	}
	
	public String GetCreateTimeText()
	{
		return m_timeCreate.formatStart();
	}

	public String GetUpdateTimeText()
	{
		return m_timeUpdate.formatStart();
	}
	
}
