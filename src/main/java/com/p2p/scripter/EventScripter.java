/*
 * Holds a ScripterPPan instance and names one scripted event kind.
 */
package com.p2p.scripter;

public class EventScripter
{
    public ScripterPPan m_sppan = new ScripterPPan();

    public enum enumEvent{
        GET_PPAN_GETSLOTS
    }

    public EventScripter()
    {

    }
}
