/*
 * Turns PPan server commands into HTTP requests and delivers their outcome as event bus messages.
 * A typical method posts a loading message and builds a MsgHttpEvent for the configured host, IP,
 * port and command path. It attaches the general cookie as a parameter and the stored user's
 * m_strCookie as the ppan_cookie header, puts any payload as a JSON string in the ppan_param
 * header, and queues the request with m_http.Get. The anonymous callbacks post an HSEventHttp
 * tagged with the same command constant, carrying either the response text or the HttpError, so
 * screens subscribe on the bus and tell replies apart by that tag. The class reads the stored
 * m_strCookie but never writes it, and GetToken is the only call that blocks.
 */
package com.p2p.httpapi;

import android.text.TextUtils;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.http.HSHttpFrame;
import com.hs.http.HttpError;
import com.hs.http.MsgHttpEvent;
import com.hs.http.SyncMsgHttpEvent;
import com.p2p.db.PPanSlotFile;
import com.util.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host, IP and port come from m_config. m_dm, m_app and m_http are used without being declared
 * here, so they come from HTTPAPIBase. The constructor adds nothing beyond super().
 */
public class HTTPPPan extends HTTPAPIBase {
	public HTTPPPan() {
		super();
	}

	/**
	 * Shared start of every command path below except CMD_PPan_Register, which begins with
	 * register.py instead.
	 */
	public static final String CMD_PPan_Prefix = "ppan_";
	/**
	 * These paths are relative to the configured host and also serve as event tags, because each
	 * request posts its reply under the exact constant it was built with. Changing a value changes
	 * both the server path and the tag subscribers compare against.
	 */
	public static final String CMD_PPan_Register      = "register.py/register_ppan";
	public static final String CMD_PPan_Login         = "ppan_login.py/login";
	/**
	 * The three get_info commands are sent by GetAssignInfo, GetRenewalInfo and GetRechargeInfo.
	 * The assign and renewal requests carry a slot_id, while the recharge request carries an empty
	 * JSON object.
	 */
	public static final String CMD_PPan_GetInfo_Assign  = "ppan_alipay.py/get_info_assign";
	public static final String CMD_PPan_GetInfo_Renewal  = "ppan_alipay.py/get_info_renewal";
	public static final String CMD_PPan_GetInfo_Recharge  = "ppan_alipay.py/get_info_recharge";

	/**
	 * Order-creation commands; each of these paths begins with CMD_PPanAliPay_OrderPrefix.
	 */
	public static final String CMD_PPan_GetOrder_Assign_Payment = "ppan_alipay.py/get_order_assign_payment";
	public static final String CMD_PPan_GetOrder_Assign_TAX = "ppan_alipay.py/get_order_assign_tax";
	public static final String CMD_PPan_GetOrder_Recharge = "ppan_alipay.py/get_order_recharge";
	public static final String CMD_PPan_GetOrder_Renewal = "ppan_alipay.py/get_order_renewal";
	public static final String CMD_PPan_GetOrder_FileCalculate = "ppan_alipay.py/get_order_file_calculate";




	/**
	 * Common start of the five get_order paths above; get_order_renewal and
	 * get_order_file_calculate, for example, both extend it.
	 */
	public static final String CMD_PPanAliPay_OrderPrefix = "ppan_alipay.py/get_order";
	/**
	 * Common start of the four ppan_pay.py paths that follow. Each of those is sent with a
	 * caller-built ppan_param string, unchanged.
	 */
	public static final String CMD_PPanPay_PayPrefix = "ppan_pay.py/pay_";
	public static final String CMD_PPanPay_Assign_Tax = "ppan_pay.py/pay_assign_trade_tax";
	public static final String CMD_PPanPay_Assign_Payment = "ppan_pay.py/pay_assign_trade_payment";
	public static final String CMD_PPanPay_Renewal = "ppan_pay.py/pay_renewal_trade";
	public static final String CMD_PPanPay_Calculate = "ppan_pay.py/pay_calculate_trade";


	/**
	 * Slot and file commands. Every method that sends one of these attaches the ppan_cookie
	 * header, except the request_code call, which sends only the cookie and the number as
	 * parameters.
	 */
	public static final String CMD_PPan_ReqestCode = "ppan_login.py/request_code";
	public static final String CMD_PPan_GetSlots = "ppan_slot.py/get_slots";
	public static final String CMD_PPan_GetFileInfo = "ppan_file.py/get_info_by_fid";
	public static final String CMD_PPan_GetSlotFiles = "ppan_slot.py/get_slotfiles";
	public static final String CMD_PPan_GetToken = "ppan_slot.py/get_upload_token";
	public static final String CMD_PPan_GetDownloadTaskInfo = "ppan_slot.py/get_download_taskinfo";
	public static final String CMD_PPan_RequestDownload = "ppan_slot.py/request_download";
	public static final String CMD_PPan_ResumeDownload = "ppan_slot.py/resume_download";
	public static final String CMD_PPan_RequestUpload = "ppan_slot.py/request_upload";
	public static final String CMD_PPan_CompleteUpload = "ppan_slot.py/complete_upload";
	public static final String CMD_PPan_DelSlotFile = "ppan_slot.py/del_slot_file";
	public static final String CMD_PPan_CreateSlot = "ppan_slot.py/create_slot";
	public static final String CMD_PPan_DelSlot = "ppan_slot.py/del_slot";
	public static final String CMD_PPan_RenameSlot = "ppan_slot.py/rename_slot";
	public static final String CMD_PPan_RefuseAssign = "ppan_slot.py/refuse_assign";




	/**
	 * Market commands. GetRequirementList sends its page as a request parameter, while
	 * UpdateMyRequirement sends its data as JSON in the ppan_param header.
	 */
	public static final String CMD_PPanMarket_GetSlotMatched= "ppan_market.py/get_slot_matched";
	public static final String CMD_PPanMarket_GetRequirementMine= "ppan_market.py/get_requirement_mine";
	public static final String CMD_PPanMarket_UpdateMyRequirement = "ppan_market.py/update_requirement_mine";
	public static final String CMD_PPanMarket_GetRequirementList = "ppan_market.py/get_requirement_list";


    /**
     * Sends the number as a plain parameter next to the general cookie; no ppan_cookie header is
     * attached here, unlike almost every other call. The reply is tagged CMD_PPan_ReqestCode.
     */
    public int ReqesutCode(String number) {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("获取中"));
        // The callbacks only forward the outcome: OnSuccess and OnError both return 0 and do no
        // parsing, so all interpretation of the reply happens in bus subscribers. Every
        // asynchronous method below repeats this shape.
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_ReqestCode) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_ReqestCode, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_ReqestCode, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.AddParam("number", number);

        // The request is only queued and 0 is returned at once, so the return value says nothing
        // about the server's answer.
        m_http.Get(msg);
        return 0;
    }

    /**
     * Logs in with a number plus a secret, which is sent as a code or as a password depending on
     * the number's length. The JSON is encrypted before sending, and the number is stored locally
     * as a side effect.
     */
    public int Login(String strNumber, String secretCode) {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在登陆"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_Login) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_Login, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_Login, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", strNumber);
            // Length alone decides the field: an 11-character number such as 12345678901 sends the
            // secret as code, while a 6-character name such as user01 sends it as pwd. The content
            // is not inspected, so any 11-character string takes the code branch.
            if (strNumber.length() == 11)
                obj.put("code", secretCode);
            else
                obj.put("pwd", secretCode);
            // The whole JSON is encrypted by SignUtils.Encrypt and travels only in the token_6_2
            // header. The secret is never added as a request parameter.
            String ciphertext = SignUtils.Encrypt(obj.toString());
            msg.m_mapHeader.put("token_6_2", ciphertext);

            // The number is saved and flushed to the database before the request is even queued,
            // so it stays stored whatever the server answers.
            m_app.GetDM().GetPPanUser().m_strNumber = strNumber;
            m_app.GetDM().FlushToDB();
        } catch (Exception e) {
            e.printStackTrace();
            m_app.Alert("登陆时发生未知错误");
            return 0;
        }


        m_http.Get(msg);
        return 0;
    }

    /**
     * Sends a stored token as is in the same token_6_2 header that the password login fills with
     * freshly encrypted JSON. A null or empty token returns -1 before any loading message or
     * request, which Login() passes on to its caller.
     */
    public int Login(String strToken)//利用token登陆
    {
        if (TextUtils.isEmpty(strToken))
            return -1;
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在登陆"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_Login) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_Login, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_Login, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("token_6_2", strToken);

        m_http.Get(msg);

        return 0;
    }

    /**
     * Prefers the saved m_strCookie, sending it as ppan_cookie with no token. If the cookie is
     * empty, it returns whatever Login(m_strToken) returns, so -1 means both the cookie and the
     * token are empty. Both paths post under CMD_PPan_Login, so a subscriber cannot tell which one
     * ran.
     */
    public int Login()//利用之前的cookie进行登陆P盘
    {
        if (TextUtils.isEmpty(m_app.GetDM().GetPPanUser().m_strCookie))
            return Login(m_app.GetDM().GetPPanUser().m_strToken);
        else {
            EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在登陆"));
            MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_Login) {
                @Override
                public int OnSuccess(String strResp) {
                    EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_Login, strResp));
                    return 0;
                }

                @Override
                public int OnError(HttpError error) {
                    EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_Login, error));
                    return 0;
                }
            };
            msg.AddParam("cookie", m_dm.GetCookie());
            msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);

            m_http.Get(msg);
        }
        return 0;
    }

    /**
     * Lists slots with no payload at all; the only inputs are the two cookies, so the result is
     * decided entirely by the session in ppan_cookie.
     */
    public int GetSlots() {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("查询中"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_GetSlots) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetSlots, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetSlots, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);

        m_http.Get(msg);
        return 0;
    }

    /**
     * The slot id goes in its own ppan_slot_id header rather than in ppan_param; every other call
     * that names a slot uses ppan_param instead.
     */
    public int GetSlotFiles(String slotid) {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("查询中"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_GetSlotFiles) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetSlotFiles, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetSlotFiles, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);
        msg.m_mapHeader.put("ppan_slot_id", slotid);
        m_http.Get(msg);
        return 0;
    }

    /**
     * Unlike the rest of the class, this call blocks. It builds a SyncMsgHttpEvent, waits in
     * m_http.SyncGet and returns the response text directly instead of posting an HSEventHttp, so
     * the calling thread stalls for the whole round trip. If file_id cannot be put into the JSON,
     * it returns an empty string without sending anything.
     */
    public String GetToken(PPanSlotFile file) //同步获取token
    {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("更新凭据"));
        MsgHttpEvent msg = new SyncMsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_GetToken);
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);
        JSONObject obj = new JSONObject();
        try {
            obj.put("file_id", file.m_strFileID);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        msg.m_mapHeader.put("ppan_param", obj.toString());
        HSHttpFrame.SyncHttpResult syncHttpResult = m_http.SyncGet(msg);
        // Once the blocking call returns, an Event_Normal UI event follows the loading message
        // posted at the start. m_strResp is then returned without any check here, so callers must
        // inspect the text themselves.
        EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Normal));
        return syncHttpResult.m_strResp;
    }

    /**
     * Sends the same ppan_param as RequestDownload, built by ToGetRequestDownloadParam; only the
     * command path and the reply tag differ.
     */
    public int ResumeDownload(PPanSlotFile file) {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("继续离线任务"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_ResumeDownload) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_ResumeDownload, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_ResumeDownload, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);
        msg.m_mapHeader.put("ppan_param", file.ToGetRequestDownloadParam());

        m_http.Get(msg);
        return 0;
    }

    /**
     * Asks the server to start an offline download task for the file. The reply is tagged
     * CMD_PPan_RequestDownload, which is distinct from ResumeDownload's tag, so subscribers can
     * handle the two separately.
     */
    public int RequestDownload(PPanSlotFile file) {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("申请离线任务"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_RequestDownload) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_RequestDownload, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_RequestDownload, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);
        msg.m_mapHeader.put("ppan_param", file.ToGetRequestDownloadParam());


        m_http.Get(msg);
        return 0;
    }

    /**
     * Requests upload credentials for the file with the payload from ToGetRequestUploadParam.
     * CompleteUpload and DelSlotFile send that same payload under their own command paths.
     */
    public int ReqestUpload(PPanSlotFile file) {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("申请上传凭据"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_RequestUpload) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_RequestUpload, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_RequestUpload, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);
        msg.m_mapHeader.put("ppan_param", file.ToGetRequestUploadParam());

        m_http.Get(msg);
        return 0;
    }

    /**
     * Sends the file's ToGetRequestUploadParam payload again, this time to complete_upload. The
     * reply is tagged CMD_PPan_CompleteUpload.
     */
    public int CompleteUpload(PPanSlotFile file) {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在完成上传"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_CompleteUpload) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_CompleteUpload, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_CompleteUpload, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);
        msg.m_mapHeader.put("ppan_param", file.ToGetRequestUploadParam());

        m_http.Get(msg);
        return 0;
    }

    /**
     * Identifies the file to delete with ToGetRequestUploadParam, the same JSON used for upload
     * requests, rather than a delete-specific payload.
     */
    public int DelSlotFile(PPanSlotFile file) {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("删除中"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_DelSlotFile) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_DelSlotFile, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_DelSlotFile, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);
        msg.m_mapHeader.put("ppan_param", file.ToGetRequestUploadParam());

        m_http.Get(msg);
        return 0;
    }

    /**
     * Sends no payload at all, only the two cookies; any details of the new slot can only come
     * from the reply posted under CMD_PPan_CreateSlot.
     */
    public int CreateSlot() {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("创建中"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_CreateSlot) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_CreateSlot, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_CreateSlot, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);

        m_http.Get(msg);
        return 0;
    }

    /**
     * Queries several download tasks in one request. An empty list returns 1 with nothing sent,
     * and a null list throws from size(). No loading message is posted, even when a request does
     * go out.
     */
    public int GetDownloadTaskInfo(ArrayList<String> taskids) {
        if (taskids.size() <= 0)
            return 1;

        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_GetDownloadTaskInfo) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetDownloadTaskInfo, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetDownloadTaskInfo, error));
                return 0;
            }
        };

        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);

        // The ids form a JSON array under task_list, in list order; for the ids a and b the header
        // becomes {"task_list":["a","b"]}. Duplicates are kept as given.
        JSONArray arryIDs = new JSONArray();
        for (String taskID : taskids)
            arryIDs.put(taskID);
        JSONObject obj = new JSONObject();
        try {
            obj.put("task_list", arryIDs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.m_mapHeader.put("ppan_param", obj.toString());

        m_http.Get(msg);
        return 0;
    }

    /**
     * Passes strParam through as ppan_param untouched, so the caller must supply the full JSON
     * payload.
     */
    public int GetOrderAssignPayment(String strParam) {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("生成订单"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_GetOrder_Assign_Payment) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetOrder_Assign_Payment, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetOrder_Assign_Payment, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);
        msg.m_mapHeader.put("ppan_param", strParam);
        m_http.Get(msg);
        return 0;
    }

    /**
     * Does the same as the three-argument overload below but takes a caller-built payload, and it
     * posts no loading message first. Both overloads post under CMD_PPan_GetOrder_Assign_TAX, so a
     * subscriber cannot tell them apart.
     */
    public int GetOrderAssignTax(String strParam) {
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_GetOrder_Assign_TAX) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetOrder_Assign_TAX, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetOrder_Assign_TAX, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);
        msg.m_mapHeader.put("ppan_param", strParam);
        m_http.Get(msg);
        return 0;
    }

    /**
     * Builds the assign-tax payload from a slot id, an assignee and an integer option, and returns
     * 1 without sending if the JSON cannot be built.
     */
    public int GetOrderAssignTax(String slotid, String assignee, int nProp) {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("生成订单"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_GetOrder_Assign_TAX) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetOrder_Assign_TAX, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetOrder_Assign_TAX, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);

        JSONObject obj = new JSONObject();
        try {
            obj.put("assignee", assignee);
            obj.put("slot_id", slotid);
            // The 00 is literal text, not zero padding: nProp 5 gives PSOUPPAN_6_2_BUYERPAY_005
            // and nProp 12 gives PSOUPPAN_6_2_BUYERPAY_0012. A negative value keeps its minus sign
            // after the 00.
            String buyer_pay = String.format("PSOUPPAN_6_2_BUYERPAY_00%d", nProp);
            obj.put("buyer_pay", buyer_pay);
        } catch (JSONException e) {
            e.printStackTrace();
            return 1;
        }
        msg.m_mapHeader.put("ppan_param", obj.toString());
        m_http.Get(msg);
        return 0;
    }

    /**
     * buyerid becomes ppan_param exactly as given, with no JSON wrapping, unlike the slot calls
     * that build a JSON object themselves. Whatever format the server expects must already be in
     * the string.
     */
    public int GetOrderRecharge(String buyerid)
    {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("生成订单"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_GetOrder_Recharge) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetOrder_Recharge, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetOrder_Recharge, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);

        msg.m_mapHeader.put("ppan_param", buyerid);
        m_http.Get(msg);
        return 0;
    }

    //获取续费订单
    public int GetOrderRenewal(String strParam)
    {

        // Sends a caller-built renewal payload to get_order_renewal. The two-argument overload
        // below builds that payload and calls this method.
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("生成订单"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_GetOrder_Renewal) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetOrder_Renewal, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetOrder_Renewal, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);

        msg.m_mapHeader.put("ppan_param", strParam);
        m_http.Get(msg);
        return 0;
    }

    /**
     * Wraps the ids into JSON and delegates: slot s1 with renewal r9 gives
     * {"renewal_id":"r9","slot_id":"s1"}, although JSONObject does not fix the key order. It
     * returns 1 with nothing sent only when the JSON fails, and otherwise returns 0 whatever the
     * delegate returns.
     */
    public int GetOrderRenewal(String slotid, String renewal_id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("renewal_id", renewal_id);
            obj.put("slot_id", slotid);
        } catch (JSONException e) {
            e.printStackTrace();
            return 1;
        }
        GetOrderRenewal(obj.toString());

        return 0;
    }


    public int DelSlot(String slotid) {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("更新中"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_DelSlot) {
            @Override
            public int OnSuccess(String strResp) {
                // Both the reply and the error are posted under CMD_PPan_DelSlot. A listener
                // waiting for the delete result must match the delete tag.
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_DelSlot, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_DelSlot, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);

        JSONObject obj = new JSONObject();
        try {
            obj.put("slot_id", slotid);
        } catch (JSONException e) {
            e.printStackTrace();
            return 1;
        }

        // DelSlot and RenameSlot are the only calls here that set a JSON Content-Type header, yet
        // their payload still travels in the ppan_param header through m_http.Get.
        msg.m_mapHeader.put("Content-Type", "application/json;charset=utf-8");
        m_dm.GetCookie();
        msg.m_mapHeader.put("ppan_param", obj.toString());
        m_http.Get(msg);
        return 0;
    }


    /**
     * Renames a slot and returns 1 without sending if slot_id cannot be put into the JSON. A null
     * strNewName throws from URLEncoder, which neither catch handles.
     */
    public int RenameSlot(String strSlotID, String strNewName) {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("更新中"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_RenameSlot) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_RenameSlot, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_RenameSlot, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);

        JSONObject obj = new JSONObject();
        try {
            obj.put("slot_id", strSlotID);
            try {
                // The name is URL-encoded as UTF-8 before it enters the JSON, so "my slot" is sent
                // as my+slot and non-ASCII characters become percent escapes. If encoding throws,
                // new_name is left out and the request still goes out with only slot_id.
                obj.put("new_name", URLEncoder.encode(strNewName, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 1;
        }

        msg.m_mapHeader.put("Content-Type", "application/json;charset=utf-8");
        m_dm.GetCookie();
        msg.m_mapHeader.put("ppan_param", obj.toString());
        m_http.Get(msg);
        return 0;
    }

    /**
     * Wraps the slot id as {"slot_id":...} for get_info_assign and returns 1 without sending if
     * that fails. The reply is tagged CMD_PPan_GetInfo_Assign.
     */
    public int GetAssignInfo(String slot_id)
    {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在获取信息"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_GetInfo_Assign) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetInfo_Assign, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetInfo_Assign, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);

        JSONObject obj = new JSONObject();
        try {
            obj.put("slot_id", slot_id);
        } catch (JSONException e) {
            e.printStackTrace();
            return 1;
        }
        msg.m_mapHeader.put("ppan_param", obj.toString());
        m_http.Get(msg);
        return 0;
    }

    /**
     * The JSON object stays empty, so ppan_param is always the text {}. This is the only info call
     * without a slot id.
     */
    public  int GetRechargeInfo()
    {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在获取信息"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_GetInfo_Recharge) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetInfo_Recharge, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetInfo_Recharge, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);

        JSONObject obj = new JSONObject();

        msg.m_mapHeader.put("ppan_param", obj.toString());
        m_http.Get(msg);
        return 0;
    }

    /**
     * Builds the same {"slot_id":...} payload as GetAssignInfo but sends it to get_info_renewal,
     * and the reply is tagged with that constant.
     */
    public int GetRenewalInfo(String slot_id)//查询续费信息
    {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在获取信息"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_GetInfo_Renewal) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetInfo_Renewal, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetInfo_Renewal, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);

        JSONObject obj = new JSONObject();
        try {
            obj.put("slot_id", slot_id);
        } catch (JSONException e) {
            e.printStackTrace();
            return 1;
        }
        msg.m_mapHeader.put("ppan_param", obj.toString());
        m_http.Get(msg);
        return 0;
    }

    /**
     * Sends the slot id as {"slot_id":...} to refuse_assign. It returns 1 without sending if the
     * JSON cannot be built, and 0 once the request is queued.
     */
    public int RefuseAssign(String slotid) {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在提交"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_RefuseAssign) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_RefuseAssign, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_RefuseAssign, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);

        JSONObject obj = new JSONObject();
        try {
            obj.put("slot_id", slotid);
        } catch (JSONException e) {
            e.printStackTrace();
            return 1;
        }
        msg.m_mapHeader.put("ppan_param", obj.toString());
        m_http.Get(msg);
        return 0;
    }


    /**
     * Looks a file up by id under the key fid, not the file_id key that GetToken uses for the same
     * kind of value.
     */
    public int GetFileInfo(String strFileID) {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在查询"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_GetFileInfo) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetFileInfo, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetFileInfo, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);

        JSONObject obj = new JSONObject();
        try {
            obj.put("fid", strFileID);
        } catch (JSONException e) {
            e.printStackTrace();
            return 1;
        }
        msg.m_mapHeader.put("ppan_param", obj.toString());
        m_http.Get(msg);
        return 0;
    }

    /**
     * Passes strParam unchanged to get_order_file_calculate. PayCalculateTrade sends its own
     * caller-built string to the pay_calculate_trade path.
     */
    public int GetOrderFileCalculate(String strParam)
    {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在查询"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPan_GetOrder_FileCalculate) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetOrder_FileCalculate, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPan_GetOrder_FileCalculate, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);
        msg.m_mapHeader.put("ppan_param", strParam);
        m_http.Get(msg);
        return 0;
    }

    /**
     * Sends strParam unchanged and does no local validation, like every pay_ call here. The reply
     * comes back under CMD_PPanPay_Calculate.
     */
    public int PayCalculateTrade(String strParam)
    {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在支付"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPanPay_Calculate) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPanPay_Calculate, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPanPay_Calculate, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);
        msg.m_mapHeader.put("ppan_param", strParam);
        m_http.Get(msg);
        return 0;
    }

    /**
     * Forwards a caller-built payload to pay_renewal_trade and tags the reply CMD_PPanPay_Renewal.
     * It shows the same loading text as PayCalculateTrade.
     */
    public int PayRenewalTrade(String strParam)
    {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在支付"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPanPay_Renewal) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPanPay_Renewal, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPanPay_Renewal, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);
        msg.m_mapHeader.put("ppan_param", strParam);
        m_http.Get(msg);
        return 0;
    }

	/**
	 * Follows the same pass-through pattern, but its loading text matches the query calls rather
	 * than the one used by PayCalculateTrade and PayRenewalTrade.
	 */
	public int PayAssignTradeTax(String strParam)
	{
		EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在查询"));
		MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPanPay_Assign_Tax) {
			@Override
			public int OnSuccess(String strResp) {
				EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPanPay_Assign_Tax, strResp));
				return 0;
			}

			@Override
			public int OnError(HttpError error) {
				EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPanPay_Assign_Tax, error));
				return 0;
			}
		};
		msg.AddParam("cookie", m_dm.GetCookie());
		msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);
		msg.m_mapHeader.put("ppan_param", strParam);
		m_http.Get(msg);
		return 0;
	}

	/**
	 * Identical to PayAssignTradeTax apart from the pay_assign_trade_payment path and its reply
	 * tag.
	 */
	public int PayAssignTradePayment(String strParam)
	{
		EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("正在查询"));
		MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPanPay_Assign_Payment) {
			@Override
			public int OnSuccess(String strResp) {
				EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPanPay_Assign_Payment, strResp));
				return 0;
			}

			@Override
			public int OnError(HttpError error) {
				EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPanPay_Assign_Payment, error));
				return 0;
			}
		};
		msg.AddParam("cookie", m_dm.GetCookie());
		msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);
		msg.m_mapHeader.put("ppan_param", strParam);
		m_http.Get(msg);
		return 0;
	}

    /**
     * The count, size and price arrive as strings and are put into the JSON as strings, not
     * numbers. A null listFileType throws outside the try and is not caught.
     */
    public int UpdateMyRequirement(ArrayList<String> listFileType,String file_count,String slot_size, String price,String desc,boolean bPublic) {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("更新中"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPanMarket_UpdateMyRequirement) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPanMarket_UpdateMyRequirement, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPanMarket_UpdateMyRequirement, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);


        // File types become a JSON array in list order, so an empty list gives "file_type":[].
        // public is stored as a real JSON boolean, unlike the string fields beside it.
        JSONObject obj = new JSONObject();
        try {
            JSONArray markArray = new JSONArray();
            for(String mark:listFileType)
                markArray.put(mark);
            obj.put("file_type", markArray);
            obj.put("file_count", file_count);
            obj.put("slot_size", slot_size);
            obj.put("price", price);
            obj.put("public",bPublic);
            try {
                // desc is URL-encoded as UTF-8, so "a b" is sent as a+b. A null desc throws from
                // URLEncoder and neither catch handles it; if encoding itself fails, desc is left
                // out and the request is still sent.
                obj.put("desc", URLEncoder.encode(desc, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 1;
        }

        msg.m_mapHeader.put("ppan_param", obj.toString());
        m_http.Get(msg);
        return 0;
    }

    /**
     * Sends no payload, so whose requirement comes back is decided by the session in ppan_cookie.
     */
    public int GetMyRequirement() {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("查询中"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPanMarket_GetRequirementMine) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPanMarket_GetRequirementMine, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPanMarket_GetRequirementMine, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);
        m_http.Get(msg);
        return 0;
    }

    /**
     * The page is added as a plain request parameter next to the cookie, so nPage 3 adds page=3.
     * No range is checked, and 0 or negative values are sent as given.
     */
    public int GetRequirementList(int nPage) {
        EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("查询中"));
        MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPanMarket_GetRequirementList) {
            @Override
            public int OnSuccess(String strResp) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPanMarket_GetRequirementList, strResp));
                return 0;
            }

            @Override
            public int OnError(HttpError error) {
                EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPanMarket_GetRequirementList, error));
                return 0;
            }
        };
        msg.AddParam("cookie", m_dm.GetCookie());
        msg.AddParam("page", String.valueOf(nPage));
        msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);
        m_http.Get(msg);
        return 0;
    }

	/**
	 * Asks for market-matched slots with no payload beyond the two cookies. The reply is tagged
	 * CMD_PPanMarket_GetSlotMatched.
	 */
	public int GetSlotMatched() {
		EventBus.getDefault().post(HSEventUI.ShowLoadingMsg("查询中"));
		MsgHttpEvent msg = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), HTTPPPan.CMD_PPanMarket_GetSlotMatched) {
			@Override
			public int OnSuccess(String strResp) {
				EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPanMarket_GetSlotMatched, strResp));
				return 0;
			}

			@Override
			public int OnError(HttpError error) {
				EventBus.getDefault().post(new HSEventHttp(HTTPPPan.CMD_PPanMarket_GetSlotMatched, error));
				return 0;
			}
		};
		msg.AddParam("cookie", m_dm.GetCookie());
		msg.m_mapHeader.put("ppan_cookie", m_app.GetDM().GetPPanUser().m_strCookie);
		m_http.Get(msg);
		return 0;
	}
}
