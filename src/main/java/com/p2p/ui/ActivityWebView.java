/*
 * Runs an in-app browser screen built on a WebView. It turns interesting page traffic into
 * one-at-a-time tip panels. onCreate reads intent extras ("url", "nickname", cookies, "p2p",
 * "cache_enable"), configures the WebView for either toolbar browsing or p2p mode, wires the
 * buttons and menus, then calls AttachEvent and GoTo to load the first page. The WebViewClient
 * keeps a visit history in m_setURL and m_stackURL, and sends async HEAD probes through m_volley
 * for each page and, when detection is on, for each non-static resource. Video, m3u8, download and
 * non-http links become TipsItem entries on m_stackTips, announced through EventBus and shown by
 * onEventMainThread. Page scripts reach cookies, clipboard and video playback through the
 * JavaScriptInterface registered as PSOU_JS_CLIENT.
 */
package com.p2p.ui;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.RedirectError;
import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.hs.http.HSVolleyHttpStringResponse;
import com.hs.http.IHSVolleyHttpCommonResponse;
import com.hs.http.VolleyHttpFrame;
import com.hs.util.file.CustomLog;
import com.hs.util.file.FileManager;
import com.hs.util.file.HSJSONConfig;
import com.hs.util.ui.ViewUtils;
import com.hs.util.url.HSURL;
import com.p2p.db.DBWebView;
import com.p2p.main.HSApplication;
import com.psou.R;

import java.util.HashSet;
import java.util.Map;
import java.util.Stack;

public class ActivityWebView extends SACActivitySingleTask {

	//region 属性变量
	protected DBWebView m_dbWebView;
	protected VolleyHttpFrame m_volley;
	protected HSJSONConfig m_config;

	protected WebView m_webview;
	protected TextView m_tvBack;
	protected TextView m_tvForword;
	protected TextView m_tvFlush;
	protected TextView m_tvShare;
	protected TextView m_tvURL;
	protected TextView m_tvMenu;
	protected VideoView m_vv;
	protected RelativeLayout m_rlVH;
	protected Button m_btOpenURL;
	protected RelativeLayout m_rlTips;
	protected TextView m_tvNewTipsPrompt;
	protected TextView m_tvTipsContent;
	protected Button m_btDownload;
	protected TextView m_tvIxsaTixPrompt;
	protected TextView m_tvClipBoard;
	protected Handler m_handler;
	protected String m_strURLVideo;
	protected String m_strURL;
	protected String m_strNickName;
	/**
	 * URLs already pushed by onPageStarted. A URL found here is treated as a revisit or reload and
	 * is not pushed again. A RedirectError from the page HEAD probe removes it again.
	 */
	protected HashSet<String> m_setURL;
	/**
	 * Page URLs in first-visit order. The download listener takes its referrer from near the top
	 * of this stack, and the tip button sends "refer" only when it holds more than one entry.
	 */
	protected Stack<String> m_stackURL;
	/**
	 * onPageStarted pops this when a starting URL equals its top, and clears it when the URL
	 * differs.
	 */
	protected Stack<String> m_stackURLForword;
	/**
	 * Pending tips, newest on top. onEventMainThread pops one per EVENT_NEWTIPS while the tip
	 * panel is hidden.
	 */
	protected Stack<TipsItem> m_stackTips;
	/**
	 * Boxed flag loaded from config key "detect_video". onLoadResource checks it before probing,
	 * and menu item 2 toggles it.
	 */
	protected Boolean m_bDetectVideo;

	/**
	 * Resource URLs already probed on the current page. onPageStarted clears it, so each resource
	 * is probed at most once per page load.
	 */
	protected HashSet<String> m_setResourceIgnore;

	final class JavaScriptInterface {
		protected String m_strCookie;
		protected String m_strPPanCookie;
		protected Integer m_nBuildCode;
		protected boolean m_bDebug;
		protected boolean m_bP2P = false;
		/**
		 * Written on the main thread in onPageStarted and read from the bridge thread in
		 * IsAppPage, so it is volatile.
		 */
		protected volatile String m_strPageHost;

		// The session cookies go only to pages of the app's own server.
		protected boolean IsAppPage() {
			// equals is called on the configured host. A null page host (for example, a page with
			// no host part) therefore gives false and the cookie getters return null.
			return m_app.GetHTTPConfig().GetHost().equals(m_strPageHost);
		}

		@JavascriptInterface
		public String GetPPanCookie() {
			return IsAppPage() ? m_strPPanCookie : null;
		}

		@JavascriptInterface
		public int GetBuildCode() {
			// Unboxes the build code that onCreate copied from the app frame.
			return (int) m_nBuildCode;
		}

		@JavascriptInterface
		public String GetCookie() {
			return IsAppPage() ? m_strCookie : null;
		}

		@JavascriptInterface
		public void SetClipBoard(String strText) {
			// Clipboard writes and the toast must happen on the main thread, so the text rides in
			// message.obj to m_handlerClipBoard.
			Message message = new Message();
			message.obj = strText;
			m_handlerClipBoard.sendMessage(message);
		}

		@JavascriptInterface
		public int Alert(String strText) {
			m_app.Alert(strText);
			return 0;
		}

		@JavascriptInterface
		public int Close() {
			ActivityWebView.this.finish();
			return 0;
		}

		@JavascriptInterface
		public int PlayVideo(String strURL) {
			// The URL goes through the shared field, not the message. If a second call arrives
			// before m_handler runs, the first URL is overwritten.
			m_strURLVideo = strURL;
			Message message = new Message();
			m_handler.sendMessage(message);
			return 0;
		}

		@JavascriptInterface
		public boolean IsP2P() {
			// Boolean.valueOf was applied to the "p2p" extra, so only the string "true" in any
			// letter case makes this true.
			return m_bP2P;
		}
	}

	protected JavaScriptInterface m_jsi;
	//endregion

	//region 主流程
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The collections are created before any listener or WebView callback below can reach
		// them.
		m_jsi = new JavaScriptInterface();
		m_setURL = new HashSet<String>();
		m_stackURL = new Stack<String>();
		m_stackURLForword = new Stack<String>();
		m_stackTips = new Stack<TipsItem>();
		m_setResourceIgnore = new HashSet<String>();
		m_bDetectVideo=false;
		m_config= m_app.GetJSONConfig();
		m_volley=m_app.GetVolleyHttpFrame();
		setContentView(R.layout.activity_webhost);

		m_webview = (WebView) findViewById(R.id.webview_main);
		m_tvBack = (TextView) findViewById(R.id.tv_wb_back);
		m_tvForword = (TextView) findViewById(R.id.tv_wb_forword);
		m_tvFlush = (TextView) findViewById(R.id.tv_wb_flush);
		m_tvURL = (TextView) findViewById(R.id.tv_url);
		m_tvMenu = (TextView) findViewById(R.id.tv_menu);
		m_tvShare=(TextView) findViewById(R.id.tv_wb_share);
		m_vv=(VideoView) findViewById(R.id.vv_main);
		m_rlVH=(RelativeLayout) findViewById(R.id.rl_videohost);
		m_rlTips=(RelativeLayout) findViewById(R.id.rl_newtips_promopt);
		m_tvTipsContent=(TextView) findViewById(R.id.tv_tipscontent);
		m_btDownload=(Button) findViewById(R.id.bt_download);
		m_tvIxsaTixPrompt=(TextView) findViewById(R.id.tv_ixsatix_prompt);
		m_btOpenURL=(Button) findViewById(R.id.bt_openurl);
		m_tvNewTipsPrompt=(TextView) findViewById(R.id.tv_newtips_promopt);
		m_tvClipBoard=(TextView) findViewById(R.id.tv_clipboard);
		// With the default "true", detection is on unless the stored value is a string other than
		// "true".
		m_bDetectVideo= Boolean.valueOf(m_config.GetConfig("detect_video","true"));
		// The panel starts opaque but hidden. onEventMainThread also resets alpha to 1, because
		// the fade below leaves it at 0.
		m_rlTips.setAlpha(1);
		m_rlTips.setVisibility( View.INVISIBLE);
		m_rlTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				long  duration=500;
				// Fades the panel out over 500 ms. Hiding happens only at the end of the
				// animation.
				m_rlTips.animate().alpha(0f).setDuration(duration).setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {
					}

					@Override
					public void onAnimationEnd(Animator animator) {

						m_rlTips.setVisibility(View.INVISIBLE);
						// The post must follow the hide, because onEventMainThread returns early
						// while the panel is visible. Posting afterwards lets the next queued tip
						// appear.
						EventBus.getDefault().post( new EventWebView(EventWebView.EVENT_NEWTIPS));
					}

					@Override
					public void onAnimationCancel(Animator animator) {

					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}
				});

			}
		});

		// The clipboard shortcut appears only for text that URLUtil.isNetworkUrl accepts (http or
		// https). The text is captured final for the click handler.
		final String strText=m_app.GetClipboardText();
		m_tvClipBoard.setText("");
		if(!TextUtils.isEmpty(strText)&&URLUtil.isNetworkUrl(strText)) {
			m_tvClipBoard.setText(strText);
			m_tvClipBoard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GoTo(strText);
					m_tvClipBoard.setText("");
				}
			});
		}
		m_btDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag is the TipsItem that onEventMainThread popped and displayed. Hiding and
				// posting first lets the next tip follow.
				TipsItem item=(TipsItem)m_btDownload.getTag();
				String strURL=item.m_strURL;
				m_rlTips.setVisibility(View.INVISIBLE);
				EventBus.getDefault().post( new EventWebView(EventWebView.EVENT_NEWTIPS));
				// m3u8 and plain download both open the "hs.psou.downloadlist" action and differ
				// only in the "type" extra. The referrer is the item's own, or the current
				// m_strURL when more than one page is in history. The title falls back to
				// m_strTitle.
				if(item.m_type==enumTipsType.m3u8) {
					Intent intent = new Intent();
					intent.putExtra("url", strURL);
					if(TextUtils.isEmpty(item.m_strRefer)) {
						if (m_stackURL.size() > 1 ) {
							intent.putExtra("refer",m_strURL);
						}
					}else {
						intent.putExtra("refer", item.m_strRefer);
					}
					if(TextUtils.isEmpty(item.m_strPageTitle)) {
						intent.putExtra("refer_title", m_strTitle);
					}else {
						intent.putExtra("refer_title", item.m_strPageTitle);
					}
					intent.putExtra("type",ActivityDownloadList.enumType.create_task_m3u8.toString());
					intent.setAction("hs.psou.downloadlist");
					startActivity(intent);
				}else if(item.m_type==enumTipsType.download){
					Intent intent = new Intent();
					intent.putExtra("url", strURL);
					if(TextUtils.isEmpty(item.m_strRefer)) {
						if (m_stackURL.size() > 1 ) {
							intent.putExtra("refer",m_strURL);
						}
					}else {
						intent.putExtra("refer", item.m_strRefer);
					}
					if(TextUtils.isEmpty(item.m_strPageTitle)) {
						intent.putExtra("refer_title", m_strTitle);
					}else {
						intent.putExtra("refer_title", item.m_strPageTitle);
					}
					intent.putExtra("type",ActivityDownloadList.enumType.create_task.toString());
					intent.setAction("hs.psou.downloadlist");
					startActivity(intent);

				}else if(item.m_type==enumTipsType.open){
					try {
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(strURL));
						startActivity(intent);
					}catch (Exception ex){
						m_app.Alert(String.format("没有安装应用\n%s",strURL));
					}
				}
			}
		});
		m_btOpenURL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserInpuURL();
			}
		});
		try {
			// Extras are read inside a try. If one read throws, the later fields keep their
			// previous values.
			m_strURL = getIntent().getStringExtra("url");
			m_strNickName = getIntent().getStringExtra("nickname");
			if (m_strNickName == null) {
				m_strNickName = "";
			}
			m_jsi.m_strCookie = getIntent().getStringExtra("p2p_cookie");
			m_jsi.m_strPPanCookie = getIntent().getStringExtra("ppan_cookie");
			m_jsi.m_bDebug = m_app.IsDebug();
			m_jsi.m_nBuildCode = m_app.GetHSFrame().GetBuildCode();

			m_jsi.m_bP2P = Boolean.valueOf(getIntent().getStringExtra("p2p"));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// With no URL, the open-URL button and prompt are shown. GoTo("") then returns 1 without
		// loading, so the page stays blank until the user enters an address.
		if (TextUtils.isEmpty(m_strURL)) {
			m_strURL = "";
			 m_btOpenURL.setVisibility(View.VISIBLE);
			m_tvIxsaTixPrompt.setVisibility(View.VISIBLE);
		} else {
			m_btOpenURL.setVisibility(View.GONE);
			m_tvClipBoard.setVisibility(View.GONE);
			m_tvIxsaTixPrompt.setVisibility(View.GONE);
		}
		// "cache_enable" matters only outside p2p mode. App cache and database stay off unless it
		// parses to true.
		String strEnable = getIntent().getStringExtra("cache_enable");
		WebSettings webSettings = m_webview.getSettings();
		// Normal mode shows the URL bar and menu. p2p mode hides the toolbar, forces caching on
		// with LOAD_NO_CACHE, and rewrites the URL.
		if (!m_jsi.m_bP2P) {
			m_tvURL.setVisibility(View.VISIBLE);
			m_tvURL.setText(m_strURL);
			webSettings.setAppCacheEnabled(false);
			webSettings.setDatabaseEnabled(false);
			if (!TextUtils.isEmpty(strEnable)) {
				if (Boolean.valueOf(strEnable)) {
					webSettings.setAppCacheEnabled(true);
					webSettings.setDatabaseEnabled(true);
				}
			}
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			ShowMenu(true);
			this.SetMenuText("菜单");
			this.m_btOpenURL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UserInpuURL();
				}
			});
		} else {
			ShowMenu(false);
			m_tvURL.setVisibility(View.GONE);
			findViewById(R.id.ll_toolbar).setVisibility(View.GONE);
			webSettings.setAppCacheEnabled(true);
			webSettings.setDatabaseEnabled(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			// Appends "cookie" and "buildcode" query parameters to the start URL. If HSURL throws,
			// a fixed home address is loaded instead.
			try {
				HSURL url = new HSURL(m_strURL);
				url.AddParam("cookie", m_jsi.m_strCookie);
				url.AddParam("buildcode", m_jsi.m_nBuildCode.toString());
				m_strURL = url.toString();
			} catch (Exception ex) {
				m_strURL="http://www.webhome.example";
			}
		}
		SetTitle("雪刃浏览器");
		// The menu item index decides the action: 0 asks for a URL, 1 hands m_strURL to an
		// external browser, 2 toggles video detection.
		m_tvMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String   strDetect="";
				if(m_bDetectVideo){
					strDetect="侦测视频（已开）";
				}else {
					strDetect="侦测视频（已关）";
				}
				new AlertDialog.Builder(ActivityWebView.this,R.style.HsRadioSelectDialog).setTitle("菜单").
						setItems(new String[]{"转到网址...", "浏览器打开",  strDetect}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								if (which == 1) {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									if (TextUtils.isEmpty(m_strURL)) {
										m_strURL = "http://www.webhome.example";
									}
									Uri uri = Uri.parse(m_strURL);
									intent.setData(uri);
									startActivity(intent);
								} else if (which == 0) {
									UserInpuURL();
								}else if(which ==2){
									// The toggle is saved to config and a reload broadcast is
									// sent. It only affects resources loaded afterwards, hence the
									// prompt to refresh.
									m_bDetectVideo=!m_bDetectVideo;
									m_app.GetJSONConfig().SetConfig("detect_video",m_bDetectVideo.toString());
									Intent intent=new Intent();
									intent.setAction("psou.broadcast.config.reload");
									sendBroadcast(intent);
									if(m_bDetectVideo){
										m_app.Alert("已打开视频侦测，请刷新当前页面");
									}else {
										m_app.Alert("已关闭视频侦测");
									}
								}
							}
						}).show();
			}
		});

		// If no app answers ACTION_SEND, the in-app share action is used directly. Otherwise a
		// dialog offers in-app sharing (OK) or the system share sheet (Cancel).
		m_tvShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Intent it = new Intent(Intent.ACTION_SEND);
				it.setType("text/plain");
				it.putExtra(Intent.EXTRA_TEXT,
						String.format("%s 用“P搜”给你分享了\n“%s”\n%s", m_strNickName, m_strTitle,m_strURL));
				ComponentName componentName = it.resolveActivity(m_app.getPackageManager());
				if (componentName == null) {
					Intent intent = new Intent();
					intent.setAction("p2psearcher.shareweb");
					intent.putExtra("url", m_strURL);
					startActivity(intent);
				} else {
					final DialogPrompt dPrompt = new DialogPrompt(ActivityWebView.this);
					dPrompt.SetTitle("这次要分享到哪呢？");
					dPrompt.SetAvatarResource(R.drawable.avatar_mm03);
					dPrompt.SetContent(String.format("%s\n%s", m_strTitle, m_strURL));
					dPrompt.SetButtonText("我的P搜", "其他应用");
					dPrompt.SetOnClickOK(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent();
							intent.setAction("p2psearcher.shareweb");
							intent.putExtra("url", m_strURL);
							startActivity(intent);
							dPrompt.hide();
							dPrompt.dismiss();
						}
					});

					dPrompt.SetOnClickCancel(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							startActivity(it);
							dPrompt.hide();
							dPrompt.dismiss();
						}
					});
					dPrompt.show();
					dPrompt.ShowOK(true);
					dPrompt.ShowCancel(true);

				}
			}
		});
		// These settings apply in both modes, after the mode-specific block above.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);// setUseWideViewPort方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式。
		webSettings.setSupportMultipleWindows(false);
		webSettings.setAllowFileAccess(true);
		m_webview.setLongClickable(true);
		m_webview.setScrollbarFadingEnabled(true);
		m_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		m_webview.setDrawingCacheEnabled(true);
		m_webview.setWebViewClient(new WebViewClient() {


			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.toLowerCase().startsWith("http")){
					m_tvURL.setText(url);
					m_strURL = url;
				}else {
					ActivityWebView.TipsItem item=new ActivityWebView.TipsItem();
					item.m_strURL=url;
					item.m_strPrompt="打开应用";
					item.m_strContent=url;
					item.m_strRefer = m_strURL;
					item.m_strPageTitle=m_strURL;
					item.m_type = enumTipsType.open;
					m_stackTips.push(item);
					EventBus.getDefault().post(new ActivityWebView.EventWebView(ActivityWebView.EventWebView.EVENT_NEWTIPS));
					return true;
				}
				return false;
			}

			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				// Every SSL error cancels the load; there is no path that proceeds.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, final String strURL, Bitmap favicon) {
				// The host is set before the new page's scripts run, so IsAppPage checks cookie
				// access against the page actually loading.
				m_jsi.m_strPageHost = Uri.parse(strURL).getHost();
				m_setResourceIgnore.clear();
				m_btOpenURL.setVisibility(View.GONE);
				m_tvIxsaTixPrompt.setVisibility(View.GONE);
				FlushToolbar();
				// Probes the page URL asynchronously. If the probe reports a redirect, that URL is
				// removed from the history stack and set, whenever the response arrives.
				m_volley.AysncHead(strURL,m_strURL, new HSVolleyHttpStringResponse(new IHSVolleyHttpCommonResponse() {

					@Override
					public void onSuccess(Map<String, String> map, int nResponseCode, String strBody) {
						CustomLog.v("AysncHead", strBody);
					}

					@Override
					public void onError(Map<String, String> map, VolleyError volleyError) {
						if(volleyError instanceof RedirectError){
							m_stackURL.remove(strURL);
							m_setURL.remove(strURL);
						}
						CustomLog.v("AysncHead", volleyError.getLocalizedMessage() + " URL: "+strURL );
					}

					@Override
					public void onHead(Map<String, String> map, int i) {

					}
				}) );

				// 忽略页面刷新


				if (m_setURL.contains(strURL)) {
					return;
				}
				if(m_stackURLForword.size()>0){
					if(strURL.equals(m_stackURLForword.peek())){
						m_stackURLForword.pop();
					}else {
						m_stackURLForword.clear();
					}
				}
				// Only first visits reach this point, so m_stackURL holds each URL once.
				m_stackURL.push(strURL);
				m_setURL.add(strURL);
				m_tvURL.setText(strURL);
				ShowLoading("加载中");
				super.onPageStarted(view, strURL, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// HideLoading runs on every finish, even for revisits that never called
				// ShowLoading.
				FlushToolbar();
				HideLoading();
				// AttachEvent runs again after each page. It re-registers the bridge and replaces
				// the chrome client, download listener and toolbar listeners.
				AttachEvent();
				super.onPageFinished(view, url);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
															  WebResourceRequest request) {
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
															  String url) {
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public void onLoadResource(WebView view, final String url) {
				// Detection applies only when enabled, and to URLs not already probed on this
				// page.
				if(m_bDetectVideo==false)
					return ;

				if(m_setResourceIgnore.contains(url)){
					return ;
				}
				// Checks the extension of the lowercased URL. A query string defeats it:
				// "a.js?v=1" does not end with ".js", so it is still probed.
				String strURLTemp=url.toLowerCase();
				if(strURLTemp.endsWith(".js"))
					return ;
				if(strURLTemp.endsWith(".html"))
					return ;
				if(strURLTemp.endsWith(".htm"))
					return ;
				if(strURLTemp.endsWith(".css"))
					return ;
				if(strURLTemp.endsWith(".jpg"))
					return ;
				if(strURLTemp.endsWith(".jpeg"))
					return ;
				if(strURLTemp.endsWith(".png"))
					return ;
				if(strURLTemp.endsWith(".gif"))
					return ;


				CustomLog.v("WebChromeClient::onLoadResource",url);
				// The URL is recorded before the async probe, so repeated loads during the same
				// page do not probe again.
				m_setResourceIgnore.add(url);
				m_volley.AysncHead( url,m_strURL, new HSVolleyHttpStringResponse(new IHSVolleyHttpCommonResponse() {

					@Override
					public void onSuccess(Map<String, String> map, int nResponseCode, String strBody) {
						// Header names may arrive in either casing, so both spellings are tried. A
						// response without Content-Type produces no tip.
						String strContentType=map.get("Content-Type");
						if(TextUtils.isEmpty(strContentType)){
							strContentType=map.get("content-type");
						}
						if(TextUtils.isEmpty(strContentType)){

							return ;
						}

						String	strContentLength = map.get("Content-Length");
						String  strFileSize="";
						if(!TextUtils.isEmpty(strContentLength)){
							strFileSize=FileManager.GetFileSize(Long.valueOf(strContentLength));
						}
						CustomLog.v("WebChromeClient",strContentType);
						CustomLog.v("WebChromeClient",url);
						strContentType=strContentType.toLowerCase();
						// Content types containing "video" or "octet-stream", or exactly "media",
						// give a tip of the default download type. octet-stream counts only when
						// the URL contains "m3u8". MPEG-URL types give an m3u8 tip instead.
						if(strContentType.contains("video")
								||strContentType.contains("octet-stream")
								||(strContentType.equals("media") )
								){
							CustomLog.d("WebChromeClient",strContentType);
							CustomLog.d("WebChromeClient",url);

							if(strContentType.contains("octet-stream")){
								if(!url.contains("m3u8"))
									return ;
							}
							TipsItem item = new TipsItem();
							item.m_strURL=url;
							item.m_strPrompt="发现视频";
							// The content shows the guessed file name without its extension,
							// followed by the size text in full-width parentheses. The size text
							// is empty when there was no Content-Length.
							item.m_strContent=	String.format("%s（%s）",FileManager.GetFileNamePart(URLUtil.guessFileName(url,null,null))[0]
										,strFileSize);
							item.m_strFileSize=strFileSize;
							m_stackTips.push(item);
							EventBus.getDefault().post(new EventWebView(EventWebView.EVENT_NEWTIPS));
						}else if(strContentType.contains("application/x-mpegurl")
								||strContentType.contains("vnd.apple.mpegurl")
								){

							CustomLog.d("WebChromeClient","m3u8");
							CustomLog.d("WebChromeClient",url);
							TipsItem item = new TipsItem();
							item.m_strURL=url;
							item.m_type=enumTipsType.m3u8;
							item.m_strPrompt="发现M3U8视频";
							item.m_strContent=	String.format("%s（%s）",FileManager.GetFileNamePart(URLUtil.guessFileName(url,null,null))[0]
									,strFileSize);
							item.m_strFileSize=strFileSize;

							m_stackTips.push(item);
							EventBus.getDefault().post(new EventWebView(EventWebView.EVENT_NEWTIPS));
						}


					}

					@Override
					public void onError(Map<String, String> map, VolleyError volleyError) {
						CustomLog.v("WebChromeClient", volleyError.getLocalizedMessage() + " URL: "+url );
					}

					@Override
					public void onHead(Map<String, String> map, int i) {

					}
				}) );
			}
		});
		// Runs on the main thread for PlayVideo. It shows the video host and streams m_strURLVideo
		// into m_vv with a media controller.
		m_handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				m_rlVH.setVisibility(View.VISIBLE);
				Uri uri = Uri.parse(m_strURLVideo);
				m_vv.setMediaController(new HSMediaController(ActivityWebView.this));
				m_vv.setVideoURI(uri);
				m_vv.start();
				m_vv.requestFocus();
			}
		};

		// The bridge and chrome client are attached before the first load so the first page
		// already sees them.
		AttachEvent();
		GoTo(m_strURL);
	}
	/**
	 * Created as a field initializer with the activity on the main thread, so its messages are
	 * handled there.
	 */
	protected Handler m_handlerClipBoard = new Handler() {
		public void handleMessage(Message paramMessage) {
			String str = (String)paramMessage.obj;
			m_app.Alert("已复制到剪贴板");
			m_app.SetClipboardText(str);
		}
	};


	public int UserInpuURL(){
		final EditText et = new EditText(this);
		et.setTextColor(0xFF000000);
		et.setBackgroundColor(0xEEEEEEEE);
		et.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		int nP=ViewUtils.getPXbyDP(ActivityWebView.this,10);
		et.setPadding(nP,nP,nP,nP);
		new AlertDialog.Builder(this,R.style.HsRadioSelectDialog).setTitle("打开网址...").setIcon(
				android.R.drawable.ic_dialog_info).setView(
				et).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				String strText = et.getText().toString();
				if (strText.equals("")) {
					m_app.Alert("不能为空");

				} else {
					if(URLUtil.isValidUrl(strText)){
						GoTo(strText);
					}else {
						if(strText.indexOf(".")!=-1){
							GoTo("http://"+strText);
						}else {
							GoTo(String.format("https://www.baidu.com/s?wd=%s",Uri.encode(strText)));
						}
					}

				}
			}
		}).setNegativeButton("取消", null).show();
		return 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole process after destruction, not just this activity.
		System.exit(0);
	}

	/**
	 * Returns 1 and loads nothing for an empty URL, otherwise 0. The URL is round-tripped through
	 * Uri before loading, and the clipboard shortcut is hidden once any page is requested.
	 */
	public int GoTo(final String strURL) {
		if (TextUtils.isEmpty(strURL)) {
			return 1;
		}
		m_strURL = strURL;
		if (TextUtils.isEmpty(m_strURL)) {
			m_strURL = "http://m.webhome.example";
		}
		Uri uri = Uri.parse(m_strURL);
		m_webview.loadUrl(uri.toString());
		m_tvClipBoard.setVisibility(View.GONE);
		return 0;
	}



	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected int AttachEvent() {
		super.AttachEvent();
		
		m_webview.addJavascriptInterface(m_jsi, "PSOU_JS_CLIENT");
		m_webview.setWebChromeClient(new WebChromeClient() {

			@SuppressLint("NewApi")
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				CustomLog.v("WebChromeClient",consoleMessage.message());
				return true;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// 将标题显示到Activity上
				SetTitle(title);
				FlushToolbar();
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			// The message is shown as an app alert, and then the default prompt/alert handling
			// still runs.
			@Override
			public boolean onJsPrompt(WebView webView, String s, String s1,
									  String s2, JsPromptResult jsPromptResult) {
				HSApplication.getApplication().Alert(s1);
				return super.onJsPrompt(webView, s, s1, s2, jsPromptResult);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 JsResult result) {
				HSApplication.getApplication().Alert(message);
				return super.onJsAlert(view, url, message, result);
			}

			@SuppressLint("NewApi")
			@Override 
			public View getVideoLoadingProgressView() { 
				final FrameLayout frameLayout = new FrameLayout(ActivityWebView.this);
				FrameLayout.LayoutParams parames= new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				frameLayout.setLayoutParams(parames);
			
				return frameLayout;
			 
			} 

			/**
			 * 全屏播放配置
			 */
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				showCustomView(view, callback);
			}
			@Override
			public void onShowCustomView(View view,int requestedOrientation, CustomViewCallback callback) {
				// The requested orientation is ignored; the call goes to the two-argument
				// overload.
				onShowCustomView(view,callback);
			}

			@Override
			public void onHideCustomView() {
				hideCustomView();
			}

			@SuppressLint("NewApi")
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				CustomLog.d("WebChromeClient","openFileChooser 1");
				m_uploadMSG5 = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*");
				if (Build.VERSION.SDK_INT >= 21) {
					String[] acceptTypes = fileChooserParams.getAcceptTypes();
					if (acceptTypes.length > 0 && !TextUtils.isEmpty(acceptTypes[0]))
						i.setType(acceptTypes[0]);
				}
				startActivityForResult(Intent.createChooser(i,"File Chooser"),   FILECHOOSER_REQUESTCODE_FOR_ANDROID_5);
				return true;
			}


			// Not an override. It stores a single-Uri callback and returns the result under
			// request code 1.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				CustomLog.d("WebChromeClient","openFileChooser 2");
				m_uploadMSG3 = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				if (TextUtils.isEmpty(acceptType)) {
					i.setType("*");
				} else {
					i.setType(acceptType);
				}

				Intent  chooserIntent = new Intent(Intent.ACTION_CHOOSER);
				chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
				// On select image call onActivityResult method of activity
				chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
				startActivityForResult(chooserIntent, FILECHOOSER_REQUESTCODE);
			}


		});

		m_webview.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype, long contentLength) {
				// The download URL began as a navigation, so it is removed from history first.
				// Example: with the stack [A, B, D], downloading D leaves [A, B] and the referrer
				// is A. With one entry left, that entry is used; with none, the referrer stays "".
				TipsItem item=new TipsItem();
				item.m_strURL=url;
				m_stackURL.remove(url);
				if(m_stackURL.size()>1){
					item.m_strRefer=m_stackURL.get(m_stackURL.size()-2);
				}else if(m_stackURL.size()==1){
					item.m_strRefer=m_stackURL.get(0);
				}
				item.m_strPageTitle=m_strTitle;
				item.m_strPrompt="下载提示";
				item.m_strContent=FileManager.GetFileNamePart(URLUtil.guessFileName(url,null,null))[0];
				m_stackTips.push(item);
				EventBus.getDefault().post(new EventWebView(EventWebView.EVENT_NEWTIPS));
			}
		});
		
		
		m_tvBack.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				GoBack();
				
			}
		});
		m_tvForword.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Forward refreshes the toolbar here. Back relies on the page callbacks calling
				// FlushToolbar.
				m_webview.goForward();
				FlushToolbar();
				
			}
		});
		m_tvFlush.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				m_webview.reload();
				
			}
		});
		return 0;
	}


	protected ValueCallback<Uri> m_uploadMSG3;
	protected ValueCallback<Uri[]> m_uploadMSG5;
	public final static int FILECHOOSER_REQUESTCODE_FOR_ANDROID_5 =2;
	public final static int FILECHOOSER_REQUESTCODE =1;
	/**
	 * Each callback is answered once and then cleared. Request 1 gets a Uri, or null on cancel.
	 * Request 2 gets a one-element array, or an empty array on cancel or when no data came back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if(requestCode == FILECHOOSER_REQUESTCODE) {
			if(m_uploadMSG3 == null) {
				return;
			}

			Uri result = (intent == null || resultCode != RESULT_OK) ? null
					: intent.getData();
			m_uploadMSG3.onReceiveValue(result);
			m_uploadMSG3 = null;
		} else if(requestCode == FILECHOOSER_REQUESTCODE_FOR_ANDROID_5) {
			if(m_uploadMSG5 == null) {
				return;
			}
			Uri results = null;

			// Check that the response is a good one
			if (intent != null && resultCode == RESULT_OK) {
				results = intent.getData();
			}

			if(results != null) {
				m_uploadMSG5.onReceiveValue(new Uri[]{results});
			} else {
				m_uploadMSG5.onReceiveValue(new Uri[]{});
			}
			m_uploadMSG5 = null;
		}
	}


 	protected int  GoBack(){
		m_webview.goBack();
		return 0;
	}
	

	/**
	 * Back and forward buttons are drawn light and clickable when the WebView has history in that
	 * direction, and grey and unclickable otherwise.
	 */
	protected int FlushToolbar(){
		m_tvURL.setText(m_webview.getUrl());
		if (m_webview.canGoBack()) {
			m_tvBack.setTextColor(0xFFEEEEEE);
			m_tvBack.setClickable(true);
		} else {
			m_tvBack.setTextColor(0xFF777777);
			m_tvBack.setClickable(false);
		}
		if(this.m_webview.canGoForward()){
			m_tvForword.setClickable(true);
			m_tvForword.setTextColor(0xFFEEEEEE);
		}else {
			m_tvForword.setClickable(false);
			m_tvForword.setTextColor(0xFF777777);
		}
			
		return 0;
	}
	/**
	 * While a fullscreen custom view is showing, Back is consumed and does nothing. Otherwise it
	 * steps back in history, or finishes the activity on the first page.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				if(customView==null){
					if(m_webview.canGoBack()){
						this.GoBack();
					}else {
						finish();
					}
				}
			}
			break;
			default:
				return super.onKeyUp(keyCode, event);
		}
		return true;
	}
	/**
	 * Non-null exactly while a fullscreen custom view is shown.
	 */
	private View customView;

	/**
	 * A black frame that swallows every touch, because onTouchEvent always returns true.
	 */
	static class FullscreenHolder extends FrameLayout {

		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}

	}
	protected final static FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
	private WebChromeClient.CustomViewCallback customViewCallback;

	/**
	 * Only one custom view at a time: a second request is dismissed at once through its own
	 * callback.
	 */
	private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// if a view already exists then immediately terminate the new one
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		m_rlVH.addView(view,  COVER_SCREEN_PARAMS);
		m_rlVH.setVisibility(View.VISIBLE);
		customView = view;
		customViewCallback = callback;
	}

	/**
	 * The field is cleared before the callback runs. A re-entrant show from inside
	 * onCustomViewHidden is therefore accepted rather than rejected.
	 */
	private void hideCustomView() {
		if (customView == null) {
			return;
		}

		customView.setVisibility(View.GONE);
		m_rlVH.removeAllViews();
		m_rlVH.setVisibility(View.GONE);
		customView = null;
		customViewCallback.onCustomViewHidden();
		m_webview.setVisibility(View.VISIBLE);
	}
	
	private void setStatusBarVisibility(boolean visible) {
		// FLAG_FULLSCREEN is the mask, so only that bit is set or cleared; other window flags are
		// untouched.
		int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}
	/**
	 * Shows at most one tip at a time. While the panel is visible, the new item stays on the stack
	 * until a dismissal posts EVENT_NEWTIPS again. Showing plays the default notification sound
	 * and labels the button by tip type.
	 */
	public void onEventMainThread( EventWebView event){
		if(event.m_event.equals(EventWebView.EVENT_NEWTIPS)){
			if(m_stackTips.size()>0){
				if(m_rlTips.getVisibility() ==View.VISIBLE)
					return ;

				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
				r.play();

				m_rlTips.setAlpha(1);
				m_rlTips.setVisibility(  View.VISIBLE);
				TipsItem item=m_stackTips.pop();
				m_tvNewTipsPrompt.setText(item.m_strPrompt);
				m_tvTipsContent.setText(item.m_strContent);
				if(item.m_type==enumTipsType.download){
					m_btDownload.setText("下载");
				}
				else if(item.m_type==enumTipsType.m3u8){
					m_btDownload.setText("下载视频");
				}else {
					m_btDownload.setText("打开");
				}
				m_btDownload.setTag(item);
			}
		}
	}

	//endregion

	//region 内部类
	class TipsItem{
		/**
		 * Fields default to empty strings so the TextUtils.isEmpty fallbacks in the download
		 * button apply. The type defaults to download.
		 */
		String  m_strURL="";
		String  m_strRefer="";
		String  m_strContent="";
		String  m_strPrompt="";
		String  m_strPageTitle="";
		String  m_strFileSize="0KB";
		enumTipsType m_type=enumTipsType.download;
	}
	enum enumTipsType{
		download,
		open,
		m3u8
	}
	class  EventWebView{
		 /**
		  * The same event string covers every tip kind and is compared with equals.
		  */
		 static final String EVENT_NEWTIPS="new_video";
		EventWebView(String strEvent){
			m_event=strEvent;
		}
		String  m_event;
	}
	//endregion

}
