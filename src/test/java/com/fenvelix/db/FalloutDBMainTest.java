package com.fenvelix.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.fenvelix.FalloutTestBase;
import com.fenvelix.eventbus.FalloutEventDB;
import com.fenvelix.eventbus.FalloutEventIDE;
import com.hs.util.file.FileWRHelper;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;

public class FalloutDBMainTest extends FalloutTestBase {
    final ArrayList<FalloutEventIDE.enumEvent> m_listIDE = new ArrayList<>();

    /**
     * Called by EventBus once the test registers; records each IDE event in order.
     */
    public void onEventMainThread(FalloutEventIDE e) {
        m_listIDE.add(e.m_enumEvent);
    }

    static void Write(String strTag, String strGroup, String strID, String strJSON) throws Exception {
        // Single quotes in strJSON stand for double quotes. id and group come from the arguments
        // and override any in the text.
        JSONObject jo = new JSONObject(strJSON.replace('\'', '"')).put("id", strID).put("group", strGroup);
        FileWRHelper.writeFile(FalloutFileManager.getFile(strTag + "/" + strGroup, strID), jo.toString());
    }

    /** A scene on disk with everything it refers to, each in its own group. */
    static void WriteStory() throws Exception {
        // The scene, action, interactor and effect sit in different groups, so loading has to
        // resolve references across groups.
        Write("Scene", "第二章", "s1", "{'name':'第一幕','data':[{'type':'PlayAction','aid':'a1'},{'type':'JUMP','next':0,'jt':'AI'}]}");
        Write("Action", "第二章", "a1", "{'name':'开门','commit':true,'data':[{'iid':'i1','eid':'e1','type':'Key'}]}");
        Write("Interactor", "角色", "i1", "{'name':'旁白','data':[{'dn':'旁白','aid':'','eid':'e1'}]}");
        Write("Effective", "临时组", "e1", "{'name':'开场','data':['f1','f2']}");
        Write("Fregment", "临时组", "f1", "{'type':'HTML','frames':1,'data':['你好']}");
        Write("Fregment", "临时组", "f2", "{'type':'HTML','frames':2,'data':['再见']}");
    }

    @Test
    public void ItemsLoadInTheOrderTheirReferencesNeed() throws Exception {
        WriteStory();
        Start();
        FalloutScene fs = m_db.GetSceneByID("s1");
        ArrayList<FalloutScene.Sequence> listSeq = new ArrayList<>();
        fs.GetSeqList(listSeq);
        FalloutAction fa = listSeq.get(0).GetFA();
        // assertSame checks that references point at the loaded objects themselves.
        assertSame(m_db.GetActionByID("a1"), fa);
        assertSame(m_db.GetInteractorByID("i1"), fa.GetIEByIndex(0).GetFI());
        assertSame(m_db.GetEffectiveByID("e1"), fa.GetIEByIndex(0).GetFE());
        assertSame(m_db.GetEffectiveByID("e1"), m_db.GetInteractorByID("i1").Get(0).GetFE());
        // The summary joins the fragments' contents in list order: 你好 then 再见.
        assertEquals("你好再见", m_db.GetEffectiveByID("e1").GetSummary());
        assertEquals(FalloutScene.enumTypeJUMP.AI, listSeq.get(1).GetJUMP().GetType());
        // An empty id and an unknown id both give null.
        assertNull(m_db.GetActionByID(""));
        assertNull(m_db.GetActionByID("a2"));

        // The groups: the default one and those made here; each type also shows its own folders.
        assertArrayEquals(new String[]{"临时组"}, m_db.GetGroupNames());
        assertArrayEquals(new String[]{"临时组", "第二章"}, m_db.GetSceneGroupNames());
        // AddGroup returns 0 when it adds the name and 1 when the name already exists.
        assertEquals(0, m_db.AddGroup("第一章"));
        assertEquals(1, m_db.AddGroup("第一章"));
        ArrayList<FalloutGroup> listGroup = new ArrayList<>();
        listGroup.add(new FalloutGroup("旧"));
        // GetGroups replaces the list's contents: the placeholder is gone and the default group
        // plus 第一章 remain.
        m_db.GetGroups(listGroup);
        assertEquals(2, listGroup.size());
        // 第一章 is still there after a restart, so AddGroup stores it.
        assertArrayEquals(new String[]{"临时组", "第一章"}, Restart().GetGroupNames());
        ArrayList<FalloutAction> listAction = new ArrayList<>();
        m_db.GetActionList("第二章", listAction);
        assertEquals(1, listAction.size());
    }

    @Test
    public void ReloadEventsRereadDropAndPickUpFiles() throws Exception {
        WriteStory();
        Start();
        EventBus.getDefault().register(this);
        FalloutFregment f1 = m_db.GetFregmentByID("f1");

        m_db.GetFregmentByID("f2").Delete();
        Write("Fregment", "第三章", "f3", "{'type':'HTML','frames':1,'data':['新的']}");
        Write("Fregment", "临时组", "f1", "{'type':'HTML','frames':3,'data':['改过']}");
        // An empty id rereads every fragment. Deleted files drop out, new files load, and changed
        // files update the existing object in place.
        FalloutEventDB.ReloadFregment("");
        assertNull(m_db.GetFregmentByID("f2"));
        assertEquals("新的", m_db.GetFregmentByID("f3").GetContent());
        assertSame(f1, m_db.GetFregmentByID("f1"));
        assertEquals("改过", f1.GetContent());

        // One id: only that item is read again, new files still come in.
        Write("Action", "第二章", "a1", "{'name':'关门','data':[]}");
        Write("Action", "第二章", "a2", "{'name':'走','data':[]}");
        Write("Scene", "第二章", "s1", "{'name':'改名','data':[]}");
        FalloutEventDB.ReloadAction("a1");
        assertEquals("关门", m_db.GetActionByID("a1").GetName());
        assertNotNull(m_db.GetActionByID("a2"));
        // s1 was rewritten but keeps its old name, because only actions were reloaded.
        assertEquals("第一幕", m_db.GetSceneByID("s1").GetName());

        m_db.GetSceneByID("s1").Delete();
        FalloutEventDB.ReloadScene();
        assertNull(m_db.GetSceneByID("s1"));
        // The three reloads since registering gave three IDE events, and the last is ReloadScene.
        assertEquals(3, m_listIDE.size());
        assertEquals(FalloutEventIDE.enumEvent.ReloadScene, m_listIDE.get(2));
    }
}
