package com.fenvelix.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenvelix.FalloutTestBase;
import com.fenvelix.db.FalloutAction;
import com.fenvelix.db.FalloutEffective;
import com.fenvelix.db.FalloutFregment;
import com.fenvelix.db.FalloutInteractor;
import com.fenvelix.db.FalloutItem;
import com.fenvelix.db.FalloutScene;
import com.fenvelix.eventbus.FalloutEventDB;
import com.fenvelix.ui.ActivityMgrScene;
import com.psou.R;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The scene manager sends a scene with all it uses to the stand-in and brings scenes back.
 */
public class SyncTest extends FalloutTestBase {
    final ArrayList<FalloutEventDB.enumEvent> m_listDB = new ArrayList<>();

    /**
     * Called by EventBus once the test registers; records each database event in order.
     */
    public void onEventMainThread(FalloutEventDB e) {
        m_listDB.add(e.m_enumEvent);
    }

    ActivityController<ActivityMgrScene> Scenes() {
        // The scene manager is started by this implicit action, with type Mgr.
        Intent it = new Intent("ouhe.fallout.ide.mgr.scene").putExtra("type", "Mgr");
        return Robolectric.buildActivity(ActivityMgrScene.class, it).setup();
    }

    @Test
    public void AStoryGoesUpAndComesBackDown() throws Exception {
        Start();
        FalloutFregment ff = Fregment("你好");
        FalloutEffective fe = Effective("开场", ff);
        FalloutInteractor fi = Interactor("旁白", fe);
        FalloutAction fa = Action("开门", true, FalloutAction.enumTypeIE.Normal, fi, fe);
        // These calls come after Action already flushed it.
        fa.AddIE();
        fa.SetGroup("第二章");
        FalloutScene fs = Scene("第一幕", fa);

        // "迭代上传": the scene, its actions, their interactors and effects, the fragments.
        ActivityController<ActivityMgrScene> cm = Scenes();
        LongPress(Row(cm.get(), 0));
        // Item 2 of the row's long-press menu.
        Pick(2);
        FalloutItem[] items = {fs, fa, fi, fe, ff};
        // Each item must appear under scenarios, then Fallout, then its tag, keyed by its id.
        assertTrue(WaitFor(() -> {
            JSONObject jo = Server().optJSONObject("scenarios");
            for (FalloutItem item : items)
                if (jo == null || !jo.optJSONObject("Fallout").optJSONObject(item.GetTag()).has(item.GetID()))
                    return false;
            return true;
        }, 10000));

        // On a new device, "下载" brings the scenario's scenes with what they use.
        cm.destroy();
        // Deleting every local item and restarting stands for a device that has none of them.
        for (FalloutItem item : items)
            item.Delete();
        assertNull(Restart().GetSceneByID(fs.GetID()));
        // Registered only now, so m_listDB holds only events from the steps below.
        EventBus.getDefault().register(this);
        cm = Scenes();
        Menu(cm.get(), 2);
        ActivityMgrScene ms = cm.get();
        // The list fills once the download ends, with the one scene.
        assertTrue(WaitFor(() -> List(ms).getCount() == 1, 10000));
        ArrayList<FalloutScene.Sequence> listSeq = new ArrayList<>();
        m_db.GetSceneByID(fs.GetID()).GetSeqList(listSeq);
        FalloutAction.IE ie = listSeq.get(0).GetFA().GetIEByIndex(0);
        assertEquals("旁白", ie.GetFI().GetName());
        assertEquals("你好", ie.GetFE().GetSummary());
        // The download also brings back 第二章, the group of the action.
        assertArrayEquals(new String[]{"临时组", "第二章"}, m_db.GetGroupNames());

        // "下载缺失" fetches what one scene needs.
        m_db.GetActionByID(fa.GetID()).Delete();
        // The reload makes the database drop the deleted action before "下载缺失" fetches it.
        FalloutEventDB.ReloadAction(fa.GetID());
        assertNull(m_db.GetActionByID(fa.GetID()));
        LongPress(Row(ms, 0));
        // Item 1 is "下载缺失".
        Pick(1);
        assertTrue(WaitFor(() -> m_db.GetActionByID(fa.GetID()) != null, 10000));
        listSeq.clear();
        m_db.GetSceneByID(fs.GetID()).GetSeqList(listSeq);
        assertEquals("开门", listSeq.get(0).GetFA().GetName());

        // A scene the stand-in does not have comes back as an error.
        Scene("本地", fa);
        // The reload lists the local-only scene in the manager.
        FalloutEventDB.ReloadScene();
        // Cleared so that only this download's events are looked at.
        m_listDB.clear();
        LongPress(Row(ms, Find(ms, R.id.tv_name, "本地")));
        Pick(1);
        assertTrue(WaitFor(() -> m_listDB.contains(FalloutEventDB.enumEvent.DownloadErrorScene), 10000));
        assertEquals("没有该场景", ShadowToast.getTextOfLatestToast());
    }
}
