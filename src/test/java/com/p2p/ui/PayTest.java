package com.p2p.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.hs.encrypt.HSDes;
import com.p2p.AppTestBase;
import com.p2p.main.HSApplication;
import com.psou.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


/**
 * The pay screen (psou.ppan.pay) as each screen that starts it does, against the stand-in: orders
 * load, Alipay's stand-in answers unpaid, the balance refuses without money, and only an order a
 * test has paid (stub/pay_order) makes what it bought valid.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayTest extends AppTestBase {
    HSApplication m_app;
    ActivityController<ActivityPay> m_ctlPay;

    /**
     * The main screen's launch loads the user's certificates. Tests read the first one, so nothing
     * goes on until at least one exists.
     */
    void Start() throws Exception {
        m_app = StartApplication(true, true);
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertTrue(WaitFor(() -> QRTest.Certificate(m_app) != null, 10000));
    }

    /**
     * Opens the pay screen as the intent starts it; the user has left the one opened before.
     */
    ActivityPay Pay(Intent it) throws Exception {
        // The intent must reach the pay screen through the manifest's filters, as it would from
        // the screen that builds it. A wrong action fails here instead of later.
        assertEquals(ActivityPay.class.getName(), m_app.getPackageManager().resolveActivity(it, 0).activityInfo.name);
        // Only one pay screen lives at a time; the one before goes through pause, stop and
        // destroy, as when the user leaves it.
        if (m_ctlPay != null)
            m_ctlPay.pause().stop().destroy();
        m_ctlPay = Robolectric.buildActivity(ActivityPay.class, it).setup();
        ActivityPay pay = m_ctlPay.get();
        // A screen that loaded its order shows a trade number, and one that could not finishes
        // instead. Either ends the wait, and the caller checks which.
        assertTrue(WaitFor(() -> Text(pay, R.id.tv_tradeno).length() > 0 || pay.isFinishing(), 10000));
        return pay;
    }

    Intent PPanPay(String strType, String strParam) {
        return new Intent("psou.ppan.pay").putExtra(ActivityPay.PAY_ITEM_TYPE, strType)
                .putExtra(ActivityPay.PAY_PARAM, strParam);
    }

    /**
     * Tapping the first row of the certificate manager starts the pay screen for that certificate;
     * the test follows the intent it started.
     */
    ActivityPay CertificateFromCertMgr() throws Exception {
        ActivityCertMgr cm = Robolectric.buildActivity(ActivityCertMgr.class).setup().get();
        ListView lv = cm.findViewById(R.id.lv_main);
        lv.getAdapter().getView(0, null, lv).performClick();
        return Pay(shadowOf(cm).getNextStartedActivity());
    }

    /**
     * Only the latest toast counts, so an older toast with the same text passes only if nothing
     * was toasted since.
     */
    static boolean Toasted(String str) throws Exception {
        return WaitFor(() -> str.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /**
     * The order is looked up by the trade number the screen shows; this throws if the server holds
     * no such order.
     */
    static JSONObject Order(ActivityPay pay) throws Exception {
        return CallServer("stub/pay_state").getJSONObject("pay").getJSONObject("orders")
                .getJSONObject(Text(pay, R.id.tv_tradeno));
    }

    static JSONObject Slot(String strID) throws Exception {
        return CallServer("stub/pay_state").getJSONObject("ppan").getJSONObject("slots").getJSONObject(strID);
    }

    @Test
    public void CertificateOrderFromCertMgrStaysUnpaidByAlipay() throws Exception {
        Start();
        ActivityPay pay = CertificateFromCertMgr();
        assertEquals("二维码发布（30天）", Text(pay, R.id.tv_tradetitle));
        assertEquals("￥6.00", Text(pay, R.id.tv_price));
        assertEquals(View.GONE, pay.findViewById(R.id.tv_moneypay).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_alipay_qr).getVisibility());

        pay.findViewById(R.id.tv_alipay).performClick();
        // With no result set by the test, the pay task answers 6001: the screen stays open, and
        // neither the order nor the certificates change.
        assertTrue(Toasted("6001"));
        assertFalse(pay.isFinishing());
        assertFalse(Order(pay).getBoolean("paid"));
        assertEquals(0, CallServer("stub/pay_state").getJSONObject("certs").length());
    }

    @Test
    public void TestPaidOrderFromThePromotionMakesTheCertificateValid() throws Exception {
        Start();
        ActivityQR qr = Robolectric.buildActivity(ActivityQR.class).setup().get();
        assertEquals(View.VISIBLE, qr.findViewById(R.id.fl_promotions).getVisibility());
        qr.findViewById(R.id.bt_buy).performClick();
        ActivityPay pay = Pay(shadowOf(qr).getNextStartedActivity());
        assertEquals("￥6.00", Text(pay, R.id.tv_price));

        // The order is marked paid on the server before the pay task is told to answer 9000, so
        // the success the screen shows matches the server's record.
        assertEquals(0, CallServer("stub/pay_order?trade_no=" + Text(pay, R.id.tv_tradeno)).getInt("ret"));
        PayTask.SetNextResult("9000", "paid", "");
        pay.findViewById(R.id.tv_alipay).performClick();
        assertTrue(Toasted("支付成功"));
        assertTrue(pay.isFinishing());

        // The app list request reloads the certificates. 29 * 86400 = 2505600 seconds, so a fresh
        // 30-day certificate passes, and the list shows 29 whole days left.
        m_app.GetHttpApp().GetAppList();
        assertTrue(WaitFor(() -> QRTest.Certificate(m_app).m_nExpired > 29 * 86400, 10000));
        ActivityCertMgr cm = Robolectric.buildActivity(ActivityCertMgr.class).setup().get();
        ListView lv = cm.findViewById(R.id.lv_main);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("29天", ((TextView) row.findViewById(R.id.bt_remain)).getText().toString());
    }

    @Test
    public void PayByOtherQRCarriesTheOrderToTheScanningPhone() throws Exception {
        Start();
        ActivityPay pay = CertificateFromCertMgr();
        String strTradeNO = Text(pay, R.id.tv_tradeno);
        pay.findViewById(R.id.tv_alipay_qr).performClick();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.rl_qr).getVisibility());

        // The scanning phone's camera sees the QR on a white screen.
        String strScan = QRTest.Camera((ImageView) pay.findViewById(R.id.iv_qr));

        // Read as ActivityQRScan reads it.
        JSONObject jo = new JSONObject(strScan);
        // The mid's key is the build code written twice: build 123 gives 123 * 10000 + 123 =
        // 1230123, for codes of up to four digits.
        int nBuild = jo.getInt("buildcode");
        HSDes des = new HSDes();
        String strMID = des.decode(jo.getString("magic_number"), String.valueOf(nBuild * 10000 + nBuild));
        assertEquals(m_app.GetDM().GetMID(), strMID);
        // Action and data are keyed with the first nine characters of the decoded mid; a mid
        // shorter than nine characters throws here.
        assertEquals("psou.ppan.pay", des.decode(jo.getString("action"), strMID.substring(0, 9)));
        String strScanned = des.decode(jo.getString("data"), strMID.substring(0, 9));
        assertEquals(strTradeNO, strScanned);

        // The scanning phone opens the order by trade number alone. With balance and other-phone
        // payment turned off, only Alipay is offered, as the checks below confirm.
        Intent it = PPanPay(ActivityPay.PAY_PSOU_CERTIFICATION_BYTRADENO, new JSONObject().put("trade_no", strScanned).toString())
                .putExtra(ActivityPay.PAY_MONEYPAY, false).putExtra(ActivityPay.PAY_OTHERPAY, false);
        ActivityPay other = Pay(it);
        assertEquals(strTradeNO, Text(other, R.id.tv_tradeno));
        assertEquals("二维码发布（30天）", Text(other, R.id.tv_tradetitle));
        assertEquals(View.GONE, other.findViewById(R.id.tv_alipay_qr).getVisibility());
        other.findViewById(R.id.tv_alipay).performClick();
        assertTrue(Toasted("6001"));
        assertFalse(Order(other).getBoolean("paid"));
    }

    @Test
    public void EachPPanItemTypeLoadsItsOrder() throws Exception {
        Start();
        String strMID = m_app.GetDM().GetMID();
        CallServer("stub/ppan_slot?mid=" + strMID + "&slot_id=s1");
        // Slot s2 belongs to another account and waits for this user to pay as buyer, which the
        // assignment payment case needs; s1 is the user's own.
        CallServer("stub/ppan_slot?mid=seller&account=seller&slot_id=s2&slot_status=wait_pay_buyer&buyer_price=500&assignee=" + strMID);
        String[][] cases = {
                {ActivityPay.PAY_ITEM_TYPE_CALCULATE, "{\"fid\":\"f1\",\"calculate_type\":\"play\"}", "文件服务（play）", "￥1.00"},
                {ActivityPay.PAY_ITEM_TYPE_RENEWAL, "{\"renewal_id\":\"1\",\"slot_id\":\"s1\",\"mid\":\"" + strMID + "\"}", "P盘续费30天", "￥10.00"},
                {ActivityPay.PAY_ITEM_TYPE_RECHARGE, "{\"recharge_id\":\"2\",\"mid\":\"" + strMID + "\"}", "P盘充值50元", "￥50.00"},
                {ActivityPay.PAY_ITEM_TYPE_ASSIGN_TAX, "{\"assignee\":\"seller\",\"slot_id\":\"s1\",\"buyer_pay\":\"PSOUPPAN_6_2_BUYERPAY_001\"}", "P盘过户税", "￥2.00"},
                {ActivityPay.PAY_ITEM_TYPE_ASSIGN_PAYMENT, "{\"slot_id\":\"s2\"}", "P盘过户付款", "￥5.00"},
        };
        // Each assertion's message is the item type, so a failure names its case.
        for (String[] c : cases) {
            ActivityPay pay = Pay(PPanPay(c[0], c[1]));
            assertEquals(c[0], c[2], Text(pay, R.id.tv_tradetitle));
            assertEquals(c[0], c[3], Text(pay, R.id.tv_price));
        }

        // s2 is not the user's slot, so the renewal is refused: the screen toasts and finishes
        // without an order.
        ActivityPay pay = Pay(PPanPay(ActivityPay.PAY_ITEM_TYPE_RENEWAL, "{\"renewal_id\":\"1\",\"slot_id\":\"s2\"}"));
        assertTrue(pay.isFinishing());
        assertEquals("没有该P盘", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void BalancePayIsRefusedWithoutMoney() throws Exception {
        Start();
        CallServer("stub/ppan_slot?mid=" + m_app.GetDM().GetMID() + "&slot_id=s1");
        ActivityPay pay = Pay(PPanPay(ActivityPay.PAY_ITEM_TYPE_RENEWAL, "{\"renewal_id\":\"1\",\"slot_id\":\"s1\"}"));
        // A new user's balance is zero, and the button shows it.
        assertEquals("余额付款\n￥0.00", Text(pay, R.id.tv_moneypay));
        pay.findViewById(R.id.tv_moneypay).performClick();
        assertTrue(Toasted("余额不足"));
        assertTrue(pay.isFinishing());
        assertFalse(Order(pay).getBoolean("paid"));
        // A refused balance payment leaves both the order and the slot's expiry untouched.
        assertEquals(0, Slot("s1").getInt("expired_time"));
    }

    @Test
    public void TestPaidRechargePaysARenewalFromTheBalance() throws Exception {
        Start();
        CallServer("stub/ppan_slot?mid=" + m_app.GetDM().GetMID() + "&slot_id=s1&slot_status=need_payment");
        // Balance payment is turned off so the recharge goes through Alipay. Its 6001 answer
        // leaves the order unpaid until the test pays it on the server.
        ActivityPay recharge = Pay(PPanPay(ActivityPay.PAY_ITEM_TYPE_RECHARGE, "{\"recharge_id\":\"1\"}")
                .putExtra(ActivityPay.PAY_MONEYPAY, false));
        recharge.findViewById(R.id.tv_alipay).performClick();
        assertTrue(Toasted("6001"));
        assertEquals(0, CallServer("stub/pay_order?trade_no=" + Text(recharge, R.id.tv_tradeno)).getInt("ret"));

        ActivityPay pay = Pay(PPanPay(ActivityPay.PAY_ITEM_TYPE_RENEWAL, "{\"renewal_id\":\"1\",\"slot_id\":\"s1\"}"));
        // The paid recharge's ￥10.00 exactly covers the renewal's ￥10.00.
        assertEquals("余额付款\n￥10.00", Text(pay, R.id.tv_moneypay));
        pay.findViewById(R.id.tv_moneypay).performClick();
        assertTrue(Toasted("支付成功"));
        assertEquals("normal", Slot("s1").getString("slot_status"));
        // 30 * 86400 = 2592000 seconds: thirty days counted from zero.
        assertEquals(30 * 86400, Slot("s1").getInt("expired_time"));
        assertTrue(Order(pay).getBoolean("paid"));
    }
}
