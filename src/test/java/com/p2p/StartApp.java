package com.p2p;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.hs.encrypt.HSDes;
import com.hs.util.file.FileManager;
import com.hs.util.file.FileWRHelper;
import com.ixsatix.ui.ActivityWebViewHost;
import com.nortavia.ui.Activity777Host;
import com.nortavia.ui.ActivityMainHost;
import com.nortavia.ui.ActivityOuheClubV1;
import com.p2p.main.HSApplication;
import com.p2p.ui.ActivityMain;
import com.p2p.ui.ActivityQRScan;
import com.p2p.ui.QRTest;
import com.p2p.ui.ActivityWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.nortavia.ui.ActivityOuheClubV1Test.FindText;
import static com.nortavia.ui.ActivityOuheClubV1Test.Run;
import static com.nortavia.ui.ActivityOuheClubV1Test.Tap;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start command (see README): starts the stand-in server, points the app at it, plays the
 * device, launches the real ActivityMain, prints what the screen shows and saves target/start.png.
 * Not part of the plain test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class StartApp extends AppTestBase {

    @Test
    public void Start() throws Exception {
        StartApplication(true, true);
        Activity a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Return values are ignored here: the run prints whatever state it reaches.
        WaitFor(() -> ((android.widget.GridView) a.findViewById(com.psou.R.id.gv_main)).getCount() > 0, 10000);
        // With a condition that never holds, this runs the looper for the whole 1500 ms.
        WaitFor(() -> false, 1500);

        System.out.println("== screen ==");
        PrintTexts(a.getWindow().getDecorView());
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            System.out.println("== dialog ==");
            PrintTexts(d.getWindow().getDecorView());
        }

        View root = a.getWindow().getDecorView();
        // The bitmap takes the decor view's size, set by the w360dp-h780dp qualifiers.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        if (d != null && d.isShowing()) {
            View dv = d.getWindow().getDecorView();
            Canvas c = new Canvas(bmp);
            // This centres the dialog on the screen: a 1080-pixel screen and a 900-pixel dialog
            // give an offset of 90.
            c.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(c);
        }
        // target/ must already exist, or FileOutputStream throws.
        File out = new File("target/start.png");
        FileOutputStream fos = new FileOutputStream(out);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        System.out.println("saved " + out.getAbsolutePath());
    }

    /**
     * The browser: its tile opens ActivityWebView; ixsatix.openwebpage (fired by the app's lists)
     * opens ActivityWebViewHost on a stand-in page, whose video the sniffer finds and hands to the
     * download list. The run plays the page's part (WebView loads nothing here).
     */
    @Test
    public void Browser() throws Exception {
        HSApplication app = StartApplication(true, true);
        Activity a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        GridView gv = a.findViewById(com.psou.R.id.gv_main);
        WaitFor(() -> gv.getCount() > 0, 10000);
        // Tile returns null when no tile matched, and the next line then throws.
        Intent it = Tile(a, gv, "雪刃浏览器");
        System.out.println("== tile " + it.getAction() + " -> " + app.getPackageManager().resolveActivity(it, 0).activityInfo.name + " ==");
        PrintTexts(Robolectric.buildActivity(ActivityWebView.class, it).setup().get().getWindow().getDecorView());

        String strPage = "http://127.0.0.1:" + s_nPort + "/web/page.html";
        it = new Intent("ixsatix.openwebpage").putExtra("url", strPage).putExtra("p2p", "false");
        System.out.println("== ixsatix.openwebpage -> " + app.getPackageManager().resolveActivity(it, 0).activityInfo.name + " ==");
        ActivityWebViewHost av = Robolectric.buildActivity(ActivityWebViewHost.class, it).setup().get();
        // This takes rl_webhost's first child as the WebView; any other view fails the cast.
        WebView wv = (WebView) ((ViewGroup) av.findViewById(com.psou.R.id.rl_webhost)).getChildAt(0);
        // These calls replay a page load in order: history, start, full progress, title, finish.
        shadowOf(wv).pushEntryToHistory(strPage);
        shadowOf(wv).getWebViewClient().onPageStarted(wv, strPage, null);
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
        // Nothing loads into the WebView, so the shadow's originalUrl is set by hand.
        ReflectionHelpers.setField(shadowOf(wv), "originalUrl", strPage);
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "测试视频页");
        shadowOf(wv).getWebViewClient().onPageFinished(wv, strPage);
        // The URL becomes .../web/clip.mp4, the resource the sniffer is fed.
        shadowOf(wv).getWebViewClient().onLoadResource(wv, strPage.replace("page.html", "clip.mp4"));
        ViewGroup box = av.findViewById(com.psou.R.id.rl_ixsatix_tips_video_box);
        WaitFor(() -> box.getChildCount() > 0, 10000);
        WaitFor(() -> false, 500);
        PrintTexts(av.getWindow().getDecorView());
        box.findViewById(com.psou.R.id.tv_downloadvideo).performClick();
        // The download click's intent; null here throws below.
        it = shadowOf(av).getNextStartedActivity();
        System.out.println("== handed on: " + it.getAction() + " -> " + app.getPackageManager().resolveActivity(it, 0).activityInfo.name);
        for (String k : it.getExtras().keySet())
            System.out.println(k + " = " + it.getExtras().get(k));

        View root = av.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream("target/browser.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("saved target/browser.png");
    }

    /**
     * QR codes, certificates and recommended apps from their tiles. The run plays the device (a QR
     * picture in its Pictures folder), the PC (the login code it shows) and the camera (it hands
     * that code to the scanner). Publishing is refused: the certificate starts expired.
     */
    @Test
    public void QR() throws Exception {
        HSApplication app = StartApplication(true, true);
        Activity a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        GridView gv = a.findViewById(com.psou.R.id.gv_main);
        WaitFor(() -> gv.getCount() > 0, 10000);
        Activity list = null;
        // list ends as the last tile's screen, which the menu click uses.
        for (String strTile : new String[] {"功能管理", "推荐软件", "最新二维码"})
            list = Show(app, Tile(a, gv, strTile));
        list.findViewById(com.psou.R.id.tv_menu).performClick();
        Activity qr = Show(app, shadowOf(list).getNextStartedActivity());
        QRTest.Picture("https://example.com/qr?id=42");
        qr.findViewById(com.psou.R.id.iv_qr).performClick();
        // The screen's m_bitmap is read by reflection; publishing waits for it.
        WaitFor(() -> ReflectionHelpers.getField(qr, "m_bitmap") != null, 10000);
        ((TextView) qr.findViewById(com.psou.R.id.et_desc)).setText("我的二维码");
        qr.findViewById(com.psou.R.id.bt_ok).performClick();
        // This waits for any toast, which carries the publish reply.
        WaitFor(() -> ShadowToast.getTextOfLatestToast() != null, 15000);
        System.out.println("publish: " + ShadowToast.getTextOfLatestToast());
        View root = qr.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream("target/qr.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("saved target/qr.png");

        Activity scan = Show(app, Tile(a, gv, "扫一扫"));
        String strMIDPC = "0123456789abcdef0123456789abcdef";
        // A 32-character MID for the PC's login code.
        QRTest.Scan((ActivityQRScan) scan, QRTest.PCCode(strMIDPC), "QR_CODE");
        Activity pc = Show(app, shadowOf(scan).getNextStartedActivity());
        pc.findViewById(com.psou.R.id.bt_login).performClick();
        // This runs the looper 1.5 s so the login request can complete.
        WaitFor(() -> false, 1500);
        // stub/qr_state is one of the server's test-only controls.
        System.out.println("PCs signed in (stand-in): " + CallServer("stub/qr_state").getJSONObject("pc"));
    }

    /**
     * The OUHE club: its tile plays the stand-in's scene (its resource package fetched and
     * unpacked) to its tap target and its choice; the 777 roll wins, as the scene says; the value
     * the scene writes reaches the server in the next request's db_list. Then the sprite lab
     * (ouhe.v1.ide.action, as a developer sends it) smooths a picture of its work folder and writes
     * its output image. Saves target/ouhe.png (the 777 win).
     */
    @Test
    public void Ouhe() throws Exception {
        HSApplication app = StartApplication(true, true);
        Activity a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        GridView gv = a.findViewById(com.psou.R.id.gv_main);
        WaitFor(() -> gv.getCount() > 0, 10000);
        Intent it = Tile(a, gv, "OUHE俱乐部");
        System.out.println("== tile " + it.getAction() + " -> " + app.getPackageManager().resolveActivity(it, 0).activityInfo.name + " ==");
        ActivityOuheClubV1 av = Robolectric.buildActivity(ActivityOuheClubV1.class, it).setup().get();
        Run(() -> av.findViewById(com.psou.R.id.fl_sys).getVisibility() == View.GONE, 30000);
        System.out.println("scene " + ((TextView) av.findViewById(com.psou.R.id.tv_scene)).getText() + ", package unpacked: "
                + Arrays.toString(FileManager.getFile("OUHE_V1/club01").list()));
        View[] tap = new View[1];
        Run(() -> (tap[0] = av.getWindow().getDecorView().findViewWithTag("ohd_01")) != null && tap[0].getWidth() > 0, 30000);
        PrintTexts(av.getWindow().getDecorView());
        System.out.println("== tap ==");
        // The same tap point as in the test: inside an ellipse inscribed in the view.
        Tap(tap[0], tap[0].getWidth() * 3 / 4f, tap[0].getHeight() * 2 / 3f);
        AlertDialog[] dlg = new AlertDialog[1];
        Run(() -> (dlg[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && dlg[0].isShowing(), 30000);
        System.out.println("== choice: " + shadowOf(dlg[0]).getTitle() + " " + Arrays.toString(shadowOf(dlg[0]).getItems()) + " -> 0 ==");
        // Item 0 leads to the red id, the win.
        shadowOf(dlg[0]).clickOnItem(0);

        Intent[] it7 = new Intent[1];
        Run(() -> (it7[0] = shadowOf(av).getNextStartedActivity()) != null, 30000);
        System.out.println("== " + it7[0].getAction() + " id=" + it7[0].getStringExtra("id") + " ==");
        ActivityController<Activity777Host> c7 = Robolectric.buildActivity(Activity777Host.class, it7[0]).setup();
        TextView[] tv = new TextView[1];
        Run(() -> (tv[0] = FindText(c7.get().getWindow().getDecorView(), "恭喜")) != null && tv[0].getVisibility() == View.VISIBLE, 60000);
        PrintTexts(c7.get().getWindow().getDecorView());
        View root = c7.get().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream("target/ouhe.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("saved target/ouhe.png");
        tv[0].performClick();
        tv[0].performClick();
        Run(() -> c7.get().isFinishing(), 30000);
        c7.pause().stop().destroy();
        Run(av::isFinishing, 30000);
        System.out.println("== next scene: " + ShadowToast.getTextOfLatestToast() + " ==");
        String strMID = app.GetDM().GetMID();
        JSONObject state = new JSONObject(FileWRHelper.readFile(new File(s_dirData, "state.json")));
        String strDB = state.getJSONObject("extra").getJSONObject("ouhe").getJSONObject(strMID).getString("db_list");
        // The key is the MID's first 8 characters, as in SentSave.
        System.out.println("db_list the server received: " + new HSDes().decode_ouhe_v1(strDB, strMID.substring(0, 8)));

        Bitmap pic = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A 64×64 transparent picture with a filled circle of radius 24 at its centre.
        new Canvas(pic).drawCircle(32, 32, 24, new android.graphics.Paint());
        // The file name must match the "base" extra below.
        try (FileOutputStream fos = new FileOutputStream(new File(FileManager.getPath("OUHE_V1/work"), "pic.png"))) {
            pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        it = new Intent("ouhe.v1.ide.action").putExtra("cmd", "fix_elf").putExtra("base", "pic.png");
        System.out.println("== " + it.getAction() + " cmd=fix_elf base=pic.png -> " + app.getPackageManager().resolveActivity(it, 0).activityInfo.name + " ==");
        ActivityMainHost lab = Robolectric.buildActivity(ActivityMainHost.class, it).setup().get();
        File out = FileManager.getFile("OUHE_V1/work/temp/out.png");
        // The lab's result appears at work/temp/out.png.
        WaitFor(out::exists, 10000);
        PrintTexts(lab.getWindow().getDecorView());
        System.out.println("written " + out.getAbsolutePath() + " (" + out.length() + " bytes)");
    }

    static Intent Tile(Activity a, GridView gv, String strTile) {
        // Every matching tile is clicked. The return is the next started intent, taken off the
        // queue, or null.
        for (int i = 0; i < gv.getCount(); i++) {
            View tile = gv.getAdapter().getView(i, null, gv);
            if (((TextView) tile.findViewById(com.psou.R.id.tv_name)).getText().toString().equals(strTile))
                tile.performClick();
        }
        return shadowOf(a).getNextStartedActivity();
    }

    /** Opens the screen an intent resolves to, lets it settle and prints its texts. */
    static Activity Show(HSApplication app, Intent it) throws Exception {
        // resolveActivity returns null when nothing matches the intent, and this throws.
        String strClass = app.getPackageManager().resolveActivity(it, 0).activityInfo.name;
        System.out.println("== " + it.getAction() + " -> " + strClass + " ==");
        Activity av = Robolectric.buildActivity(Class.forName(strClass).asSubclass(Activity.class), it).setup().get();
        WaitFor(() -> false, 1500);
        PrintTexts(av.getWindow().getDecorView());
        return av;
    }

    static void PrintTexts(View v) {
        // Hidden subtrees are skipped whole, unlike FindText, so only what shows is printed.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                PrintTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
