/*
 * Holds shared integer and string constants that tag messages passed between the TCP layer, the
 * UI, HTTP calls and video or network events. Each group is a separate code space, and values
 * repeat across groups, so a receiver must already know which group a code came from before it
 * reads the value. It also holds a version string and a tag string for the TCP side.
 */
package com.util;

public class DefineAction {
	public static final String TCP_VERSION = "v1.0";
	public static final String TCP_TAG = "TCP_TAG";

	//call to tcp
	public static final int MSG_TYPE_SET_SENCE = 1;
	public static final int MSG_TYPE_GET_SENCE_RESP = 2;
	public static final int MSG_TYPE_SET_FRAME = 3;
	public static final int MSG_TYPE_GET_FRAME_RESP = 4;
	public static final int MSG_TYPE_LEAVE_SENCE = 5;		//主动退出场景
	public static final int MSG_TYPE_DO_VIBRATOR = 6;
	public static final int MSG_TYPE_PRIVATE = 7;			// 私信
	public static final int MSG_TYPE_PRIVATE_RESP = 8;		// 私信应答
	public static final int MSG_TYPE_CALL_ACCEPT = 9;		// 呼叫接收应答
	
	//call to ui
	public static final int OnUI_FlushDialogs = 1;
	/**
	 * Read as hex, the UI codes 17 to 25 are 0x11 to 0x19, and 32 to 34 are 0x20 to 0x22. The
	 * numbers skip from 2 to 17, so a handler has to test each exact value rather than a range.
	 */
	public static final int OnUI_FlushUserInfo = 2;
	public static final int OnUI_OnSetSence = 17;
	public static final int OnUI_OnScenePrepareOK = 18;
	public static final int OnUI_OnSceneChanged = 19;
	public static final int OnUI_OnGotTradeNo = 20;
	public static final int OnUI_getRespFromFemale = 21;
	public static final int OnUI_getRespFromMale = 22;
	public static final int OnUI_OnSetFrameID = 23;
	public static final int OnUI_getFrameRespFromMale = 24;
	public static final int OnUI_getFrameRespFromFeMale = 25;
	public static final int OnUI_getFeMalePrivate = 32;
	public static final int OnUI_OnGetSenceLeave = 33;
	public static final int OnUI_OnGetVibrator = 34;
	
	/**
	 * These codes are not in increasing order, and some match other groups. 32 is also
	 * OnUI_getFeMalePrivate, and -1 is also OnHTTP_Error.
	 */
	public static final int OnTCP_Error = -1;
	public static final int OnTCP_Dialogs = 257;
	public static final int OnTCP_Login = 32;
	public static final int OnTCP_Info = 34;
	public static final int OnTCP_KeepAlive = 33;
	public static final int OnTCP_Matched = 50;
	public static final int OnTCP_Enter = 51;
	public static final int OnTCP_TimeUp = 52;
	public static final int OnTCP_Changed = 53;
	public static final int OnTCP_Enter_Error = 54;
	public static final int OnTCP_Leave = 55;
	public static final int OnTCP_Leave_Error = 56;
	
	//call from ui
	public static final String  Cmd_SetFrame = "set_frame";
	/**
	 * The command string is the value get_index_resp, not the constant's name. Matching must
	 * compare against the value.
	 */
	public static final String  Cmd_GetFrameResp = "get_index_resp";
	public static final String  Cmd_ScenePrepareOK = "sence_prepareok";	
	public static final String  Cmd_SceneChanged = "sence_changed";

	/**
	 * 0x102 is 258 in decimal.
	 */
	public static final int LOGOUT_USER = 0x102;
	
	/**
	 * 0x110 is 272 in decimal.
	 */
	public static final int NET_WORK_EVENT = 0x110;
	
	/**
	 * Written in hex, 0x023 is 35 and 0x101 is 257. That is the same number as OnTCP_Dialogs, so
	 * these event codes only stay apart inside their own handler.
	 */
	public static final int ON_AGORA_JOIN_SUCCESS = 0x023;
	public static final int ON_GET_RESP_STARTVIDEO = 0x201;
	public static final int ON_AGORA_FIRST_REMOTE_VIDEO = 0x101;
	public static final int ON_GET_RESP_ENABLEVIDEO = 0x202;
	public static final int ON_GET_RESP_STOPVIDEO   = 0x203;
	public static final int ON_USER_ACCEPT_CALL   = 0x024;
	public static final int ON_GET_RESP_CALL_READY   = 0x103;
	public static final int ON_GET_OTHER_USER_CALL_READY = 0x104;
	public static final int ON_AGORA_NETWORK_BAD  = 0x105;
	public static final int ON_AGORA_NETWORK_GOOD  = 0x106;
	public static final int ON_GET_RESP_LIKE       = 0x107;
	public static final int ON_GET_MALE_CLICK_LIKE = 0x108;
	public static final int ON_GET_NET_QUALITY    = 0x109;
	public static final int ON_NOTIFY_STARTVIDEO   = 0x211;
    public static final int ON_NOTIFY_ENABLEVIDEO   = 0x212;
    public static final int ON_NOTIFY_STOPVIDEO   = 0x213;
	//call return 
	public static final int OnTcpConnection = 0x010;
	/**
	 * 0x001 is 1, the same value as OnHTTP_GetLogin and MSG_TYPE_SET_SENCE. 0x010 above is 16.
	 */
	public static final int OnNetwork_Avaliable = 0x001;
	//call from http
	public static final int OnHTTP_GetLogin = 0x001;
	public static final int OnHTTP_GetToken = 0x002;
	
	/**
	 * Negative values mark failures. -1 is shared with OnTCP_Error, while On_Error uses -2.
	 */
	public static final int OnHTTP_Error = -1;
	public static final int On_Error = -2;
	
	
}
