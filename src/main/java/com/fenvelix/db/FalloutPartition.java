/*
 * Base partition that remembers the dialog handed to Play so GetCurrentDlg can return it; JSON
 * parsing does nothing and returns 0.
 */
package com.fenvelix.db;

import com.fenvelix.main.FalloutObject;

import org.json.JSONObject;

public class FalloutPartition extends FalloutObject {

	protected FalloutDlg m_dlg; // 原标签
	protected int m_nPos = -1; // 原位置
	
	public FalloutDlg GetCurrentDlg(){
		return m_dlg;
	}

	public int Play(FalloutDlg dlg) {
		m_dlg = dlg; // store current dlg
		return 0;
	}

	public int ParseFromJSON(JSONObject jObj) {
		return 0;
	}
	
	// 标记
	enum enumType{
		display, // 展示
		hide // 隐藏
	}
}
