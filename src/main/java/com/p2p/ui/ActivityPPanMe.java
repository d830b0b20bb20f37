/*
 * Shows the user's account and lets them pick a recharge option and go to payment. onCreate
 * requests the recharge info, and the ppan_alipay.py/get_info_recharge reply fills in the mobile
 * number, account and balance and adds one radio button per recharge option, tagged with its key.
 * AttachEvent runs in onCreate and again after the buttons are added; it checks the first button
 * and sets the pay click, which sends the checked key and the MID as JSON to the pay screen. An
 * Event_GetMyInfo event requests the info again.
 */
package com.p2p.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventPPan;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.main.HSFramework;
import com.hs.util.ui.ViewUtils;
import com.p2p.httpapi.HTTPPPan;
import com.psou.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPPanMe extends ActivityPPanBase {
    protected UI m_ui = new UI();

    protected HTTPPPan m_httpPPan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ppan_me);

        SetMenuText("我的账户");
        ShowMenu(false);

        m_ui.m_tvPay = (TextView) findViewById(R.id.tv_alipay);
        m_ui.m_rgRecharge = (RadioGroup) findViewById(R.id.rg_renewal);
        m_ui.m_svRecharge = (ScrollView) findViewById(R.id.sv_recharge);
        m_ui.m_tvMobile = (TextView) findViewById(R.id.tv_mymobile);
        m_ui.m_tvMoney = (TextView) findViewById(R.id.tv_money);
        m_ui.m_tvAccount = (TextView) findViewById(R.id.tv_account);

        m_httpPPan = m_app.GetHttpPPan();
        SetTitle("我的账户");

        m_httpPPan.GetRechargeInfo();
        AttachEvent();
    }

    @Override
    protected int AttachEvent() {
        super.AttachEvent();

        // Each run checks the first child, so once the reply has added buttons the first sorted
        // option is preselected; with no buttons yet, nothing is checked.
        if (m_ui.m_rgRecharge.getChildCount() > 0) {
            ((RadioButton) m_ui.m_rgRecharge.getChildAt(0)).setChecked(true);
        }

        m_ui.m_tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nCheckedId = m_ui.m_rgRecharge.getCheckedRadioButtonId();

                // -1 means no option is checked, for example before the reply arrives, so the
                // click does nothing.
                if (nCheckedId == -1) {
                    return;
                }

                JSONObject joItem = new JSONObject();
                // The tag holds the recharge key set when the button was built from the reply.
                String strRechargeID = m_ui.m_rgRecharge.findViewById(nCheckedId).getTag().toString();

                try {
                    joItem.put("recharge_id", strRechargeID);
                    joItem.put("mid", m_dm.GetMID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent();
                intent.setAction("psou.ppan.pay");
                intent.putExtra(ActivityPay.PAY_ITEM_TYPE, ActivityPay.PAY_ITEM_TYPE_RECHARGE);
                intent.putExtra(ActivityPay.PAY_PARAM, joItem.toString());
                intent.putExtra(ActivityPay.PAY_MONEYPAY, false);

                // The debug extra is "debug" or "online", following the framework's debug flag.
                if (HSFramework.GetInstance().IsDebug() == true) {
                    intent.putExtra("debug", "debug");
                } else {
                    intent.putExtra("debug", "online");
                }
                startActivity(intent);
            }
        });

        return 0;
    }

    public void onEventMainThread(HSEventPPan event) {
        if (event.m_enumEvent == HSEventPPan.enumEvent.Event_GetMyInfo) {
            m_httpPPan.GetRechargeInfo();
        }
    }

    public void onEventMainThread(HSEventHttp event) {
        // Only commands starting with ppan_ post the normal UI event, and there is no finishing
        // check here.
        if (event.m_strCMD.startsWith("ppan_")) {
            EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Normal));
        }

        if (event.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK) {
            if (event.m_strCMD.equals("ppan_alipay.py/get_info_recharge")) {
                try {
                    int ret = event.m_joData.getInt("ret");

                    if (ret == 0) {
                        JSONObject data = event.m_joData.getJSONObject("data");
                        JSONObject joUserinfo = event.m_joData.getJSONObject("user_info");

                        m_ui.m_tvMobile.setText(joUserinfo.optString("mobile_number"));
                        m_ui.m_tvAccount.setText(joUserinfo.optString("account"));
                        // money is in cents, so 1234 shows as ¥12.34; a missing money gives optInt
                        // 0 and shows ¥0.00.
                        m_ui.m_tvMoney.setText(String.format("¥%.2f", (float) (joUserinfo.optInt("money")) / 100));

                        JSONObject joItems = data.optJSONObject("recharge");
                        // The 10dp margin and 40dp padding are converted to pixels once and used
                        // for every button.
                        int nmargin = ViewUtils.getPXbyDP(this, 10);
                        int nPadding = ViewUtils.getPXbyDP(this, 40);

                        ArrayList<String> alKeys = new ArrayList<>();
                        // names() returns null for an empty object, so an empty or missing
                        // "recharge" adds no keys.
                        for (int i = 0; joItems != null && joItems.names() != null && i < joItems.names().length(); i++) {
                            alKeys.add(joItems.names().getString(i));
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
                            // Each option is an array whose index 2 is the label and index 0 the
                            // price in cents; for example, 500 at index 0 and "Basic" at index 2
                            // show "Basic" above ¥5.00. A shorter array throws JSONException,
                            // which is caught below.
                            radioButton.setText(String.format("%s\n¥%.2f", joItems.getJSONArray(key).getString(2), (float)(joItems.getJSONArray(key).getInt(0)) / 100));
                            radioButton.setPadding(nPadding, nPadding / 2, nPadding, nPadding / 2);
                            m_ui.m_rgRecharge.addView(radioButton, layoutParams);
                        }

                       //充值选项加载完成后，及时更新充值列表位置
                        AttachEvent();
                        // The scroll is posted so it runs after the new buttons have been laid out
                        // and the scroll view knows its new height.
                        Handler handler =new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                m_ui.m_svRecharge.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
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
     * Holds the views looked up in onCreate.
     */
    class UI {
        TextView m_tvMobile;
        TextView m_tvAccount;
        TextView m_tvMoney;
        TextView m_tvPay;

        RadioGroup m_rgRecharge;
        ScrollView m_svRecharge;
    }
}
