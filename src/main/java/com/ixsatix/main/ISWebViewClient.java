/*
 * Tracks page loads and sniffs media. Navigations with schemes other than http are recorded as
 * open-app entries. Sub-frame GET requests, and loaded resources whose URLs don't end in a common
 * static-file extension, are probed with asynchronous HEAD requests. Each probe carries an
 * IxsaTixVolleyDetect, which classifies the response Content-Type and adds direct video or m3u8
 * entries to the current page in the shared resource manager, posting an update event when an
 * entry is added. SetWebViewHost must return 0 before loading starts, since every callback uses
 * the objects it wires in.
 */
package com.ixsatix.main;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.velmetia.ISEventResource;
import com.hs.http.HSVolleyHttpStringResponse;
import com.hs.http.IHSVolleyHttpCommonResponse;
import com.hs.http.VolleyHttpFrame;
import com.hs.util.file.CustomLog;
import com.hs.util.file.FileManager;
import com.ixsatix.db.ISHistoryTimeLine;
import com.ixsatix.db.ISOpenApp;
import com.ixsatix.db.ISVideo;
import com.ixsatix.db.WebPageResourceMgr;
import com.ixsatix.ui.IWebViewHost;
import com.p2p.main.HSApplication;

import java.util.Map;

public class ISWebViewClient extends WebViewClient
{
	protected ISJavaScriptInterface m_oJSI;
	protected VolleyHttpFrame m_volley;
	protected IWebViewHost m_pHost;
	protected String m_strURL;
	protected PSOUIxsaTixApplication m_oAPPIS;
	protected ISHistoryTimeLine m_oHTL;
	protected WebPageResourceMgr m_oWPRM;
	/**
	 * Returns 1 and leaves every field unset when the application has no APPIS object.
	 */
	public int SetWebViewHost(IWebViewHost host)
	{
		HSApplication app = HSApplication.getApplication();
		
		m_oAPPIS = app.GetAPPIS();
		if (null == m_oAPPIS) return 1;
		
		m_volley = app.GetVolleyHttpFrame();
		m_oJSI = m_oAPPIS.GetJSI();
		m_oHTL = m_oAPPIS.GetHTL();
		m_oWPRM = m_oAPPIS.GetWPRM();
		m_pHost = host;
		return 0;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		m_strURL = url;
		// The JS interface's page URL is updated at each navigation start, so GetCurrentPageURL
		// reports the page being loaded.
		m_oJSI.SetPageURL(m_strURL);
		
		m_pHost.FlushToolBar();
		m_pHost.SetURL(url);
		
		// An update event is posted for every page start, even before any resource is found.
		EventBus.getDefault().post(new ISEventResource(ISEventResource.enumEvent.UPDATE_WEBPAGE, url));
		
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		m_pHost.FlushToolBar();
		super.onPageFinished(view, url);
	}
	
	@Override
	public void onPageCommitVisible(WebView view, String url)
	{
		super.onPageCommitVisible(view, url);
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
	{
	    // Cancelling aborts the load on any certificate error, whatever the error type.
	    handler.cancel();
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
	{
		// The URL is lowercased only for the scheme test; the probe uses the original casing.
		String strRequestURL = request.getUrl().toString().toLowerCase();
		if (!strRequestURL.startsWith("http"))
		{
			// Non-http schemes go to the String overload, which records them and returns true.
			return shouldOverrideUrlLoading(view, request.getUrl().toString());
		}
		
		// Only GET requests outside the main frame are probed. The probe runs asynchronously, and
		// false is still returned, so the WebView loads the request itself in every case.
		if (request.getMethod().toLowerCase().equals("get") && !request.isForMainFrame())
		{
			String strUrl = request.getUrl().toString();
			if (request.getRequestHeaders() != null)
			{
				String strReferer = request.getRequestHeaders().get("Referer");
				
				m_volley.AysncHead(strUrl, strReferer, new HSVolleyHttpStringResponse(new IxsaTixVolleyDetect(strUrl, strReferer, view)));
			}
			else
			{
				m_volley.AysncHead(strUrl, "", new HSVolleyHttpStringResponse(new IxsaTixVolleyDetect(strUrl, "", view)));
			}
		}
		
		return false;
	}
	
	// Give the host application a chance to take over the control when a new url is about to be loaded in the current WebView.
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) 
	{
		// A URL such as "tel:123" is stored as an open-app entry on the page currently shown, and
		// returning true stops the WebView from loading it.
		if (!url.toLowerCase().startsWith("http"))
		{
			m_oWPRM.GetWebPage(view.getUrl()).AddOpenAPP(new ISOpenApp(url));
			EventBus.getDefault().post(new ISEventResource(ISEventResource.enumEvent.UPDATE_WEBPAGE, view.getUrl()));
	        
			return true;
		}
		
	    return super.shouldOverrideUrlLoading(view, url);
	}
	
	@Override
	public void onLoadResource(WebView view, String url)
	{
		// The suffix tests run on the whole URL, query included, so "style.css?v=2" is not skipped
		// and is still probed.
		String strURL = url.toLowerCase();
		
		if (strURL.endsWith(".js")) return;
		if (strURL.endsWith(".html")) return;
		if (strURL.endsWith(".htm")) return;
		if (strURL.endsWith(".css")) return;
		if (strURL.endsWith(".jpg")) return;
		if (strURL.endsWith(".jpeg")) return;
		if (strURL.endsWith(".png")) return;
		if (strURL.endsWith(".gif")) return;
		
		// The referer is the page URL at the moment the resource loads.
		String strReferer = view.getUrl();
		
		m_volley.AysncHead(url, strReferer, new HSVolleyHttpStringResponse(new IxsaTixVolleyDetect(url, strReferer, view)));
	}
	
	/**
	 * One instance per probe, holding the probed URL, referer and WebView, so that results are
	 * filed under the page that view is currently showing.
	 */
	class IxsaTixVolleyDetect implements IHSVolleyHttpCommonResponse
	{
		protected WebView m_webView = null;
		protected String m_strURL = "";
		protected String m_strRefer = "";
		
		public IxsaTixVolleyDetect(String strURL, String strRefer, WebView webView)
		{
			m_strURL = strURL;
			m_strRefer = strRefer;
			m_webView = webView;
		}
		
		@Override
		public void onHead(Map<String, String> headers, int nStatusHTTP)
		{
			String strContentType = headers.get("Content-Type");
			if (TextUtils.isEmpty(strContentType))
			{
				strContentType = headers.get("content-type");
			}
			
			if (TextUtils.isEmpty(strContentType))
			{
				return ;
			}
		}
		
		@Override
		public void onSuccess(Map<String, String> headers, int nStatusHTTP, String strResponse)
		{
			// Results are keyed by the WebView's current URL, so nothing is recorded when it has
			// none.
			if (m_webView.getUrl() == null) return;
			Parse(headers);
		}
		
		protected int Parse(Map<String, String> headers)
		{
			// Looks up "Content-Type", then "content-type"; any other casing is missed, and 1 is
			// returned.
			String strContentType = headers.get("Content-Type");
			if (TextUtils.isEmpty(strContentType))
			{
				strContentType = headers.get("content-type");
			}
			
			if (TextUtils.isEmpty(strContentType))
			{
				return 1;
			}
			
			String strContentLength = headers.get("Content-Length");
			if (!TextUtils.isEmpty(strContentLength))
			{
				// A non-numeric Content-Length makes Long.valueOf throw NumberFormatException.
				long nSize = Long.valueOf(strContentLength);
				FileManager.GetFileSize(nSize);
			}
			
			CustomLog.v("WebChromeClient", strContentType);
			CustomLog.v("WebChromeClient", m_strURL);
			
			strContentType = strContentType.toLowerCase();
			// "video/mp4" becomes an http video entry, while "video/mp2t" (transport-stream
			// segments) is rejected; "media" must match exactly.
			if (strContentType.contains("video") || strContentType.equals("media"))
			{
				CustomLog.d("WebChromeClient", strContentType);
				CustomLog.d("WebChromeClient", m_strURL);
				
				if (strContentType.contains("mp2t")) return 1;
				
				ISVideo video = new ISVideo(m_strURL, ISVideo.enumVideoType.http);
				if (0 == m_oWPRM.GetWebPage(m_webView.getUrl()).AddVideo(video))
				{
					EventBus.getDefault().post(new ISEventResource(ISEventResource.enumEvent.UPDATE_WEBPAGE, m_webView.getUrl()));
				}
			}
			else if (strContentType.contains("application/x-mpegurl") ||
					strContentType.contains("vnd.apple.mpegurl") ||
					strContentType.contains("octet-stream") ||
					strContentType.contains("m3u8"))
			{
				// An octet-stream response counts only if the URL contains "m3u8", with case
				// mattering: ".../index.m3u8" is kept, but ".../file.bin" returns 1.
				if (strContentType.contains("octet-stream") && !m_strURL.contains("m3u8")) return 1;
				
				CustomLog.d("WebChromeClient", "m3u8");
				CustomLog.d("WebChromeClient", m_strURL);
				
				ISVideo video = new ISVideo(m_strURL, ISVideo.enumVideoType.m3u8);
				if (0 == m_oWPRM.GetWebPage(m_webView.getUrl()).AddVideo(video))
				{
					EventBus.getDefault().post(new ISEventResource(ISEventResource.enumEvent.UPDATE_WEBPAGE, m_webView.getUrl()));
				}
			}
			
			// Also returns 0 when the content type matches neither branch.
			return 0;
		}
		
		@Override
		public void onError(Map<String, String> headers, VolleyError error)
		{
			if (error == null)
			{
				CustomLog.e("WebChromeClient", "error is null : " + m_strURL);
				return ;
			}
			
			// Stays -1 when there is no network response, as with a connection failure or a
			// timeout.
			Integer nStatusCode = -1;
			if (error.networkResponse != null) nStatusCode = error.networkResponse.statusCode;
			CustomLog.e("WebChromeClient", nStatusCode.toString() + "-" + error.getLocalizedMessage() + "\n" + m_strURL + "\n" + m_strRefer);
			
			if (m_webView.getUrl() == null) return ;
			// Follow-up probes are built with an empty referer, so a redirect is followed only one
			// hop from a probe that had a referer.
			if (TextUtils.isEmpty(m_strRefer)) return ;
			
			switch (nStatusCode)
			{
			// Only 302 is followed; other codes, 301 included, are only logged.
			case 302:
				// Reads only the lowercase "location" key, and the follow-up is a GET rather than
				// a HEAD.
				String strLocation = error.networkResponse.headers.get("location");
				if (!TextUtils.isEmpty(strLocation))
				{
					m_volley.AysncGet(strLocation, "", new HSVolleyHttpStringResponse(new IxsaTixVolleyDetect(strLocation, "", m_webView)));
				}
				break;
			case -1:
				break;
			default:
				break;
			}
		}
	}
	
	public String GetURL()
	{
		return m_strURL;
	}
}
