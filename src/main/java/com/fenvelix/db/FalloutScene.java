/*
 * Models a scene as an ordered list of sequences and converts it to and from JSON. Each sequence
 * either plays an action, looked up by ID in the scene's database, or jumps to a target under a
 * jump condition. ParseFromJSONObject rebuilds the list from the "data" array, DumpToJSONObject
 * writes it back, and each Sequence handles its own fields. The editing calls append, delete or
 * swap entries, and only the delete and move calls call FlushToDB. Sequence is an inner class, so
 * each instance is bound to the scene whose database resolves its action IDs.
 */
package com.fenvelix.db;

import com.hs.serialization.HSJSONSerialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FalloutScene extends FalloutItem<FalloutScene>
{
    static public String TAG_NAME = "Scene";

    /**
     * Ordered sequences; positions in this list are the indexes taken by DelAction, DelSeq, Up and
     * Down.
     */
    protected ArrayList<Sequence> m_listSeq = new ArrayList<Sequence>();
    protected ArrayList<FalloutAction> m_listFA = new ArrayList<FalloutAction>();

    /**
     * Index into m_listSeq read by GetCurrent; -1 means no current sequence.
     */
    protected int m_nCurrent = -1;

    @Override
    public String GetTag()
    {
        return TAG_NAME;
    }

    @Override
    public String GetSummary()
    {
        // The header holds the group, the name and the sequence count. Only the first PlayAction
        // sequence adds to it, with its action's summary or a red marker when its action is null,
        // and the loop then breaks. A scene with no PlayAction gets only the header.
        String strSummary = String.format("%s-%s SEQ总数：%d<br/>", m_strGroup, m_strName, m_listSeq.size());
        for (Sequence seq : m_listSeq)
        {
            if (seq.GetType() != enumTypeSeq.PlayAction)
            {
                continue;
            }

            if (seq.GetFA() == null)
            {
                strSummary += "<font color='red'>Action缺失</font>";
            }
            else
            {
                strSummary += seq.GetFA().GetSummary();
            }
            break;
        }

        return strSummary;
    }

    public FalloutScene()
    {

    }

    public FalloutScene(String strGroup, String strID)
    {
        super(strGroup, strID);
    }

    @Override
    public int ParseFromJSONObject(JSONObject obj)
    {
        // Base fields are parsed first. With no "data" array this returns 1 and leaves the current
        // list untouched; otherwise the list is replaced.
        super.ParseFromJSONObject(obj);

        JSONArray data = obj.optJSONArray("data");
        if (data == null)
        {
            return 1;
        }

        m_listSeq.clear();
        for (int i = 0 ; i < data.length(); i ++)
        {
            JSONObject objItem = data.optJSONObject(i);
            // An entry that is not a JSON object still adds a Sequence: its parse returns 1, so it
            // keeps the default PlayAction type and a null action.
            Sequence seq = new Sequence();
            seq.ParseFromJSONObject(objItem);
            m_listSeq.add(seq);
        }

        return 0;
    }

    @Override
    public JSONObject DumpToJSONObject()
    {
        JSONObject obj = super.DumpToJSONObject();

        JSONArray data = new JSONArray();
        Iterator iter = m_listSeq.iterator();
        while (iter.hasNext())
        {
            Sequence seq = (Sequence)iter.next();
            data.put(seq.DumpToJSONObject());
        }

        try
        {
            obj.put("data", data);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Appends a PlayAction whose action is resolved at once through the scene database. Unlike the
     * delete and move methods, neither add method calls FlushToDB.
     */
    public int AddAction(String strFAID)
    {
        Sequence seq = new Sequence(enumTypeSeq.PlayAction);
        seq.SetFA(strFAID);
        m_listSeq.add(seq);
        return 0;
    }

    public int AddJUMP(FalloutScene.enumTypeJUMP type, int nNext)
    {
        Sequence seq = new Sequence(enumTypeSeq.JUMP);
        seq.m_jump = new JUMP();
        seq.m_jump.m_nNext = nNext;
        seq.m_jump.m_type = type;
        m_listSeq.add(seq);
        return 0;
    }

    /**
     * Appends the sequence references to whatever the caller's list already holds.
     */
    public int GetSeqList(ArrayList<Sequence> listOut)
    {
        listOut.addAll(m_listSeq);
        return 0;
    }

    public int GetSeqCount()
    {
        return m_listSeq.size();
    }

    public int DelAction(int nIndex)
    {
        // Only an index equal to the size is rejected here. Any other out-of-range index throws
        // from ArrayList.remove. This removes from the sequence list.
        if (nIndex == m_listSeq.size())
        {
            return 1;
        }

        m_listSeq.remove(nIndex);

        FlushToDB();

        return 0;
    }

    /**
     * Behaves like DelAction: it removes by index, with the same size check, and then persists.
     */
    public int DelSeq(int nIndex)
    {
        if (nIndex == m_listSeq.size())
        {
            return 1;
        }

        m_listSeq.remove(nIndex);

        FlushToDB();

        return 0;
    }

    /**
     * Swaps the entry with the one above it and persists; index 0 returns 1 and changes nothing.
     * For example, Up(2) on [A,B,C] gives [A,C,B].
     */
    public int Up(int nIndex)
    {
        if (nIndex == 0)
        {
            return 1;
        }

        Collections.swap(m_listSeq, nIndex, nIndex - 1);

        FlushToDB();

        return 0;
    }

    /**
     * Mirrors Up, with the last index refused: on three entries Down(2) returns 1 and Down(1)
     * swaps entries 1 and 2.
     */
    public int Down(int nIndex)
    {
        if (nIndex == m_listSeq.size() - 1)
        {
            return 1;
        }

        Collections.swap(m_listSeq, nIndex, nIndex + 1);

        FlushToDB();

        return 0;
    }

    /**
     * Adds the action of every PlayAction sequence in list order, including null where the action
     * lookup gave none.
     */
    public int GetAllActions(ArrayList<FalloutAction> listOut)
    {
        Iterator iter = m_listSeq.iterator();
        while (iter.hasNext())
        {
            Sequence seqItem = (Sequence)iter.next();

            if (seqItem.GetType() == enumTypeSeq.PlayAction)
            {
                listOut.add(seqItem.GetFA());
            }
        }

        return 0;
    }

    /**
     * Returns null for an empty list or when no current index is set; otherwise m_nCurrent must be
     * a valid index into m_listSeq.
     */
    public FalloutAction GetCurrent()
    {
        if (m_listSeq.size() == 0)
        {
            return null;
        }

        if (m_nCurrent == -1)
        {
            return null;
        }

        return m_listSeq.get(m_nCurrent).m_FA;
    }

    ////////////////////////////////////////////////////////////////////////////////

    public enum enumTypeSeq
    {
        PlayAction,
        JUMP,
    }

    public class Sequence extends HSJSONSerialize<Sequence>
    {
        /**
         * PlayAction is also the type taken when the JSON has no "type".
         */
        protected enumTypeSeq m_type = enumTypeSeq.PlayAction;

        protected FalloutAction m_FA;

        /**
         * Set for JUMP sequences by AddJUMP and ParseFromJSONObject; the JUMP constructor alone
         * leaves it null, yet DumpToJSONObject reads it for JUMP types.
         */
        protected JUMP m_jump;

        public Sequence(enumTypeSeq type)
        {
            m_type = type;
        }

        public Sequence()
        {

        }

        @Override
        public JSONObject DumpToJSONObject()
        {
            JSONObject obj = super.DumpToJSONObject();

            try
            {
                // Enum names are written here and read back with valueOf, so the constant names of
                // enumTypeSeq and enumTypeJUMP are the stored format. Renaming a constant breaks
                // existing data.
                obj.put("type", m_type.toString());

                if (m_type == enumTypeSeq.PlayAction)
                {
                    if (m_FA == null)
                    {
                        // A null action is stored as an empty "aid".
                        obj.put("aid", "");
                    }
                    else
                    {
                        obj.put("aid", m_FA.GetID());
                    }
                }
                else if (m_type == enumTypeSeq.JUMP)
                {
                    obj.put("next", m_jump.m_nNext);
                    obj.put("jt", m_jump.m_type.toString());
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return obj;
        }

        @Override
        public int ParseFromJSONObject(JSONObject obj)
        {
            if (obj == null)
            {
                return 1;
            }

            // valueOf throws IllegalArgumentException for a string that names no constant, so an
            // unknown type never reaches the branches below.
            String strType = obj.optString("type", enumTypeSeq.PlayAction.toString());
            m_type = enumTypeSeq.valueOf(strType);

            if (m_type == enumTypeSeq.PlayAction)
            {
                String strFAID = obj.optString("aid");
                SetFA(strFAID);
            }
            else if (m_type == enumTypeSeq.JUMP)
            {
                m_jump = new JUMP();
                // A missing "next" becomes -1 and a missing "jt" becomes AF, unlike the NP default
                // of a fresh JUMP.
                m_jump.m_nNext = obj.optInt("next", -1);

                String strJT = obj.optString("jt", enumTypeJUMP.AF.toString());
                m_jump.m_type = enumTypeJUMP.valueOf(strJT);
            }
            else
            {
                return 1;
            }

            // Type-specific fields are read before the base parse, whose result becomes the return
            // value.
            return super.ParseFromJSONObject(obj);
        }

        public int SetFA(String strFAID)
        {
            // Looks the ID up through the enclosing scene's m_dbMain on every call and stores
            // whatever that lookup returns.
            m_FA = FalloutScene.this.m_dbMain.GetActionByID(strFAID);

            return 0;
        }

        public FalloutAction GetFA()
        {
            return m_FA;
        }

        /**
         * Returns null for PlayAction sequences, whatever m_jump holds.
         */
        public JUMP GetJUMP()
        {
            if (m_type != enumTypeSeq.JUMP)
            {
                return null;
            }

            return m_jump;
        }

        /**
         * Returns 1 and changes nothing unless this is a JUMP sequence.
         */
        public int SetNext(int nNext)
        {
            if (m_type != enumTypeSeq.JUMP)
            {
                return 1;
            }

            m_jump.m_nNext = nNext;

            return 0;
        }

        public enumTypeSeq GetType()
        {
            return m_type;
        }
    }

    public class JUMP
    {
        public enumTypeJUMP m_type = enumTypeJUMP.NP;
        protected int m_nNext = -1;
        /**
         * Kept only in memory: DumpToJSONObject does not write it.
         */
        protected String m_strJMPLog = "";

        public int SetNext(int nNext)
        {
            m_nNext = nNext;
            return 0;
        }

        public int GetNext()
        {
            return m_nNext;
        }

        public String GetNextString()
        {
            return String.format("%d", m_nNext);
        }

        public enumTypeJUMP GetType()
        {
            return m_type;
        }

        public String GetJMPLog()
        {
            return m_strJMPLog;
        }

        public int SetJMPLog(String strLog)
        {
            m_strJMPLog = strLog;
            return 0;
        }
    }

    public enum enumTypeJUMP
    {
        /**
         * Display labels are used only for showing text; the JSON stores the constant name.
         */
        NP("NP：不跳转"),
        AF("AF：Action 结束"),
        AI("AI：Action 中断"),
        IN("IN：Interactor 不存在"),
        ;

        private String m_strName;

        public String GetDisplayName()
        {
            return m_strName;
        }

        enumTypeJUMP(String strName)
        {
            m_strName = strName;
        }

        /**
         * Joins the display label with the constant name in full-width parentheses, so AF gives
         * its label followed by （AF）.
         */
        public String Dump()
        {
            return String.format("%s（%s）", m_strName, name());
        }
    }
}
