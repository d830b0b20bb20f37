/*
 * Plays the fragments of a dialog linked to an interactor ID one at a time, and orders dialogs by
 * comparing their interactors. MoveNext counts the current fragment down until it is finished,
 * then moves the index on. IsFinish and GetCurrentFregment read that same index.
 */
package com.fenvelix.db;

import com.fenvelix.engine.FalloutEngineMain;
import com.p2p.main.HSObject;

import java.util.ArrayList;

import org.json.JSONObject;

public class FalloutDlg extends HSObject implements Comparable<FalloutDlg>{

	protected String m_strIID = "";
	protected String m_strName = "";
	protected int m_nColorBK = 0xFFFF7700;
	protected int m_nColorText = 0xFFFFFFFF;
	protected int m_nWeight = -1;
	protected int m_nPosPartition = -1;
	protected int m_nDelay = 500;
	protected int m_nCurrent = 0;
	protected ArrayList<FalloutFregment> m_listFregs = new ArrayList<>();

	/**
	 * The database is taken from the engine singleton when the object is built.
	 */
	protected FalloutDBMain m_db = FalloutEngineMain.GetInstance().GetDBMain();

	@Override
	public int compareTo(FalloutDlg another) {

		FalloutInteractor fi1 = m_db.GetInteractorByID(m_strIID);
		FalloutInteractor fi2 = m_db.GetInteractorByID(another.m_strIID);

		return fi1.compareTo(fi2);
	}

	public String GetIID(){
		return m_strIID;
	}

	public int SetIID(String strIID){
		m_strIID = strIID;
		return 0;
	}

	public String GetName(){
		return m_strName;
	}

	public int SetName(String strName){
		m_strName = strName;
		return 0;
	}

	public int ParseFromObject(JSONObject obj) {

		return 0;
	}

	/**
	 * Returns -1 when all fragments are done, 0 after a countdown step and 1 after moving past a
	 * finished fragment. An empty list gives -1 at once, since 0 >= 0.
	 */
	public int MoveNext(){
		
		if(IsFinish()){
			return -1;
		}
		
		if (!GetCurrentFregment().IsFinish()) {
			GetCurrentFregment().CountDown();
			return 0;
		}
		
		m_nCurrent ++;
		
		return 1;
	}
	
	public int AddFregment(FalloutFregment fregment){
		m_listFregs.add(fregment);
		return 0;
	}
	
	public boolean IsFinish(){
		return m_nCurrent >= m_listFregs.size();
	}
	
	/**
	 * Past the end it keeps returning the last fragment; it returns null only for an empty list.
	 */
	public FalloutFregment GetCurrentFregment(){
		
		if (m_listFregs.size() == 0) {
			return null;
		}
		
		if (IsFinish()) {
			return m_listFregs.get(m_listFregs.size() -1);
		}
		
		return m_listFregs.get(m_nCurrent);
	}

	public int GetDelay(){
		return m_nDelay;
	}

	public int GetCurrentIndex(){
		return m_nCurrent;
	}
}
