package com.p2p.upload;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.p2p.db.HSDataManager;
import com.p2p.db.PPanSlotFile;
import com.p2p.httpapi.HTTPPPan;
import com.p2p.main.HSApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联合临时账号
 */

public class HSFederationCredentialProvider extends OSSFederationCredentialProvider {
    protected HSApplication m_app;
    protected HTTPPPan m_httpPan;
    protected HSDataManager m_dm;
    protected String m_strFID;

    public HSFederationCredentialProvider(){
    }

    public int Init(String strFID){
        m_app = HSApplication.getApplication();
        m_httpPan = m_app.GetHttpPPan();
        m_dm = m_app.GetDM();
        m_strFID = strFID;
        return 0;
    }

    @Override
    public OSSFederationToken getFederationToken() {
        OSSFederationToken token = new OSSFederationToken();

        // Each call fetches a new token for the file set by Init, so Init must be called before
        // the SDK asks for credentials.
        PPanSlotFile psf = m_dm.GetPPanSlotFile(m_strFID);
        String strRet = m_httpPan.GetToken(psf);
        JSONObject joRet;
        try {
            joRet = new JSONObject(strRet);
            // A missing or nonzero "ret" yields a null token, which tells the SDK that no
            // credentials are available.
            if(joRet.optInt("ret", -1)!=0){
                token = null;
            }else {
                joRet = joRet.optJSONObject("token");
                // If "token" or "Credentials" is missing, this throws a NullPointerException,
                // which the JSONException catch does not handle.
                JSONObject joCredentials = joRet.optJSONObject("Credentials");
                token.setTempAk(joCredentials.optString("AccessKeyId"));
                token.setTempSk(joCredentials.optString("AccessKeySecret"));
                token.setSecurityToken(joCredentials.optString("SecurityToken"));
                token.setExpirationInGMTFormat(joCredentials.optString("Expiration"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }
}
