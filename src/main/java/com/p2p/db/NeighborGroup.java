/*
 * Named group of neighbors, starting with an empty name and an empty list.
 */
package com.p2p.db;

import java.util.ArrayList;

public class NeighborGroup {
    public String m_strName;
    public ArrayList<NeighborItem> m_listNeighbor;
    public NeighborGroup() {
        m_strName = "";
        m_listNeighbor = new ArrayList<NeighborItem>();
    }
}
