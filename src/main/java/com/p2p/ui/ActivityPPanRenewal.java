/*
 * Lets the user pick a renewal option for one slot and go to payment. The slot id from the slot_id
 * extra is used both to request the renewal info in onCreate and in the pay parameters. The
 * ppan_alipay.py/get_info_renewal reply adds one radio button per option and only then calls
 * AttachEvent, so the OK button has no listener until the options have loaded. On OK, the checked
 * key, the slot id and the MID go as JSON to the pay screen, and this screen closes.
 */
package com.p2p.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.main.HSFramework;
import com.hs.util.file.CustomLog;
import com.hs.util.file.PayResult;
import com.hs.util.ui.ViewUtils;
import com.p2p.httpapi.HTTPPPan;
import com.psou.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPPanRenewal extends ActivityPPanBase {
    protected UI m_ui = new UI();
    protected HTTPPPan m_httpPPan;
    protected String m_strSlotID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ppan_renewal);

        m_ui.m_btOK = (Button) findViewById(R.id.bt_ok);
        m_ui.m_rgRenewal = (RadioGroup) findViewById(R.id.rg_renewal);

        // A missing extra leaves m_strSlotID null, and it is passed to the request unchanged.
        m_strSlotID = getIntent().getStringExtra("slot_id");
        m_httpPPan = m_app.GetHttpPPan();
        m_httpPPan.GetRenewalInfo(m_strSlotID);
        SetTitle("P盘续期");
    }

    @Override
    protected int AttachEvent() {
        super.AttachEvent();

        // Checking the first child means the first sorted option starts out selected.
        if (m_ui.m_rgRenewal.getChildCount() > 0) {
            ((RadioButton) m_ui.m_rgRenewal.getChildAt(0)).setChecked(true);
        }

        m_ui.m_btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nCheckedId = m_ui.m_rgRenewal.getCheckedRadioButtonId();

                // -1 means nothing is checked, and the click is ignored.
                if (nCheckedId == -1) {
                    return;
                }

                // The tag holds the renewal key set when the button was built.
                String strRenewaIDl = m_ui.m_rgRenewal.findViewById(nCheckedId).getTag().toString();
                JSONObject joItem = new JSONObject();

                try {
                    joItem.put("renewal_id", strRenewaIDl);
                    joItem.put("slot_id", m_strSlotID);
                    joItem.put("mid", m_dm.GetMID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent();
                intent.setAction("psou.ppan.pay");
                // Unlike the recharge screen, this intent sets no PAY_MONEYPAY extra.
                intent.putExtra(ActivityPay.PAY_ITEM_TYPE, ActivityPay.PAY_ITEM_TYPE_RENEWAL);
                intent.putExtra(ActivityPay.PAY_PARAM, joItem.toString());

                if (HSFramework.GetInstance().IsDebug() == true) {
                    intent.putExtra("debug", "debug");
                } else {
                    intent.putExtra("debug", "online");
                }
                // finish() only marks this activity to close, so startActivity still runs, and
                // pressing back on the pay screen does not return here.
                finish();
                startActivity(intent);
            }
        });

        return 0;
    }

    public void onEventMainThread(HSEventHttp event) {
        // Only commands starting with ppan_ post the normal UI event.
        if (event.m_strCMD.startsWith("ppan_")) {
            EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Normal));
        }

        if (event.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK) {
            if (event.m_strCMD.equals("ppan_alipay.py/get_info_renewal")) {
                try {
                    int ret = event.m_joData.getInt("ret");

                    if (ret == 0) {
                        JSONObject data = event.m_joData.getJSONObject("data");
                        JSONObject joItems = data.optJSONObject("renewal");

                        // The 10dp margin is converted to pixels once for all buttons.
                        int nmargin = ViewUtils.getPXbyDP(this, 10);
                        int nPadding = ViewUtils.getPXbyDP(this, 60);

                        ArrayList<String> alKeys = new ArrayList<>();
                        // names() is null when "renewal" is empty or absent; no buttons are added
                        // then.
                        JSONArray jaNames = joItems == null ? null : joItems.names();
                        for (int i = 0; jaNames != null && i < jaNames.length(); i++) {
                            alKeys.add(jaNames.getString(i));
                        }
                        // The keys sort as strings, so "10" comes before "2".
                        Collections.sort(alKeys);

                        for (String key : alKeys) {
                            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, nmargin, nmargin, 0);

                            RadioButton radioButton = new RadioButton(this);
                            radioButton.setMaxLines(2);
                            radioButton.setGravity(Gravity.CENTER);
                            radioButton.setBackgroundResource(R.drawable.bk_radio_orage_roundcorner);
                            radioButton.setButtonDrawable(new ColorDrawable(0));
                            radioButton.setTag(key);
                            radioButton.setTextColor(0xffffffff);
                            // Index 2 is the label and index 0 the price in cents; for example,
                            // 1990 shows as ¥19.90 below the label. A short array throws
                            // JSONException, which is caught below.
                            radioButton.setText(String.format("%s\n¥%.2f", joItems.getJSONArray(key).getString(2), (float) (joItems.getJSONArray(key).getInt(0)) / 100));
                            m_ui.m_rgRenewal.addView(radioButton, layoutParams);
                        }

                        // AttachEvent runs only here, after the buttons exist, so it can check the
                        // first one and set the OK click.
                        AttachEvent();
                    } else {
                        // A nonzero ret alerts the server's msg, or an empty string if msg is
                        // absent.
                        m_app.Alert(event.m_joData.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a PayResult from msg.obj, which is expected to be a map of strings. Status 9000
     * alerts and closes the screen, 8000 alerts a wait, and any other status logs the result text
     * and alerts the raw status.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);

            String resultInfo = payResult.getResult();
            String resultStatus = payResult.getResultStatus();

            if (TextUtils.equals(resultStatus, "9000")) {
                m_app.Alert("支付成功");
                finish();
            } else {
                // 判断resultStatus 为非“9000”则代表可能支付失败
                // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                if (TextUtils.equals(resultStatus, "8000")) {
                    m_app.Alert("等待服务器相应");
                } else {//剩余返回各种错误码均为支付失败
                    CustomLog.i(resultInfo);
                    m_app.Alert(resultStatus);
                }
            }
        }
    };

    /**
     * Holds the views looked up in onCreate.
     */
    class UI {
        Button m_btOK;
        RadioGroup m_rgRenewal;
    }
}
