/*
 * Holds an account's session fields (cookie, token) and profile fields. LoadFromJson fills them
 * from a server object and flushes through the data manager. WriteToXML and LoadFromXML store and
 * restore them as attributes of one ppan element, and Clear drops the cookie and token and
 * flushes.
 */
package com.p2p.db;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PPanUser extends HSXMLDBObject {

    public String m_strCookie;
    public String m_strToken;
    public String m_strNumber;

    public String m_strAccount;

    public int m_nMoney;

    public Integer m_nSex;
    public String m_strZhifubao;
    public String m_strIP;
    public PPanUser() {
        m_strCookie = "";
        m_strToken = "";
        m_strNumber = "";
        m_nMoney = -1;
        m_nSex = 0;
        m_strZhifubao = "";
        m_strIP = "";
        m_strAccount = "";

    }

    /**
     * Number and IP are not read here and keep their current values; missing keys give 0 or empty
     * strings.
     */
    public int LoadFromJson(JSONObject jobj) {
        m_nMoney = jobj.optInt("money", 0);
        m_nSex = jobj.optInt("sex", 0);
        m_strCookie = jobj.optString("cookie","");
        m_strToken = jobj.optString("token","");
        m_strZhifubao = jobj.optString("zhifubao","");
        m_strAccount = jobj.optString("account","");
        m_dm.FlushToDB();
        return 0;
    }
    /**
     * Money and IP are not written, so they are not restored by LoadFromXML.
     */
    public int WriteToXML(Element elRoot){
        // The new element must belong to the document that owns elRoot, or the DOM rejects it in
        // appendChild.
        m_doc = m_dm.GetXMLDoc();
        Element elPPan = m_doc.createElement("ppan");
        elPPan.setAttribute("cookie",m_strCookie);
        elPPan.setAttribute("token",m_strToken);
        elPPan.setAttribute("number",m_strNumber);
        elPPan.setAttribute("account",m_strAccount);
        elPPan.setAttribute("zhifubao",m_strZhifubao);
        elPPan.setAttribute("sex",m_nSex.toString());
        elRoot.appendChild(elPPan);
        return 0;
    }
    public int LoadFromXML(Element elRoot){
        NodeList nl = elRoot.getElementsByTagName("ppan");
        // Expects at least one ppan element and reads only the first; a missing sex attribute
        // reads as an empty string, and Integer.valueOf then throws NumberFormatException.
        Element elPPan = (Element) nl.item(0);
        m_strCookie = elPPan.getAttribute("cookie");
        m_strToken = elPPan.getAttribute("token");
        m_strZhifubao = elPPan.getAttribute("zhifubao");
        m_strNumber = elPPan.getAttribute("number");
        m_strAccount = elPPan.getAttribute("account");
        m_nSex = Integer.valueOf(elPPan.getAttribute("sex"));
        return 0;
    }
    public int Clear(){
        m_strCookie = "";
        m_strToken = "";
        m_dm.FlushToDB();
        return 0;
    }
}
