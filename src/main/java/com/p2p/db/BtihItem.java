/*
 * Describes a magnet link entry with its title, file size and count, weight, creation time and
 * open type. Size and count start at -1, weight at 0 and the open type at br, so -1 marks a size
 * or count that has not been filled in.
 */
package com.p2p.db;

import com.hs.util.time.HSTimestamp;

public class BtihItem implements Comparable<BtihItem> {
    public HSTimestamp m_timeCreate;
    public String m_strMagnetURL;
    public String m_strTitle;
    public long m_nFileSize;
    public int m_nFileCount;
    public enumBithOpenType m_type;
    public int m_nWeight;
    public enum enumBithOpenType{
        br,
        p2p
    };
    public BtihItem(){
        m_timeCreate = new HSTimestamp(HSTimestamp.enumTimeType.sql);
        m_strMagnetURL = "";
        m_strTitle = "";
        m_nFileSize = -1;
        m_nFileCount = -1;
        m_type = enumBithOpenType.br;
        m_nWeight = 0;
    }

    @Override
    public int compareTo(BtihItem i) {
        return 0;
    }
}
