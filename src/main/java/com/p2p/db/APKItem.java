/*
 * Plain holder for an APK's name, description, icon, file size and download URL.
 */
package com.p2p.db;

public class APKItem {
    public String m_strName;
    public String m_strDesc;
    public String m_strICON;
    public String m_strFileSize;
    public String m_strAPKURL;
}
