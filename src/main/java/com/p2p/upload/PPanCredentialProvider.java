/*
 * Supplies temporary OSS credentials for one pan file. When the OSS client calls
 * getFederationToken, it loads the slot file by the ID given to Init, asks HTTPPPan for a token
 * and copies the credential fields out of the JSON reply.
 */
package com.p2p.upload;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.p2p.db.PPanSlotFile;
import com.p2p.db.PSOUDataManager;
import com.p2p.httpapi.HTTPPPan;
import com.p2p.main.HSApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class PPanCredentialProvider extends OSSFederationCredentialProvider{
	
	protected String m_strFID;
	protected HTTPPPan m_httpPan;
	protected PSOUDataManager m_dm;
	protected HSApplication m_app;
	
	/**
	 * 初始化
	 */
	public int Init(String strFID)
	{
		// Must run before the provider is handed to an OSS client, since getFederationToken
		// depends on these fields.
		m_app = HSApplication.getApplication();
		m_httpPan = m_app.GetHttpPPan();
		m_dm = m_app.GetDM();
		m_strFID = strFID;
		return 0;
	}
	
	@Override
	public OSSFederationToken getFederationToken() {
		OSSFederationToken token = new OSSFederationToken("", "", "", 0L);
		PPanSlotFile psf = m_dm.GetPPanSlotFile(m_strFID);
		String str = m_httpPan.GetToken(psf);
		try {
			JSONObject json = new JSONObject(str);
			int ret = json.optInt("ret", -1);
			// A missing ret counts as -1, so only an explicit ret of 0 yields credentials;
			// anything else returns null.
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
