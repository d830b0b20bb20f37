package com.p2p.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.hs.util.file.FileManager;
import com.hs.util.file.FileWRHelper;
import com.p2p.AppTestBase;
import com.p2p.main.HSApplication;
import com.p2p.ui.ActivityMain;
import com.velmetia.HSEventDeviceState;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;

public class PSOUDataManagerTest extends AppTestBase {
    final ArrayList<HSEventDeviceState.enumEvent> m_listState = new ArrayList<>();

    public void onEventMainThread(HSEventDeviceState e) {
        m_listState.add(e.m_enumEvent);
    }

    PSOUDataManager Start() {
        HSApplication app = StartApplication(true, true);
        EventBus.getDefault().register(this);
        Robolectric.buildActivity(ActivityMain.class).setup();
        return app.GetDM();
    }

    @Test
    public void DeviceSessionIsCreatedKeptAndReused() throws Exception {
        PSOUDataManager dm = Start();
        assertTrue(WaitFor(() -> dm.GetUserState() == PSOUDataManager.enumState_User.Login, 10000));
        String strMID = dm.GetMID();
        assertEquals(32, strMID.length());
        assertFalse(dm.GetCookie().isEmpty());
        String strDB = FileWRHelper.readFile(FileManager.getFile("psou.xml"));
        assertTrue(strDB.contains(strMID) && strDB.contains(dm.GetToken()) && strDB.contains(dm.GetCookie()));

        // A second start logs in with the saved mid and token: same device, a new cookie.
        String strCookie = dm.GetCookie();
        PSOUDataManager dm2 = new PSOUDataManager();
        dm2.m_fileDB = dm.m_fileDB;
        dm2.m_ppanUser = new PPanUser();
        dm2.LoadFromDB();
        assertEquals(strMID, dm2.GetMID());
        m_listState.clear();
        dm.StartSession();
        assertTrue(WaitFor(() -> m_listState.contains(HSEventDeviceState.enumEvent.Event_Login_Success), 10000));
        assertEquals(strMID, dm.GetMID());
        assertNotEquals(strCookie, dm.GetCookie());
    }

    @Test
    public void RefusedLoginDropsTheStoredDevice() throws Exception {
        File db = new File(android.os.Environment.getExternalStorageDirectory(), "p2psearch/psou.xml");
        FileWRHelper.writeFile(db, "<psou mid=\"0123456789abcdef0123456789abcdef\" token=\"bad\" cookie=\"\" nickname=\"\" desc=\"\" avatar=\"false\"/>");
        PSOUDataManager dm = Start();
        assertTrue(WaitFor(() -> m_listState.contains(HSEventDeviceState.enumEvent.Event_Error), 10000));
        assertEquals(PSOUDataManager.enumState_User.Guest, dm.GetUserState());
        assertEquals("", dm.GetMID());
        assertEquals("设备认证失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ServerErrorReachesTheScreensAsAnError() throws Exception {
        int nClosed;
        try (ServerSocket s = new ServerSocket(0)) {
            nClosed = s.getLocalPort();
        }
        WriteConfig(nClosed);
        PSOUDataManager dm = Start();
        assertTrue(WaitFor(() -> m_listState.contains(HSEventDeviceState.enumEvent.Event_Error), 20000));
        assertEquals(PSOUDataManager.enumState_User.Guest, dm.GetUserState());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络错误[3000]"));
    }
}
