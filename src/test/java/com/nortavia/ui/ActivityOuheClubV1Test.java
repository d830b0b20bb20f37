package com.nortavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvelix.db.FalloutScene;
import com.fenvelix.engine.FalloutEngineMain;
import com.fenvelix.ui.ActivityPlayV1;
import com.hs.encrypt.HSDes;
import com.hs.util.file.FileManager;
import com.hs.util.file.FileWRHelper;
import com.nortavia.db.OHSave;
import com.p2p.AppTestBase;
import com.p2p.db.PSOUDataManager;
import com.p2p.main.HSApplication;
import com.p2p.ui.ActivityMain;
import com.psou.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The OUHE player from its tile, on the stand-in's scene and resource package: the scene plays to
 * its choice, the 777 roll comes out as the scene says, the written value comes back to the server
 * in the next request's db_list.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityOuheClubV1Test extends AppTestBase {
    /**
     * Set by Open or by the parse test; SentSave takes its MID from it.
     */
    HSApplication m_app;
    Activity m_main;

    /**
     * Clears OHSave's static s_this after each test, as AppTestBase does for the app's other
     * singletons.
     */
    @After
    public void ResetSave() {
        ReflectionHelpers.setStaticField(OHSave.class, "s_this", null);
    }

    /** Like WaitFor, with the clock run in longer steps: the scene's animations take seconds. */
    public static boolean Run(BooleanSupplier cond, long nTimeoutMs) throws InterruptedException {
        // The timeout is wall-clock time, not looper time. Each round is at least 10 ms of real
        // time, so a 30000 ms wait has at most about 3000 rounds and up to about 300 s of looper
        // time.
        long end = System.currentTimeMillis() + nTimeoutMs;
        while (System.currentTimeMillis() < end) {
            // This moves the main looper's clock 100 ms, so the scene's timed animations advance.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean())
                return true;
            // The real sleep lets replies from the HTTP thread arrive before the next round.
            Thread.sleep(10);
        }
        // Unlike WaitFor, the last check does not idle the looper first.
        return cond.getAsBoolean();
    }

    /**
     * Searches depth first and returns the first TextView whose text contains strText, hidden or
     * not, or null. The win test's absence check relies on that null.
     */
    public static TextView FindText(View v, String strText) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(strText))
            return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView tv = FindText(((ViewGroup) v).getChildAt(i), strText);
                if (tv != null)
                    return tv;
            }
        return null;
    }

    Intent Started(Activity a, String strAction) throws InterruptedException {
        Intent[] it = new Intent[1];
        // Takes the intent off the shadow's queue, so the same start is not found twice. The
        // one-element array carries it out of the lambda.
        assertTrue(strAction, Run(() -> (it[0] = shadowOf(a).getNextStartedActivity()) != null, 30000));
        assertEquals(strAction, it[0].getAction());
        return it[0];
    }

    /** The tile starts the player, which shows the server's scene. */
    ActivityController<ActivityOuheClubV1> Open() throws Exception {
        // Storage is granted and a gravity sensor is present.
        m_app = StartApplication(true, true);
        m_main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        GridView gv = m_main.findViewById(R.id.gv_main);
        assertTrue(WaitFor(() -> gv.getCount() > 0, 10000));
        // There is no break, so every tile with this name is clicked; Started takes the first
        // intent.
        for (int i = 0; i < gv.getCount(); i++) {
            View tile = gv.getAdapter().getView(i, null, gv);
            if (((TextView) tile.findViewById(R.id.tv_name)).getText().toString().equals("OUHE俱乐部"))
                tile.performClick();
        }
        Intent it = Started(m_main, "ouhe.club.v1");
        // Robolectric does not launch what startActivity asks for, so the player is built by hand
        // from that intent.
        ActivityController<ActivityOuheClubV1> c = Robolectric.buildActivity(ActivityOuheClubV1.class, it).setup();
        ActivityOuheClubV1 a = c.get();

        // The package is fetched and unpacked, the scene is shown.
        assertTrue(Run(() -> a.findViewById(R.id.fl_sys).getVisibility() == View.GONE, 30000));
        assertTrue(FileManager.getFile("OUHE_V1/dl/club01").isFile());
        assertTrue(FileManager.getFile("OUHE_V1/club01/hall.png").isFile());
        assertEquals("club_01", ((TextView) a.findViewById(R.id.tv_scene)).getText().toString());
        return c;
    }

    /** The scene plays to its choice, which picks nItem. */
    ActivityController<ActivityOuheClubV1> PlayToTheChoice(int nItem) throws Exception {
        ActivityController<ActivityOuheClubV1> c = Open();
        ActivityOuheClubV1 a = c.get();
        // Its tap target waits for a tap inside the oval.
        View[] tap = new View[1];
        // A width above 0 means the target has been laid out, so the tap coordinates below land
        // inside it.
        assertTrue(Run(() -> (tap[0] = a.getWindow().getDecorView().findViewWithTag("ohd_01")) != null
                && tap[0].getWidth() > 0, 30000));
        assertNotNull(FindText(a.getWindow().getDecorView(), "来转一次777吧！"));
        // On a 200×120 view the tap is at (150, 80): half a radius right of the centre and a third
        // of a radius below it. Since 0.5² + (1/3)² ≈ 0.36 < 1, an ellipse inscribed in the view
        // contains it.
        Tap(tap[0], tap[0].getWidth() * 3 / 4f, tap[0].getHeight() * 2 / 3f);

        AlertDialog[] dlg = new AlertDialog[1];
        assertTrue(Run(() -> (dlg[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && dlg[0].isShowing(), 30000));
        assertEquals("押哪一边？", shadowOf(dlg[0]).getTitle().toString());
        // nItem indexes the dialog's list: these tests use 0 for the red id and 1 for the black
        // one.
        shadowOf(dlg[0]).clickOnItem(nItem);
        return c;
    }

    public static void Tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The points are in v's own coordinates, because the events are dispatched to v directly.
        // DOWN and UP share downTime t and are 50 ms apart.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The db_list the app sent with its last scene request, as the app's save reads. */
    JSONObject SentSave() throws Exception {
        String strMID = m_app.GetDM().GetMID();
        // Throws JSONException until the server has recorded a db_list under extra.ouhe.<mid>.
        JSONObject state = new JSONObject(FileWRHelper.readFile(new File(s_dirData, "state.json")));
        String strDB = state.getJSONObject("extra").getJSONObject("ouhe").getJSONObject(strMID).getString("db_list");
        // The key is the MID's first 8 characters, so a shorter MID makes substring throw.
        return new JSONObject(new HSDes().decode_ouhe_v1(strDB, strMID.substring(0, 8)));
    }

    /** The 777 screen closes; the scene goes on to its end, which closes the player. */
    void Finish777(ActivityController<Activity777Host> c7, ActivityController<ActivityOuheClubV1> c) throws Exception {
        assertTrue(Run(() -> c7.get().isFinishing(), 60000));
        // A finishing activity is not ended by Robolectric; the controller walks it through pause,
        // stop and destroy before the player is checked.
        c7.pause().stop().destroy();
        assertTrue(Run(() -> c.get().isFinishing(), 30000));
    }

    @Test
    public void TilePlaysTheSceneToAWinning777AndSendsTheSave() throws Exception {
        ActivityController<ActivityOuheClubV1> c = PlayToTheChoice(0);
        Intent it = Started(c.get(), "ouhe.777.v1.play");
        assertEquals("club_777_red", it.getStringExtra("id"));
        ActivityController<Activity777Host> c7 = Robolectric.buildActivity(Activity777Host.class, it).setup();

        // A win: the hostess comes up with the scene's text, a click shows the next line, the last
        // closes the screen.
        TextView[] tv = new TextView[1];
        // The 60 s wait covers the roll's animation.
        assertTrue(Run(() -> (tv[0] = FindText(c7.get().getWindow().getDecorView(), "恭喜，三个七！")) != null
                && tv[0].getVisibility() == View.VISIBLE, 60000));
        // The first click shows the next line; the second, the last line, closes the screen.
        tv[0].performClick();
        assertEquals("今晚的酒算我的。", tv[0].getText().toString());
        tv[0].performClick();
        Finish777(c7, c);
        // The scene asks for the next one, with its save; there is none.
        assertEquals("没有新的场景了", ShadowToast.getTextOfLatestToast());
        assertEquals("red", SentSave().getString("club_777"));
        assertEquals(m_app.GetDM().GetMID(), SentSave().getString("mid"));
    }

    @Test
    public void ALosing777ClosesByItselfAndTheSceneQuits() throws Exception {
        ActivityController<ActivityOuheClubV1> c = PlayToTheChoice(1);
        Intent it = Started(c.get(), "ouhe.777.v1.play");
        assertEquals("club_777_black", it.getStringExtra("id"));
        ActivityController<Activity777Host> c7 = Robolectric.buildActivity(Activity777Host.class, it).setup();
        // This is checked once, right after setup. Finish777 then waits for the screen to close
        // with no click at all.
        assertNull(FindText(c7.get().getWindow().getDecorView(), "恭喜"));
        Finish777(c7, c);
        // This branch quits: no further request, the value stays in the device's save.
        assertEquals("", SentSave().optString("club_777"));
        // With s_this cleared, the check below goes through GetInstance again rather than the
        // instance the scene held.
        ResetSave();
        assertEquals("black", OHSave.GetInstance().GetConfig("club_777"));
    }

    @Test
    public void ADownloadedFalloutSceneGoesToTheFalloutPlayer() throws Exception {
        ActivityController<ActivityOuheClubV1> c = Open();
        // A Fallout scene from the editor, on the server; the engine downloads it meanwhile.
        FalloutScene fs = FalloutEngineMain.GetInstance().GetDBMain().CreateScene();
        fs.SetName("夜场");
        // The scene is written to the engine's DB before its upload.
        fs.FlushToDB();
        FalloutEngineMain.GetInstance().GetHTTP().UploadSceneList(new ArrayList<>(Arrays.asList(fs)));
        // The fetch below must not start until the server's state lists the scene's ID.
        assertTrue(WaitFor(() -> FileWRHelper.readFile(new File(s_dirData, "state.json")).contains(fs.GetID()), 10000));
        FalloutEngineMain.GetInstance().GetHTTP().GetSceneDataByID(fs.GetID());

        Intent it = Started(c.get(), "ouhe.fallout.play.v1");
        assertEquals(ActivityPlayV1.class.getName(), m_app.getPackageManager().resolveActivity(it, 0).activityInfo.name);
        assertEquals(fs.GetID(), it.getStringExtra("sid"));
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(it.getBooleanExtra("debug", true));
        // The player finishes itself when it hands over; the controller then ends it.
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void ASceneThatFailsToParseClosesThePlayer() throws Exception {
        m_app = StartApplication(true, true);
        Robolectric.buildActivity(ActivityMain.class).setup();
        // There is no tile here: the player is opened straight away once the user is logged in.
        assertTrue(WaitFor(() -> m_app.GetDM().GetUserState() == PSOUDataManager.enumState_User.Login, 10000));
        // The debug file comes first; this one lacks the scene's start, animators and actions.
        File f = FileManager.getFile("OUHE_V1", "debug_v1.json");
        // This is written before the player is built. It is removed in finally so the other tests
        // find no debug file.
        FileWRHelper.writeFile(f, "{\"name\":\"坏场景\",\"id\":\"bad\"}");
        try {
            ActivityOuheClubV1 a = Robolectric.buildActivity(ActivityOuheClubV1.class, new Intent("ouhe.club.v1")).setup().get();
            assertTrue(Run(a::isFinishing, 10000));
            assertEquals("正在退出...", ((TextView) a.findViewById(R.id.tv_prompt)).getText().toString());
        } finally {
            f.delete();
        }
    }
}
