package com.p2p.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.AppTestBase;
import com.p2p.main.HSApplication;
import com.psou.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The wallet (tile psou.purse.main) against the stand-in: created with an SMS code, balance,
 * red packets, withdrawal and its amount rules. Wallets start with no money.
 */
public class WalletTest extends AppTestBase {
    static final String NUMBER = "13800138000";
    HSApplication m_app;

    void Start() throws Exception {
        m_app = StartApplication(true, true);
        Robolectric.buildActivity(ActivityMain.class).setup();
        // Ready once the session cookie is set; this waits on the cookie, not the login state.
        assertTrue(WaitFor(() -> !m_app.GetDM().GetCookie().isEmpty(), 10000));
    }

    <T extends Activity> T Open(Class<T> c, Intent it) {
        // Checks the intent resolves to this class before building it.
        assertEquals(c.getName(), m_app.getPackageManager().resolveActivity(it, 0).activityInfo.name);
        return Robolectric.buildActivity(c, it).setup().get();
    }

    /**
     * Polls up to 10 s, for toasts that follow a server reply. Checks made on the device toast at
     * once and are read directly.
     */
    static boolean Toasted(String str) throws Exception {
        return WaitFor(() -> str.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    static void Type(Activity a, int nID, String str) {
        ((EditText) a.findViewById(nID)).setText(str);
    }

    /**
     * The wallet tile with no wallet yet leads to the create screen; returns it with the phone's
     * permission granted and the code sent.
     */
    ActivityPurseCreate CreateScreen() throws Exception {
        ActivityPurse purse = Open(ActivityPurse.class, new Intent("psou.purse.main"));
        // With no wallet, the tile finishes and starts the create screen.
        assertTrue(WaitFor(purse::isFinishing, 10000));
        // Granted before the create screen opens. The wallet records the device and subscriber IDs
        // (see WalletIsCreatedWithTheSmsCodeAndShowsItsBalance).
        shadowOf(m_app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityPurseCreate pc = Open(ActivityPurseCreate.class, shadowOf(purse).getNextStartedActivity());
        Type(pc, R.id.et_mobile, NUMBER);
        pc.findViewById(R.id.tv_sendcode).performClick();
        assertTrue(Toasted("验证码已经发送"));
        return pc;
    }

    ActivityPurse CreateWallet() throws Exception {
        ActivityPurseCreate pc = CreateScreen();
        // The server's stub endpoint gives the code that was sent to NUMBER.
        Type(pc, R.id.et_code, CallServer("stub/purse_code?number=" + NUMBER).getString("code"));
        pc.findViewById(R.id.bt_create).performClick();
        assertTrue(Toasted("创建成功"));
        ActivityPurse purse = Open(ActivityPurse.class, shadowOf(pc).getNextStartedActivity());
        // bt_load turns enabled once the wallet has loaded.
        assertTrue(WaitFor(() -> purse.findViewById(R.id.bt_load).isEnabled(), 10000));
        return purse;
    }

    static boolean ShowsBalance(ActivityPurse purse, String str) throws Exception {
        // Opens the balance panel.
        purse.findViewById(R.id.rl_purse).performClick();
        TextView tv = purse.findViewById(R.id.rl_mypurse).findViewById(R.id.tv_money);
        return WaitFor(() -> str.equals(tv.getText().toString()), 10000);
    }

    @Test
    public void WalletIsCreatedWithTheSmsCodeAndShowsItsBalance() throws Exception {
        Start();
        TelephonyManager tm = m_app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setDeviceId("860000000000001");
        shadowOf(tm).setSubscriberId("460001234567890");
        ActivityPurseCreate pc = CreateScreen();
        String strCode = CallServer("stub/purse_code?number=" + NUMBER).getString("code");
        // Changes only the first digit so the code is surely wrong. For example, "123456" becomes
        // "923456" and "923456" becomes "023456".
        Type(pc, R.id.et_code, (strCode.charAt(0) == '9' ? "0" : "9") + strCode.substring(1));
        pc.findViewById(R.id.bt_create).performClick();
        assertTrue(Toasted("验证码错误"));
        // A refused code stores no purse_id.
        assertEquals("", m_app.GetJSONConfig().GetConfig("purse_id"));

        Type(pc, R.id.et_code, strCode);
        pc.findViewById(R.id.bt_create).performClick();
        assertTrue(Toasted("创建成功"));
        assertTrue(pc.isFinishing());
        String strPurse = m_app.GetJSONConfig().GetConfig("purse_id");
        JSONObject joPurse = CallServer("stub/pay_state").getJSONObject("pay").getJSONObject("purses").getJSONObject(strPurse);
        assertEquals("860000000000001", joPurse.getJSONObject("info").getString("imei"));
        assertEquals("460001234567890", joPurse.getJSONObject("info").getString("imsi"));

        ActivityPurse purse = Open(ActivityPurse.class, shadowOf(pc).getNextStartedActivity());
        assertTrue(WaitFor(() -> purse.findViewById(R.id.bt_load).isEnabled(), 10000));
        assertTrue(ShowsBalance(purse, "￥0.00"));
        assertEquals(View.VISIBLE, purse.findViewById(R.id.rl_mypurse).getVisibility());
    }

    @Test
    public void WithdrawIsRefusedWithoutMoney() throws Exception {
        Start();
        ActivityPurse purse = CreateWallet();
        purse.findViewById(R.id.bt_load).performClick();
        ActivityWithDraw wd = Open(ActivityWithDraw.class, shadowOf(purse).getNextStartedActivity());
        Type(wd, R.id.et_money, "1.00");
        Type(wd, R.id.et_zhifubao, "user@example.com");
        wd.findViewById(R.id.bt_ok).performClick();
        // Refused on the device against the zero balance, so the toast is there at once.
        assertEquals("金额超额-03", ShadowToast.getTextOfLatestToast());

        // A screen that still shows money the wallet no longer holds: the server refuses.
        wd = Open(ActivityWithDraw.class, new Intent("psou.purse.withdraw").putExtra("total", 100));
        Type(wd, R.id.et_money, "1.00");
        Type(wd, R.id.et_zhifubao, "user@example.com");
        wd.findViewById(R.id.bt_ok).performClick();
        assertTrue(Toasted("余额不足"));
        // A refused withdrawal keeps the screen open.
        assertFalse(wd.isFinishing());
        assertTrue(ShowsBalance(purse, "￥0.00"));
    }

    @Test
    public void RedPacketIsDrawnAndWithdrawnToTheCent() throws Exception {
        Start();
        ActivityPurse purse = CreateWallet();
        // money=1000 shows as ￥10.00, so the amount is in cents.
        CallServer("stub/give_package?money=1000&title=%E7%BA%A2%E5%8C%85&purse_id=" + m_app.GetJSONConfig().GetConfig("purse_id"));
        purse.findViewById(R.id.rl_feed).performClick();
        ListView lv = purse.findViewById(R.id.lv_main);
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 1, 10000));
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("￥10.00", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("领取", ((TextView) row.findViewById(R.id.bt_op)).getText().toString());
        row.findViewById(R.id.bt_op).performClick();
        assertTrue(WaitFor(() -> "已领".equals(((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.bt_op)).getText().toString()), 10000));
        assertTrue(ShowsBalance(purse, "￥10.00"));

        purse.findViewById(R.id.bt_load).performClick();
        ActivityWithDraw wd = Open(ActivityWithDraw.class, shadowOf(purse).getNextStartedActivity());
        // Each is refused on the device, so the toast is read at once. 1.234 has three decimals,
        // and 10.01 is one cent over 10.00.
        String[][] refused = {{"1.234", "user@example.com", "最多支持小数点后两位"}, {"10.01", "user@example.com", "金额超额-03"},
                {"0.53", "abc", "账号错误-01"}};
        for (String[] c : refused) {
            Type(wd, R.id.et_money, c[0]);
            Type(wd, R.id.et_zhifubao, c[1]);
            wd.findViewById(R.id.bt_ok).performClick();
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
        }
        Type(wd, R.id.et_money, "0.53");
        Type(wd, R.id.et_zhifubao, "user@example.com");
        wd.findViewById(R.id.bt_ok).performClick();
        assertTrue(Toasted("转出成功"));
        // 10.00 − 0.53 = 9.47.
        assertTrue(ShowsBalance(purse, "￥9.47"));
    }
}

