package com.p2p.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hs.encrypt.HSDes;
import com.hs.main.HSFramework;
import com.hs.util.file.FileManager;
import com.p2p.AppTestBase;
import com.p2p.db.CertificateItem;
import com.p2p.main.HSApplication;
import com.psou.R;

import cn.finalteam.galleryfinal.GalleryFinal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * QR codes against the stand-in: publishing (licence psou_qr_publish_7_2), the QR list and a code's
 * info, the scanner (the test plays the camera), certificates and recommended apps.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRTest extends AppTestBase {
    /**
     * A plain URL and not a PSOU code. It is published as a picture's content, and the scanner
     * refuses it.
     */
    static final String CODE = "https://example.com/qr?id=42";
    HSApplication m_app;

    void Start() throws Exception {
        m_app = StartApplication(true, true);
        Robolectric.buildActivity(ActivityMain.class).setup();
        // Waits until the launch has loaded at least one certificate, which the tests below read.
        assertTrue(WaitFor(() -> Certificate(m_app) != null, 10000));
    }

    /** The user's first certificate, or null; PayTest reads it too. */
    static CertificateItem Certificate(HSApplication app) {
        // The list is rebuilt from the database on every call, so a poll sees certificates written
        // since the last one.
        ArrayList<CertificateItem> list = new ArrayList<>();
        app.GetDM().GetCertificates(list);
        return list.isEmpty() ? null : list.get(0);
    }

    <T extends Activity> T Open(Class<T> cls, Intent it) {
        // The intent must resolve to this class through the manifest before the screen is built.
        assertEquals(cls.getName(), m_app.getPackageManager().resolveActivity(it, 0).activityInfo.name);
        return Robolectric.buildActivity(cls, it).setup().get();
    }

    static boolean Toasted(String str) throws Exception {
        // A longer wait than PayTest's, because publishing uploads the picture before it toasts.
        return WaitFor(() -> str.equals(ShadowToast.getTextOfLatestToast()), 15000);
    }

    /** A picture of a QR code on the device. */
    public static File Picture(String strCode) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(strCode, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 300; y++)
                bmp.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
        // The file goes to the public pictures directory, where the gallery picker and shared
        // intents find it. nanoTime keeps names apart between calls.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File f = new File(dir, "qr_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The code a PC shows to be signed in by a phone: its mid, and the action, DES-encrypted. */
    public static String PCCode(String strMIDPC) throws Exception {
        // Built as the PC builds it. The mid is keyed with the build code written twice (123 gives
        // 1230123), and the action with the mid's first nine characters; a mid shorter than nine
        // throws.
        int nBuild = HSFramework.GetInstance().GetBuildCode();
        HSDes des = new HSDes();
        return new JSONObject().put("buildcode", nBuild).put("ver", 1)
                .put("magic_number", des.encode(strMIDPC, String.valueOf(nBuild * 10000 + nBuild)))
                .put("action", des.encode("psou.pcsearch.cshap.register", strMIDPC.substring(0, 9))).toString();
    }

    /** The camera: reads the code shown in an ImageView, on a white screen. */
    static String Camera(ImageView iv) throws Exception {
        // The view must hold a BitmapDrawable; any other drawable fails the cast.
        Bitmap bmp = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        // PURE_BARCODE expects white round the code, so an 8-pixel margin is added on each side. A
        // 300x300 bitmap becomes 316x316, copied from offset 8 * 316 + 8 = 2536 with stride 316.
        int w = bmp.getWidth(), h = bmp.getHeight(), m = 8;
        int[] px = new int[(w + 2 * m) * (h + 2 * m)];
        Arrays.fill(px, 0xffffffff);
        bmp.getPixels(px, m * (w + 2 * m) + m, w + 2 * m, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w + 2 * m, h + 2 * m, px))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** Hands the scanner screen's result to ActivityQRScan, as the device's camera does. */
    public static void Scan(ActivityQRScan scan, String strText, String strFormat) {
        // The scanner screen must have asked for a scan with IntentIntegrator's action and request
        // code. The result answers that request.
        ShadowActivity.IntentForResult req = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.SCAN_ACTION, req.intent.getAction());
        assertEquals(IntentIntegrator.REQUEST_CODE, req.requestCode);
        shadowOf(scan).receiveResult(req.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", strText).putExtra("SCAN_RESULT_FORMAT", strFormat));
    }

    ActivityPay Pay(Intent it) throws Exception {
        ActivityPay pay = Open(ActivityPay.class, it);
        // Unlike PayTest's, this waits only for a trade number, so a screen that finishes without
        // an order fails after 10 seconds.
        assertTrue(WaitFor(() -> Text(pay.getWindow().getDecorView(), R.id.tv_tradeno).length() > 0, 10000));
        return pay;
    }

    /** The certificate bought from the manager's list, its order paid by the test (the payment provider). */
    void PayCertificate() throws Exception {
        ActivityCertMgr cm = Open(ActivityCertMgr.class, new Intent("psou.certmgr"));
        ListView lv = cm.findViewById(R.id.lv_main);
        lv.getAdapter().getView(0, null, lv).performClick();
        ActivityPay pay = Pay(shadowOf(cm).getNextStartedActivity());
        // Paying on the server alone leaves the local certificates as they were until the app list
        // request reloads them.
        CallServer("stub/pay_order?trade_no=" + Text(pay.getWindow().getDecorView(), R.id.tv_tradeno));
        m_app.GetHttpApp().GetAppList();
        assertTrue(WaitFor(() -> Certificate(m_app).m_nExpired > 0, 10000));
    }

    @Test
    public void PublishIsRefusedUntilTheCertificateIsPaid() throws Exception {
        Start();
        ActivityQRList list = Open(ActivityQRList.class, new Intent("psou.qrlist"));
        list.findViewById(R.id.tv_menu).performClick();
        ActivityQR qr = Open(ActivityQR.class, shadowOf(list).getNextStartedActivity());
        View fl = qr.findViewById(R.id.fl_promotions);
        assertEquals(View.VISIBLE, fl.getVisibility());
        assertEquals("购买后可以发布二维码图片", Text(fl, R.id.tv_help));
        qr.findViewById(R.id.bt_ok).performClick();
        // With no picture picked yet, OK fails on the missing image before the certificate is
        // checked.
        assertTrue(Toasted("图片获取失败"));

        GalleryFinal.SetNextPick(Picture(CODE).getPath());
        qr.findViewById(R.id.iv_qr).performClick();
        // The picked file is read after the click returns; the field is set once the bitmap is
        // ready.
        assertTrue(WaitFor(() -> ReflectionHelpers.getField(qr, "m_bitmap") != null, 10000));
        ((TextView) qr.findViewById(R.id.et_desc)).setText("测试二维码");
        qr.findViewById(R.id.bt_ok).performClick();
        assertTrue(Toasted("二维码发布功能已过期，请先购买"));
        assertFalse(qr.isFinishing());

        // The overlay's buy button goes to the pay screen; the test pays the order.
        qr.findViewById(R.id.bt_buy).performClick();
        ActivityPay pay = Pay(shadowOf(qr).getNextStartedActivity());
        assertEquals("psou_certification", pay.getIntent().getStringExtra(ActivityPay.PAY_ITEM_TYPE));
        CallServer("stub/pay_order?trade_no=" + Text(pay.getWindow().getDecorView(), R.id.tv_tradeno));

        // The certificate manager's refresh reloads the certificates; the overlay goes away.
        ActivityCertMgr cm = Open(ActivityCertMgr.class, new Intent("psou.certmgr"));
        ListView lv = cm.findViewById(R.id.lv_main);
        assertEquals("已过期", Text(lv.getAdapter().getView(0, null, lv), R.id.bt_remain));
        cm.findViewById(R.id.tv_menu).performClick();
        // The menu's first item refreshes. The overlay watched is on the QR screen that is still
        // open, so the refresh has to reach screens already showing.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(WaitFor(() -> fl.getVisibility() == View.GONE, 10000));
        // The paid 30 days, less the time already run, show as 29 whole days.
        assertEquals("29天", Text(lv.getAdapter().getView(0, null, lv), R.id.bt_remain));

        // With the certificate valid, the same publish now goes through and the screen closes.
        qr.findViewById(R.id.bt_ok).performClick();
        assertTrue(WaitFor(qr::isFinishing, 15000));
    }

    @Test
    public void SharedPictureIsPublishedListedAndItsInfoSavedSharedCopied() throws Exception {
        Start();
        PayCertificate();
        // Sharing a picture into the app opens the publish screen with it, skipping the picker.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Picture(CODE)));
        ActivityQR qr = Open(ActivityQR.class, send);
        assertEquals(View.GONE, qr.findViewById(R.id.fl_promotions).getVisibility());
        ((TextView) qr.findViewById(R.id.et_desc)).setText("测试二维码");
        qr.findViewById(R.id.bt_ok).performClick();
        assertTrue(WaitFor(qr::isFinishing, 15000));

        ActivityQRList list = Open(ActivityQRList.class, new Intent("psou.qrlist"));
        ListView lv = list.findViewById(R.id.list_main);
        // The newest first (other tests of this class publish too).
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() > 1, 10000));
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("测试二维码", Text(row, R.id.tv_content));
        assertEquals(CODE, Text(row, R.id.tv_desc));
        row.performClick();
        Intent it = shadowOf(list).getNextStartedActivity();
        String strQID = it.getStringExtra("qid");
        ActivityQRInfo info = Open(ActivityQRInfo.class, it);
        assertTrue(WaitFor(() -> Text(info.getWindow().getDecorView(), R.id.tv_qrdata).equals(CODE), 10000));
        assertEquals("测试二维码", Text(info.getWindow().getDecorView(), R.id.tv_qrtitle));
        assertTrue(WaitFor(() -> ReflectionHelpers.getField(info, "m_bitmap") != null, 10000));
        assertEquals(CODE, Camera(info.findViewById(R.id.iv_qr)));

        info.findViewById(R.id.bt_save).performClick();
        // The saved file is named after the first six characters of the qid.
        File saved = FileManager.getFile(strQID.substring(0, 6) + ".jpg");
        assertTrue(saved.length() > 0);
        // The newest broadcast must ask the media scanner to index the saved file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(m_app).getBroadcastIntents().get(
                shadowOf(m_app).getBroadcastIntents().size() - 1).getAction());

        info.findViewById(R.id.bt_send).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        // The send button starts a chooser; the share itself is the intent it wraps.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());

        info.findViewById(R.id.bt_copy).performClick();
        ClipboardManager cb = (ClipboardManager) m_app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(CODE, cb.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void ScannedPayCodeOpensThePayScreenForItsOrder() throws Exception {
        Start();
        ActivityCertMgr cm = Open(ActivityCertMgr.class, new Intent("psou.certmgr"));
        ListView lv = cm.findViewById(R.id.lv_main);
        lv.getAdapter().getView(0, null, lv).performClick();
        ActivityPay pay = Pay(shadowOf(cm).getNextStartedActivity());
        pay.findViewById(R.id.tv_alipay_qr).performClick();
        String strCode = Camera(pay.findViewById(R.id.iv_qr));

        ActivityQRScan scan = Open(ActivityQRScan.class, new Intent("psou.qrscan"));
        Scan(scan, strCode, "QR_CODE");
        Intent it = shadowOf(scan).getNextStartedActivity();
        assertEquals("psou.ppan.pay", it.getAction());
        assertEquals(ActivityPay.PAY_PSOU_CERTIFICATION_BYTRADENO, it.getStringExtra(ActivityPay.PAY_ITEM_TYPE));
        assertTrue(scan.isFinishing());
        ActivityPay other = Pay(it);
        assertEquals(Text(pay.getWindow().getDecorView(), R.id.tv_tradeno), Text(other.getWindow().getDecorView(), R.id.tv_tradeno));
    }

    @Test
    public void ScannedPCCodeSignsThePCIn() throws Exception {
        Start();
        // Thirty-two characters, of which the first nine key the action.
        String strMIDPC = "0123456789abcdef0123456789abcdef";
        ActivityQRScan scan = Open(ActivityQRScan.class, new Intent("psou.qrscan"));
        Scan(scan, PCCode(strMIDPC), "QR_CODE");
        Intent it = shadowOf(scan).getNextStartedActivity();
        assertEquals(strMIDPC, it.getStringExtra("mid"));
        assertTrue(scan.isFinishing());
        ActivityPCLogin pc = Open(ActivityPCLogin.class, it);
        pc.findViewById(R.id.bt_login).performClick();
        assertTrue(pc.isFinishing());
        String strMID = m_app.GetDM().GetMID();
        assertTrue(WaitFor(() -> {
            try {
                // Until the PC's sign-in is recorded the lookup throws, which counts as not yet.
                return strMID.equals(CallServer("stub/qr_state").getJSONObject("pc").getJSONObject(strMIDPC).getString("mid"));
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }

    @Test
    public void ScanOfACodeThatIsNotPSOUsIsRefused() throws Exception {
        Start();
        ActivityQRScan scan = Open(ActivityQRScan.class, new Intent("psou.qrscan"));
        // A code that is not a QR code is refused before parsing, and the screen stays open for
        // another scan.
        Scan(scan, "6901234567892", "EAN_13");
        assertEquals("当前版本只能识别PSOU二维码", ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());

        scan = Open(ActivityQRScan.class, new Intent("psou.qrscan"));
        // A QR code whose text is not JSON is refused after parsing, and the screen closes.
        Scan(scan, CODE, "QR_CODE");
        assertEquals("数据解析错误 999", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void RecommendedAppsOpenInTheBrowser() throws Exception {
        Start();
        ActivityAPKList apks = Open(ActivityAPKList.class, new Intent("psou.apklist"));
        ListView lv = apks.findViewById(R.id.list_main);
        // The server lists two apps; the second row is checked.
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 2, 10000));
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("万能播放器", Text(row, R.id.tv_name));
        assertEquals("8.5MB", Text(row, R.id.tv_filesize));
        row.performClick();
        Intent it = shadowOf(apks).getNextStartedActivity();
        assertEquals("ixsatix.openwebpage", it.getAction());
        assertEquals("http://127.0.0.1:" + s_nPort + "/apk/player.apk", it.getStringExtra("url"));
        // The action must resolve to the web view host, which opens the URL.
        assertEquals("com.ixsatix.ui.ActivityWebViewHost",
                m_app.getPackageManager().resolveActivity(it, 0).activityInfo.name);
    }
}
