/*
 * Holds a nearby peer's nickname, description, ID, avatar, location, phone brand and device name,
 * plus an online flag. The strings start empty and the peer starts offline.
 */
package com.p2p.db;

import com.p2p.main.HSObject;

public class NeighborItem extends HSObject implements Comparable<NeighborItem>{
    public String m_strNickname;
    public String m_strDesc;
    public String m_strMID;
    public String m_strAvatar;
    public String m_strLocation;
    public String m_strBrand;
    public String m_strDeviceName;
    public boolean m_bOnline;

    public NeighborItem(){
        m_strNickname = "";
        m_strDesc = "";
        m_strMID = "";
        m_strAvatar = "";
        m_strLocation = "";
        m_strBrand = "";
        m_strDeviceName = "";
        m_bOnline = false;
    }

    @Override
    public int compareTo(NeighborItem neighborItem) {
        return 0;
    }
}
