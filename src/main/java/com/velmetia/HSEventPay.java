/*
 * Payment event holding an outcome kind, a pay type defaulting to empty, and a JSON payload the
 * constructor starts empty.
 */
package com.velmetia;

import org.json.JSONObject;

public class HSEventPay {
	public enum enumEvent{
		Event_Error,
		Event_PaySuccuss,								//支付宝平台支付成功
		Event_PaySuccuss_ByOther,					//外部支付
		Event_PayError,
	};
	
	public enumEvent m_enumEvent = enumEvent.Event_Error;
	public String m_strPayType = "";					//支付类型
	public JSONObject m_joData;
	
	public HSEventPay(enumEvent enumEvent){
		m_enumEvent = enumEvent;
		
		m_joData = new JSONObject();
	}
	
}
