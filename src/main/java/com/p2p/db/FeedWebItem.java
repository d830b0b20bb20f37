/*
 * Feed entry for a web page, with its IDs, title, URL, domain, description, icon name and icon
 * URL, and creation time. Every string starts empty, and the nickname comes from FeedItem, whose
 * constructor super() runs first.
 */
package com.p2p.db;

import com.hs.util.time.HSTimestamp;

public class FeedWebItem extends FeedItem{
    public String m_strCID;
    public  String m_strMID;
    public  String m_strTitle;
    public  String m_strURL;
    public String m_strDomain;
    public String m_strDesc;
    public String m_strIconName;
    public String m_strIconURL;
    public HSTimestamp m_timeCreate;
    public FeedWebItem(){
        super();
        m_strCID = "";
        m_strMID = "";
        m_strTitle = "";
        m_strURL = "";
        m_strDomain = "";
        m_strDesc = "";
        m_strIconName = "";
        m_strIconURL = "";
        m_timeCreate = new HSTimestamp(HSTimestamp.enumTimeType.sql);
    }



}
