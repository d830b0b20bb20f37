/*
 * Holds an ad's target URL and image, both starting empty.
 */
package com.p2p.db;

public class ADItem{
    public String m_strURL;
    public String m_strImage;

    public ADItem(){
        m_strURL = "";
        m_strImage = "";
    }
}
