/*
 * Records page script dialogs as messages on the current page in the shared resource manager, and
 * mirrors the page title and load progress into the host UI and the history timeline.
 * SetWebViewHost must run before any callback, because it fetches the application, resource
 * manager and timeline that the callbacks use. File picking is split in two: onShowFileChooser or
 * openFileChooser stores the WebView's callback and starts a chooser activity with one of two
 * request codes. The host must then pass its activity result to ChooseFile, which answers the
 * matching callback and clears it.
 */
package com.ixsatix.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import de.greenrobot.event.EventBus;
import com.velmetia.ISEventResource;
import com.hs.util.file.CustomLog;
import com.hs.util.file.FileWRHelper;
import com.ixsatix.db.ISHistoryTimeLine;
import com.ixsatix.db.ISMsg;
import com.ixsatix.db.WebPageResourceMgr;
import com.ixsatix.ui.IWebViewHost;
import com.p2p.main.HSApplication;

public class ISWebChromeClient extends WebChromeClient
{
	protected HSApplication m_app;
	protected PSOUIxsaTixApplication m_oAPPIS;
	protected WebPageResourceMgr m_oWPRM;
	
	protected IWebViewHost m_pHost;
	protected int m_nProgress;
	
	protected ValueCallback<Uri> m_uploadMSG3;
	protected ValueCallback<Uri[]> m_uploadMSG5;
	
	protected ISHistoryTimeLine m_oHTL;

	/**
	 * ChooseFile uses these codes to decide which callback to answer: code 1 answers the
	 * single-Uri callback from openFileChooser, and code 2 answers the Uri[] callback from
	 * onShowFileChooser.
	 */
	public static final int FILECHOOSER_REQUESTCODE=1;  
    public static final int FILECHOOSER_REQUESTCODE_FOR_ANDROID_5 = 2;  
    
    protected String m_strTitle = "";
    
	public int SetWebViewHost(IWebViewHost host)
	{
		m_pHost = host;
		m_app = HSApplication.getApplication();
		m_oAPPIS = m_app.GetAPPIS();
		m_oWPRM = m_oAPPIS.GetWPRM();
		m_oHTL = m_oAPPIS.GetHTL();
		return 0;
	}
	
	@Override 
	public boolean onJsAlert(WebView view, String url, String message, 
			android.webkit.JsResult result)
	{
		// Alert, confirm and prompt all end here. The text is stored against view.getUrl(), the
		// current page, rather than the url argument, and returning true after confirm() tells the
		// WebView the dialog was handled, so no dialog is shown.
		ISMsg msg = new ISMsg(message);
		m_oWPRM.GetWebPage(view.getUrl()).AddMSG(msg);
		EventBus.getDefault().post(new ISEventResource(ISEventResource.enumEvent.UPDATE_WEBPAGE, view.getUrl()));
		result.confirm();
		return true;
	}
	 	
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
	{
		// Confirm dialogs are therefore accepted automatically.
		return onJsAlert(view, url, message, result);
	}
	
	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result)
	{
		// Unload prompts are always confirmed, so the page can be left without asking the user.
		result.confirm();
		return true;
	}
	
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
	{
		return onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage)
	{
		CustomLog.v("WebChromeClient", consoleMessage.message());
		// Returning true marks the console message as handled after it is logged.
		return true;
	}
	
	@Override
    public void onReceivedTitle(WebView view, String title)
	{
        super.onReceivedTitle(view, title);
        m_strTitle = title;
        // The timeline entry is keyed by the view's current URL.
        m_oHTL.UpdateTitle(view.getUrl(), title);
        
        m_pHost.SetTitle(title);
    }
	
	@Override
	public void onProgressChanged(WebView view, int newProgress)
	{
		// Only a changed value does any work, because m_nProgress starts at 0: a sequence 0, 10,
		// 10, 30 runs the body twice, for 10 and for 30.
		if (m_nProgress != newProgress)
		{
			m_nProgress = newProgress;
			
			m_pHost.FlushToolBar();
			m_pHost.SetURL(view.getUrl());
			
			// The asset script is read and injected on each progress change, and getAllVideo is
			// then called from it, so the asset must define that function.
			view.loadUrl("javascript:" + FileWRHelper.readAssetFile(m_app, "js/7_5.js"));
			view.loadUrl("javascript:getAllVideo();");
			
			super.onProgressChanged(view, newProgress);
		}
	}
	
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
	{
		CustomLog.d("WebChromeClient", "openFileChooser 1");
		
        m_uploadMSG5 = filePathCallback;
        
        Intent intent = new Intent(android.content.Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*");
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {            
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            if(acceptTypes.length > 0 && !TextUtils.isEmpty(acceptTypes[0]))
            {                	
                intent.setType(acceptTypes[0]);
            }               
        }  
        // The result comes back through the host activity, which must call ChooseFile with request
        // code 2.
        m_pHost.GetHostActivity().startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_REQUESTCODE_FOR_ANDROID_5);
        return true;
    }
    
    /**
     * A single-Uri variant, not an override, that mirrors onShowFileChooser but reports on request
     * code 1.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
    {
    	CustomLog.d("WebChromeClient", "openFileChooser 2");
    	
        m_uploadMSG3 = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        if(TextUtils.isEmpty(acceptType))
            i.setType("*");
        else
            i.setType(acceptType);
        
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        m_pHost.GetHostActivity().startActivityForResult(chooserIntent, FILECHOOSER_REQUESTCODE);
    }
    
    public int ChooseFile(int requestCode, int resultCode, Intent intent)
    {
    	if(requestCode==FILECHOOSER_REQUESTCODE)
		 {
			 // Returns 1 when no request is pending, for example when the same result is delivered
			 // twice.
			 if (null == m_uploadMSG3) return 1;
			 // Cancelling, a non-OK result or a missing intent yields null, which is still
			 // delivered so that the WebView's pending request is released.
			 Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
			 m_uploadMSG3.onReceiveValue(result);
			 // Cleared so that the next chooser starts fresh and a repeated result is ignored.
			 m_uploadMSG3 = null;
		 }else if(requestCode==FILECHOOSER_REQUESTCODE_FOR_ANDROID_5)
		 {
			 if(null == m_uploadMSG5) return 1;
			 Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
			 // The Uri[] callback receives an empty array on cancel rather than null.
			 if(result != null)
			 {
				 m_uploadMSG5.onReceiveValue(new Uri[]{result});
			 }else
			 {
				 m_uploadMSG5.onReceiveValue(new Uri[]{});
			 }
			 m_uploadMSG5 = null;
		 }
    	return 0;
    }
    
    public void onShowCustomView(View view, CustomViewCallback callback)
    {
    	// Shows a notice, then leaves the custom view to the default handling.
    	m_app.Alert("暂不支持网页视频空间全屏请求");
    	super.onShowCustomView(view, callback);
    }
    
    @Override
    public void onShowCustomView(View view, int requestedOrientation , CustomViewCallback callback)
    {
    	m_app.Alert("暂不支持网页视频空间全屏请求");
    	// The orientation argument is dropped, because the two-argument super method is called.
    	super.onShowCustomView(view, callback);
    }
    
    public String GetTitle()
    {
    	return m_strTitle;
    }
}
