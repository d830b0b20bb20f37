package com.p2p.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.hs.http.HSHttpFrame;
import com.hs.http.VolleyHttpFrame;
import com.hs.main.HSBaseApplication;
import com.hs.main.HSFramework;
import com.hs.util.file.FileManager;
import com.hs.util.file.HSJSONConfig;
import com.p2p.db.MsgItem;
import com.ixsatix.main.PSOUIxsaTixApplication;
import com.nortavia.main.OHApplication;
import com.p2p.db.PSOUDataManager;
import com.p2p.download.PSOUDownloadMgr;
import com.p2p.httpapi.HSHTTPConfig;
import com.p2p.httpapi.HTTPApp;
import com.p2p.httpapi.HTTPAvatar;
import com.p2p.httpapi.HTTPFeed;
import com.p2p.httpapi.HTTPGetFile;
import com.p2p.httpapi.HTTPJob;
import com.p2p.httpapi.HTTPMsg;
import com.p2p.httpapi.HTTPNeighbor;
import com.p2p.httpapi.HTTPOp;
import com.p2p.httpapi.HTTPPPan;
import com.p2p.httpapi.HTTPPurse;
import com.p2p.httpapi.HTTPQR;
import com.p2p.httpapi.HTTPSearch;
import com.p2p.httpapi.HTTPSession;
import com.p2p.httpapi.HTTPShare;
import com.p2p.httpapi.HTTPUserInfo;
import com.p2p.scripter.EventScripter;
import com.p2p.scripter.PSOUJobMgr;
import com.p2p.tcp.HSNetworkService;
import com.p2p.tcp.HSTCPConfig;
import com.p2p.upload.HSOSSUploadMgr;
import com.psou.R;
import com.util.HSXMLConfig;
import com.velmetia.HSEventDeviceState;
import com.velmetia.HSEventTCP;
import com.velmetia.HSEventUI;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * The application: creates the framework, the configs, the data manager, the HTTP clients and
 * the managers once, and hands them to every screen and object through the getters.
 */
public class HSApplication extends HSBaseApplication {
	protected static HSApplication g_app = null;

	protected HSXMLConfig m_config;
	protected HSHTTPConfig m_configHTTP;
	protected HSTCPConfig m_configTCP;
	protected HSJSONConfig m_configJSON;
	protected HSFramework m_frame;
	protected SACClient m_SACClient;
	protected HSStatusMgr m_stateMgr;
	protected PSOUDataManager m_dm;

	protected HTTPSession m_httpSession;
	protected HTTPUserInfo m_httpUserInfo;
	protected HTTPApp m_httpApp;
	protected HTTPMsg m_httpMsg;
	protected HTTPAvatar m_httpAvatar;
	protected HTTPNeighbor m_httpNeighbor;
	protected HTTPFeed m_httpFeed;
	protected HTTPSearch m_httpSearch;
	protected HTTPGetFile m_httpGetFile;
	protected HTTPPPan m_httpPPan;
	protected HTTPPurse m_httpPurse;
	protected HTTPShare m_httpShare;
	protected HTTPQR m_httpQR;
	protected HTTPOp m_httpOp;
	protected HTTPJob m_httpJob;

	protected PSOUDownloadMgr m_dl;
	protected HSOSSUploadMgr m_um;
	protected PSOUJobMgr m_jobMgr;
	protected EventScripter m_scripter;
	protected PSOUIxsaTixApplication m_appIS;
	protected HSNetworkService.HSNetworkBinder m_binder;

	public static HSApplication getApplication() {
		return g_app;
	}

	@Override
	public void onCreate() {
		g_app = this;
		super.onCreate();

		FileManager.Init(this);
		m_config = new HSXMLConfig();
		m_config.Init();

		m_frame = HSFramework.CoCreateInstance(this, m_config.IsDebug());
		m_frame.GetHTTPFrame().SetTimeOut(getResources().getInteger(R.integer.psou_http_timeout_get),
				getResources().getInteger(R.integer.psou_http_timeout_post));
		m_frame.GetHTTPFrame().SetAuthorization(getString(R.string.psou_http_authorization));
		m_frame.GetHTTPFrame().Start();

		m_configHTTP = new HSHTTPConfig();
		m_configHTTP.Init(getString(R.string.psou_http_host), getString(R.string.psou_http_ip),
				getResources().getInteger(R.integer.psou_http_port),
				getResources().getInteger(R.integer.psou_http_timeout_get),
				getResources().getInteger(R.integer.psou_http_timeout_post));
		m_configTCP = new HSTCPConfig();
		m_configTCP.Init(m_config, getString(R.string.psou_tcp_host), getResources().getInteger(R.integer.psou_tcp_port));
		m_configJSON = new HSJSONConfig();
		m_configJSON.LoadConfig();

		initImageLoader(R.drawable.app_default);

		m_stateMgr = new HSStatusMgr();
		m_SACClient = new SACClient();
		// The HTTP clients take the DM when built, and the DM's search history takes its client.
		m_dm = new PSOUDataManager();
		m_httpSession = new HTTPSession();
		m_httpUserInfo = new HTTPUserInfo();
		m_httpApp = new HTTPApp();
		m_httpMsg = new HTTPMsg();
		m_httpAvatar = new HTTPAvatar();
		m_httpNeighbor = new HTTPNeighbor();
		m_httpFeed = new HTTPFeed();
		m_httpSearch = new HTTPSearch();
		m_httpGetFile = new HTTPGetFile();
		m_httpPPan = new HTTPPPan();
		m_httpPurse = new HTTPPurse();
		m_httpShare = new HTTPShare();
		m_httpQR = new HTTPQR();
		m_httpOp = new HTTPOp();
		m_httpJob = new HTTPJob();
		m_dm.Init();

		m_dl = new PSOUDownloadMgr();
		m_dl.Init();
		m_um = new HSOSSUploadMgr();
		m_um.Init();
		m_jobMgr = new PSOUJobMgr();
		m_scripter = new EventScripter();
		m_appIS = new PSOUIxsaTixApplication();
		m_appIS.Init();
		OHApplication.GetInstance().Init(this);

		bindService(new Intent(this, HSNetworkService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				m_binder = (HSNetworkService.HSNetworkBinder) service;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				m_binder = null;
			}
		}, Context.BIND_AUTO_CREATE);
		EventBus.getDefault().register(this);
	}

	/**
	 * After the device logs in, joins P网 when the user set it to join by itself (auto_pnet).
	 */
	public void onEventMainThread(HSEventDeviceState event) {
		if (event.m_enumEvent == HSEventDeviceState.enumEvent.Event_Login_Success
				&& Boolean.valueOf(m_configJSON.GetConfig("auto_pnet")) && m_binder != null
				&& !m_binder.IsConnected())
			m_binder.Start();
	}

	/**
	 * P网: keeps the link state and shows it on the top prompt; a pushed chat message becomes a
	 * received message in the message box, a pushed P盘 script runs.
	 */
	public void onEventMainThread(HSEventTCP event) {
		if (event.m_enumEvent == HSEventTCP.enumEvent.Event_RecvMsg) {
			JSONObject jo = event.m_joData.optJSONObject("data");
			if ("ppan".equals(event.m_joData.optString("name")) && jo != null) {
				m_scripter.m_sppan.Execute(jo.optString("exec"), jo);
				return;
			}
			if (!"msg".equals(event.m_joData.optString("name")) || jo == null)
				return;
			MsgItem mi = new MsgItem();
			mi.m_strMID = jo.optString("mid");
			mi.m_strNickName = jo.optString("nickname");
			mi.m_strContent = jo.optString("content");
			mi.m_timeCreate.ParseStart(jo.optString("time"));
			m_dm.AddMsg(mi.m_strMID, mi);
			m_dm.FlushToDB();
			return;
		}
		if (event.m_enumEvent == HSEventTCP.enumEvent.Event_Connecting)
			m_stateMgr.m_stateTCP = HSStatusMgr.enumState_TCP.connecting;
		else if (event.m_enumEvent == HSEventTCP.enumEvent.Event_Connected)
			m_stateMgr.m_stateTCP = HSStatusMgr.enumState_TCP.establish;
		else if (event.m_enumEvent == HSEventTCP.enumEvent.Event_DisConnected)
			m_stateMgr.m_stateTCP = HSStatusMgr.enumState_TCP.disconnected;
		EventBus.getDefault().post(HSEventUI.ShowTopPromptMsg(GetPNetworkState()));
	}

	/**
	 * Called by the main screen once it shows: starts the device session.
	 */
	public int StartApp() {
		return m_dm.StartSession();
	}

	public boolean IsDebug() {
		return m_frame.IsDebug();
	}

	public String GetPNetworkState() {
		if (m_stateMgr.m_stateTCP == HSStatusMgr.enumState_TCP.establish)
			return "P网：已连接";
		if (m_stateMgr.m_stateTCP == HSStatusMgr.enumState_TCP.connecting)
			return "P网：连接中";
		return "P网：未连接";
	}

	public int SetClipboardText(String strText) {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("psou", strText));
		return 0;
	}

	public String GetClipboardText() {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData cd = cm.getPrimaryClip();
		if (cd == null || cd.getItemCount() == 0 || cd.getItemAt(0).getText() == null)
			return "";
		return cd.getItemAt(0).getText().toString();
	}

	public HSXMLConfig GetConfig() { return m_config; }
	public HSHTTPConfig GetHTTPConfig() { return m_configHTTP; }
	public HSTCPConfig GetTcpConfig() { return m_configTCP; }
	public HSJSONConfig GetJSONConfig() { return m_configJSON; }
	public HSFramework GetHSFrame() { return m_frame; }
	public HSHttpFrame GetHTTPFrame() { return m_frame.GetHTTPFrame(); }
	public VolleyHttpFrame GetVolleyHttpFrame() { return m_frame.GetVolleyFrame(); }
	public SACClient GetSACClient() { return m_SACClient; }
	public HSStatusMgr GetStateMgr() { return m_stateMgr; }
	public PSOUDataManager GetDM() { return m_dm; }
	public PSOUDownloadMgr GetDL() { return m_dl; }
	public HSOSSUploadMgr GetUM() { return m_um; }
	public PSOUJobMgr GetJobMgr() { return m_jobMgr; }
	public PSOUIxsaTixApplication GetAPPIS() { return m_appIS; }
	public HSNetworkService.HSNetworkBinder GetBinder() { return m_binder; }

	public HTTPSession GetHttpSession() { return m_httpSession; }
	public HTTPUserInfo GetHttpUserInfo() { return m_httpUserInfo; }
	public HTTPApp GetHttpApp() { return m_httpApp; }
	public HTTPMsg GetHttpMsg() { return m_httpMsg; }
	public HTTPAvatar GetHttpAvatar() { return m_httpAvatar; }
	public HTTPNeighbor GetHttpNeighbor() { return m_httpNeighbor; }
	public HTTPFeed GetHTTPFeed() { return m_httpFeed; }
	public HTTPSearch GetHttpSearch() { return m_httpSearch; }
	public HTTPGetFile GetHTTPGetFile() { return m_httpGetFile; }
	public HTTPPPan GetHttpPPan() { return m_httpPPan; }
	public HTTPPurse GetHttpPurse() { return m_httpPurse; }
	public HTTPShare GetHttpShare() { return m_httpShare; }
	public HTTPQR GetHttpQR() { return m_httpQR; }
	public HTTPOp GetHttpOp() { return m_httpOp; }
	public HTTPJob GetHttpJob() { return m_httpJob; }
}
