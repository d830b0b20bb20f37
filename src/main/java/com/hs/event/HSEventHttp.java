/*
 * Carries the outcome of one HTTP command as an event: the command name plus either parsed JSON
 * data or an HttpError, with m_enumHttpEvent telling which applies. The one-string constructor
 * leaves m_joData null.
 */
package com.hs.event;

import com.hs.http.HttpError;
import com.hs.util.file.CustomLog;

import org.json.JSONException;
import org.json.JSONObject;

public class HSEventHttp {

    public enum enumEvent {
        HTTP_OK,
        HTTP_ERROR
    };
    public HSEventHttp(String strCMD) {
        m_enumHttpEvent = enumEvent.HTTP_OK;
        m_strCMD = strCMD;
    }

    public HSEventHttp(String strCMD, String strJson) {
        m_enumHttpEvent = enumEvent.HTTP_OK;
        m_strCMD = strCMD;

        try {
            m_joData = new JSONObject(strJson);
        }
        catch (JSONException e) {
            CustomLog.w("ixsatix", strJson);
            // A body that fails to parse becomes an error event whose m_joData is still an empty,
            // non-null object.
            m_joData = new JSONObject();
            m_enumHttpEvent = enumEvent.HTTP_ERROR;
            m_err = new HttpError();
            m_err.m_nErrorType = HttpError.Error_Type_HTTP_JSON;
            m_err.m_strMsg = "JSON解析错误";
            e.printStackTrace();
        }
    }

    /**
     * Leaves m_joData null, so readers should check m_enumHttpEvent before using the data.
     */
    public HSEventHttp(String strCMD, HttpError err) {
        m_enumHttpEvent = enumEvent.HTTP_ERROR;
        m_strCMD = strCMD;
        m_err = err;

    }

    public enumEvent m_enumHttpEvent;
    public String m_strCMD;
    public JSONObject m_joData;
    public HttpError m_err;
    public String m_strData;
    public String m_strCode = "utf-8";

}
