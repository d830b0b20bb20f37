/*
 * Keeps an ordered list of IE entries and saves them to JSON with commit and exit flags. Each
 * entry pairs an interactor with an effective and has a type. Entries name their links by ID and
 * look them up in the owning item's m_dbMain, so the database must already hold those objects
 * before parsing. Up and Down save the new order through FlushToDB, while AddIE, RemoveIE and
 * parsing change only memory. At play time Start starts each entry's effective, and GetJMPResult
 * then reads the effectives' results to pick a jump.
 */
package com.fenvelix.db;

import android.text.TextUtils;

import com.hs.serialization.HSJSONSerialize;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FalloutAction extends FalloutItem<FalloutAction> {

	public static String TAG_NAME = "Action";

	/**
	 * Sets how an entry counts in GetJMPResult: Key decides alone, every AccAND entry must
	 * succeed, and one AccOR success is enough. Normal entries are not read there.
	 */
	public static enum enumTypeIE {
		Normal, Key, AccAND, AccOR
	}

	/**
	 * Inner (non-static) class, so each entry reaches its owning action's m_dbMain for ID lookups
	 * and must be created through an action instance.
	 */
	public class IE extends HSJSONSerialize<IE> {
		protected FalloutInteractor m_FI = null;
		protected FalloutEffective m_FE = null;
		protected FalloutAction.enumTypeIE m_type = FalloutAction.enumTypeIE.Normal;

		public FalloutInteractor GetFI() {
			return this.m_FI;
		}

		public FalloutEffective GetFE() {
			return this.m_FE;
		}

		/**
		 * Returns 1 and clears the link for a null or empty ID. Otherwise it stores whatever the
		 * database lookup returns and returns 0.
		 */
		public int SetFI(String strFIID) {
			if (TextUtils.isEmpty(strFIID)) {
				this.m_FI = null;
				return 1;
			}

			this.m_FI = FalloutAction.this.m_dbMain.GetInteractorByID(strFIID);

			return 0;
		}

		/**
		 * Same contract as SetFI, but it looks up an effective.
		 */
		public int SetFE(String strFEID) {
			if (TextUtils.isEmpty(strFEID)) {
				this.m_FE = null;
				return 1;
			}

			this.m_FE = FalloutAction.this.m_dbMain.GetEffectiveByID(strFEID);

			return 0;
		}

		public int SetType(FalloutAction.enumTypeIE type) {
			this.m_type = type;

			return 0;
		}

		public FalloutAction.enumTypeIE GetType() {
			return this.m_type;
		}

		/**
		 * A missing link is written as an empty string, which SetFI/SetFE turn back into null on
		 * parse. The type is written by enum name so valueOf can read it back.
		 */
		public JSONObject DumpToJSONObject() {
			JSONObject json = super.DumpToJSONObject();
			try {
				if (this.m_FI == null) {
					json.put("iid", "");
				} else {
					json.put("iid", this.m_FI.GetID());
				}
				if (this.m_FE == null) {
					json.put("eid", "");
				} else {
					json.put("eid", this.m_FE.GetID());
				}
				json.put("type", this.m_type.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return json;
		}

		public int ParseFromJSONObject(JSONObject objJSON) {
			if (objJSON == null) {
				return 1;
			}

			// optString gives an empty string for an absent key, so a missing iid or eid clears
			// that link and does not fail.
			String strIID = objJSON.optString("iid");
			String strEID = objJSON.optString("eid");
			SetFI(strIID);
			SetFE(strEID);

			String strType = objJSON.optString("type");
			// An absent or unknown name makes valueOf throw, and the entry falls back to Normal.
			try {
				this.m_type = FalloutAction.enumTypeIE.valueOf(strType);
			} catch (Exception e) {
				e.printStackTrace();
				this.m_type = FalloutAction.enumTypeIE.Normal;
			}

			return super.ParseFromJSONObject(objJSON);
		}

	}

	/**
	 * Order matters: GetJMPResult stops at the first Key entry, and Up, Down, RemoveIE and
	 * GetIEByIndex all use positions in this list.
	 */
	protected ArrayList<IE> m_listIE = new ArrayList<>();

	protected boolean m_bCommit = false;
	protected boolean m_bExit = false;

	public FalloutAction() {
	}

	public FalloutAction(String strGroup, String strID) {
		super(strGroup, strID);
	}

	public String GetTag() {
		return TAG_NAME;
	}

	public int Load() {
		return 0;
	}

	public JSONObject DumpToJSONObject() {
		JSONObject json = super.DumpToJSONObject();
		JSONArray array = new JSONArray();

		for (FalloutAction.IE obj : m_listIE) {
			array.put(obj.DumpToJSONObject());
		}

		try {
			json.put("data", array);
			json.put("commit", this.m_bCommit);
			json.put("exit", this.m_bExit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public int ParseFromJSONObject(JSONObject objJSON) {
		super.ParseFromJSONObject(objJSON);

		JSONArray jsonarray = objJSON.optJSONArray("data");

		// Without a "data" array the method returns 1 before clearing, so the old entries and the
		// commit and exit flags stay as they were.
		if (jsonarray == null) {
			return 1;
		}

		this.m_listIE.clear();

		for (int i = 0; i < jsonarray.length(); i++) {
			FalloutAction.IE obj = new FalloutAction.IE();
			// A non-object element gives null here, so the entry returns 1 at once but is still
			// added as a Normal entry with no links.
			obj.ParseFromJSONObject(jsonarray.optJSONObject(i));
			this.m_listIE.add(obj);
		}

		this.m_bCommit = objJSON.optBoolean("commit");
		this.m_bExit = objJSON.optBoolean("exit");

		return 0;
	}

	public int AddIE() {
		FalloutAction.IE obj = new FalloutAction.IE();

		this.m_listIE.add(obj);

		return 0;
	}

	public int RemoveIE(int index) {
		this.m_listIE.remove(index);
		return 0;
	}

	/**
	 * Swaps the entry with the one before it and saves; index 0 returns 1 with no change.
	 */
	public int Up(int index) {
		if (index == 0) {
			return 1;
		}

		Collections.swap(this.m_listIE, index, index - 1);
		FlushToDB();

		return 0;
	}
	
	public int Down(int index) {
		// The last index returns 1, because there is nothing below it to swap with.
		if (index == this.m_listIE.size() - 1) {
			return 1;
		}

		Collections.swap(this.m_listIE, index, index + 1);
		FlushToDB();

		return 0;
	}

	/**
	 * Appends references to the caller's list without clearing it first.
	 */
	public int GetIEList(ArrayList<FalloutAction.IE> list) {
		list.addAll(this.m_listIE);
		return 0;
	}

	public IE GetIEByIndex(int index) {
		return this.m_listIE.get(index);
	}
	
	public boolean HasInteractor(String strIID){
		for (FalloutAction.IE obj : m_listIE) {
			if (obj.GetFI() == null) {
				continue;
			}
			
			if (obj.GetFI().GetID().equals(strIID)) {
				return true;
			}
		}
		
		return false;		
	}

	public int GetIECount() {
		return this.m_listIE.size();
	}

	public int Start() {
		for (FalloutAction.IE obj : m_listIE) {
			obj.GetFE().Start();
		}

		return 0;
	}

	/**
	 * Builds one HTML line per entry that has an interactor, e.g. a Key entry gives "<font
	 * color='red'>Key-</font>" plus the interactor summary, "-", the effective summary and
	 * "<br/>". With no effective only the dash is added.
	 */
	public String GetSummary() {
		String strRet = "";

		for (FalloutAction.IE obj : m_listIE) {
			if (obj.GetFI() == null) {
				continue;
			}
			strRet += String.format("<font color='red'>%s-</font>", obj.GetType().toString());
			strRet += obj.GetFI().GetSummary();

			if (obj.GetFE() != null) {
				strRet += "-" + obj.GetFE().GetSummary();
			} else {
				strRet += "-";
			}

			strRet += "<br/>";
		}

		return strRet;
	}

	// A Key entry decides alone; otherwise AF when every AND entry succeeded or any OR entry succeeded.
	public FalloutScene.enumTypeJUMP GetJMPResult() {
		boolean bAndResult = true;
		boolean bOrResult = false;
		boolean bHasAnd = false;
		boolean bHasOr = false;
		
		for (FalloutAction.IE ie : m_listIE) {

			// The first Key entry returns at once, so no later entry is read, including AND and OR
			// entries.
			if (ie.GetType() == FalloutAction.enumTypeIE.Key) {
				if (ie.GetFE().GetResult() == FalloutEffective.enumResult.QTE_Success) {
					return FalloutScene.enumTypeJUMP.AF;
				}

				return FalloutScene.enumTypeJUMP.AI;
			}

			if (ie.GetType() == FalloutAction.enumTypeIE.AccAND) {
				bHasAnd = true;
				// Once an AND entry fails the flag stays false. For example, results Success,
				// Fail, Success give true, false, false.
				if (!bAndResult || ie.GetFE().GetResult() != FalloutEffective.enumResult.QTE_Success) {
					bAndResult = false;
					continue;
				}
				bAndResult = true;
				continue;
			} 
			
			if (ie.GetType() == FalloutAction.enumTypeIE.AccOR) {
				bHasOr = true;
				// The OR flag is sticky: one success keeps it true for the rest of the loop.
				if (bOrResult || ie.GetFE().GetResult() == FalloutEffective.enumResult.QTE_Success) {
					bOrResult = true;
				}
			}
		}

		// With no AND or OR entries the result is AF; with only OR entries one of them must
		// succeed.
		if ((bAndResult && (bHasAnd || !bHasOr)) || bOrResult) {
			// Examples: one failed AND plus one successful OR gives AF through bOrResult; two
			// successful ANDs with no OR give AF; only ORs, all failed, give AI because bHasOr is
			// true and bHasAnd is false.
			return FalloutScene.enumTypeJUMP.AF;
		}

		return FalloutScene.enumTypeJUMP.AI;
	}

	public boolean HasKey() {		
		for (FalloutAction.IE ie : m_listIE) {
			if (ie.GetType() == FalloutAction.enumTypeIE.Key) {
				return true;
			}
		}

		return false;
	}

	public int SetCommit(boolean bCommit) {
		m_bCommit = bCommit;

		return 0;
	}

	public boolean GetCommit() {
		return this.m_bCommit;
	}

	public int SetExit(boolean bExit) {
		this.m_bExit = bExit;

		return 0;
	}

	/**
	 * Appends one interactor and one effective per entry, so index i in both lists comes from the
	 * same entry; null links are added as null.
	 */
	public int GetAllInteractorEffective(ArrayList<FalloutInteractor> listFI, ArrayList<FalloutEffective> listFE) {
		for (FalloutAction.IE obj : m_listIE) {
			listFI.add(obj.GetFI());
			listFE.add(obj.GetFE());

		}

		return 0;
	}
	
	public boolean GetExit() {
		return this.m_bExit;
	}
}
