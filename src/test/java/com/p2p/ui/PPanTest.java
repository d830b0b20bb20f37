package com.p2p.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.hs.encrypt.HSDes;
import com.p2p.AppTestBase;
import com.p2p.OtherDevice;
import com.p2p.db.PPanSlotFile;
import com.p2p.db.PSOUDataManager;
import com.p2p.main.HSApplication;
import com.psou.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.GZIPInputStream;

/**
 * P盘 against the stand-in: login, slots, offline downloads, preview, assign, renewal, account,
 * market and requirements, and the pushed scripts.
 */
public class PPanTest extends AppTestBase {
    HSApplication m_app;
    HttpServer m_web;

    /**
     * Starts the app, calls StartApp, and waits up to 10 s for the user state to reach Login,
     * which every P盘 test needs first.
     */
    void Start() throws Exception {
        m_app = StartApplication(true, true);
        m_app.StartApp();
        assertTrue(WaitFor(() -> m_app.GetDM().GetUserState() == PSOUDataManager.enumState_User.Login, 10000));
    }

    /**
     * The server is created lazily by Web, so it only exists in tests that asked for a URL.
     */
    @After
    public void StopWeb() {
        if (m_web != null)
            m_web.stop(0);
    }

    /** A web server on this machine for the offline downloads: /<name> answers 2000 bytes, /missing 404. */
    String Web(String strName) throws Exception {
        // Created once per test and reused by every URL it hands out; port 0 lets the system pick
        // a free port.
        if (m_web == null) {
            m_web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            m_web.createContext("/", ex -> {
                // Every file is the same 2000 zero bytes, which is the length the download test
                // checks.
                byte[] b = new byte[2000];
                boolean bMissing = ex.getRequestURI().getPath().equals("/missing");
                // A length of -1 sends the 404 with no body.
                ex.sendResponseHeaders(bMissing ? 404 : 200, bMissing ? -1 : b.length);
                if (!bMissing)
                    ex.getResponseBody().write(b);
                ex.close();
            });
            m_web.start();
        }
        return "http://127.0.0.1:" + m_web.getAddress().getPort() + "/" + strName;
    }

    static String NewMobile() {
        // "139" followed by eight zero-padded digits, always 11 characters; for example nextInt
        // giving 42 yields "13900000042". A fresh random number keeps each test on a new account.
        return String.format("139%08d", new Random().nextInt(100000000));
    }

    /** A request to the stand-in with the given headers (name, value, ...). */
    static JSONObject Api(String strPath, String... arrHeader) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + s_nPort + "/" + strPath).openConnection();
        // Headers go in name/value pairs; a trailing name with no value is ignored.
        for (int i = 0; i + 1 < arrHeader.length; i += 2)
            c.setRequestProperty(arrHeader[i], arrHeader[i + 1]);
        // Every answer is read as gzip, so an answer that is not gzip-compressed fails here with
        // an IOException.
        try (InputStream in = new GZIPInputStream(c.getInputStream())) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The texts the stand-in sent to a phone number by SMS. */
    static JSONArray Sms(String strMobile) {
        // Checked exceptions are wrapped, so callers and wait conditions need not declare them.
        try {
            return Api("test/ppan_sms?number=" + strMobile).getJSONArray("sms");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void Menu(int nItem) {
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, nItem, nItem);
    }

    static void PromptOK() {
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
    }

    /** Logs in on the login screen: the SMS code, or with bPassword the account and password the SMS gave. */
    ActivityPPanLogin Login(String strMobile, boolean bPassword) throws Exception {
        // The login screen keeps et_mobile and et_pwd for both ways of logging in, and both are
        // filled just before the click.
        ActivityPPanLogin a = Robolectric.buildActivity(ActivityPPanLogin.class).setup().get();
        String strUser = strMobile, strSecret;
        if (bPassword) {
            // Takes the second SMS sent to this number and turns each run of non-digits into a
            // space, then splits. For example "a 12 b 34" becomes ["12", "34"], giving account 12
            // and password 34. Any other digits earlier in the text would shift the two fields.
            String[] arr = Sms(strMobile).getString(1).replaceAll("[^0-9]+", " ").trim().split(" ");
            strUser = arr[0];
            strSecret = arr[1];
        } else {
            ((EditText) a.findViewById(R.id.et_mobile)).setText(strMobile);
            a.findViewById(R.id.tv_sendcode).performClick();
            // Waits for the sent-code toast so that the SMS exists before it is read.
            assertTrue(WaitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()), 10000));
            JSONArray sms = Sms(strMobile);
            // The newest SMS is used, and all of its digits together form the code.
            strSecret = sms.getString(sms.length() - 1).replaceAll("\\D", "");
        }
        ((EditText) a.findViewById(R.id.et_mobile)).setText(strUser);
        ((EditText) a.findViewById(R.id.et_pwd)).setText(strSecret);
        a.findViewById(R.id.bt_login).performClick();
        return a;
    }

    void LoggedIn() throws Exception {
        ActivityPPanLogin a = Login(NewMobile(), false);
        // The login screen finishes itself on success, so isFinishing stands for "logged in".
        assertTrue(WaitFor(a::isFinishing, 10000));
    }

    ActivityPPanSlotList SlotList(String strType, String strURL) {
        Intent it = new Intent("psou.ppan.slotlist").putExtra("type", strType).putExtra("url", strURL);
        return Robolectric.buildActivity(ActivityPPanSlotList.class, it).setup().get();
    }

    /** Creates slots through the app's client and waits until the data manager holds them. */
    void CreateSlots(int n) throws Exception {
        for (int i = 0; i < n; i++)
            m_app.GetHttpPPan().CreateSlot();
        // The condition is never true, so this is a 500 ms pause that gives the creations time
        // before the list is fetched.
        WaitFor(() -> false, 500);
        m_app.GetHttpPPan().GetSlots();
        // Uses at least n rather than exactly n, because earlier slots may already exist.
        assertTrue(WaitFor(() -> SlotIDs().length() >= n, 10000));
    }

    JSONArray SlotIDs() {
        java.util.ArrayList<com.p2p.db.PPanSlot> list = new java.util.ArrayList<>();
        m_app.GetDM().GetSlotList(list);
        JSONArray ja = new JSONArray();
        for (com.p2p.db.PPanSlot s : list)
            ja.put(s.m_strID);
        return ja;
    }

    ActivityPPanSlotFiles Download(String strSlotID, String strURL) {
        Intent it = new Intent("psou.ppan.download").putExtra("slot_id", strSlotID).putExtra("slot_type", "normal")
                .putExtra("url", strURL);
        return Robolectric.buildActivity(ActivityPPanSlotFiles.class, it).setup().get();
    }

    /** A second device with its own P盘 account, signed in through the API; returns {cookie, account}. */
    static String[] OtherAccount(OtherDevice dev) throws Exception {
        String strMobile = NewMobile();
        Api("ppan_login.py/request_code?cookie=" + dev.m_strCookie + "&number=" + strMobile);
        String strCode = Sms(strMobile).getString(0).replaceAll("\\D", "");
        String strToken = new HSDes().encode(new JSONObject().put("mobile", strMobile).put("code", strCode).toString(),
                dev.m_strMID.substring(0, 8));
        JSONObject jo = Api("ppan_login.py/login?cookie=" + dev.m_strCookie, "token_6_2", strToken).getJSONObject("user_info");
        return new String[]{jo.getString("cookie"), jo.getString("account")};
    }

    @Test
    public void LoginBySmsCodeAndByPasswordAndLogout() throws Exception {
        Start();
        // Without a P盘 login the slot list opens the login screen, passes its type on, and closes.
        ActivityPPanSlotList sl = SlotList("normal", null);
        Intent it = shadowOf(sl).getNextStartedActivity();
        assertEquals("psou.ppan.login", it.getAction());
        assertEquals("normal", it.getStringExtra("type"));
        assertTrue(sl.isFinishing());

        String strMobile = NewMobile();
        ActivityPPanLogin a = Login(strMobile, false);
        assertTrue(WaitFor(a::isFinishing, 10000));
        assertEquals("psou.ppan.slotlist", shadowOf(a).getNextStartedActivity().getAction());
        assertFalse(m_app.GetDM().GetPPanUser().m_strCookie.isEmpty());
        assertEquals(strMobile, m_app.GetDM().GetPPanUser().m_strNumber);
        // A new account starts with no money.
        assertEquals(0, m_app.GetDM().GetPPanUser().m_nMoney);

        ActivityPPanSlotList mine = SlotList("normal", null);
        assertTrue(WaitFor(() -> Text(mine, R.id.tv_nodata_prompt).contains("您还没有P盘"), 10000));
        mine.findViewById(R.id.tv_menu).performClick();
        // Item 4 of the slot list menu logs out and clears the saved cookie.
        Menu(4);
        assertEquals("已注销", ShadowToast.getTextOfLatestToast());
        assertTrue(m_app.GetDM().GetPPanUser().m_strCookie.isEmpty());

        // By now the number has received the code SMS and then the account SMS, so index 1 in
        // Login reads the account SMS.
        ActivityPPanLogin b = Login(strMobile, true);
        assertTrue(WaitFor(b::isFinishing, 10000));
        assertFalse(m_app.GetDM().GetPPanUser().m_strCookie.isEmpty());
    }

    @Test
    public void RefusedCodeAndRefusedSavedTokenAskForLoginAgain() throws Exception {
        Start();
        String strMobile = NewMobile();
        ActivityPPanLogin a = Robolectric.buildActivity(ActivityPPanLogin.class).setup().get();
        ((EditText) a.findViewById(R.id.et_mobile)).setText(strMobile);
        a.findViewById(R.id.tv_sendcode).performClick();
        assertTrue(WaitFor(() -> Sms(strMobile).length() == 1, 10000));
        ((EditText) a.findViewById(R.id.et_pwd)).setText("000000x");
        a.findViewById(R.id.bt_login).performClick();
        assertTrue(WaitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(a.isFinishing());

        // An empty cookie with an unknown token forces a token login, which the server refuses;
        // the refused token is then cleared and the slot list sends the user to login, keeping
        // both type and url.
        m_app.GetDM().GetPPanUser().m_strCookie = "";
        m_app.GetDM().GetPPanUser().m_strToken = "0123456789ABCDEF";
        ActivityPPanSlotList sl = SlotList("select_download", "http://example.org/a.zip");
        assertTrue(WaitFor(sl::isFinishing, 10000));
        Intent it = shadowOf(sl).getNextStartedActivity();
        assertEquals("psou.ppan.login", it.getAction());
        assertEquals("select_download", it.getStringExtra("type"));
        assertEquals("http://example.org/a.zip", it.getStringExtra("url"));
        assertTrue(m_app.GetDM().GetPPanUser().m_strToken.isEmpty());
    }

    @Test
    public void SlotsAreCreatedRenamedAndDeletedWithinTheQuota() throws Exception {
        Start();
        LoggedIn();
        ActivityPPanSlotList sl = SlotList("normal", null);
        ListView lv = sl.findViewById(R.id.lv_main);
        sl.findViewById(R.id.tv_menu).performClick();
        Menu(1);
        PromptOK();
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 1, 10000));
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("P盘1", Text(row, R.id.tv_content));
        // The remaining time may show as 6 or 7 days, depending on how the new slot's expiry is
        // rounded.
        assertTrue(Text(row, R.id.bt_remain).matches("[67]天"));
        assertEquals(View.GONE, row.findViewById(R.id.bt_pay).getVisibility());

        // A long press on a row opens the slot menu; item 0 renames the slot and item 1 deletes
        // it.
        shadowOf(row).getOnLongClickListener().onLongClick(row);
        Menu(0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText("照片 2024");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(WaitFor(() -> Text(lv.getAdapter().getView(0, null, lv), R.id.tv_content).equals("照片 2024"), 10000));

        // With the first slot this makes five; the next creation is expected to hit the limit of
        // five.
        CreateSlots(4);
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 5, 10000));
        sl.findViewById(R.id.tv_menu).performClick();
        Menu(1);
        PromptOK();
        assertTrue(WaitFor(() -> {
            Dialog dp = ShadowDialog.getLatestDialog();
            return dp.findViewById(R.id.tv_content) != null && ((TextView) dp.findViewById(R.id.tv_content)).getText()
                    .toString().contains("最多创建5个P盘");
        }, 10000));
        PromptOK();
        // Confirming the limit dialog only reports that this version does not support the option.
        assertEquals("该版本暂不支持", ShadowToast.getTextOfLatestToast());

        View first = lv.getAdapter().getView(0, null, lv);
        shadowOf(first).getOnLongClickListener().onLongClick(first);
        Menu(1);
        PromptOK();
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 4, 10000));
    }

    @Test
    public void OfflineDownloadCompletesAndIsPreviewedAndDeleted() throws Exception {
        Start();
        LoggedIn();
        CreateSlots(1);
        String strSlotID = SlotIDs().getString(0);
        // Only checks the hand-off from the download list: the URL without a scheme is passed on
        // unchanged to the download screen for the single slot.
        ActivitySelectDownload(strSlotID);

        ActivityPPanSlotFiles sf = Download(strSlotID, Web("movie.mp4"));
        ListView lv = sf.findViewById(R.id.lv_main);
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 1
                && Text(lv.getAdapter().getView(0, null, lv), R.id.bt_upload).equals("完成"), 15000));
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("movie.mp4", Text(row, R.id.tv_content));
        row.performClick();
        Menu(0);
        // Item 0 of a finished file's menu opens its preview.
        Intent it = shadowOf(sf).getNextStartedActivity();
        assertEquals("psou.ppan.filepreview", it.getAction());

        ActivityPPanFilePreview fp = Robolectric.buildActivity(ActivityPPanFilePreview.class, it).setup().get();
        assertTrue(WaitFor(() -> Text(fp, R.id.tv_filename).equals("movie.mp4"), 10000));
        assertEquals("movie.mp4", Text(fp, R.id.tv_title));
        assertEquals("购买转码", Text(fp, R.id.tv_buy));
        fp.findViewById(R.id.tv_buy).performClick();
        Intent pay = shadowOf(fp).getNextStartedActivity();
        assertEquals("psou.ppan.pay", pay.getAction());
        // A video not yet transcoded offers transcoding as a "calculate" payment.
        assertEquals("calculate", pay.getStringExtra("item_type"));
        assertEquals("transcode", new JSONObject(pay.getStringExtra("pay_param")).getString("calculate_type"));
        fp.findViewById(R.id.tv_download).performClick();
        Intent dl = shadowOf(fp).getNextStartedActivity();
        assertEquals("hs.psou.downloadlist", dl.getAction());
        HttpURLConnection c = (HttpURLConnection) new URL(dl.getStringExtra("url")).openConnection();
        // The download link serves the same 2000 bytes the local server gave.
        assertEquals(2000, c.getInputStream().readAllBytes().length);

        // Paid by the test (the payment provider), a transcode and then a play make it playable.
        ActivityPPanFilePreview fpDone = PaidAndReopened(pay, it);
        // After the transcode is paid, the same preview offers on-demand play.
        assertEquals("购买点播", Text(fpDone, R.id.tv_buy));
        fpDone.findViewById(R.id.tv_buy).performClick();
        ActivityPPanFilePreview fpPlay = PaidAndReopened(shadowOf(fpDone).getNextStartedActivity(), it);
        fpPlay.findViewById(R.id.tv_buy).performClick();
        ActivityVideoPlayer vp = Robolectric.buildActivity(ActivityVideoPlayer.class, shadowOf(fpPlay).getNextStartedActivity()).setup().get();
        assertEquals("movie.mp4", Text(vp, R.id.tv_title));
        // Playback uses the same URL that the download gave.
        assertEquals(dl.getStringExtra("url"), shadowOf((VideoView) vp.findViewById(R.id.vv_main)).getVideoURIString());

        sf.findViewById(R.id.tv_menu).performClick();
        Menu(2);
        Intent edit = shadowOf(sf).getNextStartedActivity();
        // Item 2 adds a download by URL; the edit screen's result carries the URL in "content".
        shadowOf(sf).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("content", Web("photo.png")));
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 2
                && Text(lv.getAdapter().getView(1, null, lv), R.id.bt_upload).equals("完成"), 15000));
        lv.getAdapter().getView(1, null, lv).performClick();
        Menu(0);
        ActivityPPanFilePreview img = Robolectric.buildActivity(ActivityPPanFilePreview.class,
                shadowOf(sf).getNextStartedActivity()).setup().get();
        // An image preview offers a direct download instead of a purchase.
        assertTrue(WaitFor(() -> Text(img, R.id.tv_buy).equals("立刻下载"), 10000));
        android.view.ViewGroup slides = (android.view.ViewGroup) ((android.view.ViewGroup) img.findViewById(R.id.slider_main)).getChildAt(0);
        slides.getChildAt(0).performClick();
        Intent viewer = shadowOf(img).getNextStartedActivity();
        assertEquals("psou.ppan.imageviewer", viewer.getAction());
        assertTrue(viewer.getStringExtra("url").contains("ppan_file.py/download"));

        // Deletes the video in row 0, leaving the image.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.bt_del).performClick();
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 1, 10000));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    /** The order of a pay screen's intent, paid by the test (the payment provider); then the preview again. */
    ActivityPPanFilePreview PaidAndReopened(Intent itPay, Intent itPreview) throws Exception {
        // Waits for the trade number, then marks that order paid on the server before reopening
        // the preview.
        ActivityPay pay = Robolectric.buildActivity(ActivityPay.class, itPay).setup().get();
        assertTrue(WaitFor(() -> Text(pay, R.id.tv_tradeno).length() > 0, 10000));
        assertEquals(0, Api("stub/pay_order?trade_no=" + Text(pay, R.id.tv_tradeno)).getInt("ret"));
        ActivityPPanFilePreview fp = Robolectric.buildActivity(ActivityPPanFilePreview.class, itPreview).setup().get();
        assertTrue(WaitFor(() -> Text(fp, R.id.tv_filename).equals("movie.mp4"), 10000));
        return fp;
    }

    /** The download list's offline button: the slot list picks a slot and hands the URL on. */
    void ActivitySelectDownload(String strSlotID) throws Exception {
        ActivityPPanSlotList sl = SlotList("select_download", "example.org/a.zip");
        ListView lv = sl.findViewById(R.id.lv_main);
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 1, 10000));
        lv.getAdapter().getView(0, null, lv).performClick();
        Intent it = shadowOf(sl).getNextStartedActivity();
        assertEquals("psou.ppan.download", it.getAction());
        assertEquals(strSlotID, it.getStringExtra("slot_id"));
        assertEquals("normal", it.getStringExtra("slot_type"));
        assertEquals("example.org/a.zip", it.getStringExtra("url"));
        assertTrue(sl.isFinishing());
    }

    @Test
    public void FailedDownloadIsMarkedAndExpiredSlotTakesNoTask() throws Exception {
        Start();
        LoggedIn();
        CreateSlots(1);
        String strSlotID = SlotIDs().getString(0);
        ActivityPPanSlotFiles sf = Download(strSlotID, Web("missing"));
        ListView lv = sf.findViewById(R.id.lv_main);
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 1
                && Text(lv.getAdapter().getView(0, null, lv), R.id.tv_info).equals("下载错误"), 15000));

        String strExpired = "expired1";
        // expired_time=0 puts a slot that has already expired on this account, beside the one just
        // created.
        assertEquals(0, Api("stub/ppan_slot?expired_time=0&slot_id=" + strExpired + "&mid=" + m_app.GetDM().GetMID()
                + "&account=" + m_app.GetDM().GetPPanUser().m_strAccount).getInt("ret"));
        ActivityPPanSlotList sl = SlotList("normal", null);
        ListView lvSlots = sl.findViewById(R.id.lv_main);
        assertTrue(WaitFor(() -> lvSlots.getAdapter().getCount() == 2, 10000));
        View row = null;
        // The row order of the two slots is not relied on; the expired one is found by its text.
        // If none matches, row stays null and the test fails below.
        for (int i = 0; i < 2; i++)
            if (Text(lvSlots.getAdapter().getView(i, null, lvSlots), R.id.bt_remain).equals("已过期"))
                row = lvSlots.getAdapter().getView(i, null, lvSlots);
        // An expired slot cannot be assigned, and clicking it opens renewal for that slot.
        assertEquals(View.GONE, row.findViewById(R.id.bt_assign).getVisibility());
        row.performClick();
        Intent it = shadowOf(sl).getNextStartedActivity();
        assertEquals("psou.ppan.renewal", it.getAction());
        assertEquals(strExpired, it.getStringExtra("slot_id"));

        Download(strExpired, Web("a.zip"));
        // A download into an expired slot is refused with a toast.
        assertTrue(WaitFor(() -> "P盘已过期，请续期后再使用".equals(ShadowToast.getTextOfLatestToast()), 10000));
        ActivityPPanSlotList sd = SlotList("select_download", "http://example.org/b.zip");
        ListView lvSel = sd.findViewById(R.id.lv_main);
        // Choosing a slot for a download lists only the slot still in date, 1 of the 2.
        assertTrue(WaitFor(() -> lvSel.getAdapter().getCount() == 1, 10000));
    }

    @Test
    public void UploadLargerThanTheSlotIsRefused() throws Exception {
        Start();
        LoggedIn();
        CreateSlots(1);
        String strSlotID = SlotIDs().getString(0);
        java.io.File f = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "big.bin");
        try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(f, "rw")) {
            // 1073741825 bytes, one byte more than 1 GiB; the length is set without writing any
            // data, and the test expects the slot to refuse it.
            raf.setLength((1L << 30) + 1);
        }
        Intent it = new Intent("psou.ppan.slotfiles").putExtra("slot_id", strSlotID).putExtra("slot_type", "normal");
        ActivityPPanSlotFiles sf = Robolectric.buildActivity(ActivityPPanSlotFiles.class, it).setup().get();
        sf.findViewById(R.id.tv_menu).performClick();
        Menu(0);
        Intent pick = shadowOf(sf).getNextStartedActivity();
        assertEquals("psou.filemanager", pick.getAction());
        shadowOf(sf).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", f.getAbsolutePath()));
        assertTrue(WaitFor(() -> "P盘空间不足".equals(ShadowToast.getTextOfLatestToast()), 30000));
        // The refused file never gets a row.
        assertEquals(0, ((ListView) sf.findViewById(R.id.lv_main)).getAdapter().getCount());
        f.delete();
    }

    /** Chooses a file in the slot's file list as the file manager returns it; waits for its row. */
    ListView ChooseUpload(ActivityPPanSlotFiles sf, java.io.File f) throws Exception {
        sf.findViewById(R.id.tv_menu).performClick();
        Menu(0);
        Intent pick = shadowOf(sf).getNextStartedActivity();
        assertEquals("psou.filemanager", pick.getAction());
        shadowOf(sf).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", f.getAbsolutePath()));
        ListView lv = sf.findViewById(R.id.lv_main);
        assertTrue(WaitFor(() -> Row(lv, f.getName()) != null && Text(Row(lv, f.getName()), R.id.bt_upload).equals("上传"), 30000));
        return lv;
    }

    static View Row(ListView lv, String strName) {
        // Returns null when no row carries that name, so callers check for null before reading it.
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (Text(lv.getAdapter().getView(i, null, lv), R.id.tv_content).equals(strName))
                return lv.getAdapter().getView(i, null, lv);
        return null;
    }

    ActivityPPanSlotFiles SlotFiles(String strSlotID) {
        Intent it = new Intent("psou.ppan.slotfiles").putExtra("slot_id", strSlotID).putExtra("slot_type", "normal");
        return Robolectric.buildActivity(ActivityPPanSlotFiles.class, it).setup().get();
    }

    static java.io.File LocalFile(String strName, int nSize) throws Exception {
        java.io.File f = new java.io.File(android.os.Environment.getExternalStorageDirectory(), strName);
        byte[] b = new byte[nSize];
        // The fixed seed gives the same bytes on every run, so a file's content is reproducible
        // for the byte-for-byte comparison.
        new Random(7).nextBytes(b);
        java.nio.file.Files.write(f.toPath(), b);
        return f;
    }

    static byte[] FromStore(String strPath) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + s_nOSSPort + "/psou-ppan/" + strPath)
                .openConnection();
        // Returns null for any answer other than 200, so a test can assert that nothing was
        // stored.
        return c.getResponseCode() == 200 ? c.getInputStream().readAllBytes() : null;
    }

    /** Records the progress the file list shows each time the upload refreshes it. */
    public static class ProgressSeen {
        public ListView m_lv;
        public java.util.List<String> m_list = new java.util.ArrayList<>();

        public void onEventMainThread(com.velmetia.HSEventPPan e) {
            if (e.m_enumEvent == com.velmetia.HSEventPPan.enumEvent.Event_FlushAdapter)
                for (int i = 0; i < m_lv.getAdapter().getCount(); i++)
                    m_list.add(Text(m_lv.getAdapter().getView(i, null, m_lv), R.id.tv_upload));
        }
    }

    @Test
    public void ChosenFilesAreUploadedToTheObjectStoreWholeOrInParts() throws Exception {
        Start();
        LoggedIn();
        CreateSlots(1);
        String strSlotID = SlotIDs().getString(0);
        ActivityPPanSlotFiles sf = SlotFiles(strSlotID);
        ProgressSeen seen = new ProgressSeen();
        seen.m_lv = sf.findViewById(R.id.lv_main);
        de.greenrobot.event.EventBus.getDefault().register(seen);
        // 300000 bytes and 11 << 20 = 11534336 bytes; the test's name expects one to go whole and
        // the other in parts.
        for (java.io.File f : new java.io.File[]{LocalFile("notes.txt", 300000), LocalFile("big.zip", 11 << 20)}) {
            ListView lv = ChooseUpload(sf, f);
            Row(lv, f.getName()).findViewById(R.id.bt_upload).performClick();
            assertTrue(WaitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 60000));
            assertTrue(WaitFor(() -> Text(Row(lv, f.getName()), R.id.bt_upload).equals("完成"), 10000));
            // Clears the toast so the next file's wait cannot see this file's success.
            ShadowToast.reset();

            java.util.ArrayList<String> ids = new java.util.ArrayList<>();
            m_app.GetDM().GetSlotFiles(strSlotID, ids);
            // The last id in the slot is taken as the file just uploaded.
            PPanSlotFile psf = m_app.GetDM().GetPPanSlotFile(ids.get(ids.size() - 1));
            assertEquals(f.getName(), psf.m_strFileName);
            // The stored object must equal the local file byte for byte.
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(f.toPath()), FromStore(psf.m_strOSSUploadPath)));
            assertTrue(psf.m_strDownloadURL.endsWith(psf.m_strOSSUploadPath));
        }
        // Needs both 100% and some value from 1% to 99%, so progress was seen mid-upload and not
        // only at the end.
        assertTrue(seen.m_list.toString(), seen.m_list.contains("100%") && seen.m_list.stream().anyMatch(
                x -> x.matches("[1-9][0-9]?%")));
    }

    @Test
    public void UploadIsRefusedOnceItsSlotHasExpired() throws Exception {
        Start();
        LoggedIn();
        CreateSlots(1);
        String strSlotID = SlotIDs().getString(0);
        ActivityPPanSlotFiles sf = SlotFiles(strSlotID);
        ListView lv = ChooseUpload(sf, LocalFile("late.txt", 1000));
        // The slot expires after the file is chosen but before the upload starts.
        assertEquals(0, Api("stub/ppan_slot?expired_time=0&slot_id=" + strSlotID + "&mid=" + m_app.GetDM().GetMID()
                + "&account=" + m_app.GetDM().GetPPanUser().m_strAccount).getInt("ret"));
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.bt_upload).performClick();
        assertTrue(WaitFor(() -> "上传失败：\nlate.txt".equals(ShadowToast.getTextOfLatestToast()), 20000));
        java.util.ArrayList<String> ids = new java.util.ArrayList<>();
        m_app.GetDM().GetSlotFiles(strSlotID, ids);
        // The refused upload must leave nothing at its store path.
        assertEquals(null, FromStore(m_app.GetDM().GetPPanSlotFile(ids.get(0)).m_strOSSUploadPath));
    }

    @Test
    public void AssignRenewalAndAccountStartThePayScreen() throws Exception {
        Start();
        LoggedIn();
        CreateSlots(1);
        String strSlotID = SlotIDs().getString(0);

        Intent it = new Intent("psou.ppan.assign").putExtra("slot_id", strSlotID).putExtra("slot_name", "P盘1");
        ActivityPPanAssign as = Robolectric.buildActivity(ActivityPPanAssign.class, it).setup().get();
        // Waits for the assign tax to load before choosing an option.
        assertTrue(WaitFor(() -> Text(as, R.id.tv_tax).equals("2.00元"), 10000));
        ((EditText) as.findViewById(R.id.et_account)).setText("10000099");
        as.findViewById(R.id.bt_2).performClick();
        as.findViewById(R.id.bt_ok).performClick();
        Intent pay = shadowOf(as).getNextStartedActivity();
        assertEquals("assign_tax", pay.getStringExtra("item_type"));
        JSONObject jo = new JSONObject(pay.getStringExtra("pay_param"));
        // bt_2 selects the buyer-pay option sent under this code.
        assertEquals("PSOUPPAN_6_2_BUYERPAY_002", jo.getString("buyer_pay"));
        assertEquals("10000099", jo.getString("assignee"));

        it = new Intent("psou.ppan.renewal").putExtra("slot_id", strSlotID);
        ActivityPPanRenewal rn = Robolectric.buildActivity(ActivityPPanRenewal.class, it).setup().get();
        android.widget.RadioGroup rg = rn.findViewById(R.id.rg_renewal);
        assertTrue(WaitFor(() -> rg.getChildCount() == 3, 10000));
        assertEquals("30天\n¥10.00", ((TextView) rg.getChildAt(0)).getText().toString());
        rn.findViewById(R.id.bt_ok).performClick();
        pay = shadowOf(rn).getNextStartedActivity();
        assertEquals("renewal", pay.getStringExtra("item_type"));
        assertEquals(strSlotID, new JSONObject(pay.getStringExtra("pay_param")).getString("slot_id"));
        // The first of the three renewal options has renewal_id "1" and is the one paid when
        // nothing else is chosen.
        assertEquals("1", new JSONObject(pay.getStringExtra("pay_param")).getString("renewal_id"));

        ActivityPPanMe me = Robolectric.buildActivity(ActivityPPanMe.class).setup().get();
        assertTrue(WaitFor(() -> Text(me, R.id.tv_money).equals("¥0.00"), 10000));
        assertEquals(m_app.GetDM().GetPPanUser().m_strNumber, Text(me, R.id.tv_mymobile));
        assertEquals(m_app.GetDM().GetPPanUser().m_strAccount, Text(me, R.id.tv_account));
        me.findViewById(R.id.tv_alipay).performClick();
        pay = shadowOf(me).getNextStartedActivity();
        assertEquals("recharge", pay.getStringExtra("item_type"));
        // A recharge is paid by the provider, never from the balance.
        assertFalse(pay.getBooleanExtra("moneypay", true));
    }

    @Test
    public void AssignedSlotIsBrowsedPaidOrRefused() throws Exception {
        OtherDevice bob = new OtherDevice("bob");
        // Bob's account is made before this device starts, so his slot can name this device's MID
        // as assignee.
        String[] arrBob = OtherAccount(bob);
        Start();
        LoggedIn();
        String strBobSlot = "bob1";
        assertEquals(0, Api("stub/ppan_slot?expired_time=86400&slot_status=wait_pay_buyer&buyer_price=1999&slot_id="
                + strBobSlot + "&mid=" + bob.m_strMID + "&account=" + arrBob[1] + "&assignee=" + m_app.GetDM().GetMID())
                .getInt("ret"));

        ActivityPPanSlotList sl = SlotList("normal", null);
        ListView lv = sl.findViewById(R.id.lv_main);
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 1, 10000));
        View row = lv.getAdapter().getView(0, null, lv);
        // buyer_price is in cents: 1999 shows as ¥19.99.
        assertEquals("¥19.99", Text(row, R.id.bt_pay));
        row.performClick();
        // For a slot awaiting the buyer's payment, item 0 pays, item 1 refuses and item 2 browses.
        Menu(0);
        Intent pay = shadowOf(sl).getNextStartedActivity();
        assertEquals("assign_payment", pay.getStringExtra("item_type"));
        assertEquals(strBobSlot, new JSONObject(pay.getStringExtra("pay_param")).getString("slot_id"));
        row.performClick();
        Menu(2);
        Intent files = shadowOf(sl).getNextStartedActivity();
        assertEquals("psou.ppan.slotfiles", files.getAction());
        ActivityPPanSlotFiles sf = Robolectric.buildActivity(ActivityPPanSlotFiles.class, files).setup().get();
        assertTrue(WaitFor(() -> Text(sf, R.id.tv_nodata_prompt).contains("暂时没有任何数据"), 10000));

        row.performClick();
        Menu(1);
        // Refusing removes the slot from this list, and Bob's side then sees it as refused.
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 0, 10000));
        JSONObject bobSlot = Api("ppan_slot.py/get_slots?cookie=" + bob.m_strCookie, "ppan_cookie", arrBob[0])
                .getJSONArray("slots").getJSONObject(0);
        assertEquals("refused", bobSlot.getString("slot_status"));
    }

    @Test
    public void RequirementIsSetAndListedInTheMarket() throws Exception {
        OtherDevice bob = new OtherDevice("bob");
        String[] arrBob = OtherAccount(bob);
        String strParam = new JSONObject().put("file_type", new JSONArray().put("video")).put("file_count", "c1")
                .put("slot_size", "1g").put("price", "p5").put("public", true).put("desc", "%E6%B1%82%E7%94%B5%E5%BD%B1").toString();
        assertEquals(0, Api("ppan_market.py/update_requirement_mine?cookie=" + bob.m_strCookie, "ppan_cookie", arrBob[0],
                "ppan_param", strParam).getInt("ret"));
        Start();
        LoggedIn();

        ActivityPPanRequirementMine rm = Robolectric.buildActivity(ActivityPPanRequirementMine.class).setup().get();
        android.widget.LinearLayout llType = rm.findViewById(R.id.ll_host_filetype_1);
        assertTrue(WaitFor(() -> llType.getChildCount() == 3, 10000));
        // The toast says this account has no requirement yet, and the form is filled from scratch.
        assertEquals("尚未设置我的需求", ShadowToast.getTextOfLatestToast());
        llType.getChildAt(0).performClick();
        ((android.widget.LinearLayout) rm.findViewById(R.id.ll_host_filecount)).getChildAt(0).performClick();
        ((android.widget.LinearLayout) rm.findViewById(R.id.ll_host_price_1)).getChildAt(0).performClick();
        ((android.widget.LinearLayout) rm.findViewById(R.id.ll_host_slotsize)).getChildAt(0).performClick();
        ((EditText) rm.findViewById(R.id.et_desc)).setText("求一些学习资料");
        ((android.widget.CheckBox) rm.findViewById(R.id.cb_public)).setChecked(true);
        rm.findViewById(R.id.tv_ok).performClick();
        assertTrue(WaitFor(rm::isFinishing, 10000));
        assertEquals("需求更新成功", ShadowToast.getTextOfLatestToast());

        ActivityPPanRequirementMine again = Robolectric.buildActivity(ActivityPPanRequirementMine.class).setup().get();
        assertTrue(WaitFor(() -> Text(again, R.id.et_desc).equals("求一些学习资料"), 10000));

        ActivityPPanMarket mk = Robolectric.buildActivity(ActivityPPanMarket.class).setup().get();
        ListView lv = mk.findViewById(R.id.lv_main);
        // The market's three rows hold this account's requirement first and Bob's second.
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 3, 10000));
        View mine = lv.getAdapter().getView(0, null, lv);
        assertEquals("求一些学习资料", Text(mine, R.id.tv_ppan_desc));
        mine.performClick();
        // Offering to one's own requirement is refused with a toast.
        assertEquals("不能投递给自己", ShadowToast.getTextOfLatestToast());
        View other = lv.getAdapter().getView(1, null, lv);
        assertEquals("求电影", Text(other, R.id.tv_ppan_desc));
        assertEquals(arrBob[1], Text(other, R.id.tv_account));
        assertEquals(1, ((android.widget.LinearLayout) other.findViewById(R.id.ll_file_type)).getChildCount());
        assertEquals("¥5.00", Text(((android.widget.LinearLayout) other.findViewById(R.id.ll_file_attr)).getChildAt(0),
                R.id.tv_content));
        other.performClick();
        Intent it = shadowOf(mk).getNextStartedActivity();
        // Offering to Bob opens a slot list of type select_matched that carries his account.
        assertEquals("select_matched", it.getStringExtra("type"));
        assertEquals(arrBob[1], it.getStringExtra("assignee"));

        CreateSlots(2);
        String strSlotID = SlotIDs().getString(0);
        ListView lvFiles = Download(strSlotID, Web("film.mkv")).findViewById(R.id.lv_main);
        // Only a slot holding a finished file is expected to count as matching: the list below
        // shows 1 of the 2 slots, and that one is the slot the film went into.
        assertTrue(WaitFor(() -> lvFiles.getAdapter().getCount() == 1
                && Text(lvFiles.getAdapter().getView(0, null, lvFiles), R.id.bt_upload).equals("完成"), 15000));
        ActivityPPanSlotList sm = Robolectric.buildActivity(ActivityPPanSlotList.class, it).setup().get();
        ListView lvSlots = sm.findViewById(R.id.lv_main);
        assertTrue(WaitFor(() -> lvSlots.getAdapter().getCount() == 1, 10000));
        lvSlots.getAdapter().getView(0, null, lvSlots).performClick();
        Intent assign = shadowOf(sm).getNextStartedActivity();
        assertEquals("psou.ppan.assign", assign.getAction());
        assertEquals(strSlotID, assign.getStringExtra("slot_id"));
        assertEquals(arrBob[1], assign.getStringExtra("assignee"));
    }

    @Test
    public void PushedScriptRefreshesTheSlotList() throws Exception {
        Start();
        LoggedIn();
        // The binder is started so that the pushed script reaches this device.
        m_app.GetBinder().Start();
        CreateSlots(1);
        ActivityPPanSlotList sl = SlotList("normal", null);
        ListView lv = sl.findViewById(R.id.lv_main);
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 1, 10000));
        String strEmpty = Text(lv.getAdapter().getView(0, null, lv), R.id.tv_slot_size);
        PPanSlotFile psf = new PPanSlotFile();
        psf.m_strOnwerSlot = SlotIDs().getString(0);
        psf.m_strDownloadURL = Web("song.mp3");
        // The download is requested outside the UI; only the pushed script can make the open list
        // show the new size.
        m_app.GetHttpPPan().RequestDownload(psf);
        assertTrue(WaitFor(() -> !Text(lv.getAdapter().getView(0, null, lv), R.id.tv_slot_size).equals(strEmpty), 15000));
    }
}
