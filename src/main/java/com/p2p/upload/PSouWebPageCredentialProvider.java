/*
 * Supplies temporary OSS credentials for web page uploads from a token URL the caller gives. Init
 * stores the URL and the Volley helper. getFederationToken sends a GET with a psou_param header of
 * {} and reads the key ID, secret, security token and expiry from token.Credentials in the JSON
 * reply.
 */
package com.p2p.upload;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.hs.http.VolleyHttpFrame;
import com.hs.util.file.CustomLog;
import com.p2p.db.PSOUDataManager;
import com.p2p.main.HSApplication;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PSouWebPageCredentialProvider extends OSSFederationCredentialProvider{
	
	protected PSOUDataManager m_dm;
	protected String m_strOSSTokenURL;
	protected String m_strOSSPath;
	protected HSApplication m_app;
	protected VolleyHttpFrame m_volley;
	
	public int Init(String strOSSPath, String strTokenURL)
	{
		m_app = HSApplication.getApplication();
		m_dm = m_app.GetDM();
		m_strOSSPath = strOSSPath;
		m_strOSSTokenURL = strTokenURL;
		
		m_volley = m_app.GetVolleyHttpFrame();
		
		return 0;
	}
	
	@Override
	public OSSFederationToken getFederationToken() 
	{
		CustomLog.v("OSS", "OSSFederationToken::getFederationToken");
		OSSFederationToken token = new OSSFederationToken("", "", "", "");
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("psou_param", "{}");
		// The header carries an empty JSON object; the reply body is parsed as JSON below.
		String str = m_volley.SyncGet(m_strOSSTokenURL, "", mapHeader);
		try {
			JSONObject json = new JSONObject(str);
			int ret = json.optInt("ret", -1);
			// A missing ret defaults to -1, so only a reply with ret 0 gets past here; any other
			// value returns null.
			if(0 != ret)
			{
				return null;
			}
			json = json.optJSONObject("token");
			json = json.optJSONObject("Credentials");
			token.setTempAk(json.optString("AccessKeyId"));
			token.setTempSk(json.optString("AccessKeySecret"));
			token.setSecurityToken(json.optString("SecurityToken"));
			token.setExpirationInGMTFormat(json.optString("Expiration"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return token;
	}

}
