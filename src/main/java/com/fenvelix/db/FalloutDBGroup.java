/*
 * Loads and saves the group list as one JSON array in the "Group" file from FalloutFileManager. It
 * also holds static selection state: a current group name and a map from tag to group name. The
 * Spinner helpers move a Spinner to a group by its item text and read the selection back. All of
 * this state is static, so every caller in the process shares it.
 */
package com.fenvelix.db;

import android.text.TextUtils;
import android.widget.Spinner;

import com.fenvelix.main.FalloutApplication;
import com.fenvelix.main.FalloutObject;
import com.hs.util.file.CustomLog;
import com.hs.util.file.FileWRHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class FalloutDBGroup extends FalloutObject {
	
	/**
	 * Maps tag to group name; GetGroupByTag returns null for an unknown tag.
	 */
	protected static HashMap<String, String> s_mapTagGroup = new HashMap<>();

	public static File GetGroupDBFile(){
		return FalloutFileManager.getFile("Group");
	}

	/**
	 * An empty value means unset; GetCurrentGroup then fills it with the database's first group
	 * name.
	 */
	protected static String s_strGroup = "";

	/**
	 * Clears the caller's list first, so a missing file returns 1 with the list empty. Malformed
	 * JSON is only printed, and the method still returns 0.
	 */
	public static int LoadFromDB(ArrayList<FalloutGroup> listGroups){

		CustomLog.v("FalloutDB", "Start Load Group");
		listGroups.clear();
		
		File groupFile = GetGroupDBFile();		

		if (!groupFile.exists()) {
			CustomLog.i("FalloutDB", "Group File Error");
			return 1;
		}

		JSONArray jsonArray;
		
		try {
			jsonArray = new JSONArray(FileWRHelper.readFile(groupFile));

			for (int i = 0; i < jsonArray.length(); i++) {
				listGroups.add(new FalloutGroup(jsonArray.optJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CustomLog.v("FalloutDB", "End Load Group: %d", listGroups.size());

		return 0;	
	}
	
	/**
	 * Deletes the old file and writes the whole list, so the file is replaced, not merged; an
	 * empty list writes "[]".
	 */
	public static int FlushToDB(ArrayList<FalloutGroup> listGroups){
		
		CustomLog.v("FalloutDB", "Start Group FlushToDB: %d", listGroups.size());	
		
		File groupFile = GetGroupDBFile();

		if(groupFile.exists()){
			groupFile.delete();
		}
		
		JSONArray jsonArray = new JSONArray();
		
		for (FalloutGroup obj : listGroups) {
			jsonArray.put(obj.DumpToJSONObject());
		}
		
		FileWRHelper.writeFile(groupFile, jsonArray.toString());
		
		CustomLog.v("FalloutDB", "End Group FlushToDB: %d", listGroups.size());
		
		return 0;
	}
	
	/**
	 * Matches items by toString. Only on a match does it move the spinner, set the current group
	 * and return 0; otherwise it returns 1 and changes nothing.
	 */
	public static int SelectGroup(Spinner spinnerGroup, String strGroupName){	
		for (int i = 0; i < spinnerGroup.getAdapter().getCount(); i++) {
			if(spinnerGroup.getAdapter().getItem(i).toString().equals(strGroupName)){
				spinnerGroup.setSelection(i);
				s_strGroup = strGroupName;
				return 0;
			}
		}
		
		return 1;
	}
	
	/**
	 * Stores the name without checking it against the loaded groups.
	 */
	public static int SetCurrentGroup(String strGroupName){
		s_strGroup = strGroupName;
		return 0;
	}
	
	public static int SetGroupByTag(String strTag, String strGroup){
		
		s_mapTagGroup.put(strTag, strGroup);
		return 0;
	}
	
	public static String GetGroupByTag(String strTag){
		
		return s_mapTagGroup.get(strTag);
	}

	public static String[] ToStringArray(ArrayList<FalloutGroup> listGroups){
		String[] strRet = new String[listGroups.size()];
		
		for (int i = 0; i < listGroups.size(); i++) {
			strRet[i] = listGroups.get(i).GetName();
		}
		
		return strRet;
	}
	
	public static String GetCurrentGroup(){
		if(TextUtils.isEmpty(s_strGroup)){
			// Needs at least one group in the database, because index 0 is read.
			s_strGroup = FalloutApplication.GetInstatnce().GetFEM().GetDBMain().GetGroupNames()[0];
		}

		return s_strGroup;		
	}
	
	/**
	 * Falls back to the spinner's first item but does not store it, and it leaves the current
	 * group unchanged.
	 */
	public static String GetCurrentGroup(String strTag, Spinner spGN){
		String strGroup = s_mapTagGroup.get(strTag);
		if (TextUtils.isEmpty(strGroup)) {
			return spGN.getAdapter().getItem(0).toString();
		}
		return strGroup;		
	}
	
	/**
	 * Returns the spinner's selected text, or "" when nothing is selected. If the tag's group is
	 * not in the spinner, the earlier selection stays and its text is returned.
	 */
	public static String SyncGroupTag2SP(Spinner spGN, String strGroupTag){
		
		String strGroup = FalloutDBGroup.GetGroupByTag(strGroupTag);
		
		if (TextUtils.isEmpty(strGroup)) {
			spGN.setSelection(0);
		}else {
			FalloutDBGroup.SelectGroup(spGN, strGroup);
		}
		
		String strRet = "";
		
		if(spGN.getSelectedItem() != null){
			strRet = spGN.getSelectedItem().toString();
		}
		
		return strRet;
	}
}
