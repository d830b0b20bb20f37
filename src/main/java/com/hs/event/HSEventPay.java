/*
 * Carries a payment result as an event: its kind, a pay-type string defaulting to empty, and a
 * JSON payload the constructor starts empty.
 */
package com.hs.event;

import org.json.JSONObject;

public class HSEventPay {

    public static enum enumEvent {
        Event_Error,
        Event_PaySuccuss,
        Event_PaySuccuss_ByOther,
        Event_PayError
    }
    public enumEvent m_enumEvent = enumEvent.Event_Error;
    public String m_strPayType = "";
    public JSONObject m_joData;

    public HSEventPay(enumEvent enumEvent) {
        m_enumEvent = enumEvent;
        m_joData = new JSONObject();
    }
}
