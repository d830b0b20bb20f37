/*
 * Keeps an ordered list of fragments, taken by ID from the database and cloned, and saves them as
 * a list of IDs under "data". Start only sets a flag. The next Poll copies the list into a cache
 * and starts each fragment. Later Polls drive the front fragment and drop it once its Poll returns
 * nonzero, and an empty cache marks the effective finished. The result is set from outside through
 * SetResult and read by FalloutAction. Adding, Up, Down and Del save through FlushToDB.
 */
package com.fenvelix.db;

import com.hs.util.file.CustomLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FalloutEffective extends FalloutItem<FalloutEffective> {

	public static String TAG_NAME = "Effective";

	public static enum enumResult{
		Running,
		Finish,
		QTE_Fail,
		QTE_Success,
		QTE_TimeOut;
	}
	
	class FETimer{
		
	}
	
	/**
	 * Starts as Running and changes only through SetResult; Start does not reset it.
	 */
	protected enumResult m_enumResult = enumResult.Running;
	
	protected String m_strInteractor = "";
	protected ArrayList<FalloutFregment> m_listFregs = new ArrayList<>();
	/**
	 * Play-time queue holding the same fragment objects as m_listFregs; the front entry is the one
	 * being played.
	 */
	protected ArrayList<FalloutFregment> m_listFregsCache = new ArrayList<>();
	protected HashMap<String, Integer> m_mapEffectValues = new HashMap<>();
	protected ArrayList<String> m_listAdd = new ArrayList<>();
	protected ArrayList<String> m_listRemove = new ArrayList<>();
	/**
	 * -1 means append. A set value is used once by the next AddFregment(String) and then reset.
	 */
	protected int m_nInsertPos = -1;
	protected int m_nFramesTotal = 0;
	protected int m_nFramesCurrent = 0;

	protected int m_nRate = 1;
	protected boolean m_bPrepareStart = false;

	protected boolean m_bIsFinish = false;

	public FalloutEffective() {

	}

	public FalloutEffective(String strGroup, String strID) {
		super(strGroup, strID);
	}

	public String GetTag(){
		return TAG_NAME;
	}

	public int SetResult(enumResult result){
		CustomLog.v("FalloutEffective", "%s-%s", result, GetSummary());
		this.m_enumResult = result;
		return 0;
	}
	
	public enumResult GetResult(){
		return m_enumResult;
	}
	
	public JSONObject DumpToJSONObject() {
		JSONObject json = super.DumpToJSONObject();

		JSONArray jsonArray = new JSONArray();

		for (FalloutFregment obj : m_listFregs) {
			// Only IDs are saved, so parsing looks each fragment up again and clones it.
			jsonArray.put(obj.GetID());
		}

		try {
			json.put("data", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return json;
	}

	public int ParseFromJSONObject(JSONObject objJSON) {
		super.ParseFromJSONObject(objJSON);

		JSONArray jsonArray = objJSON.optJSONArray("data");
		m_listFregs.clear();

		for (int i = 0; i < jsonArray.length(); i++) {
			// Each ID goes through AddFregment(String), which clones, saves and uses any pending
			// insert position for the first ID. Unknown IDs are skipped.
			AddFregment(jsonArray.optString(i));
		}

		return 0;
	}

	/**
	 * Adds the given objects as they are, with no cloning and no save.
	 */
	public int AddFregment(ArrayList<FalloutFregment> listFregs){
		m_listFregs.addAll(listFregs);

		return 0;
	}

	public int AddFregment(String strFID){

		if (m_nInsertPos != -1) {
			AddFregment(strFID, m_nInsertPos);
			m_nInsertPos = -1;
		}else {
			AddFregment(strFID, m_listFregs.size());
		}

		return 0;
	}

	public int AddFregment(String strFID, int nIndex){
		FalloutFregment fregment_org = m_dbMain.GetFregmentByID(strFID);
		// An unknown ID returns 1 and leaves the list unchanged.
		if(fregment_org == null){
			return 1;
		}

		FalloutFregment fregment = fregment_org.Clone();
		
		m_listFregs.add(nIndex, fregment);

		FlushToDB();

		return 0;
	}

	public int Up(int index) {

		if (index == 0) {
			return 1;
		}

		Collections.swap(m_listFregs, index, index - 1);
		FlushToDB();

		return 0;
	}

	public int Del(int index) {

		if (index == m_listFregs.size()) {
			return 1;
		}

		m_listFregs.remove(index);
		FlushToDB();

		return 0;
	}

	public int Down(int index) {
		if (index == m_listFregs.size() - 1) {
			return 1;
		}

		Collections.swap(m_listFregs, index, index + 1);
		FlushToDB();

		return 0;
	}

	public int SetInteractor(String strInteractor){
		m_strInteractor = strInteractor;
		return 0;
	}

	public String GetInteractor(){
		return m_strInteractor;
	}

	public int GetFregmentList(ArrayList<FalloutFregment> listFregment){
		listFregment.addAll(m_listFregs);
		return 0;
	}

	/**
	 * Drops the front cached fragment, as PopTop does, but without an empty check.
	 */
	public void onEventMainThread(FETimer timer) {

		m_listFregsCache.remove(0);

	}

	public FalloutFregment GetTopFregment(){		
		if (m_listFregsCache.size() == 0) {
			return null;
		}
		
		return m_listFregsCache.get(0);
	}

	public int Start(){
		return Start(1);
	}

	/**
	 * Only marks the start and clears the finished flag; nothing is played until the next Poll.
	 */
	public int Start(int nRate){
		m_bPrepareStart = true;
		m_bIsFinish = false;
		m_nRate = nRate;
		return 0;
	}

	/**
	 * Empties the queue, so the next Poll without a new Start sets the finished flag and returns
	 * 1.
	 */
	public int Stop(){
		m_listFregsCache.clear();
		return 0;
	}

	public boolean IsFinished(){
		return m_bIsFinish;
	}
	
	/**
	 * Returns 1 once finished, else 0. For two fragments: the first Poll after Start fills the
	 * cache; later Polls drive the front fragment until it is removed, then the second; a Poll on
	 * the empty cache finishes.
	 */
	public int Poll(){
		
		if (m_bIsFinish) {
			return 1;
		}
		
		// This call only fills and starts the cache; the first fragment is first polled on the
		// next call.
		if (m_bPrepareStart) {
			m_listFregsCache.clear();
			m_listFregsCache.addAll(m_listFregs);
			m_bPrepareStart = false;
			
			for (FalloutFregment fregment : m_listFregsCache) {
				fregment.SetRate(m_nRate);
				fregment.StartPoll();
			}
			return 0;
		}
		
		if (m_listFregsCache.size() == 0) {
			m_bIsFinish = true;
			return 1;
		}
		
		if(m_listFregsCache.get(0).Poll() != 0){
			m_listFregsCache.remove(0);
		}
		
		return 0;
	}
	
	public int PopTop(){
		
		if (m_listFregsCache.size() > 0) {
			m_listFregsCache.remove(0);
		}
		
		return 0;
	}

	public int SetInsertPos(int nPos){
		m_nInsertPos = nPos;
		return 0;
	}

	public int GetInsertPos(){
		return m_nInsertPos;
	}

	/**
	 * Counts the full list, while GetRemainFrames counts only fragments still queued.
	 */
	public int GetTotalFrames(){
		int nRet = 0;
		
		for (FalloutFregment fregment : m_listFregs) {
			nRet += fregment.GetTotalFrames();
		}
		
		return nRet;
	}

	public int GetRemainFrames(){
		int nRet = 0;
		
		for (FalloutFregment fregment : m_listFregsCache) {
			nRet += fregment.GetRemainFrames();
		}
		
		return nRet;
	}

	/**
	 * Joins the first 10 characters of each fragment's first content string, or all of it if
	 * shorter. For example, "Hello world!" gives "Hello worl". Fragments with a QTE are wrapped in
	 * green font.
	 */
	@Override
	public String GetSummary(){
		
		String strRet = "";
		
		for (FalloutFregment fregment : m_listFregs) {
			
			if (fregment.GetQTE().GetType() != FalloutQTE.enumType.NONE) {
				strRet += "<font color='green'>";
			}
			
			int nMaxOfSummary = 10;
			int nContentLength = fregment.GetContent(0).length();
			
			if (nMaxOfSummary > nContentLength) {
				nMaxOfSummary = nContentLength;
			}
			
			strRet += fregment.GetContent(0).substring(0, nMaxOfSummary);
			
			if (fregment.GetQTE().GetType() != FalloutQTE.enumType.NONE) {
				strRet += "</font>";
			}
		}
		
		return strRet;
	}
	
	public boolean HasQTE(){
		
		for (FalloutFregment fregment : m_listFregs) {
			if (fregment.GetQTE().GetType() != FalloutQTE.enumType.NONE) {
				return true;
			}
		}
		
		return false;
	}
}
