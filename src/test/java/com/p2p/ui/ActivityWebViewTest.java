package com.p2p.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.p2p.AppTestBase;
import com.p2p.main.HSApplication;
import com.psou.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;

/**
 * The browser the app grid's 雪刃浏览器 tile opens (psou.webview). The test plays the page's
 * part; the stand-in's web/ files answer the sniffer's HEAD requests.
 */
public class ActivityWebViewTest extends AppTestBase {

    @Test
    public void TileOpensTheBrowserThatHandsSniffedVideoToTheDownloadList() throws Exception {
        HSApplication app = StartApplication(true, true);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        GridView gv = main.findViewById(R.id.gv_main);
        assertTrue(WaitFor(() -> gv.getCount() > 0, 10000));
        for (int i = 0; i < gv.getCount(); i++) {
            View tile = gv.getAdapter().getView(i, null, gv);
            if (((TextView) tile.findViewById(R.id.tv_name)).getText().toString().equals("雪刃浏览器"))
                tile.performClick();
        }
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), app.getPackageManager().resolveActivity(it, 0).activityInfo.name);
        ActivityWebView av = Robolectric.buildActivity(ActivityWebView.class, it).setup().get();

        String strPage = "http://127.0.0.1:" + s_nPort + "/web/page.html";
        av.findViewById(R.id.bt_openurl).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(strPage);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView wv = av.findViewById(R.id.webview_main);
        assertEquals(strPage, wv.getUrl());

        shadowOf(wv).getWebViewClient().onPageStarted(wv, strPage, null);
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "测试视频页");
        shadowOf(wv).getWebViewClient().onPageFinished(wv, strPage);
        // The device has a notification sound: a new tip rings it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        shadowOf(wv).getWebViewClient().onLoadResource(wv, strPage.replace("page.html", "clip.mp4"));
        View tips = av.findViewById(R.id.rl_newtips_promopt);
        assertTrue(WaitFor(() -> tips.getVisibility() == View.VISIBLE, 10000));
        assertEquals("发现视频", ((TextView) av.findViewById(R.id.tv_newtips_promopt)).getText().toString());
        av.findViewById(R.id.bt_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dl = shadowOf(av).getNextStartedActivity();
        assertEquals("hs.psou.downloadlist", dl.getAction());
        assertEquals(strPage.replace("page.html", "clip.mp4"), dl.getStringExtra("url"));
        assertEquals("create_task", dl.getStringExtra("type"));
        assertEquals("测试视频页", dl.getStringExtra("refer_title"));

        // The page's script reaches the bridge's methods; the tile handed on the session cookie,
        // which the bridge gives to the app server's own pages.
        Object js = shadowOf(wv).getJavascriptInterface("PSOU_JS_CLIENT");
        Method m = js.getClass().getMethod("GetCookie");
        assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
        assertEquals(app.GetDM().GetCookie(), m.invoke(js));
        // A page of another host gets no cookie.
        shadowOf(wv).getWebViewClient().onPageStarted(wv, strPage.replace("127.0.0.1", "localhost"), null);
        assertNull(m.invoke(js));
    }
}
