package com.fenvelix.db;

import android.text.TextUtils;

import com.fenvelix.eventbus.FalloutEventDB;
import com.fenvelix.eventbus.FalloutEventIDE;
import com.fenvelix.main.FalloutObject;
import com.fenvelix.network.HTTPFalloutEngine;
import com.hs.event.HSEventHttp;
import com.hs.util.file.CustomLog;
import com.hs.util.file.FileWRHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The story database: every item is a JSON file <base>/<TAG>/<group>/<id>, held here as one shared
 * instance per id. Types load in the order their parse-time references need.
 */
public class FalloutDBMain extends FalloutObject
{
	/**
	 * LoadFromDB and the download handler both walk this array, so reordering it changes the order
	 * types are loaded and stored in.
	 */
	protected static final String[] TAGS = { FalloutFregment.TAG_NAME, FalloutEffective.TAG_NAME,
			FalloutInteractor.TAG_NAME, FalloutAction.TAG_NAME, FalloutScene.TAG_NAME };
	protected static final String DEFAULT_GROUP = "临时组";

	protected String m_strScenario = "Fallout";
	protected String m_strSave = "";
	protected ArrayList<FalloutGroup> m_listGroup = new ArrayList<FalloutGroup>();
	/**
	 * One map per tag, keyed by item id. The constructor fills every tag in TAGS, so get(tag) is
	 * never null for those tags.
	 */
	protected HashMap<String, LinkedHashMap<String, FalloutItem>> m_mapItems = new HashMap<>();

	public FalloutDBMain()
	{
		for (String strTag : TAGS)
		{
			m_mapItems.put(strTag, new LinkedHashMap<String, FalloutItem>());
		}
	}

	/**
	 * Registers on the bus last, so no reload or download event reaches the maps before the first
	 * load.
	 */
	public int Init()
	{
		LoadFromDB();
		m_strSave = FileWRHelper.readFile(FalloutFileManager.getFile("Save"));
		// A failed read becomes the empty string, so GetSave never returns null.
		if (m_strSave == null)
		{
			m_strSave = "";
		}
		EventBus.getDefault().register(this);
		return 0;
	}

	public int LoadFromDB()
	{
		FalloutDBGroup.LoadFromDB(m_listGroup);
		// DEFAULT_GROUP is always present, and it goes first when the stored list lacks it.
		if (!m_listGroup.contains(new FalloutGroup(DEFAULT_GROUP)))
		{
			m_listGroup.add(0, new FalloutGroup(DEFAULT_GROUP));
		}
		for (String strTag : TAGS)
		{
			// An empty id reloads every item of the type.
			Reload(strTag, "");
		}
		return 0;
	}

	public int FlushToDB()
	{
		for (String strTag : TAGS)
		{
			for (FalloutItem item : m_mapItems.get(strTag).values())
			{
				item.FlushToDB();
			}
		}
		return 0;
	}

	/**
	 * Re-reads the item strID (all items when empty) in place, drops those whose file is gone and
	 * picks up new files in any group.
	 */
	protected int Reload(String strTag, String strID)
	{
		LinkedHashMap<String, FalloutItem> map = m_mapItems.get(strTag);
		Iterator<FalloutItem> iter = map.values().iterator();
		while (iter.hasNext())
		{
			FalloutItem item = iter.next();
			// With an empty id every held item is refreshed. The scan for new files below still
			// covers all groups either way.
			if (!TextUtils.isEmpty(strID) && !item.GetID().equals(strID))
			{
				continue;
			}
			if (item.GetLocalFile().exists())
			{
				item.LoadFromDB();
			}
			else
			{
				// Removal goes through the iterator. Removing from the map inside this loop would
				// throw ConcurrentModificationException.
				iter.remove();
			}
		}
		for (File dir : FalloutFileManager.getPath(strTag).listFiles())
		{
			File[] files = dir.listFiles();
			// listFiles gives no fixed order; sorting by name makes the insertion order of new
			// items repeatable.
			Arrays.sort(files);
			for (File file : files)
			{
				// Known ids were refreshed above. Only new files get a new instance, so existing
				// instances stay shared.
				if (map.containsKey(file.getName()))
				{
					continue;
				}
				FalloutItem item = NewItem(strTag);
				// Group and id come from the folder and file names and are set before the file is
				// read.
				item.m_strGroup = dir.getName();
				item.m_strID = file.getName();
				item.LoadFromDB();
				map.put(item.GetID(), item);
			}
		}
		CustomLog.v("FalloutDB", "%s: %d", strTag, map.size());
		return 0;
	}

	protected FalloutItem NewItem(String strTag)
	{
		if (strTag.equals(FalloutFregment.TAG_NAME))
			return new FalloutFregment();
		if (strTag.equals(FalloutEffective.TAG_NAME))
			return new FalloutEffective();
		if (strTag.equals(FalloutInteractor.TAG_NAME))
			return new FalloutInteractor();
		if (strTag.equals(FalloutAction.TAG_NAME))
			return new FalloutAction();
		// Any tag not matched above yields a scene.
		return new FalloutScene();
	}

	protected <T extends FalloutItem> T Create(T item)
	{
		// An item with the same id is replaced. LinkedHashMap keeps the old position on a re-put.
		m_mapItems.get(item.GetTag()).put(item.GetID(), item);
		return item;
	}

	protected FalloutItem Get(String strTag, String strID)
	{
		// A null or empty id returns null without a lookup.
		if (TextUtils.isEmpty(strID))
		{
			return null;
		}
		return m_mapItems.get(strTag).get(strID);
	}

	protected <T> int GetList(String strTag, String strGroup, ArrayList<T> listOut)
	{
		for (FalloutItem item : m_mapItems.get(strTag).values())
		{
			if (item.GetGroup().equals(strGroup))
			{
				// This is an unchecked cast: the caller's list element type must match strTag.
				listOut.add((T) item);
			}
		}
		return 0;
	}

	/**
	 * The groups of one type: all groups, then any other folder under <base>/<TAG>.
	 */
	protected String[] GetGroupNames(String strTag)
	{
		// Known groups come first in list order, then folders found only on disk.
		ArrayList<String> listNames = new ArrayList<String>(Arrays.asList(GetGroupNames()));
		for (File dir : FalloutFileManager.getPath(strTag).listFiles())
		{
			if (!listNames.contains(dir.getName()))
			{
				listNames.add(dir.getName());
			}
		}
		return listNames.toArray(new String[0]);
	}

	//---------------------------------------------------------------------------------------------
	public String GetScenario()
	{
		return m_strScenario;
	}

	public String GetSave()
	{
		return m_strSave;
	}

	public int SetSaveData(String strSave)
	{
		m_strSave = strSave;
		FileWRHelper.writeFile(FalloutFileManager.getFile("Save"), strSave);
		return 0;
	}

	public String[] GetGroupNames()
	{
		return FalloutDBGroup.ToStringArray(m_listGroup);
	}

	public int GetGroups(ArrayList<FalloutGroup> listOut)
	{
		listOut.clear();
		listOut.addAll(m_listGroup);
		return 0;
	}

	public int AddGroup(String strName)
	{
		// Returns 1 for an empty or already known name, otherwise the result of writing the whole
		// list.
		if (TextUtils.isEmpty(strName) || m_listGroup.contains(new FalloutGroup(strName)))
		{
			return 1;
		}
		m_listGroup.add(new FalloutGroup(strName));
		return FalloutDBGroup.FlushToDB(m_listGroup);
	}

	//---------------------------------------------------------------------------------------------
	public FalloutFregment GetFregmentByID(String strID) { return (FalloutFregment) Get(FalloutFregment.TAG_NAME, strID); }
	public FalloutEffective GetEffectiveByID(String strID) { return (FalloutEffective) Get(FalloutEffective.TAG_NAME, strID); }
	public FalloutInteractor GetInteractorByID(String strID) { return (FalloutInteractor) Get(FalloutInteractor.TAG_NAME, strID); }
	public FalloutAction GetActionByID(String strID) { return (FalloutAction) Get(FalloutAction.TAG_NAME, strID); }
	public FalloutScene GetSceneByID(String strID) { return (FalloutScene) Get(FalloutScene.TAG_NAME, strID); }

	public int GetFregmentList(String strGroup, ArrayList<FalloutFregment> listOut) { return GetList(FalloutFregment.TAG_NAME, strGroup, listOut); }
	public int GetEffectiveList(String strGroup, ArrayList<FalloutEffective> listOut) { return GetList(FalloutEffective.TAG_NAME, strGroup, listOut); }
	public int GetInteractorList(String strGroup, ArrayList<FalloutInteractor> listOut) { return GetList(FalloutInteractor.TAG_NAME, strGroup, listOut); }
	public int GetActionList(String strGroup, ArrayList<FalloutAction> listOut) { return GetList(FalloutAction.TAG_NAME, strGroup, listOut); }
	public int GetSceneList(String strGroup, ArrayList<FalloutScene> listOut) { return GetList(FalloutScene.TAG_NAME, strGroup, listOut); }

	public String[] GetFregmentGroupNames() { return GetGroupNames(FalloutFregment.TAG_NAME); }
	public String[] GetEffectiveGroupNames() { return GetGroupNames(FalloutEffective.TAG_NAME); }
	public String[] GetInteractorGroupNames() { return GetGroupNames(FalloutInteractor.TAG_NAME); }
	public String[] GetActionGroupNames() { return GetGroupNames(FalloutAction.TAG_NAME); }
	public String[] GetSceneGroupNames() { return GetGroupNames(FalloutScene.TAG_NAME); }

	public FalloutEffective CreateEffective() { return Create(new FalloutEffective()); }
	public FalloutInteractor CreateInteracor() { return Create(new FalloutInteractor()); }
	public FalloutAction CreateAction() { return Create(new FalloutAction()); }
	public FalloutScene CreateScene() { return Create(new FalloutScene()); }

	public int UpdateEffective(FalloutEffective fe)
	{
		// Only stores fe in the map; nothing is written to disk here.
		Create(fe);
		return 0;
	}

	public int ReloadEffective(String strID) { return Reload(FalloutEffective.TAG_NAME, strID); }
	public int ReloadInteractor(String strID) { return Reload(FalloutInteractor.TAG_NAME, strID); }
	public int ReloadScene() { return Reload(FalloutScene.TAG_NAME, ""); }

	//---------------------------------------------------------------------------------------------
	public void onEventMainThread(FalloutEventDB event)
	{
		switch (event.m_enumEvent)
		{
		// optString gives "" when the key is missing, which reloads every item of that type.
		case ReloadFregment: Reload(FalloutFregment.TAG_NAME, event.joData.optString("fid")); break;
		case ReloadEffective: Reload(FalloutEffective.TAG_NAME, event.joData.optString("eid")); break;
		case ReloadInteractor: Reload(FalloutInteractor.TAG_NAME, event.joData.optString("iid")); break;
		case ReloadAction: Reload(FalloutAction.TAG_NAME, event.joData.optString("aid")); break;
		case ReloadScene: Reload(FalloutScene.TAG_NAME, event.joData.optString("sid")); break;
		default: return;
		}
		// FalloutEventIDE.enumEvent needs a constant with each reload case's name, or valueOf
		// throws IllegalArgumentException.
		EventBus.getDefault().post(new FalloutEventIDE(FalloutEventIDE.enumEvent.valueOf(event.m_enumEvent.toString())));
	}

	/**
	 * A downloaded scene comes as {ret, sid, data:{<TAG>:[item...]}}: the items are stored in the
	 * load order, replacing those with the same id.
	 */
	public void onEventMainThread(HSEventHttp event)
	{
		if (event.m_strCMD.equals(HTTPFalloutEngine.CMD_DB_UploadData))
		{
			if (event.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK)
			{
				// Other outcomes of an upload are not reported.
				m_app.ProcessMsg(event.m_joData);
			}
			return;
		}
		if (!event.m_strCMD.equals(HTTPFalloutEngine.CMD_DB_GetSceneByID)
				&& !event.m_strCMD.equals(HTTPFalloutEngine.CMD_DB_GetSceneByScenario))
		{
			return;
		}
		// The || short-circuits, so m_joData is only read on HTTP_OK. A missing ret counts as -1,
		// which is a failure.
		if (event.m_enumHttpEvent != HSEventHttp.enumEvent.HTTP_OK || event.m_joData.optInt("ret", -1) != 0)
		{
			if (event.m_joData != null)
			{
				m_app.ProcessMsg(event.m_joData);
			}
			FalloutEventDB.DownloadErrorScene();
			return;
		}
		JSONObject joData = event.m_joData.optJSONObject("data");
		for (String strTag : TAGS)
		{
			JSONArray ja = joData == null ? null : joData.optJSONArray(strTag);
			for (int i = 0; ja != null && i < ja.length(); i++)
			{
				JSONObject jo = ja.optJSONObject(i);
				// A missing id reads as "", which Get maps to null, so the item is created anew.
				FalloutItem item = Get(strTag, jo.optString("id"));
				if (item == null)
				{
					item = NewItem(strTag);
				}
				else
				{
					// The held instance is reused, so references to it from other items stay
					// valid.
					item.Delete();
				}
				item.ParseFromJSONObject(jo);
				// The item is written to disk before it is stored, and its group is registered if
				// new.
				item.FlushToDB();
				Create(item);
				if (!m_listGroup.contains(new FalloutGroup(item.GetGroup())))
				{
					AddGroup(item.GetGroup());
				}
			}
		}
		// Posted only after every type has been stored.
		FalloutEventDB.DownloadedScene(event.m_joData.optString("sid"));
	}
}
