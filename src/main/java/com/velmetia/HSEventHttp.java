/*
 * Carries the outcome of one HTTP request tagged with its command: the error constructor marks a
 * failure, and the data constructor parses the body as JSON, turning a parse failure into an error
 * of type 1001 with an empty object.
 */
package com.velmetia;

import com.hs.http.HttpError;

import org.json.JSONException;
import org.json.JSONObject;

public class HSEventHttp {
	
	public String m_strCode = "utf-8";										//返回编码
	public String m_strCMD;													//请求时对应的cmd字符串
	
	public HttpError m_err;													//http错误代码
	public JSONObject m_joData;												//返回的json
	public String m_strData;													//http返回值
	
	/**
	 * The one-argument constructor keeps HTTP_OK with no data and no error.
	 */
	public enumEvent m_enumHttpEvent = enumEvent.HTTP_OK;		//事件类型
	
	public enum enumEvent{
		HTTP_OK,
		HTTP_ERROR,
	}
	
	public HSEventHttp(String strCMD){
		m_strCMD = strCMD;
	}
	
	public HSEventHttp(String strCMD, HttpError err){
		m_enumHttpEvent = enumEvent.HTTP_ERROR;
		m_strCMD = strCMD;
		m_err = err;
	}
	
	public HSEventHttp(String strCMD, String strData){
		m_enumHttpEvent = enumEvent.HTTP_OK;
		m_strCMD = strCMD;
		try {
			m_joData = new JSONObject(strData);
		} catch (JSONException e) {
			m_joData = new JSONObject();
			
			m_enumHttpEvent = enumEvent.HTTP_ERROR;
			
			m_err = new HttpError();
			m_err.m_nErrorType = 1001;
			m_err.m_strMsg = "JSON解析错误";
			e.printStackTrace();
		}
	}
	
}
