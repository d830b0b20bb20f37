package com.p2p.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hs.util.file.FileManager;
import com.hs.util.file.FileWRHelper;
import com.p2p.AppTestBase;
import com.p2p.main.HSApplication;
import com.p2p.ui.ActivityMain;
import com.p2p.ui.ActivityWithDraw;
import com.velmetia.HSEventDeviceState;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class PSOUDataManagerTest extends AppTestBase {
    /**
     * EventBus adds to this list on the main thread; the tests poll it through WaitFor to see
     * which device states were posted.
     */
    final ArrayList<HSEventDeviceState.enumEvent> m_listState = new ArrayList<>();

    /**
     * EventBus finds this handler by its public name onEventMainThread, so renaming it or making
     * it non-public stops the events.
     */
    public void onEventMainThread(HSEventDeviceState e) {
        m_listState.add(e.m_enumEvent);
    }

    PSOUDataManager Start() {
        HSApplication app = StartApplication(true, true);
        // Registering before the activity is built means the first state events of the start are
        // not missed.
        EventBus.getDefault().register(this);
        Robolectric.buildActivity(ActivityMain.class).setup();
        return app.GetDM();
    }

    /**
     * Writes the saved session before Start, so the data manager starts from it. The values go
     * into the XML unescaped, so they must not hold quotes or markup characters.
     */
    static void WriteSession(String strMID, String strToken) {
        File db = new File(android.os.Environment.getExternalStorageDirectory(), "p2psearch/psou.xml");
        FileWRHelper.writeFile(db, "<psou mid=\"" + strMID + "\" token=\"" + strToken
                + "\" cookie=\"\" nickname=\"\" desc=\"\" avatar=\"false\"/>");
    }

    @Test
    public void FirstStartGetsAMachineIdAndKeepsTheSession() throws Exception {
        PSOUDataManager dm = Start();
        assertTrue(WaitFor(() -> dm.GetUserState() == PSOUDataManager.enumState_User.Login, 10000));
        assertEquals(32, dm.GetMID().length());
        assertFalse(dm.GetCookie().isEmpty());
        String strDB = FileWRHelper.readFile(FileManager.getFile("psou.xml"));
        assertTrue(strDB.contains(dm.GetMID()) && strDB.contains(dm.GetToken()) && strDB.contains(dm.GetCookie()));
    }

    @Test
    public void SecondStartLogsInWithTheSavedDevice() throws Exception {
        // Asks the server at s_nPort for a real device ID and token. The reply is gzip-compressed
        // JSON.
        JSONObject jo = new JSONObject(new String(new GZIPInputStream(new URL("http://127.0.0.1:"
                + s_nPort + "/m.py/get_mid?aid=x&serial=y&name=z").openStream()).readAllBytes(), "utf-8"));
        WriteSession(jo.getString("mid"), jo.getString("token"));
        PSOUDataManager dm = Start();
        assertTrue(WaitFor(() -> dm.GetUserState() == PSOUDataManager.enumState_User.Login, 10000));
        assertEquals(jo.getString("mid"), dm.GetMID());
        assertEquals(jo.getString("token"), dm.GetToken());
    }

    @Test
    public void RefusedLoginDropsTheStoredDevice() throws Exception {
        // A well-formed 32-character ID with a token the server refuses.
        WriteSession("0123456789abcdef0123456789abcdef", "bad");
        PSOUDataManager dm = Start();
        assertTrue(WaitFor(() -> m_listState.contains(HSEventDeviceState.enumEvent.Event_Error), 10000));
        assertEquals(PSOUDataManager.enumState_User.Guest, dm.GetUserState());
        assertEquals("", dm.GetMID());
        assertEquals("设备认证失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ServerErrorReachesTheScreensAsAnError() throws Exception {
        // Binding to port 0 and closing again yields a free port with no listener, so every
        // request to it is refused.
        int nClosed;
        try (ServerSocket s = new ServerSocket(0)) {
            nClosed = s.getLocalPort();
        }
        WriteConfig(nClosed);
        PSOUDataManager dm = Start();
        // A screen that reads every reply's command stays up.
        ActivityWithDraw wd = Robolectric.buildActivity(ActivityWithDraw.class).setup().get();
        assertTrue(WaitFor(() -> m_listState.contains(HSEventDeviceState.enumEvent.Event_Error), 20000));
        assertEquals(PSOUDataManager.enumState_User.Guest, dm.GetUserState());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络错误[3000]"));
        assertFalse(wd.isFinishing());
    }
}
