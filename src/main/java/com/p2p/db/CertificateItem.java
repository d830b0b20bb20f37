/*
 * Holds a certificate's ID, name, icon, description, help text and remaining lifetime in seconds,
 * which GetExpiredTime turns into a coarse label.
 */
package com.p2p.db;

import com.p2p.main.HSObject;

public class CertificateItem extends HSObject {
    public String m_strCertID;
    public String m_strName;
    public String m_strIcon;
    public String m_strDesc;
    public String m_strHelp;
    public int m_nExpired;

    public CertificateItem(){
        m_nExpired = -1;
    }

    /**
     * Picks the largest whole unit: 7200 is under 86400, so 7200/3600 gives 2 hours, while the
     * default -1 falls in the under-a-minute case.
     */
    public String GetExpiredTime(){
        if(m_nExpired <60)
            return "<1分";
        else if(m_nExpired<60*60){
            return String.format("%d分钟", m_nExpired/60);
        }else if(m_nExpired<24*60*60) {
            return String.format("%d小时", m_nExpired / 60 / 60);
        }else {
            return String.format("%d天", m_nExpired / 60 / 60 / 24);
        }
    }
}
