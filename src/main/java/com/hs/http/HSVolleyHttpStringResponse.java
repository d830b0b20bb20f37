/*
 * Holds one IHSVolleyHttpCommonResponse and the two Volley listeners that forward to it, so a
 * single object can be handed to a request as both its success and its error listener.
 */
package com.hs.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class HSVolleyHttpStringResponse {
    protected IHSVolleyHttpCommonResponse m_event;
    protected Response.Listener<String> m_listenerResponse;
    protected Response.ErrorListener m_listenerError;
    /**
     * Set by the request's parseNetworkResponse before the success listener runs; it stays null
     * for errors that arrive before any response is parsed.
     */
    protected Map<String, String> m_header;
    protected int m_nCode;

    public HSVolleyHttpStringResponse(IHSVolleyHttpCommonResponse event) {
        m_event = event;

        m_listenerResponse = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                m_event.onSuccess(m_header, m_nCode, response);
            }
        };

        m_listenerError = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                m_event.onError(m_header, error);
            }
        };
    }

    public int GetCode() {
        return m_nCode;
    }
}
