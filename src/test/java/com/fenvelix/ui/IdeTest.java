package com.fenvelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvelix.FalloutTestBase;
import com.fenvelix.db.FalloutAction;
import com.fenvelix.db.FalloutEffective;
import com.fenvelix.db.FalloutFregment;
import com.fenvelix.db.FalloutInteractor;
import com.fenvelix.db.FalloutScene;
import com.psou.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The IDE's managers and editors, opened as the app opens them, from the IDE's tile on.
 */
public class IdeTest extends FalloutTestBase {
    ActivityIDE m_ide;

    /**
     * Requires login, then the IDE tile.
     */
    void OpenIDE() throws Exception {
        Start();
        GridView gv = m_main.findViewById(R.id.gv_main);
        assertTrue(WaitFor(() -> gv.getCount() == 15, 10000));
        // Taps tiles in turn until one starts ouhe.fallout.ide. Each tap's started intent is
        // taken, so the next check sees the next tile's.
        for (int i = 0; i < gv.getCount() && m_ide == null; i++) {
            gv.getAdapter().getView(i, null, gv).performClick();
            Intent it = shadowOf(m_main).getNextStartedActivity();
            if (it.getAction().equals("ouhe.fallout.ide"))
                m_ide = Robolectric.buildActivity(ActivityIDE.class, it).setup().get();
        }
        assertEquals("Fallout", ((TextView) m_ide.findViewById(R.id.tv_title)).getText().toString());
    }

    <T extends android.app.Activity> ActivityController<T> Manager(int nID) throws Exception {
        // Taps a manager button on the IDE and builds the screen it starts.
        m_ide.findViewById(nID).performClick();
        return Open(m_ide);
    }

    static void Select(Spinner sp, String strItem) {
        // Selects the last item equal to strItem and leaves the selection as it was when none
        // matches. The idle runs the posted selection listener.
        for (int i = 0; i < sp.getCount(); i++)
            if (sp.getItemAtPosition(i).equals(strItem))
                sp.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void Type(ActivityEditorFregment ef, String strText) {
        ((EditText) ef.findViewById(R.id.et_text)).setText(strText);
        // tv_input adds the typed text to the fragment.
        ef.findViewById(R.id.tv_input).performClick();
    }

    @Test
    public void GroupsAndFragmentsAreCreatedEditedAndDeleted() throws Exception {
        OpenIDE();
        ActivityMgrGroup mg = this.<ActivityMgrGroup>Manager(R.id.tv_mgr_group).get();
        Menu(mg, 0);
        Input("第一章");
        // The default group plus the new one.
        assertEquals(2, List(mg).getCount());
        assertEquals("第一章", ((TextView) Row(mg, 1).findViewById(R.id.tv_content)).getText().toString());
        Menu(mg, 0);
        Input("第一章");
        // Adding the same name again adds no row.
        assertEquals(2, List(mg).getCount());

        ActivityController<ActivityMgrFregment> cm = Manager(R.id.tv_mgr_fregment);
        Menu(cm.get(), 0);
        ActivityController<ActivityEditorFregment> ce = Open(cm.get());
        ActivityEditorFregment ef = ce.get();
        Type(ef, "你好");
        Type(ef, "世界");
        ef.findViewById(R.id.tv_move_left).performClick();
        ef.findViewById(R.id.tv_del).performClick();
        Type(ef, "再见");
        // After the move and the delete, 世界 is gone and 再见 follows 你好.
        assertEquals("你好再见", ((TextView) ef.findViewById(R.id.tv_content)).getText().toString());
        Select(ef.findViewById(R.id.sp_group), "第一章");
        Select(ef.findViewById(R.id.sp_frames), "2");
        Select(ef.findViewById(R.id.sp_qte), "BEAM");
        Select(ef.findViewById(R.id.sp_level), "7");
        // Closing the editor is what saves the fragment.
        ce.pause().stop().destroy();

        // The manager hears of the new fragment and lists it under its group.
        Select(cm.get().findViewById(R.id.sp_group), "第一章");
        assertEquals(1, List(cm.get()).getCount());
        ArrayList<FalloutFregment> list = new ArrayList<>();
        m_db.GetFregmentList("第一章", list);
        FalloutFregment ff = list.get(0);
        assertEquals("你好再见", ff.GetContent());
        assertEquals(2, ff.GetFrames());
        // Level 7 is read back from disk by a new engine.
        assertEquals(7, Restart().GetFregmentByID(ff.GetID()).GetQTE().GetLevel());

        // Tapped, it opens in its editor; the editor's menu deletes it.
        cm.destroy();
        cm = Manager(R.id.tv_mgr_fregment);
        Select(cm.get().findViewById(R.id.sp_group), "第一章");
        Row(cm.get(), 0).performClick();
        ce = Open(cm.get());
        assertEquals("你好再见", ((TextView) ce.get().findViewById(R.id.tv_content)).getText().toString());
        // Item 0 of the editor's menu deletes the fragment.
        Menu(ce.get(), 0);
        ce.destroy();
        assertEquals(0, List(cm.get()).getCount());
        assertNull(m_db.GetFregmentByID(ff.GetID()));
        // The fragment's file is removed as well.
        assertFalse(ff.GetLocalFile().exists());
    }

    @Test
    public void EffectsTakeFragmentsInOrderAndInteractorsBindEffects() throws Exception {
        OpenIDE();
        FalloutFregment f1 = Fregment("甲");
        Fregment("乙");

        ActivityController<ActivityMgrEffective> cm = Manager(R.id.tv_mgr_effective);
        Menu(cm.get(), 0);
        ActivityController<ActivityEditorEffective> ce = Open(cm.get());
        ActivityEditorEffective ee = ce.get();
        ee.findViewById(R.id.tv_name).performClick();
        Input("开场");
        // A new fragment from the effect's menu joins the effect when its editor closes.
        Menu(ee, 0);
        ActivityController<ActivityEditorFregment> cf = Open(ee);
        Type(cf.get(), "丙");
        cf.pause().stop().destroy();
        // An existing one is picked in the fragment manager.
        Menu(ee, 1);
        ActivityController<ActivityMgrFregment> cp = Open(ee);
        // Picking a row hands it back to the effect and finishes the picker.
        Row(cp.get(), Find(cp.get(), R.id.tv_content, "甲")).performClick();
        assertTrue(cp.get().isFinishing());
        cp.destroy();
        // 丙 came first, and 甲 was appended second.
        assertEquals(2, List(ee).getCount());
        assertEquals("甲", Text(ee, 1, R.id.tv_content));
        Row(ee, 1).performClick();
        // Item 0 of the row's menu moves it up, so 甲 becomes first and the summary reads 甲丙.
        Pick(0);
        assertEquals("甲", Text(ee, 0, R.id.tv_content));
        ce.pause().stop().destroy();
        ArrayList<FalloutEffective> listFE = new ArrayList<>();
        m_db.GetEffectiveList("临时组", listFE);
        FalloutEffective fe = listFE.get(0);
        assertEquals("开场", fe.GetName());
        assertEquals("甲丙", fe.GetSummary());
        assertEquals(1, List(cm.get()).getCount());

        // An interactor gets an entry whose effect is picked in the effect manager.
        ActivityController<ActivityMgrInteractor> ci = Manager(R.id.tv_mgr_interactor);
        Menu(ci.get(), 0);
        ActivityController<ActivityEditorInteractor> cie = Open(ci.get());
        ActivityEditorInteractor ie = cie.get();
        ie.findViewById(R.id.tv_name).performClick();
        Input("旁白");
        // Each pick of item 0 adds one entry.
        Menu(ie, 0);
        Menu(ie, 0);
        assertEquals(2, List(ie).getCount());
        // An entry with no effect yet only says so when played.
        Row(ie, 0).performClick();
        // Item 2 plays the entry.
        Pick(2);
        assertTrue(ShadowToast.showedToast("该特效为空"));
        Row(ie, 1).performClick();
        // Item 1 picks the entry's effect in the effect manager.
        Pick(1);
        ActivityController<ActivityMgrEffective> cs = Open(ie);
        Row(cs.get(), 0).performClick();
        cs.destroy();
        assertEquals("开场", Text(ie, 1, R.id.tv_ename));
        // Deleting the first entry leaves the second on screen.
        Row(ie, 0).performClick();
        // Item 3 deletes the entry.
        Pick(3);
        assertEquals(1, List(ie).getCount());
        assertEquals("开场", Text(ie, 0, R.id.tv_ename));
        // The id is taken before closing, to look it up in a new engine.
        String strIID = ie.m_fi.GetID();
        cie.pause().stop().destroy();
        FalloutInteractor fi = Restart().GetInteractorByID(strIID);
        assertEquals("旁白", fi.GetName());
        // The reloaded entry points at the database's own effect object.
        assertSame(m_db.GetEffectiveByID(fe.GetID()), fi.Get(0).GetFE());

        // A long press deletes an effect.
        cm.destroy();
        cm = Manager(R.id.tv_mgr_effective);
        LongPress(Row(cm.get(), 0));
        Pick(0);
        assertEquals(0, List(cm.get()).getCount());
        assertNull(m_db.GetEffectiveByID(fe.GetID()));
        // Deleting an effect keeps its fragments.
        assertNotNull(m_db.GetFregmentByID(f1.GetID()));
    }

    @Test
    public void ActionsPairInteractorsWithEffectsAndScenesSequenceThem() throws Exception {
        OpenIDE();
        FalloutEffective fe = Effective("开场", Fregment("你好"));
        FalloutInteractor fi = Interactor("旁白", fe);

        ActivityController<ActivityMgrAction> cm = Manager(R.id.tv_mgr_action);
        String[] aid = new String[2];
        // Each pass builds one action with one interactor and effect pair. Only the second pass
        // checks commit.
        for (int n = 0; n < 2; n++) {
            Menu(cm.get(), 0);
            ActivityController<ActivityEditorAction> ca = Open(cm.get());
            ActivityEditorAction ea = ca.get();
            ea.findViewById(R.id.tv_name).performClick();
            Input("动作" + n);
            Menu(ea, 0);
            Row(ea, 0).performClick();
            // Item 2 picks the entry's interactor in the interactor manager.
            Pick(2);
            ActivityController<ActivityMgrInteractor> cs = Open(ea);
            Row(cs.get(), 0).performClick();
            cs.destroy();
            Row(ea, 0).performClick();
            // Item 3 opens the interactor's editor, and its first entry gives the effect.
            Pick(3);
            ActivityController<ActivityEditorInteractor> cse = Open(ea);
            Row(cse.get(), 0).performClick();
            cse.destroy();
            assertEquals("旁白", Text(ea, 0, R.id.tv_name_interactor));
            assertEquals("开场", Text(ea, 0, R.id.tv_name_effective));
            // An interactor does one thing per action.
            Menu(ea, 0);
            Row(ea, 1).performClick();
            // A second entry with the same interactor is refused with the toast below.
            Pick(2);
            cs = Open(ea);
            Row(cs.get(), 0).performClick();
            cs.destroy();
            assertEquals("一个动作内的互动对象是唯一的\n一个互动对象在一个动作内无法同时做两件事", ShadowToast.getTextOfLatestToast());
            Row(ea, 1).performClick();
            // Item 5 deletes the refused second entry. Items 4 then 1 set the first entry's type,
            // and the check below expects Key.
            Pick(5);
            Row(ea, 0).performClick();
            Pick(4);
            Pick(1);
            ((CheckBox) ea.findViewById(R.id.cb_commit)).setChecked(n == 1);
            aid[n] = ea.m_fa.GetID();
            ca.pause().stop().destroy();
        }
        assertEquals(2, List(cm.get()).getCount());
        FalloutAction fa = m_db.GetActionByID(aid[1]);
        assertTrue(fa.GetCommit());
        assertEquals(1, fa.GetIECount());
        assertEquals(FalloutAction.enumTypeIE.Key, fa.GetIEByIndex(0).GetType());
        assertSame(fi, fa.GetIEByIndex(0).GetFI());

        // The scene takes both actions and a jump, then a reorder and a delete.
        ActivityController<ActivityMgrScene> cms = Manager(R.id.tv_mgr_scene);
        Menu(cms.get(), 0);
        ActivityController<ActivityEditorScene> ces = Open(cms.get());
        ActivityEditorScene es = ces.get();
        es.findViewById(R.id.tv_name).performClick();
        Input("第一幕");
        // Each pass adds one action from the action manager: row 0, then row 1.
        for (int n = 0; n < 2; n++) {
            Menu(es, 0);
            ActivityController<ActivityMgrAction> cs = Open(es);
            Row(cs.get(), n).performClick();
            cs.destroy();
        }
        // Two jumps. A new jump's target shows -1.
        Menu(es, 1);
        Menu(es, 1);
        assertEquals(4, List(es).getCount());
        assertEquals("-1", Text(es, 2, R.id.tv_next));
        Row(es, 2).performClick();
        // Item 0 asks for the target, and 3 is typed.
        Pick(0);
        Input("3");
        Row(es, 2).performClick();
        // Items 1 then 2 set the type, shown as AI.
        Pick(1);
        Pick(2);
        assertEquals("3", Text(es, 2, R.id.tv_next));
        assertEquals("AI：Action 中断", Text(es, 2, R.id.tv_name));
        // Item 2 deletes the last jump. Item 1 on row 1 moves the second action below the jump,
        // giving action, jump, action.
        LongPress(Row(es, 3));
        Pick(2);
        LongPress(Row(es, 1));
        Pick(1);
        assertEquals(3, List(es).getCount());
        assertEquals("JUMP", Text(es, 1, R.id.tv_type));
        // Row indexes count from 0.
        assertEquals("2", Text(es, 2, R.id.tv_index));
        String strSID = es.m_fs.GetID();
        ces.pause().stop().destroy();

        // A scene left empty is not kept.
        Menu(cms.get(), 0);
        // Opened and closed with nothing added.
        Open(cms.get()).pause().stop().destroy();
        assertEquals("空，不保存", ShadowToast.getTextOfLatestToast());
        assertEquals(1, List(cms.get()).getCount());

        FalloutScene fs = Restart().GetSceneByID(strSID);
        assertEquals("第一幕", fs.GetName());
        ArrayList<FalloutScene.Sequence> listSeq = new ArrayList<>();
        fs.GetSeqList(listSeq);
        assertEquals(aid[0], listSeq.get(0).GetFA().GetID());
        // Target 3 survives both the reorder and the restart.
        assertEquals(3, listSeq.get(1).GetJUMP().GetNext());
        assertEquals(aid[1], listSeq.get(2).GetFA().GetID());
        assertSame(m_db.GetInteractorByID(fi.GetID()), listSeq.get(2).GetFA().GetIEByIndex(0).GetFI());

        // An action gone from under the scene shows as missing in its editor.
        m_db.GetActionByID(aid[0]).Delete();
        // The restart makes the editor load the scene without the deleted action.
        Restart();
        Row(cms.get(), 0).performClick();
        assertEquals("Action缺失", Text(Open(cms.get()).get(), 0, R.id.tv_name));
    }

    static String Text(android.app.Activity a, int nPos, int nID) {
        return ((TextView) Row(a, nPos).findViewById(nID)).getText().toString();
    }
}
