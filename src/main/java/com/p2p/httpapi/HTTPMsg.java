/*
 * Posts a text message as a JSON body with the session cookie and the message id. On success it
 * reads the server's ret field. Zero stores the text as a sent message for that id, flushes the
 * data manager and reloads the message list. Any other value shows the server's msg text.
 */
package com.p2p.httpapi;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.http.HttpError;
import com.hs.http.MsgHttpEvent;
import com.p2p.db.MsgItem;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPMsg extends HTTPAPIBase
{
	public static final String CMD_Msg_Text = "post/msg.py/text";
	
	public HTTPMsg()
    {
    	super();
    }

	public int Text(final String strMID, final String strContent)
	{
		EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在发送"));
		
		MsgHttpEvent m = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), CMD_Msg_Text)
		{		
			@Override
			public int OnSuccess(String strResult)
			{
				// The raw result is published before parsing, so subscribers see it whatever ret
				// holds.
				EventBus.getDefault().post(new HSEventHttp(CMD_Msg_Text, strResult));     
				
				try
				{
					JSONObject res = new JSONObject(strResult);
					int nRet = res.getInt("ret");
					// ret 0 means the server accepted the message. Only then is a local copy
					// saved.
					if (nRet == 0)
					{
						m_app.Alert("发送成功");
						MsgItem msg = new MsgItem();
						msg.m_strMID = strMID;
						msg.m_strContent = strContent;
						msg.m_type = MsgItem.EnumMsgType.send;
						m_dm.AddMsg(strMID, msg);
						m_dm.FlushToDB();
						EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_MSGList));
					}
					else
					{
						// A response without msg throws JSONException and shows the generic
						// failure alert.
						String strMsg = res.getString("msg");  
						m_app.Alert(strMsg);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					m_app.Alert("发送消息发生未知错误");
				}
				return 0;
			}
						
			@Override
			public int OnError(HttpError  error)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Msg_Text, error));         
				return 0;
			}		
		};
		
		m.AddParam("cookie", m_dm.GetCookie());
		m.AddParam("mid", strMID);
		m.SetData(strContent);
		m.m_mapHeader.put("Content-Type", "application/json;charset=utf-8");
		m_http.Post(m);
		
		return 0;
	}
}
