/*
 * Holds one sent or received message with its sender, content, links and creation time; new items
 * default to received. Sorting puts the newest messages first, and clone gives a shallow copy that
 * shares the same timestamp and strings.
 */
package com.p2p.db;

import com.hs.util.time.HSTimestamp;
import com.p2p.main.HSObject;

public class MsgItem extends HSObject implements Comparable<MsgItem>,Cloneable{
    public enum EnumMsgType{send,recv};
    public EnumMsgType m_type;
    public String m_strMID;
    public String m_strIconURL;
    public String m_strURL;
    public String m_strNickName;
    public String m_strContent;
    public String m_strRef;
    public String m_strAvatarURL;
    public HSTimestamp m_timeCreate;

    /**
     * Returns 1 when this message is older than the other, so an ascending sort places older
     * messages after newer ones.
     */
    @Override
    public int compareTo(MsgItem msgItem) {
        if(this.m_timeCreate.m_dateStart.before(msgItem.m_timeCreate.m_dateStart)){
            return 1;
        }else
            return -1;
    }

    public MsgItem(){
        m_type = EnumMsgType.recv;
        m_strMID = "";
        m_strIconURL = "";
        m_strURL = "";
        m_strNickName = "";
        m_strContent = "";
        m_strRef = "";
        m_strAvatarURL = "";
        m_timeCreate = new HSTimestamp(HSTimestamp.enumTimeType.sql);
    }
    @Override
    public MsgItem clone() throws CloneNotSupportedException {
        return (MsgItem)super.clone();
    }
}
