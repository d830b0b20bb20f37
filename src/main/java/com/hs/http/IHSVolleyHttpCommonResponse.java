/*
 * Callbacks for one Volley string request; onHead fires while the response is parsed, before
 * onSuccess delivers the body.
 */
package com.hs.http;

import com.android.volley.VolleyError;

import java.util.Map;

public interface IHSVolleyHttpCommonResponse {
    void onSuccess(Map<String, String> header, int nCode, String response);
    void onError(Map<String, String> header, VolleyError error);
    void onHead(Map<String, String> header, int nCode);
}
