package com.fenvelix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvelix.db.FalloutAction;
import com.fenvelix.db.FalloutDBGroup;
import com.fenvelix.db.FalloutDBMain;
import com.fenvelix.db.FalloutEffective;
import com.fenvelix.db.FalloutFregment;
import com.fenvelix.db.FalloutInteractor;
import com.fenvelix.db.FalloutScene;
import com.fenvelix.engine.FalloutEngineMain;
import com.fenvelix.eventbus.FalloutEventDB;
import com.fenvelix.main.FalloutApplication;
import com.p2p.AppTestBase;
import com.p2p.db.PSOUDataManager;
import com.p2p.main.HSApplication;
import com.p2p.ui.ActivityMain;
import com.psou.R;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * The app with a logged-in session and the Fallout engine, and the taps the IDE screens take.
 */
public abstract class FalloutTestBase extends AppTestBase {
    protected HSApplication m_app;
    protected ActivityMain m_main;
    protected FalloutDBMain m_db;

    protected void Start() throws Exception {
        m_app = StartApplication(true, true);
        m_main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // m_db is taken only after the user state reaches Login, waiting at most 10 seconds.
        assertTrue(WaitFor(() -> m_app.GetDM().GetUserState() == PSOUDataManager.enumState_User.Login, 10000));
        m_db = FalloutApplication.GetInstatnce().GetFEM().GetDBMain();
        // The tag-to-group map is static, so without clearing it one test's groups would show in
        // the next.
        ReflectionHelpers.<HashMap<String, String>>getStaticField(FalloutDBGroup.class, "s_mapTagGroup").clear();
    }

    /** The app stops and starts again: a new engine reads the database from its files. */
    protected FalloutDBMain Restart() {
        FalloutEngineMain fem = FalloutEngineMain.GetInstance();
        fem.Stop();
        // Without these two calls, the stopped engine and its database would stay on the bus and
        // still receive events next to the new ones.
        EventBus.getDefault().unregister(fem);
        EventBus.getDefault().unregister(fem.GetDBMain());
        // Clearing s_this lets the next GetInstatnce start the new engine described above.
        ReflectionHelpers.setStaticField(FalloutApplication.class, "s_this", null);
        return m_db = FalloutApplication.GetInstatnce().GetFEM().GetDBMain();
    }

    /** Creates the screen the activity just started, as the system would from its action. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> Open(Activity from) throws Exception {
        Intent it = shadowOf(from).getNextStartedActivity();
        // The class comes from resolving the intent, so implicit actions work. This fails when
        // nothing was started or nothing matches.
        String strClass = m_app.getPackageManager().resolveActivity(it, 0).activityInfo.name;
        return Robolectric.buildActivity((Class<T>) Class.forName(strClass), it).setup();
    }

    /**
     * Opens the screen's menu and picks the item at nItem, counting from 0.
     */
    protected static void Menu(Activity a, int nItem) {
        a.findViewById(R.id.tv_menu).performClick();
        Pick(nItem);
    }

    /** Picks an item of the dialog on top. */
    protected static void Pick(int nItem) {
        // Acts on the most recently shown dialog. nItem is passed as both position and id.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, nItem, nItem);
    }

    /** Types into the input dialog on top and confirms. */
    protected static void Input(String strText) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(strText);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper, so the effects of the confirm have happened
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press on a row that is not laid out in its list. */
    protected static void LongPress(View v) {
        // The listener is called directly because a row built by getView is not attached to the
        // window.
        shadowOf(v).getOnLongClickListener().onLongClick(v);
    }

    protected static ListView List(Activity a) {
        return a.findViewById(R.id.lv_main);
    }

    protected static View Row(Activity a, int nPos) {
        ListView lv = List(a);
        // Builds a fresh row each call, with no recycled view. Clicks on it reach the row's own
        // listeners, not the list.
        return lv.getAdapter().getView(nPos, null, lv);
    }

    /** What the stand-in keeps for this area (its state file), or {} while it is being written. */
    protected static JSONObject Server() {
        try {
            // Any read or parse failure, such as a half-written file, gives {}, so a polling
            // caller simply sees "not yet".
            JSONObject jo = new JSONObject(new String(Files.readAllBytes(new File(s_dirData, "state.json").toPath()), "utf-8"));
            return jo.getJSONObject("extra").getJSONObject("fallout");
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Returns the index of the first row whose view nID shows exactly strText, or -1 when none
     * does.
     */
    protected static int Find(Activity a, int nID, String strText) {
        for (int i = 0; i < List(a).getCount(); i++)
            if (((TextView) Row(a, i).findViewById(nID)).getText().toString().equals(strText))
                return i;
        return -1;
    }

    // A small story stored as the editors store it, for the jobs that play or send it.

    protected FalloutFregment Fregment(String strText) {
        FalloutFregment ff = new FalloutFregment();
        ff.AddContent(strText);
        // The fragment is written first and then reloaded. The database's own object is returned,
        // so callers hold what its lookups give.
        ff.FlushToDB();
        FalloutEventDB.ReloadFregment(ff.GetID());
        return m_db.GetFregmentByID(ff.GetID());
    }

    protected FalloutEffective Effective(String strName, FalloutFregment... ffs) {
        FalloutEffective fe = m_db.CreateEffective();
        fe.SetName(strName);
        for (FalloutFregment ff : ffs)
            fe.AddFregment(ff.GetID());
        fe.FlushToDB();
        return fe;
    }

    protected FalloutInteractor Interactor(String strName, FalloutEffective... fes) {
        FalloutInteractor fi = m_db.CreateInteracor();
        fi.SetName(strName);
        for (int i = 0; i < fes.length; i++) {
            fi.AddANE();
            // AddANE appends, so entry i is the one just added.
            fi.Get(i).SetEFByID(fes[i].GetID());
        }
        fi.FlushToDB();
        return fi;
    }

    protected FalloutAction Action(String strName, boolean bCommit, FalloutAction.enumTypeIE type,
            FalloutInteractor fi, FalloutEffective fe) {
        FalloutAction fa = m_db.CreateAction();
        fa.SetName(strName);
        fa.SetCommit(bCommit);
        fa.AddIE();
        // The single IE at index 0 carries the interactor, the effect and the type.
        fa.GetIEByIndex(0).SetFI(fi.GetID());
        fa.GetIEByIndex(0).SetFE(fe.GetID());
        fa.GetIEByIndex(0).SetType(type);
        fa.FlushToDB();
        return fa;
    }

    /** Steps: an action, or a jump written "AF:3" (type and target). */
    protected FalloutScene Scene(String strName, Object... steps) {
        FalloutScene fs = m_db.CreateScene();
        fs.SetName(strName);
        for (Object step : steps) {
            if (step instanceof FalloutAction) {
                fs.AddAction(((FalloutAction) step).GetID());
            } else {
                // A string step must be TYPE:NUMBER, so "AF:3" gives type AF and target 3. A name
                // outside enumTypeJUMP throws IllegalArgumentException, and a missing part throws
                // ArrayIndexOutOfBoundsException.
                String[] jmp = step.toString().split(":");
                fs.AddJUMP(FalloutScene.enumTypeJUMP.valueOf(jmp[0]), Integer.parseInt(jmp[1]));
            }
        }
        fs.FlushToDB();
        return fs;
    }
}
