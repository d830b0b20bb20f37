/*
 * Bridges page JavaScript to the app: the inner ISJSObject is the object script calls, and its
 * annotated methods read or use the outer instance's state, such as the cookies, build code and
 * resource manager. Video links reported by script are filtered and added to that page's entry in
 * the shared WebPageResourceMgr, with an update event posted on the EventBus when the add
 * succeeds. Clipboard requests go through a Handler rather than being handled in the script call.
 * SetWebView must be called before Close, because Close finishes the activity it records.
 */
package com.ixsatix.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import de.greenrobot.event.EventBus;
import com.velmetia.ISEventResource;
import com.hs.util.file.CustomLog;
import com.ixsatix.db.ISAnchor;
import com.ixsatix.db.ISVideo;
import com.ixsatix.db.WebPageResourceMgr;
import com.p2p.main.HSObject;
import com.util.Base64;

public class ISJavaScriptInterface extends HSObject
{
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, while
	 * JavascriptInterface calls arrive on a WebView background thread, so SetClipBoard posts here
	 * and the notice and clipboard write run on the constructing thread.
	 */
	Handler clipboardHandler = new Handler()
	{  
		public void handleMessage(Message msg)
		{
			String strText = (String)msg.obj;
			m_app.Alert("已复制到剪贴板");
			m_app.SetClipboardText(strText);
		}
	};
	
	protected Activity m_avHost;
	
	protected boolean m_bP2P = false;
	protected String m_strCookie = "";
	
	protected String m_strPageURL;
	
	protected String m_strPPanCookie = "";
	
	protected boolean m_bDebug = false;
	protected Integer m_nBuildCode = -1;
	
	protected ISJSObject m_obj = new ISJSObject();
	
	protected WebPageResourceMgr m_oWPRM;
	
	public ISJavaScriptInterface(WebPageResourceMgr oWPRM)
	{
		m_oWPRM = oWPRM;
		// Read once at construction, so GetBuildCode returns this cached value.
		m_nBuildCode = m_app.GetHSFrame().GetBuildCode();
	}
	
	public ISJSObject GetJSObj()
	{
		return m_obj;
	}
	
	public int SetPageURL(String strURL)
	{
		m_strPageURL = strURL;
		return 0;
	}
	
	public String GetCurrentPageURL()
	{
		return m_strPageURL;
	}
	public int SetWebView(WebView wv)
	{
		// The WebView's context is cast to Activity, so a WebView built with any other context
		// throws here.
		m_avHost = (Activity) wv.getContext();
		return 0;
	}
	public class ISJSObject 
	{
		ISJSObject()
		{
		}
		@JavascriptInterface
		public int Alert(String strMSG)
		{
			m_app.Alert(strMSG);
			return 0;
		}
		
		@JavascriptInterface
		public int Close()
		{
			m_avHost.finish();
			return 0;
		}
		@JavascriptInterface
		public boolean IsP2P()
		{
			return m_bP2P;
		}
		@JavascriptInterface
		public int OnGotAnchor(String strTitle, String strLink)
		{
			ISAnchor anchor = new ISAnchor(Base64.encode(strTitle), Base64.encode(strLink));
			
			CustomLog.v("ISJavaScriptInterface", "[ANCHOR]" + strLink + "\n" + strTitle);
			return 0;
		}
		
		@JavascriptInterface
		public int OnGotIFrame(String strLink)
		{
			CustomLog.v("ISJavaScriptInterface", "[IFRAME]" + strLink);
			return 0;
		}
		
		@JavascriptInterface
		public int OnGotVideo(String strLink, String strCurrentURL)
		{
			if (TextUtils.isEmpty(strLink)) return 1;
			if (!strLink.toLowerCase().startsWith("http")) return 1;
			
			ISVideo video = new ISVideo(strLink, ISVideo.enumVideoType.http);
			// The page is looked up by the URL the script passed in, not by m_strPageURL, and the
			// event is posted only when AddVideo returns 0.
			if (0 == m_oWPRM.GetWebPage(strCurrentURL).AddVideo(video))
			{
				EventBus.getDefault().post(new ISEventResource(ISEventResource.enumEvent.UPDATE_WEBPAGE, strCurrentURL));
			}
			
			CustomLog.v("ISJavaScriptInterface", "[VIDEO]" + strLink);
			
			return 0;
		}
		
		@JavascriptInterface
		public String GetMID()
		{
			return "";
    	}
		
		public int PlayVideo(String strURL)
		{
			return 0;
		}	
		
		@JavascriptInterface
		public int GetBuildCode()
		{
			return m_nBuildCode;
		}	
		
		@JavascriptInterface
		public String GetCookie()
		{
			return m_strCookie;
		}	
		@JavascriptInterface
		public String GetPPanCookie()
		{
			return m_strPPanCookie;
		}	
		
		
		@JavascriptInterface
		public void SetClipBoard(String strText)
		{
			// The text travels in msg.obj, and clipboardHandler casts it back to String.
			Message msg = new Message();
			msg.obj = strText;
			clipboardHandler.sendMessage(msg);
		}
	};
}
