package com.p2p.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.GridView;
import android.widget.TextView;

import com.p2p.AppTestBase;
import com.psou.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityMainTest extends AppTestBase {

    /**
     * Prompt dialogs show their message in tv_content. DownloadListTest reads prompts through this
     * helper too.
     */
    static String DialogText(Dialog d) {
        return ((TextView) d.findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void StartShowsTheHomeScreen() throws Exception {
        // The first flag grants storage and the second provides a gravity sensor, as the tests
        // below vary them.
        StartApplication(true, true);
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();

        assertTrue(((TextView) a.findViewById(R.id.tv_version)).getText().toString().startsWith("PSOU 7.8.1300"));
        assertEquals("P网：未连接", ((TextView) a.findViewById(R.id.tv_status)).getText().toString());
        GridView gv = a.findViewById(R.id.gv_main);
        assertTrue(WaitFor(() -> gv.getCount() == 15, 10000));
        TextView tvDate = a.findViewById(R.id.tv_date);
        assertTrue(WaitFor(() -> tvDate.getText().length() > 0, 3000));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), tvDate.getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.tv_nomsg)).isShown());
    }

    @Test
    public void WithoutStorageTheAppWaitsForTheGrant() throws Exception {
        StartApplication(false, true);
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();

        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(DialogText(d).contains("存储授权"));
        // No gv_main means the home layout was never set.
        assertNull(a.findViewById(R.id.gv_main));
        String[] perms = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // Two permissions are requested together, so both must be granted.
        assertEquals(2, perms.length);

        // A denial keeps the prompt and does not start.
        a.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(d.isShowing());
        assertNull(a.findViewById(R.id.gv_main));

        a.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(d.isShowing());
        GridView gv = a.findViewById(R.id.gv_main);
        assertTrue(WaitFor(() -> gv.getCount() == 15, 10000));
    }

    @Test
    public void WithoutAGravitySensorTheAppStops() throws Exception {
        StartApplication(true, false);
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();

        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(DialogText(d).contains("重力感应器"));
        assertNull(a.findViewById(R.id.gv_main));
    }
}
