package com.p2p.db;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventDeviceState;
import com.velmetia.HSEventPPan;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.util.file.CustomLog;
import com.hs.util.file.FileManager;
import com.p2p.db.Requirement.Requirement;
import com.p2p.db.Requirement.Template;
import com.p2p.db.Search.SearchMgr;
import com.p2p.httpapi.HTTPApp;
import com.p2p.httpapi.HTTPFeed;
import com.p2p.httpapi.HTTPNeighbor;
import com.p2p.httpapi.HTTPOp;
import com.p2p.httpapi.HTTPPPan;
import com.p2p.httpapi.HTTPPurse;
import com.p2p.httpapi.HTTPSession;
import com.p2p.httpapi.HTTPUserInfo;
import com.p2p.main.HSObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The app's data store ("DM"): the device session (mid, token, cookie), the user's own info, the
 * lists the screens show and the P盘 account. It parses the server's replies from the event bus,
 * keeps what they carry, posts the events the screens reload on, and persists the session to
 * psou.xml in the app's base folder.
 */
public class PSOUDataManager extends HSObject {

	/**
	 * Guest becomes Logging on StartSession, then Login on an accepted login reply. A failed
	 * GetMID or Login returns to Guest.
	 */
	public enum enumState_User { Guest, Logging, Login };

	protected enumState_User m_stateUser = enumState_User.Guest;
	protected String m_strMID = "";
	protected String m_strToken = "";
	protected String m_strCookie = "";
	protected UserInfo m_myInfo = new UserInfo();

	protected File m_fileDB;
	protected Document m_doc;
	protected PPanUser m_ppanUser;
	protected PSOUImageManager m_im;
	protected SearchMgr m_searchMgr;

	protected HashMap<String, UserInfo> m_mapUserInfo = new HashMap<String, UserInfo>();
	protected ArrayList<AppItem> m_listApp = new ArrayList<AppItem>();
	protected ArrayList<CertificateItem> m_listCertificate = new ArrayList<CertificateItem>();
	protected ArrayList<MsgItem> m_listMsg = new ArrayList<MsgItem>();
	protected ArrayList<FeedWebItem> m_listWebFeed = new ArrayList<FeedWebItem>();
	protected ArrayList<FeedWebItem> m_listShareFeed = new ArrayList<FeedWebItem>();
	protected ArrayList<FeedQRItem> m_listQRFeed = new ArrayList<FeedQRItem>();
	protected ArrayList<APKItem> m_listAPK = new ArrayList<APKItem>();
	protected ArrayList<PursePackage> m_listPursePackage = new ArrayList<PursePackage>();
	protected ArrayList<NeighborGroup> m_listNeighborGroup = new ArrayList<NeighborGroup>();
	protected ArrayList<NeighborItem> m_listFriend = new ArrayList<NeighborItem>();
	protected ArrayList<PPanSlot> m_listSlot = new ArrayList<PPanSlot>();
	// In the order the server lists a slot's files.
	protected HashMap<String, PPanSlotFile> m_mapSlotFile = new LinkedHashMap<String, PPanSlotFile>();
	protected ArrayList<Requirement> m_listRequirement = new ArrayList<Requirement>();
	protected Template m_templateRequirement = new Template();

	/**
	 * Loads the stored session and registers on the bus; the image manager and search history
	 * are set up here as the screens take them from the DM.
	 */
	public int Init() {
		// The file and the P盘 user must exist before LoadFromDB, which reads into both.
		m_fileDB = FileManager.getFile("psou.xml");
		m_ppanUser = new PPanUser();
		LoadFromDB();

		// Created after the load. The user info handler checks m_im for null.
		m_im = new PSOUImageManager();
		m_im.Init();
		m_searchMgr = new SearchMgr();
		m_searchMgr.Init();

		// Registered last, so no reply is handled before the stored session is read.
		EventBus.getDefault().register(this);
		return 0;
	}

	public int LoadFromDB() {
		try {
			// m_doc is reset to an empty document even when there is no file. In that case this
			// returns 1 and the fields keep their defaults.
			m_doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			if (!m_fileDB.exists())
				return 1;
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(m_fileDB);
			Element elRoot = doc.getDocumentElement();
			m_strMID = elRoot.getAttribute("mid");
			m_strToken = elRoot.getAttribute("token");
			m_strCookie = elRoot.getAttribute("cookie");
			// Boolean.valueOf is true only for "true" (any case). A missing attribute reads "" and
			// gives false.
			m_myInfo.Init(new JSONObject().put("mid", m_strMID)
					.put("nickname", elRoot.getAttribute("nickname"))
					.put("desc", elRoot.getAttribute("desc"))
					.put("avatar", Boolean.valueOf(elRoot.getAttribute("avatar"))));
			// P盘 data is read only when a ppan element exists.
			if (elRoot.getElementsByTagName("ppan").getLength() > 0)
				m_ppanUser.LoadFromXML(elRoot);

			NodeList nl = elRoot.getElementsByTagName("msg");
			for (int i = 0; i < nl.getLength(); i++) {
				Element el = (Element) nl.item(i);
				MsgItem mi = new MsgItem();
				// valueOf throws on an unknown type name. The catch then returns 1, and messages
				// read so far stay in the list.
				mi.m_type = MsgItem.EnumMsgType.valueOf(el.getAttribute("type"));
				mi.m_strMID = el.getAttribute("mid");
				mi.m_strNickName = el.getAttribute("nickname");
				mi.m_strContent = el.getAttribute("content");
				mi.m_strRef = el.getAttribute("ref");
				mi.m_strAvatarURL = el.getAttribute("avatar_url");
				mi.m_timeCreate.ParseStart(el.getAttribute("time"));
				m_listMsg.add(mi);
			}
		} catch (Exception e) {
			CustomLog.e("PSOUDataManager", "LoadFromDB", e);
			return 1;
		}
		return 0;
	}

	public int FlushToDB() {
		try {
			// Each flush rewrites the whole file from memory, with the messages in list order.
			m_doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element elRoot = m_doc.createElement("psou");
			m_doc.appendChild(elRoot);
			elRoot.setAttribute("mid", m_strMID);
			elRoot.setAttribute("token", m_strToken);
			elRoot.setAttribute("cookie", m_strCookie);
			elRoot.setAttribute("nickname", m_myInfo.GetNickName());
			elRoot.setAttribute("desc", m_myInfo.GetDesc());
			elRoot.setAttribute("avatar", String.valueOf(m_myInfo.HasAvatar()));
			m_ppanUser.WriteToXML(elRoot);
			for (MsgItem mi : m_listMsg) {
				Element el = m_doc.createElement("msg");
				el.setAttribute("type", mi.m_type.name());
				el.setAttribute("mid", mi.m_strMID);
				el.setAttribute("nickname", mi.m_strNickName);
				el.setAttribute("content", mi.m_strContent);
				el.setAttribute("ref", mi.m_strRef);
				el.setAttribute("avatar_url", mi.m_strAvatarURL);
				el.setAttribute("time", mi.m_timeCreate.formatStart());
				elRoot.appendChild(el);
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			FileOutputStream out = new FileOutputStream(m_fileDB);
			t.transform(new DOMSource(m_doc), new StreamResult(out));
			out.close();
		} catch (Exception e) {
			CustomLog.e("PSOUDataManager", "FlushToDB", e);
			return 1;
		}
		return 0;
	}

	public Document GetXMLDoc() {
		return m_doc;
	}

	public String GetMID() {
		return m_strMID;
	}

	public String GetToken() {
		return m_strToken;
	}

	public String GetCookie() {
		return m_strCookie;
	}

	public enumState_User GetUserState() {
		return m_stateUser;
	}

	public String GetNickName() {
		return m_myInfo.GetNickName();
	}

	public boolean HasAvatar() {
		return m_myInfo.HasAvatar();
	}

	public UserInfo GetMyInfo() {
		return m_myInfo;
	}

	public UserInfo GetUserInfo(String strMID) {
		return m_mapUserInfo.get(strMID);
	}

	public PPanUser GetPPanUser() {
		return m_ppanUser;
	}

	public PSOUImageManager GetIM() {
		return m_im;
	}

	public SearchMgr GetSearhMgr() {
		return m_searchMgr;
	}

	/**
	 * Starts the device session: logs in with the stored mid and token, or asks for a new mid
	 * first.
	 */
	public int StartSession() {
		m_stateUser = enumState_User.Logging;
		EventBus.getDefault().post(new HSEventDeviceState(HSEventDeviceState.enumEvent.Event_Start_Loggin));
		// Without a stored mid or token, a new mid is fetched first. Its reply then starts the
		// login.
		if (m_strMID.isEmpty() || m_strToken.isEmpty())
			return m_app.GetHttpSession().GetMID();
		return m_app.GetHttpSession().Login();
	}

	public int AddMsg(String strMID, MsgItem mi) {
		// Not written to disk here; messages persist only on the next FlushToDB.
		m_listMsg.add(mi);
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_MSGList));
		return 0;
	}

	public int AddCacheToMsgList(ArrayList<MsgItem> list) {
		list.addAll(m_listMsg);
		// Sorts the caller's items together with the cached ones by MsgItem's natural order.
		Collections.sort(list);
		return 0;
	}

	public int CleaerMsgData() {
		m_listMsg.clear();
		// Rewrites the file so cleared messages stay gone after a restart.
		FlushToDB();
		return 0;
	}

	public int AddCacheToAppList(ArrayList<AppItem> list) {
		list.addAll(m_listApp);
		return 0;
	}

	public int GetCertificates(ArrayList<CertificateItem> list) {
		list.addAll(m_listCertificate);
		return 0;
	}

	public int ClearFeed(String strMID) {
		// Clears the web and QR feeds of every user. The share feed is kept.
		m_listWebFeed.clear();
		m_listQRFeed.clear();
		return 0;
	}

	public int AddCacheToWebFeedList(ArrayList<FeedWebItem> list) {
		list.addAll(m_listWebFeed);
		return 0;
	}

	public int AddCacheToWebFeedList(String strMID, ArrayList<FeedWebItem> list) {
		for (FeedWebItem fi : m_listWebFeed) {
			// strMID must not be null.
			if (strMID.equals(fi.m_strMID))
				list.add(fi);
		}
		return 0;
	}

	public int AddCacheToShareList(ArrayList<FeedWebItem> list) {
		list.addAll(m_listShareFeed);
		return 0;
	}

	public int AddCacheToQRFeedList(ArrayList<FeedQRItem> list) {
		list.addAll(m_listQRFeed);
		return 0;
	}

	public int AddCacheToQRFeedList(String strMID, ArrayList<FeedQRItem> list) {
		for (FeedQRItem fi : m_listQRFeed) {
			if (strMID.equals(fi.m_strMID))
				list.add(fi);
		}
		return 0;
	}

	public int GetAPKList(ArrayList<APKItem> list) {
		list.addAll(m_listAPK);
		return 0;
	}

	public int GetPursePackage(ArrayList<PursePackage> list) {
		list.addAll(m_listPursePackage);
		return 0;
	}

	public int GetNeighbors(ArrayList<NeighborGroup> list) {
		list.addAll(m_listNeighborGroup);
		return 0;
	}

	public int GetMyFriends(ArrayList<NeighborItem> list) {
		list.addAll(m_listFriend);
		return 0;
	}

	public int GetRSSList(ArrayList<RSSItem> list) {
		return m_searchMgr.GetRSSList(list);
	}

	public int ClearRSS() {
		m_searchMgr.Clear();
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_RSSList));
		return 0;
	}

	public int GetSlotList(ArrayList<PPanSlot> list) {
		list.addAll(m_listSlot);
		return 0;
	}

	public int GetSlotFiles(String strSlotID, ArrayList<String> list) {
		for (PPanSlotFile psf : m_mapSlotFile.values()) {
			// Files come out in the order the server listed them.
			if (strSlotID.equals(psf.m_strOnwerSlot))
				list.add(psf.m_strFileID);
		}
		return 0;
	}

	public PPanSlotFile GetPPanSlotFile(String strFileID) {
		return m_mapSlotFile.get(strFileID);
	}

	public int UpdateSlotFile(PPanSlotFile psf) {
		// A known file id keeps its position and gets the new value.
		m_mapSlotFile.put(psf.m_strFileID, psf);
		return 0;
	}

	public int GetRequirementList(ArrayList<Requirement> list) {
		// The list only grows until ClearRequirementList.
		list.addAll(m_listRequirement);
		return 0;
	}

	public int ClearRequirementList() {
		m_listRequirement.clear();
		return 0;
	}

	public Template GetRequirementTemplate() {
		return m_templateRequirement;
	}

	public void onEventMainThread(HSEventHttp event) {
		// Posted for every reply, before any check.
		EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Normal));
		if (event.m_enumHttpEvent != HSEventHttp.enumEvent.HTTP_OK) {
			// On a transport failure, only the session commands reset the user state.
			if (event.m_strCMD.equals(HTTPSession.CMD_Session_GetMID)
					|| event.m_strCMD.equals(HTTPSession.CMD_Session_Login)) {
				m_stateUser = enumState_User.Guest;
				EventBus.getDefault().post(new HSEventDeviceState(HSEventDeviceState.enumEvent.Event_Error));
			}
			if (event.m_err != null)
				m_app.Alert(String.format("网络错误[%d] %s", event.m_err.m_nErrorType, event.m_err.m_strMsg));
			return;
		}
		JSONObject jo = event.m_joData;
		// A missing ret reads as -1 and is handled as a refusal.
		int nRet = jo.optInt("ret", -1);

		if (event.m_strCMD.equals(HTTPSession.CMD_Session_GetMID)) {
			if (nRet != 0) {
				m_stateUser = enumState_User.Guest;
				m_app.ProcessMsg(jo);
				EventBus.getDefault().post(new HSEventDeviceState(HSEventDeviceState.enumEvent.Event_Error, jo));
				return;
			}
			m_strMID = jo.optString("mid");
			m_strToken = jo.optString("token");
			// The new mid and token are saved before the login goes out.
			FlushToDB();
			m_app.GetHttpSession().Login();
		} else if (event.m_strCMD.equals(HTTPSession.CMD_Session_Login)) {
			if (nRet != 0) {
				// A refused mid/token is dropped, so the next start asks for a new mid.
				m_stateUser = enumState_User.Guest;
				m_strMID = "";
				m_strToken = "";
				m_strCookie = "";
				FlushToDB();
				m_app.ProcessMsg(jo);
				EventBus.getDefault().post(new HSEventDeviceState(HSEventDeviceState.enumEvent.Event_Error, jo));
				return;
			}
			m_strCookie = jo.optString("cookie");
			JSONObject joInfo = jo.optJSONObject("user_info");
			if (joInfo != null)
				m_myInfo.Init(joInfo);
			m_stateUser = enumState_User.Login;
			FlushToDB();
			EventBus.getDefault().post(new HSEventDeviceState(HSEventDeviceState.enumEvent.Event_Login_Success, jo));
		} else if (event.m_strCMD.equals(HTTPUserInfo.CMD_UserInfo_Get)) {
			JSONObject joInfo = jo.optJSONObject("user_info");
			if (nRet != 0 || joInfo == null) {
				m_app.ProcessMsg(jo);
				EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Error_GetUserInfo));
				return;
			}
			UserInfo ui = new UserInfo();
			ui.Init(joInfo);
			m_mapUserInfo.put(ui.GetMID(), ui);
			// m_im is null until Init has created it.
			if (m_im != null && ui.HasAvatar())
				m_im.UpdateAvatar(ui.GetMID(), ui.GetAvatarURL());
			// Only a reply for our own mid replaces m_myInfo and is saved.
			if (ui.GetMID().equals(m_strMID)) {
				m_myInfo = ui;
				FlushToDB();
				EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_MyInfo));
			} else {
				EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_UserInfo));
			}
		} else if (event.m_strCMD.equals(HTTPUserInfo.CMD_UserInfo_Update)) {
			if (nRet != 0) {
				m_app.ProcessMsg(jo);
				return;
			}
			// Re-fetches our own info. Its reply refreshes m_myInfo and the file.
			m_app.GetHttpUserInfo().GetInfo(m_strMID);
		} else if (event.m_strCMD.equals(HTTPApp.CMD_App_GetList)) {
			if (nRet != 0) {
				m_app.ProcessMsg(jo);
				return;
			}
			// Cleared only after ret 0, so a refused reply keeps the previous list; the same holds
			// for the lists below.
			m_listApp.clear();
			JSONArray ja = jo.optJSONArray("apps");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				JSONObject joApp = ja.optJSONObject(i);
				AppItem ai = new AppItem();
				ai.m_strName = joApp.optString("name");
				ai.m_strIcon = joApp.optString("icon");
				ai.m_strAction = joApp.optString("action");
				ai.m_strAID = joApp.optString("aid");
				ai.m_jsonParam = joApp.optJSONObject("param");
				// A missing param becomes an empty object, so callers need no null check.
				if (ai.m_jsonParam == null)
					ai.m_jsonParam = new JSONObject();
				m_listApp.add(ai);
			}
			m_listCertificate.clear();
			ja = jo.optJSONArray("certificates");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				JSONObject joCert = ja.optJSONObject(i);
				CertificateItem ci = new CertificateItem();
				ci.m_strCertID = joCert.optString("cert_id");
				ci.m_strName = joCert.optString("name");
				ci.m_strIcon = joCert.optString("icon");
				ci.m_strDesc = joCert.optString("desc");
				ci.m_strHelp = joCert.optString("help");
				// A missing expired value reads as -1.
				ci.m_nExpired = joCert.optInt("expired", -1);
				m_listCertificate.add(ci);
			}
			EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_AppList));
		} else if (event.m_strCMD.equals(HTTPNeighbor.CMD_Neighbor_Get)) {
			if (nRet != 0) {
				m_app.ProcessMsg(jo);
				return;
			}
			m_listNeighborGroup.clear();
			JSONArray ja = jo.optJSONArray("groups");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				NeighborGroup ng = new NeighborGroup();
				ng.m_strName = ja.optJSONObject(i).optString("name");
				ParseNeighbors(ja.optJSONObject(i).optJSONArray("list"), ng.m_listNeighbor);
				m_listNeighborGroup.add(ng);
			}
			EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_Neighbor));
		} else if (event.m_strCMD.equals(HTTPNeighbor.CMD_Neighbor_Friends_Get)) {
			if (nRet != 0) {
				m_app.ProcessMsg(jo);
				return;
			}
			m_listFriend.clear();
			ParseNeighbors(jo.optJSONArray("list"), m_listFriend);
			EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_MyFriends));
		} else if (event.m_strCMD.equals(HTTPPurse.CMD_Purse_GetPackage)) {
			if (nRet != 0) {
				m_app.ProcessMsg(jo);
				return;
			}
			m_listPursePackage.clear();
			JSONArray ja = jo.optJSONArray("packages");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				JSONObject joPP = ja.optJSONObject(i);
				PursePackage pp = new PursePackage();
				pp.ParseFromJSONObject(joPP);
				pp.SetStatus(joPP.optString("status"));
				pp.SetPID(joPP.optString("pid"));
				m_listPursePackage.add(pp);
			}
			EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_PursePackage));
		} else if (event.m_strCMD.equals(HTTPFeed.CMD_Feed_GetShareFeed)
				|| event.m_strCMD.equals(HTTPFeed.CMD_Feed_GetUserFeed)) {
			if (nRet != 0) {
				m_app.ProcessMsg(jo);
				return;
			}
			// The lists hold the last page only: the screens append each page to what they show.
			boolean bShare = event.m_strCMD.equals(HTTPFeed.CMD_Feed_GetShareFeed);
			ArrayList<FeedWebItem> list = bShare ? m_listShareFeed : m_listWebFeed;
			list.clear();
			JSONArray ja = jo.optJSONArray("list");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				JSONObject joItem = ja.optJSONObject(i);
				FeedWebItem fi = new FeedWebItem();
				fi.m_strCID = joItem.optString("cid");
				fi.m_strMID = joItem.optString("mid");
				fi.m_strNickName = joItem.optString("nickname");
				fi.m_strTitle = joItem.optString("title");
				fi.m_strURL = joItem.optString("url");
				fi.m_strDomain = joItem.optString("domain");
				fi.m_strDesc = joItem.optString("desc");
				fi.m_strIconName = joItem.optString("icon_name");
				fi.m_strIconURL = joItem.optString("icon_url");
				fi.m_timeCreate.ParseStart(joItem.optString("create_time"));
				if (!fi.m_strIconURL.isEmpty())
					m_im.UpdateCIDIcon(fi.m_strCID, fi.m_strIconURL);
				list.add(fi);
			}
			EventBus.getDefault().post(new HSEventUI(bShare ? HSEventUI.enumEvent.Event_ReloadData_FeedMain
					: HSEventUI.enumEvent.Event_ReloadData_FeedWeb));
		} else if (event.m_strCMD.equals(HTTPFeed.CMD_Feed_GetQRFeed)) {
			if (nRet != 0) {
				m_app.ProcessMsg(jo);
				return;
			}
			m_listQRFeed.clear();
			JSONArray ja = jo.optJSONArray("list");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				JSONObject joItem = ja.optJSONObject(i);
				FeedQRItem fi = new FeedQRItem();
				fi.m_strQID = joItem.optString("qid");
				fi.m_strMID = joItem.optString("mid");
				fi.m_strNickName = joItem.optString("nickname");
				fi.m_strDomain = joItem.optString("domain");
				fi.m_strTitle = joItem.optString("title");
				fi.m_strQRData = joItem.optString("qrdata");
				fi.m_strQRImage = joItem.optString("qr_url");
				fi.m_timeCreate.ParseStart(joItem.optString("create_time"));
				m_listQRFeed.add(fi);
			}
			// One user's QR codes (the home page) or everyone's (the QR list).
			EventBus.getDefault().post(new HSEventUI(jo.optString("mid").isEmpty() ? HSEventUI.enumEvent.Event_ReloadData_FeedQR
					: HSEventUI.enumEvent.Event_ReloadData_FeedQR_Personal));
		} else if (event.m_strCMD.equals(HTTPOp.CMD_Op_GetAPK)) {
			if (nRet != 0) {
				m_app.ProcessMsg(jo);
				return;
			}
			m_listAPK.clear();
			JSONArray ja = jo.optJSONArray("list");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				JSONObject joItem = ja.optJSONObject(i);
				APKItem ai = new APKItem();
				ai.m_strName = joItem.optString("name");
				ai.m_strDesc = joItem.optString("desc");
				ai.m_strICON = joItem.optString("icon");
				ai.m_strFileSize = joItem.optString("size");
				ai.m_strAPKURL = joItem.optString("apk");
				m_listAPK.add(ai);
			}
			EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_APKList));
		} else if (event.m_strCMD.equals(HTTPPPan.CMD_PPan_Login)) {
			// A refused P盘 cookie or token ends the P盘 session: the screens open the login.
			if (nRet == -2) {
				m_ppanUser.Clear();
				EventBus.getDefault().post(new HSEventPPan(HSEventPPan.enumEvent.Event_NeedReLogin));
			} else if (nRet == 0 && jo.optJSONObject("user_info") != null)
				m_ppanUser.LoadFromJson(jo.optJSONObject("user_info"));
		} else if (event.m_strCMD.equals(HTTPPPan.CMD_PPan_GetSlots)
				|| event.m_strCMD.equals(HTTPPPan.CMD_PPanMarket_GetSlotMatched)) {
			// A refused slot list is dropped without a message, and the previous list stays.
			if (nRet != 0)
				return;
			m_listSlot.clear();
			JSONArray ja = jo.optJSONArray("slots");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				PPanSlot ps = new PPanSlot();
				ps.LoadFromJson(ja.optJSONObject(i));
				m_listSlot.add(ps);
			}
			// Sorted by PPanSlot's natural order before the screens reload.
			Collections.sort(m_listSlot);
			EventBus.getDefault().post(new HSEventPPan(HSEventPPan.enumEvent.Event_ReloadSlotList));
		} else if (event.m_strCMD.equals(HTTPPPan.CMD_PPan_GetSlotFiles)) {
			if (nRet != 0) {
				m_app.ProcessMsg(jo);
				return;
			}
			String strSlotID = jo.optString("slot_id");
			// Only this slot's files are replaced; files of other slots stay cached.
			m_mapSlotFile.values().removeIf(psf -> strSlotID.equals(psf.m_strOnwerSlot));
			JSONArray ja = jo.optJSONArray("files");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				PPanSlotFile psf = new PPanSlotFile();
				psf.LoadFromJson(ja.optJSONObject(i));
				// A repeated file id overwrites the earlier value but keeps the earlier position.
				m_mapSlotFile.put(psf.m_strFileID, psf);
			}
			EventBus.getDefault().post(new HSEventPPan(HSEventPPan.enumEvent.Event_ReloadCurrentSlotFiles));
		} else if (event.m_strCMD.equals(HTTPPPan.CMD_PPan_RefuseAssign)) {
			if (nRet == 0)
				m_app.GetHttpPPan().GetSlots();
			else
				m_app.ProcessMsg(jo);
		} else if (event.m_strCMD.equals(HTTPPPan.CMD_PPanMarket_GetRequirementList)) {
			if (nRet != 0) {
				m_app.ProcessMsg(jo);
				return;
			}
			// The template is replaced only when the reply carries one.
			if (jo.optJSONObject("template") != null) {
				m_templateRequirement = new Template();
				m_templateRequirement.LoadFromJSON(jo.optJSONObject("template"));
			}
			JSONArray ja = jo.optJSONArray("list");
			// Pages are appended to the list, not replacing it.
			for (int i = 0; ja != null && i < ja.length(); i++) {
				Requirement r = new Requirement();
				r.LoadFromJson(ja.optJSONObject(i));
				m_listRequirement.add(r);
			}
			EventBus.getDefault().post(new HSEventPPan(HSEventPPan.enumEvent.Event_ReloadRequirementList));
		} else if (event.m_strCMD.startsWith("ppan_slot.py/") && nRet != 0 && nRet != -2 && nRet != 1001
				&& nRet != 9000) {
			// The P盘 screens pass over refusals of their slot and file requests: say why here.
			m_app.ProcessMsg(jo);
		}
	}

	protected void ParseNeighbors(JSONArray ja, ArrayList<NeighborItem> list) {
		// A null array adds nothing. Items are appended to list, not replacing it.
		for (int i = 0; ja != null && i < ja.length(); i++) {
			JSONObject joItem = ja.optJSONObject(i);
			NeighborItem ni = new NeighborItem();
			ni.m_strNickname = joItem.optString("nickname");
			ni.m_strDesc = joItem.optString("desc");
			ni.m_strMID = joItem.optString("mid");
			ni.m_strAvatar = joItem.optString("avatar");
			ni.m_strLocation = joItem.optString("location");
			ni.m_strBrand = joItem.optString("brand");
			ni.m_strDeviceName = joItem.optString("device_name");
			// A missing online flag reads as false.
			ni.m_bOnline = joItem.optBoolean("online");
			list.add(ni);
		}
	}
}
