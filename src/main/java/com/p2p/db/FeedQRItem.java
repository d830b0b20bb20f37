/*
 * Feed entry for a shared QR code, with its IDs, domain, title, QR data, image and creation time.
 * Its m_strNickName hides the field in FeedItem, so code holding a FeedItem reference sees the
 * base field, not this one.
 */
package com.p2p.db;

import com.hs.util.time.HSTimestamp;

public class FeedQRItem extends FeedItem {
    public  String m_strQID;
    public String m_strMID;
    public  String m_strDomain;
    public String m_strNickName;
    public  String m_strTitle;
    public  String m_strQRData;
    public String m_strQRImage;
    public HSTimestamp m_timeCreate;


    public FeedQRItem(){
        super();
        m_strQID = "";
        m_strMID = "";
        m_strDomain = "";
        m_strNickName = "";
        m_strTitle = "";
        m_strQRData = "";
        m_strQRImage = "";
        m_timeCreate = new HSTimestamp(HSTimestamp.enumTimeType.sql);
    }
}
