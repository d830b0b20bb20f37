package com.p2p.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.AppTestBase;
import com.p2p.OtherDevice;
import com.p2p.db.PSOUDataManager;
import com.p2p.main.HSApplication;
import com.psou.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Joining and leaving the P网 from the main screen, checked three ways: the status text, the
 * toasts, and the server's view of this device.
 */
public class PNetTest extends AppTestBase {
    HSApplication m_app;
    ActivityMain m_main;
    TextView m_tvStatus;

    /**
     * Starts the app and the main activity, then waits up to 10 s for the user state to reach
     * Login, because the P网 menu is only used after that.
     */
    void Start() throws Exception {
        m_app = StartApplication(true, true);
        m_main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        m_tvStatus = m_main.findViewById(R.id.tv_status);
        assertTrue(WaitFor(() -> m_app.GetDM().GetUserState() == PSOUDataManager.enumState_User.Login, 10000));
    }

    /**
     * Opens the P网 menu and picks item nItem; the tests use 0 to join and 1 to leave.
     */
    void Menu(int nItem) {
        m_main.findViewById(R.id.rl_p2pnetwork).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, nItem, nItem);
    }

    boolean Status(String strState) throws Exception {
        return WaitFor(() -> strState.equals(m_tvStatus.getText().toString()), 10000);
    }

    /**
     * Asks the server, with the other device's cookie, whether this device's MID is online.
     */
    boolean OnlineOnServer(OtherDevice dev) throws Exception {
        return OtherDevice.Call("u.py/get_info?cookie=" + dev.m_strCookie + "&mid=" + m_app.GetDM().GetMID(), null)
                .getJSONObject("user_info").getBoolean("online");
    }

    @Test
    public void JoinAndLeaveFromTheMenu() throws Exception {
        Start();
        OtherDevice bob = new OtherDevice("bob");
        assertEquals("P网：未连接", m_tvStatus.getText().toString());
        Menu(0);
        assertTrue(Status("P网：已连接"));
        // A failed call counts as "not yet", so the wait keeps retrying until its 5 s run out.
        assertTrue(WaitFor(() -> { try { return OnlineOnServer(bob); } catch (Exception e) { return false; } }, 5000));
        // A second join while already joined only raises a toast.
        Menu(0);
        assertEquals("已经登陆", ShadowToast.getTextOfLatestToast());

        Menu(1);
        assertTrue(Status("P网：未连接"));
        assertTrue(WaitFor(() -> { try { return !OnlineOnServer(bob); } catch (Exception e) { return false; } }, 5000));
        // Leaving twice likewise only raises a toast.
        Menu(1);
        assertEquals("已经离开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void PushedMessagesReachTheMessageBox() throws Exception {
        Start();
        OtherDevice bob = new OtherDevice("bob");
        ListView lv = m_main.findViewById(R.id.lv_msg);
        String strMID = m_app.GetDM().GetMID();
        // Sent before this device joins; the test expects it delivered once the join is made.
        assertEquals(0, bob.Send(strMID, "先发的").getInt("ret"));
        Menu(0);
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 1, 10000));
        assertEquals(View.VISIBLE, m_main.findViewById(R.id.rl_new).getVisibility());
        assertEquals(0, bob.Send(strMID, "后发的").getInt("ret"));
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 2, 10000));
        // Row 0 holds the later message, so the list shows the newest first.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("后发的", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("bob", ((TextView) row.findViewById(R.id.tv_nickname)).getText().toString());
    }

    @Test
    public void DroppedLinkIsJoinedAgain() throws Exception {
        Start();
        Menu(0);
        assertTrue(Status("P网：已连接"));
        // The link is the server's once it has taken the login that follows the connect.
        assertTrue(WaitFor(() -> { try { return OtherDevice.Call("test/push_drop?mid=" + m_app.GetDM().GetMID(),
                null).getInt("ret") == 0; } catch (Exception e) { return false; } }, 5000));
        // The drop must first show as disconnected, and then the app must rejoin without any menu
        // click.
        assertTrue(Status("P网：未连接"));
        assertTrue(Status("P网：已连接"));
        OtherDevice bob = new OtherDevice("bob");
        assertEquals(0, bob.Send(m_app.GetDM().GetMID(), "又连上了").getInt("ret"));
        ListView lv = m_main.findViewById(R.id.lv_msg);
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 1, 10000));
    }

    @Test
    public void JoinsByItselfAfterLoginWhenSetToAuto() throws Exception {
        m_app = StartApplication(true, true);
        // Set after the application starts but before the main activity is built; no menu is used,
        // so the join has to follow the login by itself.
        m_app.GetJSONConfig().SetConfig("auto_pnet", "true");
        m_main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        m_tvStatus = m_main.findViewById(R.id.tv_status);
        assertTrue(Status("P网：已连接"));
    }
}
