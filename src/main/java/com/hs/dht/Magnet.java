package com.hs.dht;

// 磁力链接结构
public class Magnet {
    /**
     * Both counts start at -1, so toString prints -1 until the real size and file count have been
     * filled in.
     */
    public Magnet(){
        m_strName = "";
        m_strMagnet = "";
        m_nFileSize = -1L;
        m_nFileCount = -1L;
    }
    public String m_strName;    // 名称
    public String m_strMagnet;  // 磁力链接
    public Long m_nFileSize;    // 文件大小
    public Long m_nFileCount;   // 文件数量

    @Override
    public String toString(){
        return String.format("[%s]-[Count: %d][Size: %d]\n%s", m_strMagnet, m_nFileCount, m_nFileSize, m_strName);
    }
}
