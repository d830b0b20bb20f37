package com.fenvelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvelix.FalloutTestBase;
import com.fenvelix.db.FalloutAction;
import com.fenvelix.db.FalloutEffective;
import com.fenvelix.db.FalloutFregment;
import com.fenvelix.db.FalloutInteractor;
import com.fenvelix.db.FalloutQTE;
import com.fenvelix.db.FalloutScene;
import com.fenvelix.engine.FalloutEngineMain;
import com.psou.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The player (ouhe.fallout.play.v1) plays a scene's actions with their timed text, branches at
 * its jumps, runs the tap game and commits the steps marked so to the stand-in.
 */
public class PlayerTest extends FalloutTestBase {
    FalloutInteractor m_fi;

    /**
     * Each call builds a new interactor named "旁白" and overwrites m_fi, so m_fi always holds the
     * one made for the latest action.
     */
    FalloutAction Action(String strText, boolean bCommit, FalloutAction.enumTypeIE type, FalloutFregment ff) {
        FalloutEffective fe = Effective(strText, ff);
        m_fi = Interactor("旁白", fe);
        return Action(strText, bCommit, type, m_fi, fe);
    }

    /**
     * A Normal action with a single fragment that carries the action's own text.
     */
    FalloutAction Action(String strText, boolean bCommit) {
        return Action(strText, bCommit, FalloutAction.enumTypeIE.Normal, Fregment(strText));
    }

    /** The actions go to the stand-in, as the IDE's upload sends them. */
    void Upload(FalloutAction... fas) throws Exception {
        // The list is a copy of the arguments. Calling with no actions throws at fas[-1] before
        // any waiting.
        FalloutEngineMain.GetInstance().GetHTTP().UploadActionList(new ArrayList<>(Arrays.asList(fas)));
        // One read of the state file a time: it may be rewritten between two.
        assertTrue(WaitFor(() -> Server().toString().contains(fas[fas.length - 1].GetID()), 10000));
    }

    /** Not made visible: Robolectric's visible() runs the looper on until the tap game's timer ends. */
    ActivityController<ActivityPlayV1> Play(FalloutScene fs) {
        Intent it = new Intent("ouhe.fallout.play.v1").putExtra("sid", fs.GetID()).putExtra("debug", false);
        return Robolectric.buildActivity(ActivityPlayV1.class, it).create().start().resume();
    }

    /** An action whose one 20-frame fragment runs the tap game. */
    FalloutAction TapAction(FalloutAction.enumTypeIE type) {
        FalloutFregment ff = Fregment("快点！");
        // The frame count is set as a string. It is flushed after the QTE type is set, so both
        // changes are stored together.
        ff.SetFrame("20");
        ff.GetQTE().SetType(FalloutQTE.enumType.BEAM);
        ff.FlushToDB();
        return Action("开门", false, type, ff);
    }

    /** The tap game's row, once the action's first partition shows it. */
    static ViewGroup TapGame(ActivityPlayV1 p) throws Exception {
        // Waits until the row has at least one child, because getChildAt(0) below returns null
        // before that.
        assertTrue(WaitFor(() -> Partition(p) != null
                && ((ViewGroup) Partition(p).findViewById(R.id.rl_touch_right)).getChildCount() > 0, 10000));
        return (ViewGroup) ((ViewGroup) Partition(p).findViewById(R.id.rl_touch_right)).getChildAt(0);
    }

    /** The first partition of the action being played. */
    static View Partition(ActivityPlayV1 a) {
        ViewGroup ll = a.findViewById(R.id.ll_main);
        // Null until the first partition is added. Callers poll through this and must allow for
        // it.
        return ll.getChildCount() == 0 ? null : ll.getChildAt(0);
    }

    static String Content(ActivityPlayV1 a) {
        View v = Partition(a);
        // Before anything is shown this returns "", so WaitFor can poll Content without a null
        // check.
        return v == null ? "" : ((TextView) v.findViewById(R.id.tv_content)).getText().toString();
    }

    /** The actions the stand-in recorded as committed in the scene, in order, among those given. */
    static String Commits(FalloutScene fs, FalloutAction... fas) {
        // Names are appended in the order the commits were recorded, so a step committed twice
        // appears twice. For example, c, b, c gives "成功失败成功".
        String strRet = "";
        JSONArray ja = Server().optJSONArray("commits");
        for (int i = 0; ja != null && i < ja.length(); i++)
            for (FalloutAction fa : fas)
                if (ja.optJSONObject(i).optString("action").equals(fa.GetID())
                        && ja.optJSONObject(i).optString("scene").equals(fs.GetID()))
                    strRet += fa.GetName();
        return strRet;
    }

    /**
     * The index counts jumps as sequence entries: in Scene(a, "AF:3", b, c) the jump is entry 1.
     */
    static String JumpLog(FalloutScene fs, int nIndex) {
        ArrayList<FalloutScene.Sequence> list = new ArrayList<>();
        fs.GetSeqList(list);
        return list.get(nIndex).GetJUMP().GetJMPLog();
    }

    @Test
    public void PlaysTheSceneThroughJumpingAndCommittingEachStepOnce() throws Exception {
        Start();
        // The first text stays 5 s, long enough to be seen while the screen is first drawn.
        FalloutFregment ff = Fregment("你好");
        ff.SetFrame("5");
        FalloutAction a = Action("你好", true, FalloutAction.enumTypeIE.Normal, ff);
        FalloutAction b = Action("不该出现", false), c = Action("再见", true);
        // Entries are a=0, jump=1, b=2, c=3. b must never be shown, and JumpLog(fs, 1) reads this
        // jump.
        FalloutScene fs = Scene("第一幕", a, "AF:3", b, c);
        Upload(a, b, c);

        ActivityPlayV1 p = Play(fs).get();
        assertTrue(WaitFor(() -> Content(p).equals("你好"), 10000));
        assertEquals("旁白", ((TextView) p.findViewById(R.id.tv_name_full)).getText().toString());
        assertTrue(WaitFor(() -> Content(p).equals("再见"), 20000));
        assertTrue(WaitFor(p::isFinishing, 20000));
        assertEquals("【AF】JUMP!", JumpLog(fs, 1));
        // b is not marked to commit, and a and c must each appear exactly once.
        assertTrue(WaitFor(() -> Commits(fs, a, b, c).equals("你好再见"), 10000));
        assertTrue(m_db.GetSave().contains(c.GetID()));
    }

    @Test
    public void TheTapGameDecidesTheJump() throws Exception {
        Start();
        FalloutAction a = TapAction(FalloutAction.enumTypeIE.Key);
        FalloutAction b = Action("失败", true), c = Action("成功", true);
        FalloutScene fs = Scene("第一幕", a, "AF:3", b, c);
        Upload(a, b, c);

        // The same scene is played twice, hitting first and missing second, against one shared
        // commit record.
        for (boolean bHit : new boolean[]{true, false}) {
            ActivityController<ActivityPlayV1> cp = Play(fs);
            ActivityPlayV1 p = cp.get();
            ViewGroup vgGame = TapGame(p);
            // The strip in the middle is the target; the rest of the row is a miss.
            (bHit ? vgGame.getChildAt(1) : vgGame).performClick();
            // The row hides after a hit and after a miss alike.
            assertEquals(View.INVISIBLE, vgGame.getVisibility());
            assertTrue(WaitFor(p::isFinishing, 20000));
            assertEquals(bHit ? "【AF】JUMP!" : "【AI】NEXT!", JumpLog(fs, 1));
            // The first activity is torn down before the second play, so their timers do not
            // overlap.
            cp.pause().stop().destroy();
        }
        // The hit jumps straight to c. The miss goes on to b and then c. Together that gives c, b,
        // c.
        assertTrue(WaitFor(() -> Commits(fs, b, c).equals("成功失败成功"), 10000));
    }

    @Test
    public void ALeadingJumpIsPassedAndAMissedOrTapTakesTheOtherBranch() throws Exception {
        Start();
        FalloutAction a = TapAction(FalloutAction.enumTypeIE.AccOR);
        FalloutAction b = Action("失败", false), c = Action("成功", false);
        // The scene opens with a jump before any action, and the second jump is entry 2.
        FalloutScene fs = Scene("第一幕", "AF:4", a, "AF:4", b, c);

        ActivityPlayV1 p = Play(fs).get();
        // A click on the whole row, not on the middle strip, is a miss. For an AccOR action that
        // takes the NEXT branch.
        TapGame(p).performClick();
        assertTrue(WaitFor(p::isFinishing, 20000));
        assertEquals("【AI】NEXT!", JumpLog(fs, 2));
    }

    @Test
    public void AFailedCommitAndAnUnsetJumpDoNotStopThePlay() throws Exception {
        Start();
        FalloutAction a = Action("没上传", true), b = Action("继续", false);
        // Nothing is uploaded, so the commit of a must fail. The jump target is -1.
        FalloutScene fs = Scene("第一幕", a, "AF:-1", b);

        ActivityPlayV1 p = Play(fs).get();
        assertTrue(WaitFor(() -> Content(p).equals("继续"), 20000));
        assertTrue(ShadowToast.showedToast("提交失败"));
        // The loading overlay is hidden again after the failed commit, so play continues.
        assertEquals(View.GONE, p.findViewById(R.id.rl_loading).getVisibility());
        assertEquals("【AF】NEXT!", JumpLog(fs, 1));
        assertTrue(WaitFor(p::isFinishing, 20000));
        assertEquals("", Commits(fs, a));
    }
}
