package com.p2p.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.AppTestBase;
import com.p2p.db.AppItem;
import com.p2p.db.PSOUDataManager;
import com.p2p.main.HSApplication;
import com.psou.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;

public class HomeScreenTest extends AppTestBase {
    HSApplication m_app;
    ActivityMain m_main;

    void Start() throws Exception {
        m_app = StartApplication(true, true);
        m_main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        GridView gv = m_main.findViewById(R.id.gv_main);
        assertTrue(WaitFor(() -> gv.getCount() == 15, 10000));
    }

    void Reply(String strMID, String strContent) {
        Intent data = new Intent().putExtra("mid", strMID).putExtra("content", strContent);
        ReflectionHelpers.callInstanceMethod(m_main, "onActivityResult", ClassParameter.from(int.class, 1),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data));
    }

    @Test
    public void AppTilesFireTheirActionsAndExtras() throws Exception {
        Start();
        GridView gv = m_main.findViewById(R.id.gv_main);
        for (int i = 0; i < gv.getCount(); i++) {
            gv.getAdapter().getView(i, null, gv).performClick();
            Intent it = shadowOf(m_main).getNextStartedActivity();
            assertNotNull(it.getAction(), m_app.getPackageManager().resolveActivity(it, 0));
            assertEquals(m_app.GetDM().GetCookie(), it.getStringExtra("p2p_cookie"));
            assertEquals(1300, it.getIntExtra("buildcode", 0));
            if (it.getAction().equals("hs.psou.downloadlist"))
                assertEquals("normal", it.getStringExtra("type"));
        }
        // A tile with no extras, for another app's action: its data, type and the common extras
        // are handed on, the session cookie is not.
        AppItem ai = new AppItem();
        ai.m_strAction = Intent.ACTION_SENDTO;
        ai.m_jsonParam = new JSONObject("{\"intent\": {\"data\": \"mailto:a@example.com\", \"type\": \"text/plain\"}}");
        ArrayList<AppItem> list = ReflectionHelpers.getField(gv.getAdapter(), "m_listAppItem");
        list.add(ai);
        gv.getAdapter().getView(list.size() - 1, null, gv).performClick();
        Intent it = shadowOf(m_main).getNextStartedActivity();
        assertEquals("mailto:a@example.com", it.getDataString());
        assertEquals("text/plain", it.getType());
        assertEquals(1300, it.getIntExtra("buildcode", 0));
        assertNull(it.getPackage());
        assertFalse(it.hasExtra("p2p_cookie"));
    }

    @Test
    public void CertificatesComeWithTheAppListAndStartExpired() throws Exception {
        Start();
        ActivityCertMgr cm = Robolectric.buildActivity(ActivityCertMgr.class).setup().get();
        ListView lv = cm.findViewById(R.id.lv_main);
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("二维码发布", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("已过期", ((TextView) row.findViewById(R.id.bt_remain)).getText().toString());
    }

    @Test
    public void ReplyIsSentKeptAndCleared() throws Exception {
        Start();
        PSOUDataManager dm = m_app.GetDM();
        ListView lv = m_main.findViewById(R.id.lv_msg);
        Reply(dm.GetMID(), "你好");
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 1, 10000));
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.INVISIBLE, m_main.findViewById(R.id.tv_nomsg).getVisibility());

        m_main.findViewById(R.id.rl_p2pnetwork).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, m_main.findViewById(R.id.tv_nomsg).getVisibility());
    }

    @Test
    public void MessageThatArrivesWhileTheBoxIsClosedShowsWhenItOpens() throws Exception {
        Start();
        View box = m_main.findViewById(R.id.rl_msgbox);
        ListView lv = m_main.findViewById(R.id.lv_msg);
        int nBox = m_main.getResources().getDimensionPixelSize(R.dimen.msgbox_height);
        int nBar = m_main.findViewById(R.id.rl_myinfo).getHeight();
        Reply(m_app.GetDM().GetMID(), "你好");
        assertTrue(WaitFor(() -> m_main.findViewById(R.id.rl_new).getVisibility() == View.VISIBLE, 10000));
        assertEquals(nBox, box.getHeight());

        m_main.findViewById(R.id.rl_bar).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, box.getTop());
        assertEquals(nBox - nBar, lv.getHeight());
        assertEquals(1, lv.getChildCount());

        m_main.findViewById(R.id.rl_bar).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(nBox - nBar, box.getTop());
        assertEquals(nBox, box.getHeight());
    }

    @Test
    public void ReplyToAnUnknownUserIsRefused() throws Exception {
        Start();
        ListView lv = m_main.findViewById(R.id.lv_msg);
        Reply("ffffffffffffffffffffffffffffffff", "你好");
        assertTrue(WaitFor(() -> "没有该用户".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, lv.getAdapter().getCount());
    }
}
