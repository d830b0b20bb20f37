/*
 * Describes one HTTP request that callers fill in and that later receives the outcome through
 * overridable callbacks. The target is either a full URL or an IP, port and command; BuildURL
 * turns the latter plus the AddParam list into m_strURL, but only while m_strURL is still empty.
 * SetData and SetUnZipData pick the body and record its kind in m_enumDataType. Subclasses must
 * supply OnError; the other callbacks just return 0.
 */
package com.hs.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class MsgHttpEvent {
    public String m_strURL;
    /**
     * Kept in insertion order with duplicates; each entry becomes its own key=value pair in
     * BuildURL.
     */
    public List<NameValuePair> m_listParam;
    public HashMap<String, String> m_mapHeader;

    public String m_strHost;
    public String m_strIP;
    public String m_strMethod;
    public String m_strCMD;
    public int m_nPort;

    public ByteArrayOutputStream m_byteData;
    public String m_strData;
    /**
     * Tells which body field is meant: BYTE uses m_byteData, STRING and FORMDATA use m_strData;
     * setting one body does not clear the other.
     */
    public enumDatatype m_enumDataType;

    /**
     * Stays -1 until a response code is stored.
     */
    public int m_nHttpRespCode;

    public static enum enumDatatype {
        BYTE,//byte流
        STRING,//String
        FORMDATA,//表单数据
        TXT//txt文本类型
    }

    ;

    /**
     * Leaves m_strIP empty and the port at 80, so m_strIP has to be set before BuildURL.
     */
    public MsgHttpEvent(String strHost, String strCMD) {
        m_listParam = new ArrayList<NameValuePair>();
        m_mapHeader = new HashMap<String, String>();

        m_enumDataType = enumDatatype.STRING;

        m_strURL = "";
        m_strHost = "";
        m_strIP = "";
        m_strMethod = "";
        m_strCMD = "";
        m_nPort = 80;
        m_byteData = null;
        m_strData = null;

        m_nHttpRespCode = -1;

        m_strHost = strHost;
        m_strCMD = strCMD;
    }

    public MsgHttpEvent(String strHost, String strIP, int nPort, String strCMD) {
        m_listParam = new ArrayList<NameValuePair>();
        m_mapHeader = new HashMap<String, String>();

        m_enumDataType = enumDatatype.STRING;

        m_strURL = "";
        m_strHost = "";
        m_strIP = "";
        m_strMethod = "";
        m_strCMD = "";
        m_nPort = 80;
        m_byteData = null;
        m_strData = null;

        m_nHttpRespCode = -1;

        m_strHost = strHost;
        m_strCMD = strCMD;
        m_nPort = nPort;
        m_strIP = strIP;
    }

    /**
     * With a full URL given, BuildURL leaves it untouched and the parameter list is ignored.
     */
    public MsgHttpEvent(String strURL) {
        m_listParam = new ArrayList<NameValuePair>();
        m_mapHeader = new HashMap<String, String>();

        m_enumDataType = enumDatatype.STRING;

        m_strURL = "";
        m_strHost = "";
        m_strIP = "";
        m_strMethod = "";
        m_strCMD = "";
        m_nPort = 80;
        m_byteData = null;
        m_strData = null;

        m_nHttpRespCode = -1;

        m_strURL = strURL;
    }

    public int SetData(String strData) {
        m_strData = strData;
        m_enumDataType = enumDatatype.STRING;
        return 0;
    }

    public int SetUnZipData(String strData) {
        m_strData = strData;
        m_enumDataType = enumDatatype.FORMDATA;
        return 0;
    }

    public int SetData(ByteArrayOutputStream byteData) {
        m_byteData = byteData;
        m_enumDataType = enumDatatype.BYTE;
        return 0;
    }

    public HttpError CreateError() {
        return new HttpError();
    }

    public int BuildURL() {
        if (TextUtils.isEmpty(m_strURL)) {
            String strParam = "";
            if (m_listParam.size() != 0) {
                strParam += "";
                strParam += "?";
                Iterator<NameValuePair> iter = m_listParam.iterator();
                while (iter.hasNext()) {
                    NameValuePair nameValue = iter.next();
                    strParam += nameValue.getName();
                    strParam += "=";
                    try {
                        strParam += URLEncoder.encode(nameValue.getValue(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    strParam += "&";
                }
                // Drops the trailing & left by the loop.
                strParam = strParam.substring(0, strParam.length() - 1);
            }

            //生成最终请求URL地址
            m_strURL = String.format("http://%s:%d/%s%s", m_strIP, m_nPort, m_strCMD, strParam);
        }

        return 0;
    }

    public int AddParam(final String strKey, final String strValue) {
        m_listParam.add(new NameValuePair() {

            @Override
            public String getValue() {
                return strValue;
            }

            @Override
            public String getName() {
                return strKey;
            }
        });

        return 0;
    }

    /**
     * Forwards with utf-8 as the charset, so subclasses override the two-argument form to receive
     * results.
     */
    public int OnSuccess(String strResult) {
        return OnSuccess(strResult, "utf-8");
    }

    public int OnSuccess(String strResult, String strCharset) {
        return 0;
    }

    public int OnProgress(int nProgress) {
        return 0;
    }

    abstract public int OnError(HttpError httpError);
}
