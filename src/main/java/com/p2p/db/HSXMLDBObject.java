/*
 * Base for objects stored in XML; its constructor takes the data manager from m_app, and
 * subclasses set m_doc.
 */
package com.p2p.db;

import com.p2p.main.HSObject;

import org.w3c.dom.Document;

public class HSXMLDBObject extends HSObject {
    protected PSOUDataManager m_dm;
    protected Document m_doc;
    public HSXMLDBObject(){
        m_dm = m_app.GetDM();
    }
}
