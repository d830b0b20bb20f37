/*
 * Uploads avatar image bytes by POST with the session cookie, then publishes the result or error
 * under CMD_Avatar_Upload.
 */
package com.p2p.httpapi;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.http.HttpError;
import com.hs.http.MsgHttpEvent;

import java.io.ByteArrayOutputStream;

public class HTTPAvatar extends HTTPAPIBase
{
	public static final String CMD_Avatar_Upload = "post/avatar.py/upload";
	
	public HTTPAvatar()
    {
    	super();
    }
	
	public int UploadAvatar(ByteArrayOutputStream data)
	{
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Loading)); 
		
		MsgHttpEvent m = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), CMD_Avatar_Upload)
		{		
			@Override
			public int OnSuccess(String strResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Avatar_Upload, strResult));
				return 0;
			}
						
			@Override
			public int OnError(HttpError  error)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Avatar_Upload, error));
				return 0;
			}		
		};
		
		m.AddParam("cookie", m_dm.GetCookie());
		// The byte stream becomes the POST body. The cookie travels as a parameter.
		m.SetData(data);		
		m_http.Post(m);
		
		return 0;		
	}
}
