package com.nortavia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hs.encrypt.HSDes;
import com.hs.util.file.FileManager;
import com.hs.util.file.FileWRHelper;
import com.p2p.AppTestBase;
import com.p2p.db.PSOUDataManager;
import com.p2p.main.HSApplication;
import com.p2p.ui.ActivityMain;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The scene save: kept encrypted with the device's key, read back after a restart. */
public class OHSaveTest extends AppTestBase {

    @After
    public void ResetSave() {
        // Clearing the singleton makes the next GetInstance read the file again, as after a
        // restart. It also keeps tests independent.
        ReflectionHelpers.setStaticField(OHSave.class, "s_this", null);
    }

    @Test
    public void SaveComesBackAfterARestartAndOnlyWithTheDevicesKey() throws Exception {
        HSApplication app = StartApplication(true, true);
        Robolectric.buildActivity(ActivityMain.class).setup();
        PSOUDataManager dm = app.GetDM();
        // The MID, and with it the key, is only known once the user is logged in.
        assertTrue(WaitFor(() -> dm.GetUserState() == PSOUDataManager.enumState_User.Login, 10000));
        // The key is the first 8 characters of the MID, matching DES's 8-byte key.
        String strKey = dm.GetMID().substring(0, 8);

        OHSave.GetInstance().SetConfig("club_777", "red");
        String strFile = FileWRHelper.readFile(FileManager.getFile("OUHE_V1/db"));
        // The plain key name must not appear in the file.
        assertFalse(strFile.contains("club_777"));
        JSONObject jo = new JSONObject(new HSDes().decode_ouhe_v1(strFile, strKey));
        assertEquals("red", jo.getString("club_777"));
        assertEquals(dm.GetMID(), jo.getString("mid"));
        assertEquals("OUHE_V1", jo.getString("ouhe"));

        ResetSave();
        assertEquals("red", OHSave.GetInstance().GetConfig("club_777"));
        // Reloading and saving again reproduces the same file.
        assertEquals(strFile, OHSave.GetInstance().Dump());
        // Another key does not read it.
        assertFalse(new HSDes().decode_ouhe_v1(strFile, "00000000").contains("club_777"));
    }
}
