/*
 * Bundles a UI event kind with a JSON payload, an update count and a loading string. Static
 * factories fill the payload under the "msg", "sid" or "show" keys. getSID, getMSG and the inner
 * TopPrompt read those keys back with opt calls, which give an empty string or false when a key is
 * absent.
 */
package com.velmetia;

import org.json.JSONException;
import org.json.JSONObject;

public class HSEventUI
{
	public enum enumEvent
	{
		Event_Normal,
		Event_Loading,
		Event_ReloadData_RSSList,
		Event_ReloadData_BtihList,
		Event_ReloadData_APKList,
		Event_ReloadData_MSGList,
		Event_ReloadData_AppList,
		Event_ReloadData_Neighbor,
		Event_ReloadData_UserInfo,
		Event_ReloadData_MyInfo,
		Event_ReloadData_MyFriends,
		Event_ReloadData_FeedMain,
		Event_ReloadData_FeedWeb,
		Event_ReloadData_FeedResource,
		Event_ReloadData_FeedQR,
		Event_ReloadData_FeedQR_Personal,
		Event_ReloadData_TaskList,
		Event_UpdateData_TaskList,
		Event_ReloadData_SlotList,
		Event_ReloadData_PursePackage,

		Event_Error_GetUserInfo,
		Event_StartActivity_RSSList,
		Event_StartActivity_SearchResult,
		Event_BackToMain,
		Event_ShowTopPromptMsg,

		Event_OnClick_GetMore,
		Event_OnClick_GetMore_BTIH,
		Event_OnClick_GetMore_WebPage,

		Event_HideMsgBox,
		Event_ShowMsgBox,
		Event_MsgCountChange,

		Event_FlushTime, 			// 刷新时间
		Event_ReloadMsg,			// 重载MSGList
		Event_ClearNew,				// 清空新留言
		Event_ShowBKAD,				// 显示后台广告

		Event_UMengMsg,
		Event_FlushFoder,			// 刷新文件夹列表
	}

	public enumEvent m_enumEvent = enumEvent.Event_Normal;
	/**
	 * Starts as an empty object, so getSID and getMSG return empty strings for events built
	 * without a payload.
	 */
	public JSONObject m_joData = new JSONObject();
	public int m_nUpdateCount = 0;
	public int m_nEvent;
	public String m_strLoading = "";

	public HSEventUI(enumEvent ev, int updatecount)
	{
		m_enumEvent = ev;
		m_nUpdateCount = updatecount;
	}

	public HSEventUI(enumEvent ev)
	{
		m_enumEvent = ev;
	}

	/**
	 * Used by the top-prompt factories to store the visibility flag under "show" and the text
	 * under "msg".
	 */
	protected HSEventUI(enumEvent ev, boolean bshow, String strMsg)
	{
		m_enumEvent = ev;

		try
		{
			m_joData.put("show", bshow);
			m_joData.put("msg", strMsg);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public static HSEventUI ShowLoadingMsg(String strMsg)
	{
		HSEventUI eventui = new HSEventUI(enumEvent.Event_Loading);
		// Replaces the empty object that the field initializer already created; the result holds
		// only the "msg" key.
		eventui.m_joData = new JSONObject();
		try
		{
			eventui.m_joData.put("msg", strMsg);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return eventui;
	}

	public static HSEventUI ShowUmengMsg(String strMsg)
	{
		HSEventUI eventui = new HSEventUI(enumEvent.Event_UMengMsg);
		eventui.m_joData = new JSONObject();
		try
		{
			eventui.m_joData.put("msg", strMsg);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return eventui;
	}

	public static HSEventUI ShowSearchResult(String strSID)
	{
		HSEventUI eventui = new HSEventUI(enumEvent.Event_StartActivity_SearchResult);
		eventui.m_joData = new JSONObject();
		try
		{
			eventui.m_joData.put("sid", strSID);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return eventui;
	}

	public static HSEventUI ShowTopPromptMsg(String strPrompt)
	{
		// Showing and hiding share the Event_ShowTopPromptMsg kind, and only the "show" flag tells
		// them apart; hiding stores show=false and msg="".
		return new HSEventUI(enumEvent.Event_ShowTopPromptMsg, true, strPrompt);
	}

	public static HSEventUI HideTopPromptMsg()
	{
		return new HSEventUI(enumEvent.Event_ShowTopPromptMsg, false, "");
	}

	public String getSID()
	{
		return m_joData.optString("sid");
	}

	public String getMSG()
	{
		return m_joData.optString("msg");
	}

	/**
	 * As an inner class, its constructor copies the enclosing event's m_joData at creation time,
	 * so later payload changes do not reach an existing TopPrompt.
	 */
	public class TopPrompt
	{
		public String m_strMSG = "";
		public boolean m_bShow = false;

		public TopPrompt()
		{
			m_strMSG = m_joData.optString("msg");
			m_bShow = m_joData.optBoolean("show");
		}
	}

	public TopPrompt GetTopPrompt()
	{
		return new TopPrompt();
	}
}
