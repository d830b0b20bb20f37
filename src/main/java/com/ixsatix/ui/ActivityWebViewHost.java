/*
 * Runs a browser screen around one display WebView, a history list and a slide-in panel that lists
 * what was detected on the current page: at most one playable video, download links, app-launch
 * links and page messages. onCreate loads shared state from the application object and inflates
 * the layout. LoadUI then rebuilds the WebView and AttachEvent wires the toolbar and menu, and a
 * URL passed in the "url" extra is opened through GoTo, which records it in the history timeline.
 * Resource updates arrive from the WebView's download listener or as ISEventResource events, and
 * both paths rebuild the panel through LoadCurentWebPageResource. The single TipsVideo plays
 * through a MediaPlayer onto a SurfaceView in a separate overlay, which SyncVideo keeps placed
 * over the video slot in the panel or stretched across the whole screen.
 */
package com.ixsatix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmetia.ISEventResource;
import com.hs.http.HSURLUtil;
import com.hs.util.encode.OHMD5;
import com.hs.util.file.CustomLog;
import com.hs.util.file.FileManager;
import com.hs.util.file.HSJSONConfig;
import com.hs.util.time.HSTimestamp;
import com.hs.util.ui.ViewUtils;
import com.ixsatix.db.ISDownload;
import com.ixsatix.db.ISHistoryTimeLine;
import com.ixsatix.db.ISMsg;
import com.ixsatix.db.ISOpenApp;
import com.ixsatix.db.ISVideo;
import com.ixsatix.db.ISWebPage;
import com.ixsatix.db.WebPageResourceMgr;
import com.ixsatix.main.ISWebChromeClient;
import com.ixsatix.main.ISWebViewClient;
import com.ixsatix.main.PSOUIxsaTixApplication;
import com.p2p.main.SACClient;
import com.p2p.ui.ActivityDownloadList;
import com.p2p.ui.DialogPrompt;
import com.p2p.ui.SACActivitySingleTask;
import com.psou.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements IWebViewHost and hands itself to both the WebView client and the Chrome client
 * through SetWebViewHost. The overrides SetTitle, SetURL, FlushToolBar and GetHostActivity update
 * this screen's title bar, address text and back/forward buttons.
 */
public class ActivityWebViewHost extends SACActivitySingleTask implements IWebViewHost {
    /*
    页面组件
     */
    class Menu {
        protected RelativeLayout    m_isrlHostLayout;
        protected LinearLayout      m_llHost;
        protected RelativeLayout	m_rlResourceBox;		// 侦测下来的资源都在这个RelativeLayout里面
        /**
         * Holds at most one child, because LoadCurentWebPageResource clears it before adding only
         * the first video of a page.
         */
        protected RelativeLayout	m_rlVideoHostBox;		// 第一个是视频
        protected TextView          m_tvOpenURL,m_tvShare,m_tvOpenOutside,m_tvQuit,m_tvSpider,m_tvClearCache,m_tvClearHistory,
                                    m_tvNoDataPrompt, m_tvHomePage, m_tvDomain, m_tvDetectVideo,m_tvOrientation;
    };
    /**
     * Back, forward, reload and menu buttons; FlushToolBar greys out back and forward when the
     * WebView has no history in that direction.
     */
    class ToolBar {
        protected TextView m_tvBack,m_tvForword,m_tvTools,m_tvFlush;
    }
    class Navigate {
        protected TextView m_tvURL,m_tvTitle;
    }
    /**
     * Shown in place of the WebView by ShowHomePage(true); its visibility is also how
     * onBackPressed tells the history screen apart from a loaded page.
     */
    protected ListView m_lvHistory;
    protected AdapterWebPageHistory					m_adapterHisotry;

    /**
     * History timeline taken from the application object; GoTo appends each opened URL, and the
     * second item of the clear-cache menu empties it.
     */
    protected ISHistoryTimeLine                     m_oHistoryTimeLine;
    /**
     * Page whose resources fill the panel, set on each rebuild; the download buttons read its URL
     * and title at click time as the referrer.
     */
    protected ISWebPage                             m_oWebPageCurrent;
    /**
     * Stored so ReCreateWebViewDisplay can give every new WebView the same listener. On the first
     * creation it is still null, because AttachEvent assigns it after LoadUI has already built the
     * view, and AttachEvent then attaches it to that view directly.
     */
    private DownloadListener                        m_downloadListener;
    protected ToolBar                               m_toobar = new ToolBar();
    protected Navigate                              m_navigate = new Navigate();
    protected Menu                                  m_menu = new Menu();
    protected WebView                               m_webview_display;				// 显示用
    protected WebView								m_webview_worker;				// 分析用

    /**
     * Supplies the resource manager, the history timeline and the JavaScript bridge; onCreate
     * closes the activity when it is missing.
     */
    protected PSOUIxsaTixApplication				m_appIS;
    /**
     * Looks up ISWebPage records by URL, both when a download starts and when the panel is
     * rebuilt.
     */
    protected WebPageResourceMgr                    m_oWPRM;
    /**
     * Single client instances reused by every WebView that ReCreateWebViewDisplay builds, each
     * pointed back at this host.
     */
    protected ISWebViewClient 						m_WebViewClient = new ISWebViewClient();
    protected ISWebChromeClient						m_WebChromeClient = new ISWebChromeClient();
    protected WebChromeClient.CustomViewCallback	m_customViewCallback;
    /**
     * While this is non-null, onBackPressed returns without doing anything once the screen is in
     * portrait.
     */
    protected View									m_viewCustom;
    /**
     * Last URL this screen acted on. LoadExtraData sets it from the intent, and GoTo, SetURL and
     * the open-outside button also set it. The share dialog reads it.
     */
    protected String								m_strURL ="";
    /**
     * Default nickname, replaced in onCreate by the one loaded through SACClient and used in the
     * share texts.
     */
    protected String								m_strNickName ="雪刃用户";
    protected HSJSONConfig                          m_config;
    /**
     * When false, LoadCurentWebPageResource returns 2 without touching the panel. The value is
     * read from the "detect_video" config key in AttachEvent and toggled from the menu.
     */
    protected Boolean								m_bDetectVideo = true;
    protected TextView								m_tvTimeprompt;
    /**
     * Controls of the video layer that LoadUI finds: the play cover, the overlay host that owns
     * the SurfaceView, and the touch area for tap and drag gestures.
     */
    protected RelativeLayout						m_rlPlay,m_rlVideoHostFullScreen,m_rlVideoTouch;
    protected ImageView								m_ivPlay;
    protected ProgressBar							m_pbLoading;

    /**
     * Null when the current page has no video; released and replaced on each panel rebuild.
     */
    protected TipsVideo                             m_tipvideoTOP;					// video的Tips单独处理

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when the activity already exists and receives a new intent. setIntent must come
        // first so LoadExtraData reads the new "url" extra instead of the one from creation. With
        // no URL, the page on screen stays as it is.
        super.onNewIntent(intent);
        setIntent(intent);
        LoadExtraData();
        if(!TextUtils.isEmpty(m_strURL)) {
            ShowHomePage(false);
            GoTo(m_strURL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The shared objects are loaded before LoadUI because ReCreateWebViewDisplay reads m_appIS
        // and AttachEvent reads m_config. The content view must be set before LoadUI can find any
        // view by id.
        super.onCreate(savedInstanceState);
        m_appIS = m_app.GetAPPIS();

        // Without the application object there is no resource manager or history, so the activity
        // closes before it touches the layout.
        if( m_appIS == null) {
            m_app.Alert("冰刀内部错误: 001");
            finish();
            return;
        }
        /* SAC基础初始化 */
        SACClient oSACClient = m_app.GetSACClient();
        // Loads the user record so the nickname used in the share texts is available.
        oSACClient.LoadFromDB();
        m_strNickName = oSACClient.GetNickName();
        m_config = m_app.GetJSONConfig();

        m_oWPRM = m_appIS.GetWPRM();
        m_oHistoryTimeLine = m_appIS.GetHTL();
        m_oHistoryTimeLine.LoadFromDB();

        // Inflated without a parent, so the layout's own root layout params are not applied;
        // setContentView gives it full-size params. SyncVideo later measures screen positions
        // against this root.
        m_viewRoot = (ViewGroup)getLayoutInflater().inflate(R.layout.activity_ixsatix_webhost, null);
        setContentView(m_viewRoot);

        LoadExtraData();
        LoadUI();

        // Starts with the WebView visible. When no URL was passed, the history list appears later
        // through onEventMainThread if a history update arrives while no page is loaded.
        ShowHomePage(false);

        // A passed URL hides both history and the panel and loads right away.
        if(!TextUtils.isEmpty(m_strURL)) {
            m_lvHistory.setVisibility(View.GONE);
            m_menu.m_isrlHostLayout.setVisibility(View.GONE);
            GoTo(m_strURL);
        }
    }

    /**
     * Switches between the history list and the WebView. With true, it also reloads the adapter's
     * pages from history before notifying, so the list is current each time it appears. The
     * resource panel is hidden in both cases, and the result is always 0.
     */
    protected int ShowHomePage(boolean bShowHistory) {
        if(bShowHistory){
            m_webview_display.setVisibility(View.GONE);
            m_lvHistory.setVisibility(View.VISIBLE);
            m_menu.m_isrlHostLayout.setVisibility(View.GONE);

            m_adapterHisotry.ReloadWebPageFromHistory();
            m_adapterHisotry.notifyDataSetChanged();
        } else {
            m_webview_display.setVisibility(View.VISIBLE);
            m_lvHistory.setVisibility(View.GONE);
            m_menu.m_isrlHostLayout.setVisibility(View.GONE);
        }
        return 0;
    }
    /**
     * Shows history. The home-page menu item, the last case of onBackPressed and history updates
     * all use it.
     */
    protected int ShowHomePage() {
        return ShowHomePage(true);
    }

    /**
     * 加载额外的数据，主要是URL
     * @return
     */
    protected int LoadExtraData(){
        // Becomes null when the intent has no "url" extra; every caller tests it with
        // TextUtils.isEmpty, which accepts null.
        m_strURL = getIntent().getStringExtra("url");
        return 0;
    }

    /**
     * 创建WebViewDisplay
     * @return
     */
    protected int ReCreateWebViewDisplay() {
        // Replaces the display WebView with a fresh one at child index 0 of the host layout, below
        // the other children. Because the view always sits at index 0, removeViewAt(0) removes
        // exactly the destroyed view. The new view gets the JavaScript bridge, the settings, both
        // clients and the stored download listener. onBackPressed also uses this to drop the old
        // back stack.
        RelativeLayout rl_view = (RelativeLayout)findViewById(R.id.rl_webhost);
        if( m_webview_display != null ) {
            m_webview_display.setVisibility(View.GONE);
            m_webview_display.destroy();

            rl_view.removeViewAt(0);
        }
        m_webview_display = new WebView(this);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl_view.addView(m_webview_display, 0, layoutParams);

        // The bridge object is exposed to page scripts under the name IXSATIX_JS_CLIENT, and the
        // bridge itself is re-pointed at each newly created view.
        m_webview_display.addJavascriptInterface(m_appIS.GetJSI().GetJSObj(),"IXSATIX_JS_CLIENT");     // 挂接JS接口
        m_appIS.GetJSI().SetWebView(m_webview_display);

        SetWebViewConfig();
        m_WebViewClient.SetWebViewHost(this);
        m_WebChromeClient.SetWebViewHost(this);

        m_webview_display.setWebViewClient(m_WebViewClient);
        m_webview_display.setWebChromeClient(m_WebChromeClient);
        m_webview_display.setDownloadListener(m_downloadListener);
        return 0;
    }

    /**
     * Builds the WebView first, because AttachEvent registers listeners on it. Then it finds the
     * video overlay and panel views and hides the spinner, play icon and time prompt until a video
     * is prepared. It also sets up the history adapter and wires the events.
     */
    protected int LoadUI() {
        ReCreateWebViewDisplay();

        m_rlVideoHostFullScreen = (RelativeLayout)findViewById(R.id.rl_videohost);
        m_rlPlay = (RelativeLayout)findViewById(R.id.rl_play);
        m_rlVideoTouch = (RelativeLayout)findViewById(R.id.rl_video_touch);
        m_ivPlay = (ImageView)findViewById(R.id.iv_play);
        m_pbLoading = (ProgressBar)findViewById(R.id.pb_videoloading);
        m_pbLoading.setVisibility(View.GONE);
        m_ivPlay.setVisibility(View.GONE);
        m_tvTimeprompt = (TextView)findViewById(R.id.tv_timeprompt);
        m_tvTimeprompt.setVisibility(View.GONE);

        m_toobar.m_tvBack = (TextView)findViewById(R.id.tv_wb_back);
        m_toobar.m_tvForword = (TextView)findViewById(R.id.tv_wb_forword);
        m_toobar.m_tvFlush = (TextView)findViewById(R.id.tv_wb_flush);
        m_toobar.m_tvTools = (TextView)findViewById(R.id.tv_tools);

        m_menu.m_isrlHostLayout = (RelativeLayout) findViewById(R.id.rl_resourcebox_host_layout);
        m_navigate.m_tvURL = (TextView)findViewById(R.id.tv_url);
        m_navigate.m_tvTitle = (TextView) findViewById(R.id.tv_title);
        m_menu.m_tvQuit = (TextView)findViewById(R.id.tv_menu_quit);
        m_menu.m_tvClearCache = (TextView)findViewById(R.id.tv_menu_clearcache);
        m_menu.m_tvOpenURL = (TextView)findViewById(R.id.tv_menu_openurl);
        m_menu.m_tvOpenOutside = (TextView)findViewById(R.id.tv_menu_openoutside);
        m_menu.m_tvNoDataPrompt = (TextView)findViewById(R.id.tv_nodata_prompt);
        m_menu.m_tvHomePage = (TextView)findViewById(R.id.tv_menu_homepage);
        m_menu.m_llHost = (LinearLayout)findViewById(R.id.ll_resourcebox);
        m_menu.m_tvDomain = (TextView) findViewById(R.id.tv_domain);
        m_menu.m_tvShare = (TextView) findViewById(R.id.tv_menu_share);
        m_menu.m_tvDetectVideo = (TextView) findViewById(R.id.tv_detectvideo);
        m_menu.m_tvOrientation = (TextView) findViewById(R.id.tv_menu_orientation);
        m_menu.m_rlResourceBox = (RelativeLayout)findViewById(R.id.rl_resourcebox_host);
        m_menu.m_rlVideoHostBox = (RelativeLayout)findViewById(R.id.rl_ixsatix_tips_video_box);

        m_lvHistory = (ListView)findViewById(R.id.lv_history);
        m_adapterHisotry = new AdapterWebPageHistory();
        m_adapterHisotry.Init(this);
        m_lvHistory.setAdapter(m_adapterHisotry);

        AttachEvent();

        SetTitle("雪刃浏览器");

        return 0;
    }

    /**
     * Enables JavaScript, DOM storage, database and app cache, zoom, and the wide viewport with
     * overview mode, plus file access. Later calls win, so app cache and database end up enabled.
     */
    protected int SetWebViewConfig(){
        WebSettings oWS = m_webview_display.getSettings();
        oWS.setAppCacheEnabled(false);
        oWS.setDatabaseEnabled(false);
        oWS.setAppCacheEnabled(true);
        oWS.setDatabaseEnabled(true);
        oWS.setDomStorageEnabled(true);
        oWS.setJavaScriptEnabled(true);
        oWS.setBuiltInZoomControls(true);
        oWS.setSupportZoom(true);
        oWS.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        oWS.setCacheMode(WebSettings.LOAD_DEFAULT);
        oWS.setSupportZoom(true);
        oWS.setLoadsImagesAutomatically(true);
        oWS.setUseWideViewPort(true);
        oWS.setLoadWithOverviewMode(true);
        oWS.setSupportMultipleWindows(false);
        oWS.setAllowFileAccess(true);
        m_webview_display.setLongClickable(true);
        m_webview_display.setScrollbarFadingEnabled(true);
        m_webview_display.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        m_webview_display.setDrawingCacheEnabled(true);

        return 0;
    }

    /**
     * Wires each listener once per activity. The toolbar handlers act on whatever
     * m_webview_display holds when clicked, so they keep working after ReCreateWebViewDisplay
     * swaps the view. The download listener is attached here to the current view and stored so
     * that later views receive it too.
     */
    @Override
    protected int AttachEvent() {
        m_webview_display.setDownloadListener(m_downloadListener = new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Files the download under the URL the WebView is showing, or under the download
                // URL itself when the view has none. It then rebuilds the panel and opens it only
                // on a result of 0, which means detection is on and at least one tip exists.
                String strURL = m_webview_display.getUrl();
                if( TextUtils.isEmpty(strURL) ) {
                    strURL = url;
                }
                ISWebPage oWebPage = m_oWPRM.GetWebPage(strURL);
                oWebPage.AddDownload(new ISDownload(url, ISDownload.enumDownloadType.http,
                        m_strURL, userAgent, contentDisposition, mimetype, contentLength));

                if( LoadCurentWebPageResource() == 0) {
                    ShowToolMenu(true);
                }
            }
        });
        m_toobar.m_tvForword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_webview_display.goForward();
            }
        });
        m_toobar.m_tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_webview_display.goBack();
            }
        });
        m_toobar.m_tvFlush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_webview_display.reload();
            }
        });

        // A click delivered to the panel layout itself hides the panel.
        m_menu.m_isrlHostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_menu.m_isrlHostLayout.setVisibility(View.GONE);
            }
        });
        // 监听尺寸变化，以区分横屏竖屏
        m_menu.m_isrlHostLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The last orientation and panel visibility seen. Both start at -1, so the first
            // layout pass always goes through, and they let the listener skip the many layout
            // passes where neither changed.
            int m_nLastVisibility = -1;
            int m_nLastOrientation = -1;

            @Override
            public void onGlobalLayout() {
                // When the orientation or panel visibility changes, the overlay is hidden and
                // SyncVideo re-places it over the tip slot. SyncVideo keeps it hidden if the panel
                // is not visible, and an INVISIBLE panel is left untouched.
                if( m_nLastOrientation == getResources().getConfiguration().orientation
                        && m_nLastVisibility == m_menu.m_isrlHostLayout.getVisibility() ) {
                    return;
                }
                m_nLastOrientation = getResources().getConfiguration().orientation;
                m_nLastVisibility = m_menu.m_isrlHostLayout.getVisibility();
                if( m_nLastVisibility == View.INVISIBLE) {
                    return;
                }
                if( m_tipvideoTOP != null ) {
                    m_rlVideoHostFullScreen.setVisibility(View.INVISIBLE);
                    CustomLog.v("IS_MEDIAPLAYER","onGlobalLayout");
                    m_tipvideoTOP.SyncVideo();
                }
            }
        });

        /**
         * 弹出菜单
         */
        m_toobar.m_tvTools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( m_menu.m_isrlHostLayout.getVisibility() == View.VISIBLE ){
                    m_menu.m_isrlHostLayout.setVisibility(View.GONE);
                } else {
                    m_menu.m_isrlHostLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The flag is stored as a string, with "true" passed as the default. Boolean.valueOf gives
        // true only for a case-insensitive "true".
        m_bDetectVideo = Boolean.valueOf(m_config.GetConfig("detect_video", "true"));
        SyncMenu();
        m_menu.m_tvDetectVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag, saves it and broadcasts the psou.broadcast.config.reload
                // action. The current page is not rescanned here, which is why the enabled message
                // asks for a refresh.
                m_bDetectVideo = !m_bDetectVideo;
                m_app.GetJSONConfig().SetConfig("detect_video", m_bDetectVideo.toString());

                Intent intent = new Intent();
                intent.setAction("psou.broadcast.config.reload");
                sendBroadcast(intent);

                if(m_bDetectVideo){
                    m_app.Alert("已打开视频侦测，请刷新当前页面");
                }else{
                    m_app.Alert("已关闭视频侦测");
                }
                SyncMenu();
            }
        });
        m_menu.m_tvOrientation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the opposite of the current orientation; any orientation other than
                // landscape switches to landscape.
                if ( getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ) { //判断当前屏幕方向
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        /**
         * 分享当前页面
         */
        m_menu.m_tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt offers two targets. OK sends the page URL to the in-app share action,
                // and Cancel renders a tall screenshot with a QR code and offers it through the
                // system chooser. The QR code and the saved file name use the URL the WebView
                // shows at the moment of the click, not m_strURL.
                final String strURLNow = m_webview_display.getUrl();
                if( TextUtils.isEmpty(strURLNow)){
                    m_app.Alert("当前网页为空");
                    return;
                }

                final Intent shareIntent = new Intent(Intent.ACTION_SEND);

                final DialogPrompt dPrompt = new DialogPrompt(ActivityWebViewHost.this);
                dPrompt.SetTitle("这次要分享到哪呢？");
                dPrompt.SetAvatarResource(R.drawable.avatar_mm03);
                dPrompt.SetContent(String.format("%s\n%s",m_strTitle, m_strURL));
                dPrompt.SetButtonText("我的P搜", "其他应用");
                dPrompt.SetOnClickOK(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends m_strURL in the "url" extra to the activity handling the
                        // p2psearcher.shareweb action.
                        Intent intent = new Intent();
                        intent.setAction("p2psearcher.shareweb");
                        intent.putExtra("url", m_strURL);

                        String strContent = String.format("〖%s〗用“雪刃浏览器”给你分享了\n“%s”\n\n%s",
                                m_strNickName,
                                m_strTitle,
                                strURLNow);

                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, strContent);

                        startActivity(intent);
                        dPrompt.hide();
                        dPrompt.dismiss();
                    }
                });
                dPrompt.SetOnClickCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fills the share banner with the title, the nickname and a QR code of the
                        // current URL, then draws the banner and the page together into one bitmap
                        // 720 pixels wide.
                        String strContent = String.format("%s\n雪刃浏览器\n来自:%s",
                                m_strTitle,
                                m_strNickName);

                        View ll_share_image = findViewById(R.id.rl_share_image);
                        ((TextView)findViewById(R.id.tv_share_content)).setText(strContent);
                        ((TextView)findViewById(R.id.tv_share_nickname)).setText(String.format("来自:“%s”的分享",m_strNickName));
                        ll_share_image.invalidate();
                        ImageView iv_qr = (ImageView)findViewById(R.id.iv_qr);
                        Bitmap bitmapQR = ViewUtils.GetQR(strURLNow);
                        iv_qr.setImageBitmap(bitmapQR);

                        m_webview_display.getScale();
                        // The image height is the banner's measured height plus the WebView
                        // height, scaled to a 720-pixel width. A 1080-pixel-wide WebView 1600 high
                        // with a 300-high banner gives fPer 1.5, so the height is 1900 / 1.5 =
                        // 1266 rows.
                        int nHeight = ll_share_image.getMeasuredHeight() + m_webview_display.getHeight();
                        float fPer = ((float)m_webview_display.getWidth()) / 720.0f;
                        int nShareWidth = 720;
                        int nShareHeight = (int)((float)nHeight / fPer);
                        Bitmap bitmap = Bitmap.createBitmap(nShareWidth,nShareHeight, Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(bitmap);

                        // The canvas shrinks everything by 1/fPer. The WebView is drawn shifted
                        // down by the banner height, then the shift is undone and the banner is
                        // drawn on top at the beginning of the image.
                        canvas.scale(1.0f / fPer, 1.0f / fPer);
                        canvas.translate(0, ll_share_image.getMeasuredHeight());
                        m_webview_display.draw(canvas);
                        canvas.translate(0, -ll_share_image.getMeasuredHeight());
                        ll_share_image.draw(canvas);

                        try {
                            // The file name comes from OHMD5.MD5 of the URL plus .jpg under the
                            // webpage folder, and any file already at that path is deleted before
                            // the JPEG is written.
                            File f = FileManager.getFile("webpage", OHMD5.MD5(strURLNow) + ".jpg");
                            if (f.exists()) {
                                f.delete();
                            }

                            FileOutputStream fos = new FileOutputStream(f);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                            fos.close();

                            Uri uri = Uri.fromFile(f);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, strContent);
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shareIntent.setType("image/*");

                            //Android 7.0共享文件需要通过FileProvider添加临时权限,否则报错
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri contentUri = FileProvider.getUriForFile(ActivityWebViewHost.this, "com.psou.fileprovider", f);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            }

                            startActivity(Intent.createChooser(shareIntent, "分享网页"));
                        } catch (Exception e) {
                            m_app.Alert("分享错误");
                        } finally {
                            if (bitmap != null) {
                                bitmap.recycle();
                                bitmapQR.recycle();
                            }
                        }

                        dPrompt.hide();
                        dPrompt.dismiss();
                    }
                });

                dPrompt.show();
                dPrompt.ShowOK(true);
                dPrompt.ShowCancel(true);
            }
        });
        /**
         * 返回主页
         */
        m_menu.m_tvHomePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowHomePage();
            }
        });
        /**
         * 清除缓存
         */
        m_menu.m_tvClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ActivityWebViewHost.this, R.style.HsRadioSelectDialog).setTitle("菜单").setItems(new String[]{"清除页面缓存", "删除最近访问"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 clears the WebView cache including files on disk, and item 1
                        // empties the history timeline.
                        if (which == 0) {
                            m_webview_display.clearCache(true);
                            m_app.Alert("已清除");
                        } else if (which == 1) {
                            m_oHistoryTimeLine.Clear();
                            m_app.Alert("已删除");
                        }
                    }
                }).show();
            }
        });
        /**
         * 退出
         */
        m_menu.m_tvQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         * 打开链接
         */
        m_menu.m_tvOpenURL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInpuURL();
            }
        });

        m_menu.m_tvOpenOutside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwrites m_strURL with the WebView's URL before handing it to an ACTION_VIEW
                // intent; an empty URL only shows an alert.
                m_strURL = m_webview_display.getUrl();
                if( TextUtils.isEmpty(m_strURL)){
                    m_app.Alert("当前网页为空");
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_strURL));
                startActivity(intent);
            }
        });
        return 0;
    }

    @Override
    protected void onDestroy() {
        // Terminates the whole process once the activity is destroyed, so the next launch starts
        // with fresh application state.
        super.onDestroy();
        System.exit(0);
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in a fixed order. First it leaves video full screen, then it returns to
        // portrait, and it does nothing while a custom view is set. After that it steps back in
        // WebView history, and it closes the activity from the history list. Otherwise a fresh
        // WebView replaces the current one and history is shown, which discards the old back
        // stack.
        if( m_tipvideoTOP != null ) {
            if( m_tipvideoTOP.m_bFullScreen ) {
                m_tipvideoTOP.SyncVideo(false);
                return;
            }
        }
        // Back手势旋转屏幕
        if ( getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        } else if( m_viewCustom != null ) {
            return;
        } else if( m_webview_display.canGoBack() ) {
            m_webview_display.goBack();
        } else if( m_lvHistory.getVisibility() == View.VISIBLE ){
            finish();
        } else {
            this.ReCreateWebViewDisplay();
            this.ShowHomePage();
        }
    }
    @Override
    public int SetTitle(String strTitle) {
        // The title is also kept in m_strTitle, which the share dialog reads.
        m_navigate.m_tvTitle.setText(strTitle);
        m_strTitle = strTitle;
        return 0;
    }
    @Override
    public int SetURL(String strURL) {
        // Ignores URLs that are empty or have no host name per HSURLUtil.GetHostName, so those
        // leave the address bar unchanged. Otherwise it updates m_strURL, the address text and the
        // domain label.
        if( TextUtils.isEmpty(strURL) || TextUtils.isEmpty(HSURLUtil.GetHostName(strURL)) ) {
            return 0;
        }
        m_strURL = strURL;
        m_navigate.m_tvURL.setText(strURL);
        m_menu.m_tvDomain.setText(HSURLUtil.GetHostName(strURL));
        return 0;
    }

    @Override
    public int FlushToolBar() {
        // Light grey and clickable when a history step is possible in that direction, darker grey
        // and unclickable otherwise.
        if(m_webview_display.canGoBack()){
            m_toobar.m_tvBack.setTextColor(0xffeeeeee);
            m_toobar.m_tvBack.setClickable(true);
        } else {
            m_toobar.m_tvBack.setTextColor(0xff777777);
            m_toobar.m_tvBack.setClickable(false);
        }
        if(m_webview_display.canGoForward()){
            m_toobar.m_tvForword.setClickable(true);
            m_toobar.m_tvForword.setTextColor(0xffeeeeee);
        } else {
            m_toobar.m_tvForword.setClickable(false);
            m_toobar.m_tvForword.setTextColor(0xff777777);
        }
        return 0;
    }

    public int UserInpuURL() {
        final EditText et = new EditText(this);
        et.setTextColor(0xff000000);
        et.setBackgroundColor(0xeeeeeeee);
        et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int nPadding = ViewUtils.getPXbyDP(this, 10);
        et.setPadding(nPadding, nPadding, nPadding, nPadding);
        new AlertDialog.Builder(this, R.style.HsRadioSelectDialog).setTitle("打开网址...").setIcon(android.R.drawable.ic_dialog_info).setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strURL = et.getText().toString();
                if (strURL.equals("")) {
                    m_app.Alert("不能为空");
                } else {
                    if (URLUtil.isValidUrl(strURL)) {
                    } else if (strURL.indexOf(".") != -1) {
                        strURL = "http://" + strURL;
                    }else {
                        strURL = "https://www.baidu.com/s?wd=" + Uri.encode(strURL);
                    }
                    GoTo(strURL);
                    m_menu.m_isrlHostLayout.setVisibility(View.GONE);
                }
            }
        }).setNegativeButton("取消", null).show();
        return 0;
    }

    /**
     * 显示指定URL的内容
     * @param strURL
     * @return
     */
    public int GoTo(String strURL){
        // Returns 1 for an empty URL and changes nothing. Otherwise it hides history, shows the
        // WebView, records the URL in the timeline, loads it after a round trip through Uri, and
        // returns 0.
        if( TextUtils.isEmpty(strURL) ){
            return 1;
        }
        m_lvHistory.setVisibility(View.GONE);
        m_webview_display.setVisibility(View.VISIBLE);

        m_strURL = strURL;
        if( TextUtils.isEmpty(m_strURL) ){
            m_strURL = "http://m.homepage.example";
        } else {
            m_oHistoryTimeLine.AddHistory(m_strURL);
        }
        Uri uri = Uri.parse(m_strURL);
        m_webview_display.loadUrl(uri.toString());
        return 0;
    }
    /*
    处理资源事件
     */
    public void onEventMainThread(ISEventResource event){
        // UPDATE_WEBPAGE rebuilds the panel from the page the event names, which may differ from
        // the one on screen, and opens the panel only on a result of 0. UPDATE_HISTORY reloads the
        // adapter. While no page is loaded, it then shows the history list when that reload
        // returned 0, or opens the resource panel otherwise.
        if(event.m_enumEvent == ISEventResource.enumEvent.UPDATE_WEBPAGE) {
            if(LoadCurentWebPageResource(event.m_strPageURL) == 0) {
                ShowToolMenu(true);
            }
        } else if (event.m_enumEvent == ISEventResource.enumEvent.UPDATE_HISTORY) {
            if( m_adapterHisotry.ReloadWebPageFromHistory() == 0){
                if(TextUtils.isEmpty(m_webview_display.getUrl()) && TextUtils.isEmpty(m_strURL)) {
                    m_adapterHisotry.notifyDataSetChanged();
                    ShowHomePage();
                }
            } else {
                if(TextUtils.isEmpty(m_webview_display.getUrl()) && TextUtils.isEmpty(m_strURL)) {
                    m_adapterHisotry.notifyDataSetChanged();
                    ShowToolMenu(true);
                }
            }
        }
    }
    /*
    加载当前页面的资源
     */
    protected int LoadCurentWebPageResource() {
        // getUrl is null before any load; the overload treats that as empty and returns 1.
        return LoadCurentWebPageResource(m_webview_display.getUrl());
    }
    /**
     * Returns 2 when detection is off, leaving the panel untouched. It returns 1 when the URL is
     * empty (after clearing the tip list) or nothing was found, and 0 when at least one tip
     * exists. The video box is cleared only when a previous video tip exists.
     */
    protected int LoadCurentWebPageResource(String strURL) {
        if( !m_bDetectVideo ) {
            return 2;
        }
        m_menu.m_llHost.removeAllViews();
        if( TextUtils.isEmpty(strURL)) {
            return 1;
        }
        m_oWebPageCurrent = m_oWPRM.GetWebPage(strURL);

        /* 加载视频 */
        ArrayList<ISVideo> list = new ArrayList<>();
        m_oWebPageCurrent.GetVideoList(list);
        // The old tip must be released before a new one is built, because each TipsVideo adds its
        // surface at index 0 of the shared overlay host and Release removes index 0.
        if( m_tipvideoTOP != null){
            m_tipvideoTOP.Release();
            m_tipvideoTOP = null;
            m_menu.m_rlVideoHostBox.removeAllViews();
        }
        // Only the first video gets a tip; the loop breaks after adding it.
        for ( Iterator<ISVideo> it = list.iterator(); it.hasNext(); ) {
            ISVideo video = it.next();
            m_tipvideoTOP = new TipsVideo(video);
            m_menu.m_rlVideoHostBox.addView(m_tipvideoTOP.GetView(), m_tipvideoTOP.GetParam());
            break;
        }
        /* 加载下载 */
        ArrayList<ISDownload> listDownload = new ArrayList<>();
        m_oWebPageCurrent.GetDownloadList(listDownload);
        for ( Iterator<ISDownload> it = listDownload.iterator(); it.hasNext(); ) {
            ISDownload download = it.next();
            TipsDownload tips = new TipsDownload(download);
            m_menu.m_llHost.addView(tips.GetView(),tips.GetParam());
        }
        /* 加载OpenIntent */
        ArrayList<ISOpenApp> listOpenApp = new ArrayList<>();
        m_oWebPageCurrent.GetOpenAppList(listOpenApp);
        for ( Iterator<ISOpenApp> it = listOpenApp.iterator(); it.hasNext(); ) {
            ISOpenApp openapp = it.next();
            TipsIntent tipsIntent = new TipsIntent(openapp.GetURL());
            m_menu.m_llHost.addView(tipsIntent.GetView(),tipsIntent.GetParam());
        }
        /* 加载JS */
        ArrayList<ISMsg> listMsg = new ArrayList<>();
        m_oWebPageCurrent.GetMSGList(listMsg);
        for ( Iterator<ISMsg> it = listMsg.iterator(); it.hasNext(); ) {
            ISMsg msg = it.next();
            TipsMSG tipmsg = new TipsMSG(msg.GetMsg());
            m_menu.m_llHost.addView(tipmsg.GetView(), tipmsg.GetParam());
        }
        // FlushToolMenu counts both the tip list and the video box, so a page with only a video
        // still returns 0.
        return FlushToolMenu();
    }

    protected int FlushToolMenu() {
        // Shows the no-data prompt and returns 1 when both containers are empty; otherwise it
        // hides the prompt and returns 0.
        if( m_menu.m_llHost.getChildCount() + m_menu.m_rlVideoHostBox.getChildCount() == 0 ) {
            m_menu.m_tvNoDataPrompt.setVisibility(View.VISIBLE);
            return 1;
        }
        m_menu.m_tvNoDataPrompt.setVisibility(View.GONE);
        return 0;
    }

    protected int ShowToolMenu(boolean bShow) {
        // Changing the panel's visibility also leads the global layout listener in AttachEvent to
        // re-place the video overlay.
        if( bShow ) {
            m_menu.m_isrlHostLayout.setVisibility(View.VISIBLE);
        } else {
            m_menu.m_isrlHostLayout.setVisibility(View.GONE);
        }
        return 0;
    }

    /**
     * 刷新Menu里的显示
     * @return
     */
    protected int SyncMenu() {
        // Orange "on" text or grey "off" text for the detection toggle, following m_bDetectVideo.
        if(m_bDetectVideo) {
            m_menu.m_tvDetectVideo.setTextColor(0xffff7700);
            m_menu.m_tvDetectVideo.setText("侦测已开");
        } else {
            m_menu.m_tvDetectVideo.setTextColor(0xffaaaaaa);
            m_menu.m_tvDetectVideo.setText("侦测已关");
        }
        return 0;
    }
    /************************* basic ***************************/
    /**
     * 动态添加资源项
     */
    class Tips {
        protected ViewGroup											m_view;							// 本项视图
        protected int 												m_nRID;

        public View GetView() {
            return m_view;
        }
        // 垂直方向添加在父View里面
        public ViewGroup.MarginLayoutParams GetParam() {
            return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    enum enumTipsType{
        download,open,m3u8
    }
    /**
     * Shows a detected download's URL and file name. Its button opens the download list through
     * the hs.psou.downloadlist action with the create_task type, passing as referrer the page the
     * panel was last rebuilt for.
     */
    class TipsDownload extends Tips{
        public TipsDownload(final ISDownload download){
            super();
            m_view = (ViewGroup) getLayoutInflater().inflate(R.layout.ixsatix_layout_tips_download, null);

            TextView tv_url = (TextView) m_view.findViewById(R.id.tv_url);
            TextView tv_name = (TextView) m_view.findViewById(R.id.tv_name);
            tv_url.setText(download.GetURL());
            tv_name.setText(download.GetFileName());

            ((TextView) m_view.findViewById(R.id.tv_download)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("url", download.GetURL());
                    intent.putExtra("refer", m_oWebPageCurrent.GetURL());
                    intent.putExtra("refer_title", m_oWebPageCurrent.GetTitle());
                    intent.putExtra("type", ActivityDownloadList.enumType.create_task.toString());
                    intent.setAction("hs.psou.downloadlist");
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Shows a URL meant for another app. The button fires ACTION_VIEW and shows an alert naming
     * the URL if starting fails, for example when no app handles it.
     */
    class TipsIntent extends Tips{
        public TipsIntent(final String strURL) {
            super();
            m_view = (ViewGroup) getLayoutInflater().inflate(R.layout.ixsatix_layout_tips_intent, null);
            ((TextView) m_view.findViewById(R.id.tv_content_intent)).setText(strURL);
            ((TextView) m_view.findViewById(R.id.tv_openintent)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
                        startActivity(intent);
                    } catch (Exception e) {
                        m_app.Alert(String.format("没有安装应用\n%s", strURL));
                    }
                }
            });
        }
    }
    class VideoHoder extends RelativeLayout{

        public VideoHoder(Context context) {
            super(context);
        }
    }
    /**
     * Video entry in the panel. The MediaPlayer draws onto a SurfaceView in the shared overlay
     * rather than in the tip's own layout, and SyncVideo moves that overlay over the tip slot or
     * over the whole root. Playback flows from construction, where the player and surface are
     * created, to surfaceCreated, which sets the source and calls PreparePlay. Next comes
     * onPrepared, which marks the player ready and syncs the overlay. After that, taps play or
     * pause, and horizontal drags choose a seek point that is applied when the finger lifts.
     */
    class TipsVideo extends Tips implements GestureDetector.OnGestureListener{
        /**
         * The surface lifecycle drives the player: the source is set only once a surface exists.
         * When the surface goes away, the position is saved and the player reset, so the next
         * surfaceCreated sets the source again and onPrepared seeks back.
         */
        class TipsVideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

            public TipsVideoSurfaceView(Context context) {
                super(context);
            }
            public TipsVideoSurfaceView(Context context, AttributeSet attrs) {
                super(context, attrs);
            }
            public TipsVideoSurfaceView(Context context, AttributeSet attrs, int defStyle)
            {
                super(context, attrs, defStyle);
            }
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                CustomLog.v("IS_MEDIAPLAYER", "surfaceCreated");
                // m_MP is null after Release, in which case the surface is left unused.
                m_svFullScreen.setVisibility(VISIBLE);
                if( m_MP == null ){
                   return;
                }
                m_MP.setDisplay(holder);
                // A finished seek hides the cover and starts playback, so a drag-seek also resumes
                // a paused video.
                m_MP.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        CustomLog.v("IS_MEDIAPLAYER", "SeekComplete");
                        m_rlPlay.setVisibility(View.INVISIBLE);
                        m_MP.start();
                    }
                });
                try{
                    // If the source cannot be opened, an alert is shown and the player stays
                    // unprepared, so taps on a paused video keep reporting buffering.
                    m_MP.setDataSource(ActivityWebViewHost.this, m_URIVideo);
                }catch (IOException e){
                    m_app.Alert("无法播放");
                    e.printStackTrace();
                    return;
                }
                PreparePlay();
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                CustomLog.v("IS_MEDIAPLAYER", "surfaceChanged");

            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                CustomLog.w("IS_MEDIAPLAYER", "surfaceDestroyed");
                if( m_MP == null ){
                    return;
                }
                // The position is read before stop and reset, because reset returns the player to
                // its idle state.
                m_nCurrent = m_MP.getCurrentPosition();
                m_MP.stop();
                m_MP.reset();
            }
        }

        protected MediaMetadataRetriever            m_MMR = new MediaMetadataRetriever();
        protected ISVideo							m_video;
        /**
         * Remembers the current placement for the parameterless SyncVideo and for onBackPressed.
         */
        protected boolean                           m_bFullScreen = false;
        /**
         * Millisecond position to resume at after the surface is recreated. onPrepared seeks only
         * when it is positive, so -1 or 0 starts from the beginning.
         */
        protected int                               m_nCurrent = -1;
        protected String 							m_strVideoURL = "";
        protected Uri 								m_URIVideo;
        protected boolean							m_bPrepared = false;
        protected MediaPlayer						m_MP;
        protected int 								m_nDuration;
        protected TextView							m_tvFullScreen,m_tvDownload,m_tvOpen;
        /**
         * Seek target in seconds chosen by a drag, or -1 for none. It is applied and reset on the
         * next finger lift while the time prompt shows.
         */
        protected int                           	m_nSeekTo = -1;
        protected RelativeLayout					m_rlTipsVideoHost;

        protected TipsVideoSurfaceView				m_svFullScreen;             // 全屏

        protected GestureDetector					m_GD;
        public TipsVideo(final ISVideo video) {
            // Hides the overlay, inflates the tip layout, and creates the player and the surface;
            // preparation starts only once the surface exists.
            super();

            CustomLog.v("IS_MEDIAPLAYER","TipsVideo::TipsVideo()");
            m_video = video;

            m_rlVideoHostFullScreen.setVisibility(View.INVISIBLE);

            m_view = (ViewGroup) getLayoutInflater().inflate(R.layout.ixsatix_layout_tips_video, null);
            m_strVideoURL = m_video.GetURL();
            m_URIVideo = Uri.parse(m_strVideoURL);
            m_MP = new MediaPlayer();
            m_MP.setScreenOnWhilePlaying(true);
            m_GD = new GestureDetector(ActivityWebViewHost.this,this);
            m_MP.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    CustomLog.w("IS_MEDIAPLAYER", "onError");
                    return false;
                }
            });
            m_MP.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    CustomLog.v("IS_MEDIAPLAYER", "onPrepared");
                    // Shows the cover with its play icon. When a saved position exists, meaning
                    // the surface was recreated during playback, it seeks there and starts at
                    // once. It then registers the info and size listeners, marks the player
                    // prepared and syncs the overlay.
                    m_rlPlay.setVisibility(View.VISIBLE);
                    m_pbLoading.setVisibility(View.INVISIBLE);
                    m_ivPlay.setVisibility(View.VISIBLE);

                    if(m_nCurrent > 0){
                        CustomLog.v("IS_MEDIAPLAYER","onPrepared::seekTo");
                        m_MP.seekTo(m_nCurrent);
                        m_MP.start();
                    }
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            // Rendering start re-syncs the overlay now that the video size is
                            // known. Buffering start swaps the play icon for the spinner, and
                            // buffering end hides both. Returning true marks every info event as
                            // handled.
                            if( what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START ){
                                CustomLog.v("IS_MEDIAPLAYER", "MEDIA_INFO_VIDEO_RENDERING_START");
                                SyncVideo();

                                // 播放器已经获取到视频大小了
                                m_nDuration = mp.getDuration();
                            } else if( what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE ) {
                                CustomLog.v("IS_MEDIAPLAYER", "MEDIA_INFO_NOT_SEEKABLE");
                            } else if( what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
                                CustomLog.v("IS_MEDIAPLAYER", "MEDIA_INFO_BUFFERING_START");
                                m_rlPlay.setVisibility(View.VISIBLE);
                                m_ivPlay.setVisibility(View.INVISIBLE);
                                m_pbLoading.setVisibility(View.VISIBLE);
                            } else if( what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
                                CustomLog.v("IS_MEDIAPLAYER", "MEDIA_INFO_BUFFERING_END");
                                m_rlPlay.setVisibility(View.INVISIBLE);
                                m_pbLoading.setVisibility(View.INVISIBLE);
                            }
                            return true;
                        }
                    });
                    mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                            // Fits the video to the host's width, then shrinks to the host's
                            // height if it is too tall. A 640x360 video in a 1080x400 host gives
                            // ratio 0.5625 and height 607, which exceeds 400, so the height
                            // becomes 400 and the width 400 / 0.5625 = 711.
                            float fRatio = (float)height / (float)width;

                            // 按照横向填充
                            width = m_rlVideoHostFullScreen.getWidth();
                            height = (int)Math.abs(fRatio * width);

                            if( height > m_rlVideoHostFullScreen.getHeight() ){
                                height = m_rlVideoHostFullScreen.getHeight();
                                width = (int)Math.abs(height / fRatio);
                            }

                            SurfaceHolder holder = m_svFullScreen.getHolder();
                            holder.setFixedSize(width, height);

                            SyncVideo();
                        }
                    });

                    m_bPrepared = true;

                    SyncVideo();
                }
            });

            // Added at index 0 so that Release, which removes index 0, takes this surface out
            // again; the view itself serves as the holder callback.
            m_svFullScreen = new TipsVideoSurfaceView(ActivityWebViewHost.this);
            m_rlVideoHostFullScreen.addView(m_svFullScreen, 0);
            m_svFullScreen.getHolder().addCallback(m_svFullScreen);
            m_svFullScreen.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            m_tvFullScreen = (TextView) m_view.findViewById(R.id.tv_fullscreen);
            m_tvDownload = (TextView) m_view.findViewById(R.id.tv_downloadvideo);
            m_tvOpen = (TextView) m_view.findViewById(R.id.tv_openinplayer);
            m_rlTipsVideoHost = (RelativeLayout) m_view.findViewById(R.id.rl_tips_video_videohost);

            // Shows the cover with neither icon nor spinner until PreparePlay or onPrepared
            // updates it.
            m_rlPlay.setVisibility(View.VISIBLE);
            m_pbLoading.setVisibility(View.INVISIBLE);
            m_ivPlay.setVisibility(View.INVISIBLE);

            m_tvFullScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stretches the overlay over the whole root; onBackPressed calls
                    // SyncVideo(false) to put it back over the tip slot.
                    SyncVideo(true);
                }
            });
            m_tvOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_strVideoURL));
                        startActivity(intent);
                    } catch (Exception e) {
                        m_app.Alert(String.format("没有安装应用\n%s", m_strVideoURL));
                    }
                }
            });
            m_tvDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("url", m_strVideoURL);
                    intent.putExtra("refer", m_oWebPageCurrent.GetURL());
                    intent.putExtra("refer_title", m_oWebPageCurrent.GetTitle());

                    // m3u8 videos ask the download list for create_task_m3u8, and other videos for
                    // create_task.
                    if (m_video.GetVideoType() == ISVideo.enumVideoType.m3u8) {
                        intent.putExtra("type", ActivityDownloadList.enumType.create_task_m3u8.toString());
                    } else {
                        intent.putExtra("type", ActivityDownloadList.enumType.create_task.toString());
                    }
                    intent.setAction("hs.psou.downloadlist");
                    startActivity(intent);
                }
            });

            m_rlVideoTouch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // On finger lift, while the time prompt shows and a seek target is pending,
                    // the prompt is hidden and the player seeks to target times 1000 ms. The event
                    // is then consumed, so the click listener does not also toggle playback. Every
                    // other event goes to the gesture detector.
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        if(m_tvTimeprompt.getVisibility() == View.VISIBLE) {
                            m_tvTimeprompt.setVisibility(View.INVISIBLE);
                            if( m_nSeekTo >= 0){
                                m_ivPlay.setVisibility(View.INVISIBLE);
                                m_rlPlay.setVisibility(View.INVISIBLE);

                                m_MP.seekTo(m_nSeekTo * 1000);
                                m_nSeekTo = -1;
                                return true;
                            }
                        }
                    }
                    return m_GD.onTouchEvent(event);
                }
            });
            m_rlVideoTouch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean bTipsPlayVisible = (m_tvTimeprompt.getVisibility() == View.VISIBLE);
                    // A tap while the spinner shows only alerts. A playing video pauses and shows
                    // the cover with current and total time; for example, 95000 ms shows as the
                    // time string for 95 seconds. A paused video starts only once prepared.
                    if(m_pbLoading.getVisibility() == View.VISIBLE){
                        m_app.Alert("视频正在缓冲中...");
                        return;
                    }
                    if( m_MP.isPlaying() ){
                        m_MP.pause();
                        m_rlPlay.setVisibility(View.VISIBLE);
                        m_ivPlay.setVisibility(View.VISIBLE);
                        m_tvTimeprompt.setVisibility(View.VISIBLE);

                        int currentPosition = m_MP.getCurrentPosition();
                        String strCurrent = HSTimestamp.GetTimeStringFromSecond(currentPosition / 1000);
                        String strTotal = HSTimestamp.GetTimeStringFromSecond(m_MP.getDuration() / 1000);
                        m_tvTimeprompt.setText(strCurrent + "/" + strTotal);

                    }else{
                        if( !m_bPrepared ) {
                            m_app.Alert("视频正在缓冲中...");
                            return;
                        }else {
                            m_rlPlay.setVisibility(View.INVISIBLE);
                            m_ivPlay.setVisibility(View.INVISIBLE);
                            m_tvTimeprompt.setVisibility(View.INVISIBLE);
                            m_MP.start();
                        }
                    }
                }
            });
        }

        /**
         * Removes the surface at index 0 of the shared host, hides the host, then resets, releases
         * and nulls the player. LoadCurentWebPageResource drops the tip right after this, since
         * SyncVideo and the touch handlers use m_MP without checking it.
         */
        public int Release() {
            CustomLog.v("IS_MEDIAPLAYER","TipsVideo::Release");
            m_rlVideoHostFullScreen.removeViewAt(0);
            m_rlVideoHostFullScreen.setVisibility(View.INVISIBLE);

            m_nCurrent = -1;
            m_MP.reset();
            m_MP.release();
            m_MP = null;
            return 0;
        }
        public int PreparePlay(){
            // Called from surfaceCreated once the source is set. It shows the spinner and starts
            // asynchronous preparation, and returns 1 with an alert if that throws, for example an
            // IllegalStateException when the player is in the wrong state.
            try {
                SyncVideo();
                m_rlPlay.setVisibility(View.VISIBLE);
                m_pbLoading.setVisibility(View.VISIBLE);
                m_ivPlay.setVisibility(View.INVISIBLE);

                m_MP.prepareAsync();
            } catch (Exception e) {
                m_app.Alert("无法播放");
                return 1;
            }
            return 0;
        }
        // 隐藏视频画面
        public int HideVideo(){
            // Collapses the surface to zero size until the next layout pass.
            m_svFullScreen.layout(0,0,0,0);
            return 0;
        }
        public int SyncVideo(){
            // Re-places the overlay, keeping the current full-screen choice.
            return SyncVideo(m_bFullScreen);
        }
        public int SyncVideo(boolean bFullScreen){
            CustomLog.v("IS_MEDIAPLAYER","SyncVideo");

            int viewRootLocation[] = new int[2];
            m_viewRoot.getLocationOnScreen(viewRootLocation);
            CustomLog.v("IS_MEDIAPLAYER", "ROOT：%d,%d", viewRootLocation[0], viewRootLocation[1]);
            m_bFullScreen = bFullScreen;
            // The full-screen flag is stored even when this returns 1. It returns 1 and hides the
            // overlay when the panel is not visible, because the slot it would cover is not on
            // screen.
            if( m_menu.m_isrlHostLayout.getVisibility() != View.VISIBLE ){
                m_rlVideoHostFullScreen.setVisibility(View.INVISIBLE);
                return 1;
            }
            if( !bFullScreen ) {
                int tipViewLocation[] = new int[2];
                m_rlTipsVideoHost.getLocationOnScreen(tipViewLocation);

                // Screen coordinates are converted to offsets from the root view's top-left, and
                // those offsets become the overlay's left and top margins.
                tipViewLocation[0] = tipViewLocation[0] - viewRootLocation[0];
                tipViewLocation[1] = tipViewLocation[1] - viewRootLocation[1];

                int nTipWidth = m_rlTipsVideoHost.getWidth();
                int nTipHeight = m_rlTipsVideoHost.getHeight();

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(nTipWidth, nTipHeight);
                layoutParams.setMargins(tipViewLocation[0], tipViewLocation[1], 0, 0);
                CustomLog.v("IS_MEDIAPLAYER", String.format("%d,%d,%d,%d   [%d-%d]:[%d-%d]\n%d,%d,%d,%d   [%d-%d][%d-%d]",
                        m_rlVideoHostFullScreen.getLeft(), m_rlVideoHostFullScreen.getTop(), m_rlVideoHostFullScreen.getRight(), m_rlVideoHostFullScreen.getBottom(),
                        m_rlVideoHostFullScreen.getWidth(), m_rlVideoHostFullScreen.getHeight(),
                        m_rlVideoHostFullScreen.getLayoutParams().width, m_rlVideoHostFullScreen.getLayoutParams().height,
                        m_rlTipsVideoHost.getLeft(), m_rlTipsVideoHost.getTop(), m_rlTipsVideoHost.getRight(), m_rlTipsVideoHost.getBottom(),
                        m_rlTipsVideoHost.getWidth(), m_rlTipsVideoHost.getHeight(),
                        tipViewLocation[0], tipViewLocation[1]));

                // layout() resizes at once for the current frame, while setLayoutParams takes
                // effect on the next layout pass. Each is applied only when the size or position
                // actually differs.
                if( (m_rlVideoHostFullScreen.getWidth() != m_rlTipsVideoHost.getWidth()) ||
                        (m_rlVideoHostFullScreen.getHeight() != m_rlTipsVideoHost.getHeight()) ) {
                    CustomLog.v("IS_MEDIAPLAYER","[SyncVideo]layout");
                    m_rlVideoHostFullScreen.layout(0,0,m_rlTipsVideoHost.getWidth(),m_rlTipsVideoHost.getHeight());
                }
                if( m_rlVideoHostFullScreen.getLeft() != tipViewLocation[0] || m_rlVideoHostFullScreen.getTop() != tipViewLocation[1] ) {
                    CustomLog.v("IS_MEDIAPLAYER","[SyncVideo]setLayoutParams");
                    m_rlVideoHostFullScreen.setLayoutParams(layoutParams);
                }
            } else {
                // Full screen fills the root with zero margins and is laid out at once to the
                // root's size.
                RelativeLayout.LayoutParams newParam=new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                newParam.setMargins(0, 0, 0, 0);
                m_rlVideoHostFullScreen.setLayoutParams(newParam);
                m_rlVideoHostFullScreen.layout(0,0,m_viewRoot.getWidth(),m_viewRoot.getHeight());
            }

            // Uses the same width-first fit as onVideoSizeChanged. Before the size is known the
            // player reports 0x0, so the ratio is NaN and the casts give 0, leaving a zero-height
            // surface until rendering starts.
            int nWidth = m_MP.getVideoWidth();
            int nHeight = m_MP.getVideoHeight();
            float fRatio = (float)nHeight / (float)nWidth;

            // 按照横向填充
            nWidth = m_rlVideoHostFullScreen.getWidth();
            nHeight = (int)Math.abs(fRatio * nWidth);

            if( nHeight > m_rlVideoHostFullScreen.getHeight() ){
                nHeight = m_rlVideoHostFullScreen.getHeight();
                nWidth = (int)Math.abs(nHeight / fRatio);
            }

            RelativeLayout.LayoutParams layoutParamsVideo = new RelativeLayout.LayoutParams(nWidth, nHeight);
            layoutParamsVideo . addRule(RelativeLayout.CENTER_IN_PARENT);
            m_svFullScreen.setLayoutParams(layoutParamsVideo);

            SurfaceHolder holder = m_svFullScreen.getHolder();
            holder.setFixedSize(nWidth, nHeight);

            int nOffset = ViewUtils.getPXbyDP(ActivityWebViewHost.this, 1);
            m_rlVideoHostFullScreen.setVisibility(View.VISIBLE);
            return 0;
        }

        /**
         * Takes a target in seconds. Past the duration it returns 1 with no target stored, and
         * negatives clamp to 0. Otherwise it stores the target for the finger-lift seek and shows
         * target and total time in the prompt.
         */
        public int SyncTime(int nPosition){
            m_nSeekTo = -1;
            if( nPosition * 1000 > m_MP.getDuration()){
                nPosition = m_MP.getDuration() / 1000;
                return 1;
            }
            if(nPosition <= 0){nPosition = 0;}

            m_nSeekTo = nPosition;            // 触控结束时候跳播

            String strCurrent = HSTimestamp.GetTimeStringFromSecond(nPosition);
            String strTotal = HSTimestamp.GetTimeStringFromSecond(m_MP.getDuration() / 1000);
            m_tvTimeprompt.setText(strCurrent + "/" + strTotal);
            return 0;
        }
        public int SyncTime(){
            // Returns the player's position in milliseconds.
            return m_MP.getCurrentPosition();
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
        @Override
        public void onShowPress(MotionEvent e) {
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Turns horizontal drag distance into a seek target, with each pixel worth duration /
            // width / 2 milliseconds, so a drag across the full width covers half the video. A
            // 600000 ms video on a 1200-pixel surface gives 250 ms per pixel, so a 400-pixel drag
            // from 60 s targets 160 s. Drags of 10 pixels or less are ignored, and false leaves
            // the event unconsumed.
            CustomLog.v("OnGestureListener ", "SCROLL");
            if(m_pbLoading.getVisibility() == View.VISIBLE){
                return false;
            }
            if(e2.getX() < 0){
                return false;
            }
            if(e1.getX() < 0){
                return false;
            }
            int w = m_svFullScreen.getWidth();
            // Integer division: a video shorter in milliseconds than twice the surface width gives
            // 0 per pixel, so drags cannot move the target.
            int nAvg = m_MP.getDuration() / w / 2;

            int nDeltaX = ((int)(e2.getX() - e1.getX()));
            if ( Math.abs(nDeltaX) > 10  ) {
                if( m_tvTimeprompt.getVisibility() != View.VISIBLE ) {
                    m_tvTimeprompt.setVisibility(View.VISIBLE);
                }
                int current = (m_MP.getCurrentPosition() / 1000 + nDeltaX * nAvg / 1000);

                SyncTime(current);
            }
            return false;
        }
        @Override
        public void onLongPress(MotionEvent e) {

        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            CustomLog.v("OnGestureListener ", "FLING");
            // Reports the fling as handled unless the video is buffering.
            return m_pbLoading.getVisibility() != View.VISIBLE;
        }
    }

    class TipsMSG extends Tips{
        /**
         * Shows one message text collected for the page.
         */
        public TipsMSG(final String strMSG) {
            super();
            m_view = (ViewGroup) getLayoutInflater().inflate(R.layout.ixsatix_layout_tips_msg, null);
            ((TextView)m_view.findViewById(R.id.tv_content_js)).setText(strMSG);
        }
    }

    class TipsAnchors extends Tips{
        public TipsAnchors(){
            super();
        }
    }
    /**
     * Every activity result, whatever its request code, is passed to m_WebChromeClient.ChooseFile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理文件选择
        m_WebChromeClient.ChooseFile(requestCode,resultCode,data);
    }

    /**
     * Lets the clients reach this Activity through the IWebViewHost interface.
     */
    @Override
    public Activity GetHostActivity() {
        return this;
    }
}
