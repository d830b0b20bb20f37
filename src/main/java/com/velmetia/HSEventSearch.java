/*
 * Event for search history, search result and compound editing updates, carrying a kind and JSON
 * data.
 */
package com.velmetia;

import org.json.JSONObject;

public class HSEventSearch {
	public enum enumEvent {
		Error,
		SearchHistory_Update_Editbox,
		SearchItem_Update_History,
		SearchItem_Update_Current,

		/**
		 * 更新本地化合物信息
		 */
		Compound_Update_Local,
		
		/**
		 * 更新网络端合物信息
		 */		
		Compound_Update_Remote,
		
		/**
		 * 合数编辑开始
		 */
		Compound_Edit_Start, 
		
		/**
		 * 合数编辑结束
		 */	
		Compound_Edit_Finish,
		
		/**
		 * 种子搜索结束 
		 */
		SearchItem_Magnet_Update,
		
		/**
		 * 网页搜索结束 
		 */
		SearchItem_WebPage_Update,
	};

	public enumEvent m_enumEvent = enumEvent.Error;
	/**
	 * Starts as an empty object, but the two-argument constructor replaces it with the caller's
	 * value, which may be null.
	 */
	public JSONObject m_joData = new JSONObject();

	public HSEventSearch(enumEvent e) {
		m_enumEvent = e;
	}

	public HSEventSearch(enumEvent e, JSONObject jo) {
		m_enumEvent = e;
		m_joData = jo;
	}

}
