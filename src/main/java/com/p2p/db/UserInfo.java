/*
 * A user profile read from a JSON result.
 */
package com.p2p.db;

import org.json.JSONObject;

public class UserInfo {
	protected String m_strMID;
	protected boolean m_bAvatar; // 本身是否有头像
	protected String m_strNickName = ""; // 昵称
	protected String m_strDesc; // 描述
	protected String m_strAvatarURL = ""; // 头像URL
	protected Boolean m_bOnline = false; // 是否在线
	protected Boolean m_bFriend = false; // 是否是好友
	
	/**
	 * Missing strings become "" and missing booleans become false. Before Init runs, the nickname
	 * and avatar URL are "", the online and friend flags are false, and the MID and description
	 * are null. The avatar flag comes from its own key, apart from avatar_url.
	 */
	public int Init(JSONObject jsonResult) {
		// 获取用户MID
		m_strMID = jsonResult.optString("mid");
		// 是否拥有头像
		m_bAvatar = jsonResult.optBoolean("avatar", false);
		// 获取昵称
		m_strNickName = jsonResult.optString("nickname");
		// 获取描述
		m_strDesc = jsonResult.optString("desc");
		// 获取头像URL
		m_strAvatarURL = jsonResult.optString("avatar_url");
		// 是否在线
		m_bOnline = jsonResult.optBoolean("online", false);
		// 是否是好友
		m_bFriend = jsonResult.optBoolean("friend", false);
		return 0;
	}
	public String GetNickName() {return m_strNickName;}
	public String GetDesc() {return m_strDesc;}
	public String GetAvatarURL() {return m_strAvatarURL;}
	public boolean HasAvatar() {return m_bAvatar;}
	public boolean IsOnline() {return m_bOnline;}
	public String GetMID() {return m_strMID;}
	public boolean IsFriend() {return m_bFriend;}
}
