/*
 * Lets a logged-in user share a web page as a feed through a chain of server replies and a
 * background job. A URL comes from a text share intent (its extras and clip data packed into JSON
 * for Get_URL), from a "url" extra or from the user's typing. A successful "post/share.py/get_url"
 * reply calls RequestPublish. The "feed_7_2.py/request_publish" reply supplies a cid and OSS
 * settings for the "upload_webpage_feed_to_oss" job, whose done event with the same cid calls
 * CompleteUpload. The "complete_upload" reply fills title and description and sets m_bUploadDone,
 * so the button then publishes, and a successful publish reply opens the home page and finishes.
 * m_strURL and m_strCID carry state between these callbacks.
 */
package com.p2p.ui;

import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmetia.HSEventDeviceState;
import com.velmetia.HSEventJob;
import com.hs.event.HSEventHttp;
import com.hs.util.encode.OHMD5;
import com.hs.util.file.FileManager;
import com.hs.util.file.FileWRHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.p2p.db.PSOUDataManager;
import com.p2p.httpapi.HTTPFeed;
import com.p2p.httpapi.HTTPGetFile;
import com.p2p.httpapi.HTTPShare;
import com.p2p.scripter.PSOUJob;
import com.p2p.scripter.PSOUJobParam;
import com.psou.R;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityShare extends SACActivitySingleTask {
    protected HttpUtils m_hu;

    class UI {
        EditText m_etWebURL;
        TextView m_tvWebTitle;
        EditText m_etWebDesc;
        RelativeLayout m_rlLoading;//加载进度
        TextView m_tvLoading;//正在加载文字说明
        Button m_btOK;
        TextView m_tvMenu;
    }

    protected UI m_ui = new UI();
    protected String m_strURL = "";
    protected HTTPShare m_httpShare = null;
    protected HTTPFeed m_httpFeed = null;
    protected HTTPGetFile m_httpGetFile = null;
    /**
     * Content id from the request_publish reply; it matches the job-done event and is sent when
     * publishing.
     */
    protected String m_strCID = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //只有用户已登录时才加载布局
        if (m_dm.GetUserState() == PSOUDataManager.enumState_User.Login) {
            Init();        //启动的时候进行init初始化
        }
    }

    public void onEventMainThread(HSEventDeviceState e) {
        if (e.m_enumEvent == HSEventDeviceState.enumEvent.Event_Login_Success) {
            Init();        //初始化
        }
    }

    protected HashMap<String, String> m_mapHeader = new HashMap<String, String>();

    protected int Init() {
        // Setting the content view builds a new view tree, so every m_ui reference is looked up
        // again right after it.
        setContentView(R.layout.activity_share);
        //初始化组件
        m_ui.m_etWebURL = (EditText) findViewById(R.id.tv_url);
        m_ui.m_tvWebTitle = (TextView) findViewById(R.id.tv_webpage_title);
        m_ui.m_etWebDesc = (EditText) findViewById(R.id.et_webpage_desc);
        m_ui.m_rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        m_ui.m_tvLoading = (TextView) findViewById(R.id.tv_loading);
        m_ui.m_btOK = (Button) findViewById(R.id.bt_ok);
        m_ui.m_tvMenu = (TextView) findViewById(R.id.tv_menu);

        m_bDisappear = false;

        Intent intent = getIntent();
        String action = intent.getAction();//获取动作
        String type = intent.getType();//文件类型，例如text/plain

        m_httpShare = m_app.GetHttpShare();
        m_httpFeed = m_app.GetHTTPFeed();
        m_httpGetFile = m_app.GetHTTPGetFile();

        m_hu = new HttpUtils();

        m_ui.m_btOK.setText("分析");

        //指定分享方案
        if (Intent.ACTION_SEND.equals(action) || "android.intent.action.SENDTO".equals(action)) {
            // Only text MIME types are forwarded; any other type under a send action leaves the
            // URL field empty.
            if (type.startsWith("text/")) {
                //mime是文本型的
                JSONObject j_data = new JSONObject();
                //存放bundle对象
                JSONObject joBuddle = new JSONObject();
                Bundle m_bundle = intent.getExtras();
                // Only non-empty string extras are kept, e.g. a non-empty EXTRA_TEXT plus an empty
                // EXTRA_SUBJECT yields an object holding just the text key.
                for (String key : m_bundle.keySet()) {
                    String value = m_bundle.getString(key);
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    try {
                        joBuddle.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //存放buddle对象
                try {
                    j_data.put("buddle", joBuddle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //存放ClipData字符串数组
                //判断版本，因为API16才有getClipData的方法
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    JSONArray joClipData = new JSONArray();
                    ClipData cd = intent.getClipData();
                    if (cd != null) {
                        for (int i = 0; i < cd.getItemCount(); i++) {
                            // Each clip item is coerced to HTML text, so styled text keeps its
                            // links and markup; the array is added only when the intent carries
                            // clip data.
                            joClipData.put(intent.getClipData().getItemAt(i).coerceToHtmlText(this));
                        }
                        try {
                            j_data.put("list_clipdata", joClipData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The packed payload, shaped like {"buddle":{...},"list_clipdata":[...]}, is
                // passed to Get_URL as one string.
                m_httpShare.Get_URL(j_data.toString());

            }
            SetBackText("关闭");
        } else {
            // Outside a share intent, an optional "url" extra prefills the address field.
            if (intent.hasExtra("url")) {
                m_strURL = intent.getExtras().getString("url");
            }
            if (!TextUtils.isEmpty(m_strURL)) {
                m_ui.m_etWebURL.setText(m_strURL);
            }
            SetBackText("返回");
        }
        ShowBack(true);

        m_ui.m_btOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button has two modes: before the upload completes it analyses the typed URL,
                // afterwards it publishes the feed.
                if (!m_bUploadDone) {//未上传完成，执行分析
                    m_strURL = m_ui.m_etWebURL.getText().toString();
                    if (m_strURL.startsWith("http://") || m_strURL.startsWith("https://")) {
                        JSONObject j_data = new JSONObject();
                        try {
                            // Constructing a URL checks its syntax; a MalformedURLException lands
                            // in the catch and shows a format toast.
                            new URL(m_strURL);
                            j_data.put("url", m_strURL);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ActivityShare.this, "网址格式不正确", Toast.LENGTH_SHORT).show();
                        }
                        m_httpShare.Get_URL(j_data.toString());
                    } else {
                        Toast.makeText(ActivityShare.this, "网址必须已http开头", Toast.LENGTH_SHORT).show();
                    }
                } else {//分享
                    String strDesc = m_ui.m_etWebDesc.getText().toString();
                    // Publishes under the cid from request_publish, with whatever description text
                    // the user has left or edited.
                    m_httpFeed.PublishWebFeed(m_strCID, strDesc);
                }
            }
        });

        m_ui.m_tvMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu pastes the clipboard text into the address field.
                m_ui.m_etWebURL.setText(m_app.GetClipboardText());
            }
        });
        AttachEvent();
        return 0;
    }

    protected boolean m_bUploadDone = false;

    protected int StartDownload() {

        m_strCID = "";
        //以url的MD5作为文件名，存储到job这个文件夹里面
        File f = new File(FileManager.getPath("job"), OHMD5.MD5(m_strURL));
        if (f.exists()) {
            f.delete();
        }
        RequestParams rp = new RequestParams();
        // Browser-like request headers, asking for HTML with gzip and a Chinese-then-English
        // language preference.
        rp.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
        rp.setHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 2.1; en-us; GT-N7100 Build/JRO03C) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
        rp.setHeader("Accept-Charset", "utf-8");
        rp.setHeader("Accept-Encoding", "gzip, deflate");
        rp.setHeader("Accept-Language", "zh-CN,zh;q=0.8,en;q=0.6");
        m_hu.download(m_strURL, f.getAbsolutePath(), rp, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {

                FileWRHelper.readFile(f);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed download removes the partial file.
                f.delete();
            }
        });
        return 0;
    }


    public void onEventMainThread(HSEventJob e) {
        if (e.m_enumEvent == HSEventJob.enumEvent.Event_Job_Start) {
            // The job name must equal the one given to the job created for the request_publish
            // reply.
            if (e.m_strJobName.equals("upload_webpage_feed_to_oss")) {
                ShowLoading("正在对网页进行分析");
            }
        } else if (e.m_enumEvent == HSEventJob.enumEvent.Event_Job_Done) {
            if (e.m_strJobName.equals("upload_webpage_feed_to_oss")) {
                HideLoading();
                String cid = e.m_joData.optString("cid");
                // Done events whose cid differs from the current one, e.g. from an earlier share,
                // do not trigger CompleteUpload.
                if (m_strCID.equals(cid)) {
                    m_httpFeed.CompleteUpload(m_strCID, m_strURL);
                }
            }
        }
    }

    public void onEventMainThread(HSEventHttp e) {
        if (e.m_strCMD.equals("GetFile")) {//此请求由其它函数或者类请求
            if (e.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK) {
                String strHTML = e.m_strData;
                // Fetched page HTML goes on to the share API together with the current URL and the
                // event's code.
                m_httpShare.HTML(m_strURL, strHTML, e.m_strCode);
            } else {
                Toast.makeText(this, "无法获取该网页，请检查URL", Toast.LENGTH_SHORT).show();
            }
        } else {

            if (e.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK) {//http事件回调

                if (e.m_strCMD.equals("feed_7_2.py/publish_web_feed")) {
                    // A nonzero ret shows a failure alert and keeps the page open; success opens
                    // the home page and closes this one.
                    if (e.m_joData.optInt("ret") != 0) {
                        m_app.Alert("分享失败");
                        return;
                    }
                    Intent in = new Intent("psou.openhomepage");
                    m_app.Alert("分享成功");
                    startActivity(in);
                    finish();
                } else {
                    try {
                        // getInt throws JSONException when "ret" is missing, which the catch below
                        // swallows, so such a reply changes nothing.
                        int ret = e.m_joData.getInt("ret");
                        if (e.m_strCMD.equals("feed_7_2.py/request_publish")) {
                            if (ret == 0) {
                                // The cid is stored before the job starts, so the job-done handler
                                // can match it.
                                m_strCID = e.m_joData.optString("cid");
                                String strOssPath = e.m_joData.optString("oss_path");
                                String strOssTokenURL = e.m_joData.optString("oss_token_url");
                                String strOssBucket = e.m_joData.optString("oss_bucket");

                                JSONObject joPostData = new JSONObject();
                                joPostData.put("cid", m_strCID);

                                // If "header" is missing, getJSONObject throws and the job is
                                // never queued.
                                JSONObject joHeader = e.m_joData.getJSONObject("header");
                                joPostData.put("url", m_strURL);
                                joPostData.put("header", joHeader);
                                // The job receives {"cid","url","header"} as data, with the OSS
                                // bucket, path and token URL in its parameters.
                                PSOUJob job = new PSOUJob("upload_webpage_feed_to_oss", "dspider", joPostData);
                                PSOUJobParam jp = new PSOUJobParam();
                                jp.SetOSSConfig(strOssBucket, strOssPath, strOssTokenURL);

                                job.SetJobParam(jp);
                                m_app.GetJobMgr().DoJob(job);
                            }
                        } else if (e.m_strCMD.equals("post/share.py/get_url")) {
                            if (ret == 0) {
                                // With ret 0 the server's URL replaces the local one and its
                                // subject fills the description, then RequestPublish starts the
                                // next step of the chain.
                                m_strURL = e.m_joData.getString("url");
                                m_ui.m_etWebDesc.setText(e.m_joData.optString("subject"));
                                m_ui.m_etWebURL.setText(m_strURL);
                                m_httpFeed.RequestPublish(m_strURL);
                            } else if (ret == 1) {
                                // With ret 1 the returned URL is only shown, and the button stays
                                // in analyse mode so the user can edit and retry.
                                String strURL = e.m_joData.getString("url");
                                m_ui.m_etWebURL.setText(strURL);

                                m_ui.m_btOK.setText("分析");
                            }
                        } else if (e.m_strCMD.equals("feed_7_2.py/complete_upload")) {
                            if (ret == 0) {
                                JSONObject data = e.m_joData.getJSONObject("data");
                                String strTitle = data.getString("title");
                                String strDesc = data.getString("desc");
                                m_ui.m_tvWebTitle.setText(strTitle);
                                // The server's description is used only when the field is empty,
                                // so a subject from get_url or text typed by the user is kept.
                                if (TextUtils.isEmpty(m_ui.m_etWebDesc.getText().toString())) {
                                    m_ui.m_etWebDesc.setText(strDesc);
                                }
                                m_ui.m_btOK.setText("分享");
                                // From here the button's next click publishes instead of
                                // analysing.
                                m_bUploadDone = true;
                            } else {
                                Toast.makeText(this, "无法获取摘要，网页解析错误", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }


            } else if (e.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_ERROR) {
            }
        }
    }
}
