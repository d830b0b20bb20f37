/*
 * Wraps the server's HTTP commands. Each request method builds a MsgHttpEvent for one command
 * path, fills its parameters and headers from the base class's session data (cookie, MID) and from
 * the engine's DB (scenario, save), then hands it to m_http. Most callbacks forward the raw reply
 * or error to the default EventBus as an HSEventHttp tagged with the command path. CommitAction
 * instead reads the reply itself and posts FalloutEventEngine commit events, and GetOUHEPackageURL
 * returns a synchronous result. The Upload*List methods serialise entity lists into a JSON array
 * and pass it to UploadData.
 */
package com.fenvelix.network;

import android.text.TextUtils;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.fenvelix.db.FalloutAction;
import com.fenvelix.db.FalloutEffective;
import com.fenvelix.db.FalloutFregment;
import com.fenvelix.db.FalloutInteractor;
import com.fenvelix.db.FalloutScene;
import com.fenvelix.engine.FalloutEngineMain;
import com.fenvelix.eventbus.FalloutEventEngine;
import com.hs.encrypt.HSDes;
import com.hs.event.HSEventHttp;
import com.hs.http.HSHttpFrame;
import com.hs.http.HttpError;
import com.hs.http.MsgHttpEvent;
import com.nortavia.db.OHSave;
import com.p2p.httpapi.HTTPAPIBase;
import com.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPFalloutEngine extends HTTPAPIBase{

	/**
	 * Command paths passed to MsgHttpEvent. The asynchronous forwarders also use them as the
	 * HSEventHttp tag that subscribers match on.
	 */
	public static final String CMD_DB_CommiteAction = "fallout_db.py/commit_action";
	public static final String CMD_DB_GetNextScene = "fallout_db.py/get_next_scene";
	public static final String CMD_DB_UploadData = "fallout_db.py/upload_data";
	public static final String CMD_DB_DownloadData = "fallout_db.py/download_data";
	public static final String CMD_DB_GetSceneByID = "fallout_db.py/get_scene_data_by_sid";
	public static final String CMD_DB_GetSceneByScenario = "fallout_db.py/get_scene_list_by_scenario";

	public static final String CMD_OUHE_GetNextScene = "ouhe_v1.py/get_next_scene";
	public static final String CMD_OUHE_GetPackage = "ouhe_v1.py/get_package_url_by_id";


	
	protected HSDes m_des;
	
	public HTTPFalloutEngine()
	{
		m_des = new HSDes();
	}
	
	/**
	 * Each action is dumped with DumpToJSONObject into one JSONArray and sent as a single upload
	 * of type TAG_NAME, so an empty list still uploads "[]". The other Upload*List methods follow
	 * the same steps for their own entity type.
	 */
	public int UploadActionList(ArrayList<FalloutAction> list)
	{
		JSONArray jaData = new JSONArray();
		for(FalloutAction action: list)
		{
			jaData.put(action.DumpToJSONObject());
		}
		
		UploadData(FalloutAction.TAG_NAME, jaData.toString());
		
		return 0;
	}
	
	public int UploadInteractorList(ArrayList<FalloutInteractor> list)
	{
		JSONArray jaData = new JSONArray();
		for(FalloutInteractor interactor: list)
		{
			jaData.put(interactor.DumpToJSONObject());
		}
		
		UploadData(FalloutInteractor.TAG_NAME, jaData.toString());

		return 0;
	}
	
	public int UploadFregmentList(ArrayList<FalloutFregment> list)
	{
		JSONArray jaData = new JSONArray();
		for(FalloutFregment data: list)
		{
			jaData.put(data.DumpToJSONObject());
		}
		
		UploadData(FalloutFregment.TAG_NAME, jaData.toString());

		
		return 0;
	}
	
	public int UploadSceneList(ArrayList<FalloutScene> list)
	{
		JSONArray jaData = new JSONArray();
		for(FalloutScene data: list)
		{
			jaData.put(data.DumpToJSONObject());
		}
		
		UploadData(FalloutScene.TAG_NAME, jaData.toString());

		return 0;
	}
	
	public int UploadEffectiveList(ArrayList<FalloutEffective> list)
	{
		JSONArray jaData = new JSONArray();
		for(FalloutEffective data: list)
		{
			jaData.put(data.DumpToJSONObject());
		}
		
		UploadData(FalloutEffective.TAG_NAME, jaData.toString());

		return 0;
	}
	
	public int UploadData(String type, String strData)
	{
		// A loading message is shown before the request is built. The reply, success or error, is
		// forwarded as an HSEventHttp tagged CMD_DB_UploadData.
		EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在发送"));
		MsgHttpEvent mhe = new MsgHttpEvent(m_config.GetHost(), 
				m_config.GetIP(), m_config.GetPort(), CMD_DB_UploadData){
			public int OnSuccess(String strData){
								
				EventBus.getDefault().post(new HSEventHttp(CMD_DB_UploadData, strData));
				return 0;
			}
			
			public int OnError(HttpError error){
				EventBus.getDefault().post(new HSEventHttp(CMD_DB_UploadData, error));
				return 0;
			}
		};
		
		mhe.AddParam("cookie", m_dm.GetCookie());
		mhe.AddParam("mid", m_dm.GetMID());
		mhe.AddParam("type", type);
		// The scenario is read from the engine's DB at call time, so each upload goes to whatever
		// scenario is current.
		mhe.AddParam("scenario", FalloutEngineMain.GetInstance().GetDBMain().GetScenario());
		
		// The payload is gzipped and then Base64-encoded before posting
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// getBytes uses the platform default charset.
			out.write(strData.getBytes());
			
			ByteArrayOutputStream outZip = new ByteArrayOutputStream();
			GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(outZip);
			
			// Copies the raw bytes into the gzip stream, which writes the compressed bytes into
			// outZip.
			out.writeTo(gZIPOutputStream);
			// finish() writes the gzip trailer; without it outZip holds an incomplete stream.
			gZIPOutputStream.finish();
			String strZip = Base64.encode(outZip.toByteArray());
			
			mhe.SetUnZipData(strZip);
			m_http.Post(mhe);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	
	
    /**
     * Posts CommitActionStart before the request. Success is posted only when the reply has ret 0,
     * after the returned data is stored as save data; otherwise CommitActionFailed.
     */
    public int CommitAction(String scene, final String strAction)
	{
    	FalloutEventEngine.CommitActionStart(strAction);
		MsgHttpEvent mhe = new MsgHttpEvent(m_config.GetHost(), 
				m_config.GetIP(), m_config.GetPort(), CMD_DB_CommiteAction){
			
			public int OnSuccess(String strData){
				JSONObject joRet;
				try {
					joRet = new JSONObject(strData);		
					 // getInt throws JSONException when ret is missing or not a number. That lands
					 // in the catch below, which shows an alert and posts CommitActionFailed.
					 int ret = joRet.getInt("ret");					
					 if(ret == 0)
					 {
						 // In app debug mode the callback sleeps one second on its own thread
						 // before storing the save data.
						 if(m_app.isAppDebug())
						 {
				  			try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						 }
					  		
					    // The save data is stored before CommitActionSuccess is posted, so
					    // subscribers that read the save on success see the new value.
					    FalloutEngineMain.GetInstance().GetDBMain().SetSaveData(joRet.optString("data"));
					    FalloutEventEngine.CommitActionSuccess(strAction);	  			
					 }
					 else
					 {
						 FalloutEventEngine.CommitActionFailed(strAction);
					 }

				} catch (JSONException e) {
					e.printStackTrace();
					m_app.Alert("发送消息发生未知错误");
					FalloutEventEngine.CommitActionFailed(strAction);
					
				}

				return 0;
			}
			
			public int OnError(HttpError error)
			{
				// Transport errors also end in CommitActionFailed, which pairs with the
				// CommitActionStart posted before the request.
				FalloutEventEngine.CommitActionFailed(strAction);
				return 0;
			}
			
			
		};
		mhe.AddParam("cookie", m_dm.GetCookie());
		mhe.AddParam("mid", m_dm.GetMID());
		mhe.AddParam("scenario", FalloutEngineMain.GetInstance().GetDBMain().GetScenario());
		mhe.AddParam("scene", scene);
		mhe.AddParam("action", strAction);
		// Here the current save goes in a request header named s, whereas GetNextScene sends it as
		// a parameter named s.
		mhe.m_mapHeader.put("s", FalloutEngineMain.GetInstance().GetDBMain().GetSave());

		m_http.Get(mhe);	
		
		return 0;
	}
	
	public int GetNextScene()
	{
		MsgHttpEvent mhe = new MsgHttpEvent(m_config.GetHost(), 
				m_config.GetIP(), m_config.GetPort(), CMD_DB_GetNextScene){
			public int OnSuccess(String strData){
				EventBus.getDefault().post(new HSEventHttp(CMD_DB_GetNextScene, strData));
				return 0;
			}
			
			public int OnError(HttpError error)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_DB_GetNextScene, error));
				return 0;
			}
		};
		mhe.AddParam("cookie", m_dm.GetCookie());
		mhe.AddParam("s", FalloutEngineMain.GetInstance().GetDBMain().GetSave());

		m_http.Get(mhe);	
		
		return 0;
	}
	
	
	public int GetSceneDataByID(String id)
	{
		MsgHttpEvent mhe = new MsgHttpEvent(m_config.GetHost(), 
				m_config.GetIP(), m_config.GetPort(), CMD_DB_GetSceneByID){
			public int OnSuccess(String strData){
				
				EventBus.getDefault().post(new HSEventHttp(CMD_DB_GetSceneByID, strData));
				return 0;
			}
			
			public int OnError(HttpError error)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_DB_GetSceneByID, error));
				return 0;
			}
		};
		mhe.AddParam("cookie", m_dm.GetCookie());
		mhe.AddParam("sid", id);	
		// Asks the server for a gzip-compressed reply, and DownloadSceneByScenario does the same.
		mhe.m_mapHeader.put("Accept-Encoding", "gzip");
		
		m_http.Get(mhe);	
		
		return 0;
	}
	
	
	public int DownloadSceneByScenario()
	{
		MsgHttpEvent mhe = new MsgHttpEvent(m_config.GetHost(), 
				m_config.GetIP(), m_config.GetPort(), CMD_DB_GetSceneByScenario){
			public int OnSuccess(String strData){
				EventBus.getDefault().post(new HSEventHttp(CMD_DB_GetSceneByScenario, strData));
				return 0;
			}
			
			public int OnError(HttpError error)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_DB_GetSceneByScenario, error));
				return 0;
			}
		};
		mhe.AddParam("cookie", m_dm.GetCookie());
		mhe.AddParam("scenario", FalloutEngineMain.GetInstance().GetDBMain().GetScenario());	
		mhe.m_mapHeader.put("Accept-Encoding", "gzip");
		
		m_http.Get(mhe);	
		
		return 0;
	}
	
	public HSHttpFrame.SyncHttpResult GetOUHEPackageURL(String id)
	{
		// Only OnError is overridden, and it posts nothing, so the outcome reaches the caller only
		// as the SyncGet result.
		MsgHttpEvent mhe = new MsgHttpEvent(m_config.GetHost(), 
				m_config.GetIP(), m_config.GetPort(), CMD_OUHE_GetPackage){
			public int OnError(HttpError error)
			{
				return 0;
			}
		};
		mhe.AddParam("cookie", m_dm.GetCookie());
		mhe.AddParam("id", id);
		return m_http.SyncGet(mhe);
	}
	
	/**
	 * Unlike the fallout_db commands, this sends no scenario or save, only the cookie and the
	 * optional db_list header.
	 */
	public int GetOUHENextScene()
	{
		MsgHttpEvent mhe = new MsgHttpEvent(m_config.GetHost(), 
				m_config.GetIP(), m_config.GetPort(), CMD_OUHE_GetNextScene){
			public int OnSuccess(String strData){
				EventBus.getDefault().post(new HSEventHttp(CMD_OUHE_GetNextScene, strData));
				return 0;
			}
			
			public int OnError(HttpError error)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_OUHE_GetNextScene, error));
				return 0;
			}
		};
		mhe.AddParam("cookie", m_dm.GetCookie());
		// The db_list header with the OHSave dump is attached only when the MID is non-empty, and
		// TextUtils.isEmpty treats null as empty too.
		if(!TextUtils.isEmpty(m_app.GetDM().GetMID()))
		{
			mhe.m_mapHeader.put("db_list", OHSave.GetInstance().Dump());

		}


		m_http.Get(mhe);	
		
		return 0;
	}

	
}
