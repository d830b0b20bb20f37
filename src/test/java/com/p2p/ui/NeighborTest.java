package com.p2p.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.util.file.FileManager;
import com.p2p.AppTestBase;
import com.p2p.OtherDevice;
import com.p2p.db.PSOUDataManager;
import com.p2p.main.HSApplication;
import com.psou.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class NeighborTest extends AppTestBase {
    HSApplication m_app;

    /**
     * Building the main activity starts the login the other screens depend on.
     */
    void Start() throws Exception {
        m_app = StartApplication(true, true);
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertTrue(WaitFor(() -> m_app.GetDM().GetUserState() == PSOUDataManager.enumState_User.Login, 10000));
    }

    /**
     * A null mid opens the user's own home page.
     */
    ActivityHomePage HomePage(String strMID) {
        Intent it = new Intent(m_app, ActivityHomePage.class);
        if (strMID != null)
            it.putExtra("mid", strMID);
        return Robolectric.buildActivity(ActivityHomePage.class, it).setup().get();
    }

    @Test
    public void NeighboursAreListedAndATapOpensTheirHomePage() throws Exception {
        // Bob uploads his avatar (ret 0) and joins the P network before start, so he is listed
        // online.
        OtherDevice bob = new OtherDevice("bob");
        assertEquals(0, bob.UploadAvatar().getInt("ret"));
        bob.JoinPNet();
        Start();
        ActivityNeighbor an = Robolectric.buildActivity(ActivityNeighbor.class).setup().get();
        ListView lv = an.findViewById(R.id.list_main);
        // Row 0 is the "在线" section header and row 1 is bob.
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() >= 2, 10000));
        assertEquals("在线", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_split)).getText());
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("bob", ((TextView) row.findViewById(R.id.tv_name)).getText());
        row.performClick();

        ActivityHomePage hp = Robolectric.buildActivity(ActivityHomePage.class,
                shadowOf(an).getNextStartedActivity()).setup().get();
        assertTrue(WaitFor(() -> Text(hp, R.id.tv_nickname).equals("bob"), 10000));
        assertEquals("hi", Text(hp, R.id.tv_desc));
        assertEquals(View.VISIBLE, hp.findViewById(R.id.rl_online).getVisibility());
        assertEquals("发送消息", Text(hp, R.id.tv_menu));
        // Opening bob's page fetches his avatar into image/avatar, named by his mid.
        File avatar = new File(FileManager.getPath("image/avatar"), bob.m_strMID);
        assertTrue(WaitFor(avatar::exists, 10000));
        bob.Close();
    }

    @Test
    public void FollowAndUnfollow() throws Exception {
        // Bob never joins here, so he is offline and sending to him is refused.
        OtherDevice bob = new OtherDevice("bob");
        Start();
        ActivityHomePage hp = HomePage(bob.m_strMID);
        assertTrue(WaitFor(() -> Text(hp, R.id.tv_nickname).equals("bob"), 10000));
        hp.findViewById(R.id.tv_menu).performClick();
        assertEquals("暂不支持给离线用户发消息", ShadowToast.getTextOfLatestToast());

        // This tab shows the follow panel. Its label toggles between follow and unfollow once the
        // server answers.
        hp.findViewById(R.id.tv_pyunrequirement).performClick();
        assertEquals(View.VISIBLE, hp.findViewById(R.id.rl_pnet).getVisibility());
        assertEquals("添加该设备", Text(hp, R.id.tv_pnet_add));
        hp.findViewById(R.id.tv_pnet_add).performClick();
        assertTrue(WaitFor(() -> Text(hp, R.id.tv_pnet_add).equals("不在关注该设备"), 10000));

        // The user's own page lists the devices it follows.
        ActivityHomePage mine = HomePage(null);
        mine.findViewById(R.id.tv_pyunrequirement).performClick();
        ListView lv = mine.findViewById(R.id.list_main);
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 1, 10000));
        assertEquals("bob", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_name)).getText());

        hp.findViewById(R.id.tv_pnet_add).performClick();
        assertTrue(WaitFor(() -> Text(hp, R.id.tv_pnet_add).equals("添加该设备"), 10000));
        mine.findViewById(R.id.tv_pyunrequirement).performClick();
        // After unfollowing, the own list shows the empty marker.
        assertTrue(WaitFor(() -> Text(mine, R.id.tv_nomsg).equals("（空）"), 10000));
    }

    @Test
    public void MessageSentFromAHomePageReachesTheOtherDevice() throws Exception {
        OtherDevice bob = new OtherDevice("bob");
        bob.JoinPNet();
        Start();
        ActivityHomePage hp = HomePage(bob.m_strMID);
        // The send menu works only once bob shows as online.
        assertTrue(WaitFor(() -> hp.findViewById(R.id.rl_online).getVisibility() == View.VISIBLE, 10000));
        hp.findViewById(R.id.tv_menu).performClick();
        Intent it = shadowOf(hp).getNextStartedActivity();
        ActivityEdit ed = Robolectric.buildActivity(ActivityEdit.class, it).setup().get();
        ((EditText) ed.findViewById(R.id.et_main)).setText("你好bob");
        ed.findViewById(R.id.bt_ok).performClick();
        // The editor's result is handed back to the home page by hand, as Robolectric does not
        // pass it on.
        shadowOf(hp).receiveResult(it, Activity.RESULT_OK, shadowOf(ed).getResultIntent());
        assertTrue(WaitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // Bob receives the text together with the sender's mid.
        JSONObject data = bob.Read().getJSONObject("data");
        assertEquals("你好bob", data.getString("content"));
        assertEquals(m_app.GetDM().GetMID(), data.getString("mid"));
        bob.Close();
    }

    @Test
    public void HomePageOfAnUnknownUserCloses() throws Exception {
        Start();
        ActivityHomePage hp = HomePage("ffffffffffffffffffffffffffffffff");
        assertTrue(WaitFor(hp::isFinishing, 10000));
        assertEquals("没有该用户", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void OwnPageOpensItsTabsAndSetsAutoJoin() throws Exception {
        Start();
        ActivityHomePage hp = HomePage(null);
        assertEquals("管理", Text(hp, R.id.tv_menu));
        hp.findViewById(R.id.tv_qrcode).performClick();
        hp.findViewById(R.id.tv_web).performClick();
        // A condition that is never true just waits 500 ms. Opening these tabs must not close the
        // page.
        WaitFor(() -> false, 500);
        assertTrue(!hp.isFinishing());

        hp.findViewById(R.id.tv_menu).performClick();
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("加入P网（手动）", menu.getAdapter().getItem(1));
        // Choosing menu item 1 stores "true" under auto_pnet.
        menu.performItemClick(null, 1, 1);
        assertEquals("true", m_app.GetJSONConfig().GetConfig("auto_pnet"));
    }
}
