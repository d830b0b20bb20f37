/*
 * Holds an app entry's name, icon, action, ID and JSON parameters; the strings start empty and the
 * parameters start null.
 */
package com.p2p.db;

import org.json.JSONObject;

public class AppItem {
    public String m_strName;
    public String m_strIcon;
    public String m_strAction;
    public String m_strAID;
    public JSONObject m_jsonParam;
    public AppItem(){
        m_strName = "";
        m_strIcon = "";
        m_strAction = "";
        m_strAID = "";
        m_jsonParam = null;
    }

}
