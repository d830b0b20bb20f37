/*
 * Shows a login screen that takes a mobile number and a password, asks the server to send a code
 * or to log in through the shared HTTPPPan client, and handles the replies that arrive as
 * HSEventHttp events on the main thread. A successful login loads the returned user info into the
 * data manager, writes it to the database, closes this screen and opens the slot list with the
 * same type and url it was started with. The type extra is parsed once in onCreate into m_type,
 * which is carried through to that slot list.
 */
package com.p2p.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.util.file.CustomLog;
import com.hs.util.file.PayResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.p2p.httpapi.HTTPPPan;
import com.psou.R;
import com.util.AuthResult;

import java.util.Map;

import org.json.JSONException;

public class ActivityPPanLogin extends SACActivitySingleTask {
    protected UI m_ui = new UI();
    protected HTTPPPan m_HTTPPPan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CustomLog.d("ActivityPPanLogin::onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppan_login);

        try {
            // valueOf throws when the extra is missing (a null name) or matches no constant, so
            // any such case falls back to normal; for example, an intent without a type extra
            // gives normal.
            m_type = ActivityPPanSlotList.enumType.valueOf(getIntent().getStringExtra("type"));
        } catch (Exception e) {
            m_type = ActivityPPanSlotList.enumType.normal;
        }

        m_ui.m_btLogin = (Button) findViewById(R.id.bt_login);
        m_ui.m_etMobile = (EditText) findViewById(R.id.et_mobile);
        m_ui.m_etPassword = (EditText) findViewById(R.id.et_pwd);
        m_ui.m_tvSendcode = (TextView) findViewById(R.id.tv_sendcode);
        m_ui.m_ivLogo = (ImageView) findViewById(R.id.iv_logo);

        m_ui.m_tvSendcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strMobile = m_ui.m_etMobile.getText().toString();
                // m_HTTPPPan is only assigned at the end of onCreate, so both click handlers rely
                // on clicks arriving after onCreate has returned; the reply comes back as the
                // ppan_login.py/request_code command.
                m_HTTPPPan.ReqesutCode(strMobile);
            }
        });

        //手机号码直接保存在平台用户里
        m_ui.m_etMobile.setText(m_dm.GetPPanUser().m_strNumber);

        m_ui.m_btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strMobile = m_ui.m_etMobile.getText().toString();
                String strPassword = m_ui.m_etPassword.getText().toString();

                // The reply arrives asynchronously as an HSEventHttp with command
                // ppan_login.py/login and is handled in onEventMainThread.
                m_HTTPPPan.Login(strMobile, strPassword);
            }
        });

        // The same drawable serves as the image, the loading placeholder, the empty-URI
        // placeholder and the failure image, so the logo shows in every case; the displayer rounds
        // its corners with radius 20, and memory caching is off.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pan_logo) // 设置图片下载期间显示的图片
                .displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片
                .showImageForEmptyUri(R.drawable.pan_logo) // 设置图片Uri为空或是错误的时候显示的图片
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnFail(R.drawable.pan_logo) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(false)
                .build(); // 创建配置过得DisplayImageOption对象
        // All four listener callbacks are empty, so the load needs no follow-up here.
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.pan_logo, m_ui.m_ivLogo, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        m_HTTPPPan = m_app.GetHttpPPan();
    }

    @Override
    protected void onDestroy() {
        CustomLog.d("ActivityPPanLogin::onDestroy");
        super.onDestroy();
    }

    /**
     * Receives every HSEventHttp posted on the bus, whatever screen sent the request, so the
     * command string is matched before any data is read; events are dropped once the activity is
     * finishing.
     */
    public void onEventMainThread(HSEventHttp event) {
        if (isFinishing() == true)
            return;

        // The normal UI event is posted for every event that passes the finishing check, including
        // failed requests and unrelated commands.
        EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Normal));

        // Events other than HTTP_OK get no further handling.
        if (event.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK) {
            try {
                if (event.m_strCMD.equals("ppan_login.py/login")) {
                    int ret = event.m_joData.getInt("ret");

                    if (ret == 0) {
                        // user_info is loaded into the shared PPan user before FlushToDB, so the
                        // saved data includes the new login.
                        m_dm.GetPPanUser().LoadFromJson(event.m_joData.getJSONObject("user_info"));
                        m_app.GetDM().FlushToDB();

                        // finish() only schedules closing, so the intent below is still built and
                        // started; it forwards m_type and this screen's own url extra.
                        finish();
                        Intent intent = new Intent();
                        intent.setAction("psou.ppan.slotlist");
                        intent.putExtra("type", m_type.toString());
                        intent.putExtra("url", getIntent().getStringExtra("url"));
                        startActivity(intent);
                    } else {
                        // A ret of -2 shows no message; it only blanks the stored cookie and saves
                        // that. Any other nonzero ret alerts the server's msg, and a missing msg
                        // throws JSONException, which is caught below.
                        if (ret == -2) {
                            m_app.GetDM().GetPPanUser().m_strCookie = "";
                            m_app.GetDM().FlushToDB();
                        } else {
                            String strMsg = event.m_joData.getString("msg");
                            m_app.Alert(strMsg);
                        }
                    }
                }else if(event.m_strCMD.equals("ppan_login.py/request_code")) {
                    int ret = event.m_joData.getInt("ret");
                    if (ret == 0) {
                        m_app.Alert("验证码已发送，请注意查收");
                    } else {
                        String strMsg = event.m_joData.getString("msg");
                        m_app.Alert(strMsg);
                    }
                }
            } catch (JSONException e) {
                // JSON errors, such as a missing ret or user_info, only print a stack trace, and
                // the user sees no alert.
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects msg.obj to be a map of strings. Both the success alert and the failure alert include
     * the auth code.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);

            AuthResult authResult = new AuthResult((Map<String, String>) msg.obj,true);
            String resultStatus = authResult.getResultStatus();

            // 判断resultStatus 为“9000”且result_code
            // 为“200”则代表授权成功
            if (TextUtils.equals(resultStatus, "9000")&&TextUtils.equals(authResult.getResultCode(), "200")) {
                m_app.Alert("授权成功\n" + String.format("authCode:%s",authResult.getAuthCode()));
            } else {
                // 其他状态值则为授权失败
                m_app.Alert("授权失败" + String.format("authCode:%s",authResult.getAuthCode()));
            }
        };
    };

    /**
     * Defaults to normal; onCreate overwrites it from the type extra.
     */
    protected ActivityPPanSlotList.enumType m_type = ActivityPPanSlotList.enumType.normal;

    /**
     * Holds the views looked up in onCreate; the fields stay null until then.
     */
    class UI {
        Button m_btLogin;
        EditText m_etMobile;
        EditText m_etPassword;
        TextView m_tvSendcode;
        ImageView m_ivLogo;
    }
}
