/*
 * Hosts an in-app WebView with a progress bar, JavaScript and plugins turned on, and hands
 * downloads to an external browser. A URL given to LoadUrl before the view exists is kept in
 * mstrUrl and loaded once onCreateView builds the WebView; later calls load it at once. Links
 * ending in apk, and any download the page starts, go through DownloadBySys, which passes http,
 * https and ftp URLs to a viewing activity. The back key walks the WebView's history before the
 * host receives it.
 */
package com.Solnovel.p2psearcher.fragment;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.Solnovel.p2psearcher.R;
import com.Solnovel.p2psearcher.until.StringHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressLint("SetJavaScriptEnabled")
public class FragmentWebbrowser extends Fragment {
	private View rootView = null;
	private ProgressBar mProgress = null;
	private WebView mWebView = null;
	/**
	 * Last URL requested. It is held until the view is created, so a LoadUrl call made earlier is
	 * not lost.
	 */
	private String mstrUrl = null;
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
											Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_webbrowser, null);

		mProgress = (ProgressBar) rootView.findViewById(R.id.progressbar);
		mWebView = (WebView) rootView.findViewById(R.id.webview);
		mProgress.setVisibility(View.GONE);
		if (mWebView != null) {
			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					String strFileExtension = url;
					strFileExtension = strFileExtension.substring(strFileExtension.lastIndexOf(".") + 1).toLowerCase();
					
                    // Every URL is reported as handled: apk links go to the system browser, and every
                    // other URL is loaded into this same WebView.
                    if( "apk".equalsIgnoreCase( strFileExtension )) {//直接下载
                    	DownloadBySys( url );
                    	return true;
                    } else {
                    	view.loadUrl(url);
                    }
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					mProgress.setVisibility(View.INVISIBLE);
					super.onPageFinished(view, url);
				}
			});

			mWebView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int newProgress) {
					// At 100 the bar is hidden. Any lower value makes it visible and sets its
					// position, so the bar appears again for each new page.
					if (newProgress == 100) {
						mProgress.setVisibility(View.GONE);
					} else {
						int nVisible = mProgress.getVisibility();
						if (nVisible != View.VISIBLE) {
							mProgress.setVisibility(View.VISIBLE);
						}
						mProgress.setProgress(newProgress);
					}
				}

			});
			
			mWebView.setOnKeyListener(new View.OnKeyListener() { 
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) { 
					boolean bRet = false;
					// Only the key-down of Back is consumed, and only while there is history to go
					// back to. Otherwise false lets the activity handle Back.
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
						if (mWebView.canGoBack()) {
							mWebView.goBack();
							bRet = true;
						} 
					} 
					return bRet;
				} 
			});
			
			mWebView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					DownloadBySys( url );
				}
			});

			WebSettings wSet = mWebView.getSettings();
			wSet.setJavaScriptEnabled(true);
			wSet.setPluginState(WebSettings.PluginState.ON);
			mProgress.setVisibility(View.GONE);
		}
		
		if( mstrUrl != null ) {
			mWebView.loadUrl( mstrUrl );
			mWebView.requestFocus();
		}
		
		return rootView;
	}
	
	
	public void LoadUrl( String strUrl ) {
		mstrUrl = strUrl;
		if (mWebView != null  )  {
			mWebView.loadUrl( mstrUrl );
			mWebView.requestFocus();
		}
	}
	
	public void DownloadBySys( String strUrl ) {
		//调用系统自带浏览器下载资源
        if( strUrl == null )
    		return;
        if( strUrl.length() < 5 )
        	return;
        String strTest = strUrl.toLowerCase();
        if( strTest.indexOf( "http://") == 0 || strTest.indexOf( "ftp://") == 0 || strTest.indexOf( "https://") == 0 )	{
        	// Any exception while starting the activity, such as no handler being found, is
        	// swallowed, and the URL is simply not opened.
        	try { 
        		Uri uri = Uri.parse( strUrl );
        		Intent shortcutIntent = new Intent(Intent.ACTION_VIEW, uri );
        		// Pins the intent to the stock browser package. If that activity is missing,
        		// any app that handles the URL is used instead.
        		shortcutIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        		if( shortcutIntent.resolveActivity( getActivity().getPackageManager() ) == null )
        			shortcutIntent.setComponent( null );
        		startActivity(shortcutIntent); 
        	} catch( Exception e ) {

        	}
		}
	}
	
	@SuppressLint("NewApi") public void Download( String strUrl ) {
		Uri resource = Uri.parse( strUrl );
		DownloadManager.Request request = new DownloadManager.Request( resource );
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		//set mimetype

		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// The MIME type is looked up from the URL's file extension through the platform
		// MimeTypeMap, and is null when the extension is unknown.
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl( strUrl ));
		request.setMimeType( mimeString );
		request.setShowRunningNotification(true);
	    request.setVisibleInDownloadsUi(true);
	    request.setDestinationInExternalPublicDir("/download/", StringHelper.getFileName( strUrl ) );
	    request.setTitle("下载");
	}
	
	public String encodeGB(String string) {
		// 转换中文编码
		String split[] = string.split("/");
		for (int i = 1; i < split.length; i++) {
			try {
				split[i] = URLEncoder.encode(split[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			split[0] = split[0] + "/" + split[i];
		}
		split[0] = split[0].replaceAll("\\+", "%20");// 处理空格
		return split[0];

	}

}
