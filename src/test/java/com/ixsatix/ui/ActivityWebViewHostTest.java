package com.ixsatix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.util.encode.OHMD5;
import com.hs.util.file.FileManager;
import com.hs.util.file.FileWRHelper;
import com.ixsatix.db.ISVideo;
import com.ixsatix.db.ISWebPage;
import com.ixsatix.main.PSOUIxsaTixApplication;
import com.p2p.AppTestBase;
import com.p2p.main.HSApplication;
import com.psou.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * The in-app browser (ixsatix.openwebpage). WebView loads nothing under Robolectric: the tests
 * play the page's part by calling the clients' callbacks and the JS bridge as a page would, and
 * the stand-in's web/ files answer the sniffer's HEAD requests.
 */
public class ActivityWebViewHostTest extends AppTestBase {
    HSApplication m_app;
    ActivityController<ActivityWebViewHost> m_ctrl;
    ActivityWebViewHost m_av;

    String Web(String strName) {
        return "http://127.0.0.1:" + s_nPort + "/web/" + strName;
    }

    static Intent OpenWebPage(String strURL) {
        // The "p2p" extra is passed as the string "false", not as a boolean.
        return new Intent("ixsatix.openwebpage").putExtra("url", strURL).putExtra("p2p", "false");
    }

    void Open(String strURL) {
        m_app = StartApplication(true, true);
        Intent it = OpenWebPage(strURL);
        // The action is resolved through the package manager first, so the intent filter is
        // checked as well as the class.
        assertEquals(ActivityWebViewHost.class.getName(),
                m_app.getPackageManager().resolveActivity(it, 0).activityInfo.name);
        m_ctrl = Robolectric.buildActivity(ActivityWebViewHost.class, it).setup();
        m_av = m_ctrl.get();
    }

    WebView Wv() {
        // The WebView is the first child of rl_webhost, and every helper reads it from there.
        return (WebView) ((ViewGroup) m_av.findViewById(R.id.rl_webhost)).getChildAt(0);
    }

    /** The WebView loads the URL it was given as a new page. */
    void Page(String strTitle) {
        // The history entry is what lets back and forward move between pages. After a back, Loaded
        // alone is used because the entry already exists.
        shadowOf(Wv()).pushEntryToHistory(Wv().getUrl());
        Loaded(strTitle);
    }

    /** The callbacks a page causes while it loads, in their order. */
    void Loaded(String strTitle) {
        WebView wv = Wv();
        String strURL = wv.getUrl();
        shadowOf(wv).getWebViewClient().onPageStarted(wv, strURL, null);
        // Started, progress, title, then finished: the host reacts to them in this order.
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
        // The injected javascript: URLs run in the page; a real WebView stays on the page's URL.
        ReflectionHelpers.setField(shadowOf(wv), "originalUrl", strURL);
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, strTitle);
        shadowOf(wv).getWebViewClient().onPageFinished(wv, strURL);
    }

    void Click(int nID) {
        m_av.findViewById(nID).performClick();
        // Runs posted work so that the effects of a click are visible to the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent Next() {
        return shadowOf(m_av).getNextStartedActivity();
    }

    View Menu() {
        return m_av.findViewById(R.id.rl_resourcebox_host_layout);
    }

    LinearLayout Resources() {
        return m_av.findViewById(R.id.ll_resourcebox);
    }

    void AssertDownload(Intent it, String strURL, String strRefer, String strType) {
        assertEquals("hs.psou.downloadlist", it.getAction());
        assertEquals(strURL, it.getStringExtra("url"));
        assertEquals(strRefer, it.getStringExtra("refer"));
        assertEquals(strType, it.getStringExtra("type"));
    }

    void TypeAddress(String strText) {
        Click(R.id.tv_menu_openurl);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(strText);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void AddressDialogOpensUrlsAndSearchesWords_ToolbarNavigates() throws Exception {
        Open(Web("page.html"));
        Page("测试视频页");
        // With one page in the history there is nothing to go back to.
        assertFalse(m_av.findViewById(R.id.tv_wb_back).isClickable());

        Click(R.id.tv_tools);
        assertEquals(View.VISIBLE, Menu().getVisibility());
        // The address has no scheme, and the assert below expects it to be opened as http.
        TypeAddress("127.0.0.1:" + s_nPort + "/web/live.html");
        assertEquals(Web("live.html"), Wv().getUrl());
        assertEquals(View.GONE, Menu().getVisibility());
        Page("直播页");
        assertEquals(Web("live.html"), ((TextView) m_av.findViewById(R.id.tv_url)).getText().toString());
        assertEquals("直播页", ((TextView) m_av.findViewById(R.id.tv_title)).getText().toString());

        Click(R.id.tv_wb_back);
        assertEquals(Web("page.html"), Wv().getUrl());
        Loaded("测试视频页");
        Click(R.id.tv_wb_forword);
        assertEquals(Web("live.html"), Wv().getUrl());
        Click(R.id.tv_wb_flush);
        assertEquals(1, shadowOf(Wv()).getReloadInvocations());

        Click(R.id.tv_menu_openoutside);
        Intent it = Next();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals(Uri.parse(Web("live.html")), it.getData());

        TypeAddress("雪刃 视频");
        // Text that is not an address becomes a search, with the words URL-encoded.
        assertEquals("https://www.baidu.com/s?wd=" + Uri.encode("雪刃 视频"), shadowOf(Wv()).getLastLoadedUrl());
    }

    @Test
    public void VisitedPagesAreListedAndOpenAgain_CacheAndHistoryClear() throws Exception {
        Open(Web("page.html"));
        Page("测试视频页");
        // A second openwebpage intent opens in the same activity, so the history gets a second
        // page.
        m_ctrl.newIntent(OpenWebPage(Web("live.html")));
        Page("直播页");

        Click(R.id.tv_menu_homepage);
        ListView lv = m_av.findViewById(R.id.lv_history);
        assertEquals(View.VISIBLE, lv.getVisibility());
        // Newest first: row 1 is the first page visited.
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("测试视频页", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("网址：" + Web("page.html"), ((TextView) row.findViewById(R.id.tv_domain)).getText().toString());
        // The history file keeps each URL Base64-encoded without line breaks.
        assertTrue(FileWRHelper.readFile(FileManager.getFile("db/ixsatix/", "history_7_5")).contains(
                android.util.Base64.encodeToString(Web("page.html").getBytes(), android.util.Base64.NO_WRAP)));

        row.performClick();
        Intent it = Next();
        assertEquals(Web("page.html"), it.getStringExtra("url"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, it.getFlags());
        m_ctrl.newIntent(it);
        assertEquals(Web("page.html"), Wv().getUrl());
        assertEquals(View.GONE, lv.getVisibility());

        Click(R.id.tv_menu_clearcache);
        // List item 0 clears the WebView cache, and item 1 deletes the history.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertTrue(shadowOf(Wv()).wasClearCacheCalled());
        assertEquals("已清除", ShadowToast.getTextOfLatestToast());
        Click(R.id.tv_menu_clearcache);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        // After deletion the file holds an empty JSON array.
        assertEquals("[]", FileWRHelper.readFile(FileManager.getFile("db/ixsatix/", "history_7_5")));
        Click(R.id.tv_menu_homepage);
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void HistoryKeepsItsNewest52PagesForTheNextStart() throws Exception {
        Open(Web("page.html"));
        // page.html plus 60 more pages is 61 visits. Only the newest 52 survive: p59 down to p8,
        // since 59 - 8 + 1 = 52.
        for (int i = 0; i < 60; i++)
            m_av.GoTo(Web("p" + i + ".html"));

        // A fresh application reads the saved file, as it would on the next start.
        PSOUIxsaTixApplication next = new PSOUIxsaTixApplication();
        next.Init();
        next.GetHTL().LoadFromDB();
        ArrayList<ISWebPage> list = new ArrayList<>();
        // The history loads on its own thread: wait until it has read the whole file.
        assertTrue(WaitFor(() -> {
            list.clear();
            try {
                next.GetHTL().GetWebPages(list);
            } catch (java.util.ConcurrentModificationException e) {
                return false;
            }
            return list.size() >= 52;
        }, 5000));
        // Reads again after a pause, so that a late load going past 52 would fail the assert.
        Thread.sleep(200);
        list.clear();
        next.GetHTL().GetWebPages(list);
        assertEquals(52, list.size());
        assertEquals(Web("p59.html"), list.get(0).GetURL());
        assertEquals(Web("p8.html"), list.get(51).GetURL());
    }

    @Test
    public void SniffedVideosGoToTheDownloadList() throws Exception {
        Open(Web("page.html"));
        Page("测试视频页");
        WebView wv = Wv();
        // A loaded resource makes the sniffer send a HEAD request for it.
        shadowOf(wv).getWebViewClient().onLoadResource(wv, Web("clip.mp4"));
        ViewGroup box = m_av.findViewById(R.id.rl_ixsatix_tips_video_box);
        assertTrue(WaitFor(() -> box.getChildCount() == 1, 10000));
        assertEquals(View.VISIBLE, Menu().getVisibility());
        box.findViewById(R.id.tv_downloadvideo).performClick();
        Intent it = Next();
        AssertDownload(it, Web("clip.mp4"), Web("page.html"), "create_task");
        assertEquals("测试视频页", it.getStringExtra("refer_title"));

        m_av.GoTo(Web("live.html"));
        Page("直播页");
        shadowOf(Wv()).getWebViewClient().onLoadResource(Wv(), Web("live.m3u8"));
        // The box keeps one child, so the wait also checks that the video it shows has become the
        // m3u8.
        assertTrue(WaitFor(() -> box.getChildCount() == 1
                && ((ISVideo) ReflectionHelpers.getField(m_av.m_tipvideoTOP, "m_video")).GetURL().endsWith("live.m3u8"), 10000));
        box.findViewById(R.id.tv_downloadvideo).performClick();
        AssertDownload(Next(), Web("live.m3u8"), Web("live.html"), "create_task_m3u8");
    }

    @Test
    public void ContentTypeDecidesWhatIsAVideo() throws Exception {
        Open(Web("page.html"));
        // The sniffer files a reply under the page shown when it arrives: one page per resource.
        String[] videos = {"a/clip.mp4", "b/live.m3u8", "m3u8/index.bin"};
        ISVideo.enumVideoType[] types = {ISVideo.enumVideoType.http, ISVideo.enumVideoType.m3u8, ISVideo.enumVideoType.m3u8};
        for (int i = 0; i < videos.length; i++) {
            final int n = i;
            // Each resource is loaded on its own page t<n>, where n matches its index in videos.
            Head(n, videos[i]);
            assertTrue(videos[i], WaitFor(() -> Video(n) != null, 10000));
            // index.bin counts as m3u8 despite its name: the reply's content type decides, not the
            // extension.
            assertEquals(videos[i], types[i], Video(i).GetVideoType());
        }
        // Pages 10 and up keep these apart from the video pages 0 to 2. A .ts segment is not
        // listed.
        String[] others = {"c/data.bin", "d/seg0.ts", "e/file.zip"};
        for (int i = 0; i < others.length; i++)
            Head(10 + i, others[i]);
        // A condition that never holds makes this a plain 1.5 s wait for the HEAD replies, and its
        // result is ignored.
        WaitFor(() -> false, 1500);
        for (int i = 0; i < others.length; i++)
            assertNull(others[i], Video(10 + i));
    }

    void Head(int nPage, String strResource) {
        m_av.GoTo(Web("t" + nPage + ".html"));
        shadowOf(Wv()).getWebViewClient().onLoadResource(Wv(), Web(strResource));
    }

    ISVideo Video(int nPage) {
        ArrayList<ISVideo> list = new ArrayList<>();
        m_app.GetAPPIS().GetWPRM().GetWebPage(Web("t" + nPage + ".html")).GetVideoList(list);
        return list.isEmpty() ? null : list.get(0);
    }

    @Test
    public void DownloadsAppLinksAndPageMessagesAreListed() throws Exception {
        Open(Web("page.html"));
        Page("测试视频页");
        WebView wv = Wv();
        shadowOf(wv).getDownloadListener().onDownloadStart(Web("file.zip"), "Mozilla/5.0",
                "attachment; filename=\"file.zip\"", "application/zip", 1024);
        // True means the WebView does not load the app link, and the host lists it instead.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, Request("psouapp://open")));
        boolean[] answered = new boolean[3];
        // Each JS dialog callback must settle its JsResult, or a real page would stay blocked.
        shadowOf(wv).getWebChromeClient().onJsAlert(wv, Web("page.html"), "欢迎光临", Result(answered, 0));
        shadowOf(wv).getWebChromeClient().onJsConfirm(wv, Web("page.html"), "确定离开？", Result(answered, 1));
        shadowOf(wv).getWebChromeClient().onJsBeforeUnload(wv, Web("page.html"), "", Result(answered, 2));
        assertTrue(answered[0] && answered[1] && answered[2]);

        assertEquals(View.VISIBLE, Menu().getVisibility());
        // The download, the app link, the alert and the confirm. The before-unload call with an
        // empty message adds no row.
        assertEquals(4, Resources().getChildCount());
        View download = Resources().getChildAt(0);
        assertEquals("file.zip", ((TextView) download.findViewById(R.id.tv_name)).getText().toString());
        download.findViewById(R.id.tv_download).performClick();
        AssertDownload(Next(), Web("file.zip"), Web("page.html"), "create_task");

        View app = Resources().getChildAt(1);
        assertEquals("psouapp://open", ((TextView) app.findViewById(R.id.tv_content_intent)).getText().toString());
        app.findViewById(R.id.tv_openintent).performClick();
        Intent it = Next();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals(Uri.parse("psouapp://open"), it.getData());

        assertEquals("欢迎光临", ((TextView) Resources().getChildAt(2).findViewById(R.id.tv_content_js)).getText().toString());
        assertEquals("确定离开？", ((TextView) Resources().getChildAt(3).findViewById(R.id.tv_content_js)).getText().toString());

        // Back on the first page makes the page view anew, and it still lists downloads.
        m_av.onBackPressed();
        Wv().loadUrl(Web("page2.html"));
        Page("第二页");
        shadowOf(Wv()).getDownloadListener().onDownloadStart(Web("file2.zip"), "Mozilla/5.0",
                "attachment; filename=\"file2.zip\"", "application/zip", 1024);
        assertEquals("file2.zip", ((TextView) Resources().getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    static JsResult Result(boolean[] answered, int n) {
        // Called when the host confirms or cancels the result.
        return new JsResult(r -> answered[n] = true);
    }

    static WebResourceRequest Request(String strURL) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(strURL); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void FoundVideoPlaysPausesGoesFullScreenAndOpensInAPlayer() throws Exception {
        Open(Web("page.html"));
        Page("测试视频页");
        // A 75000 ms clip, which shows as 00:01:15 in the time prompt.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m_av, Uri.parse(Web("clip.mp4"))),
                new ShadowMediaPlayer.MediaInfo(75000, 0));
        shadowOf(Wv()).getWebViewClient().onLoadResource(Wv(), Web("clip.mp4"));
        ViewGroup box = m_av.findViewById(R.id.rl_ixsatix_tips_video_box);
        assertTrue(WaitFor(() -> box.getChildCount() == 1, 10000));

        // The device creates the video's surface once it is laid out.
        ViewGroup host = m_av.findViewById(R.id.rl_videohost);
        SurfaceView sv = (SurfaceView) host.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(sv)).getFakeSurfaceHolder();
        // The shadow never creates the surface by itself. Without these calls the player has
        // nothing to draw on.
        for (SurfaceHolder.Callback cb : holder.getCallbacks())
            cb.surfaceCreated(holder);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, m_av.findViewById(R.id.iv_play).getVisibility());

        // The first tap starts playing and hides the play icon. The second tap pauses and shows it
        // again.
        Click(R.id.rl_video_touch);
        assertEquals(View.INVISIBLE, m_av.findViewById(R.id.iv_play).getVisibility());
        Click(R.id.rl_video_touch);
        assertEquals(View.VISIBLE, m_av.findViewById(R.id.iv_play).getVisibility());
        assertEquals("00:00:00/00:01:15", ((TextView) m_av.findViewById(R.id.tv_timeprompt)).getText().toString());

        box.findViewById(R.id.tv_fullscreen).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, host.getLayoutParams().width);
        // Back leaves full screen and restores the host to the tip box's width. It must not close
        // the activity.
        m_av.onBackPressed();
        assertEquals(box.findViewById(R.id.rl_tips_video_videohost).getWidth(), host.getLayoutParams().width);
        assertFalse(m_av.isFinishing());

        box.findViewById(R.id.tv_openinplayer).performClick();
        Intent it = Next();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals(Uri.parse(Web("clip.mp4")), it.getData());
    }

    @Test
    public void PageIsSharedToTheAppOrAsAScreenshotWithItsQR() throws Exception {
        Open(Web("page.html"));
        Page("测试视频页");
        Click(R.id.tv_menu_share);
        // bt_ok shares the URL to the app, and bt_cancel further down shares a screenshot.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        Intent it = Next();
        assertEquals("p2psearcher.shareweb", it.getAction());
        assertEquals(Web("page.html"), it.getStringExtra("url"));

        Click(R.id.tv_menu_share);
        // A real WebView fills its host; Robolectric's keeps no size, so the test gives it one.
        View host = m_av.findViewById(R.id.rl_webhost);
        // Without a size the screenshot bitmap could not be made, so the WebView is given its
        // host's bounds.
        ReflectionHelpers.setField(Wv(), "mRight", host.getWidth());
        ReflectionHelpers.setField(Wv(), "mBottom", host.getHeight());
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.bt_cancel).performClick();
        assertFalse(d.isShowing());
        it = Next();
        assertEquals(Intent.ACTION_CHOOSER, it.getAction());
        Intent send = it.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("测试视频页\n雪刃浏览器"));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.psou.fileprovider", uri.getAuthority());
        // The screenshot file is named by the MD5 of the page URL.
        assertTrue(uri.getPath().endsWith("/webpage/" + OHMD5.MD5(Web("page.html")) + ".jpg"));
        try (InputStream is = m_app.getContentResolver().openInputStream(uri)) {
            // 0xFF 0xD8 is the JPEG start-of-image marker.
            assertEquals(0xFF, is.read());
            assertEquals(0xD8, is.read());
        }
    }

    /** Calls a bridge method as a page's script does: only methods marked for JavaScript. */
    static Object Js(Object bridge, String strName, Object... args) throws Exception {
        // getMethods covers public and inherited methods. The first match on name and argument
        // count wins, so overloads are not told apart by type.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(strName) && m.getParameterCount() == args.length) {
                // A WebView exposes only methods annotated with @JavascriptInterface, so calling
                // any other method would prove nothing.
                assertTrue(strName, m.isAnnotationPresent(JavascriptInterface.class));
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(strName);
    }

    @Test
    public void PageScriptReachesTheBridge() throws Exception {
        Open(Web("page.html"));
        Page("测试视频页");
        // Once a page finishes, the host injects this call to collect its videos.
        assertEquals("javascript:getAllVideo();", shadowOf(Wv()).getLastLoadedUrl());
        Object js = shadowOf(Wv()).getJavascriptInterface("IXSATIX_JS_CLIENT");

        assertEquals(0, Js(js, "OnGotVideo", Web("clip.mp4"), Web("page.html")));
        ViewGroup box = m_av.findViewById(R.id.rl_ixsatix_tips_video_box);
        assertEquals(1, box.getChildCount());
        assertEquals(View.VISIBLE, Menu().getVisibility());

        Js(js, "Alert", "页面提示");
        assertEquals("页面提示", ShadowToast.getTextOfLatestToast());
        Js(js, "SetClipBoard", "复制的文字");
        // The clipboard write and its toast are posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = (ClipboardManager) m_app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("复制的文字", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(false, Js(js, "IsP2P"));
        assertEquals(1300, Js(js, "GetBuildCode"));

        Js(js, "Close");
        assertTrue(m_av.isFinishing());
    }
}
