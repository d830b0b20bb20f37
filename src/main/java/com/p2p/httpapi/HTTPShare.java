/*
 * Uploads content to the share endpoints using POST rather than GET. It sends a JSON body for URL
 * extraction, an image stream with a title for a QR share, and a page's HTML compressed with gzip.
 * Each reply or HttpError is posted on the default EventBus as an HSEventHttp tagged with the
 * command string, and each method returns 0. HTML also reports upload progress by reposting the
 * loading message.
 */
package com.p2p.httpapi;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.http.HttpError;
import com.hs.http.MsgHttpEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class HTTPShare extends HTTPAPIBase
{
	public static final String CMD_Share_QR="post/share.py/qr_7_2";
	public static final String CMD_Share_HTML="post/share.py/html";
	public static final String CMD_Share_GetURL="post/share.py/get_url";


	public int Get_URL(String urlJSON)
	{
		EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("抽取网址"));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Share_GetURL)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Share_GetURL,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Share_GetURL,err));
				return 0;
			}
		};
		evt.AddParam("cookie", m_dm.GetCookie());
		// The JSON text becomes the request body, declared in Content-Type as UTF-8 JSON.
		evt.SetData(urlJSON);
		evt.m_mapHeader.put("Content-Type","application/json;charset=utf-8");
		evt.m_mapHeader.put("p2p_encode", "kk_01");
		m_http.Post(evt);
		return 0;
	}
	public int QR(ByteArrayOutputStream streamImg,String title)
	{
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Loading));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Share_QR)
		{
			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Share_QR,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Share_QR,err));
				return 0;
			}
		};
		evt.AddParam("cookie", m_dm.GetCookie());
		evt.AddParam("title",title);
		evt.SetData(streamImg);
		m_http.Post(evt);
		return 0;
	}

	public int HTML(String url, String szHTML, String szCharset)
	{
		EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在分析\n0%%"));
		MsgHttpEvent evt=new MsgHttpEvent(m_config.GetHost(),m_config.GetIP(),m_config.GetPort(),CMD_Share_HTML)
		{
			@Override
			public int OnProgress(int nProgress)
			{
				// Rebuilds the message on each progress callback. With nProgress 42, the text ends
				// in a new line and "42%", since %% prints one percent sign.
				EventBus.getDefault().post(HSEventUI.ShowLoadingMsg(String.format("正在分析\n%d%%",nProgress)));
				return 0;
			}

			@Override
			public int OnSuccess(String szResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Share_HTML,szResult));
				return 0;
			}

			public int OnError(HttpError err)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Share_HTML,err));
				return 0;
			}
		};
		String szMID= m_dm.GetMID();
		evt.AddParam("cookie",m_dm.GetCookie());
		// The URL is encoded by the frame's GetDES encoder, keyed by the first 8 characters of the
		// MID, and those same characters go out in the p2p_pwd header. A MID shorter than 8
		// characters makes substring throw before anything is sent.
		evt.AddParam("url",m_app.GetHSFrame().GetDES().encode(url,szMID.substring(0,8)));

		ByteArrayOutputStream output=new ByteArrayOutputStream();
		try
		{
			// Encodes the HTML in the caller's charset. An unknown charset name raises an
			// IOException that is caught below, so no request is sent and no HSEventHttp arrives.
			output.write(szHTML.getBytes(szCharset));

			ByteArrayOutputStream gzipByte=new ByteArrayOutputStream();
			GZIPOutputStream gzipOutput=new GZIPOutputStream(gzipByte);
			output.writeTo(gzipOutput);
			// finish writes the gzip trailer without closing gzipByte; without it, the body would
			// be an incomplete gzip stream.
			gzipOutput.finish();
			evt.SetData(gzipByte);

			evt.m_mapHeader.put("p2p_encode","kk_01");
			evt.m_mapHeader.put("p2p_pwd",szMID.substring(0,8));
			evt.m_mapHeader.put("accept-encoding","gzip");
			evt.m_mapHeader.put("Content-Encoding","gzip");
			m_http.Post(evt);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return 0;
	}
}
