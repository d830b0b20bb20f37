/*
 * Base type giving each instance the application object fetched at construction.
 */
package com.p2p.main;

public class HSObject {
    protected HSApplication m_app = HSApplication.getApplication();
}
