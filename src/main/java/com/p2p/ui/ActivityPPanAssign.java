/*
 * Lets the user assign a P-pan slot to another account and pick a payment option before paying.
 * onCreate reads the slot id, the name and an optional assignee from the Intent, and AttachEvent
 * requests assignment info and wires six option buttons whose selection is kept in m_nNow. The OK
 * button stays unclickable until a successful get_info_assign reply, which also shows the tax.
 * Pressing OK packs the assignee, slot and chosen option into JSON and starts the psou.ppan.pay
 * action. Any failed HTTP event alerts and closes the screen.
 */
package com.p2p.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.main.HSFramework;
import com.hs.util.file.CustomLog;
import com.hs.util.file.PayResult;
import com.p2p.httpapi.HTTPPPan;
import com.psou.R;
import com.util.ResourceUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPPanAssign extends ActivityPPanBase {
	class UI {
		TextView m_tvTopInfoPrompt;
		TextView m_tvTradeNO;
		EditText m_etAccount;

		Button m_btOK;
		TextView m_tvTax;
		TextView m_tvSlotName;
	};

	protected HTTPPPan m_httpPPan;

	protected UI m_ui = new UI();
	/**
	 * Slot identity from the launching Intent; the id goes into both the info request and the
	 * payment JSON.
	 */
	protected String m_strSlotID;
	protected String m_strSlotName;
	
	/**
	 * Expects msg.obj to be a Map<String,String> payment result. Statuses "9000" and "8000" get
	 * their own alerts, and any other status is logged and shown as it stands.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			PayResult payResult = new PayResult((Map<String, String>) msg.obj);
			String resultInfo = payResult.getResult();
			String resultStatus = payResult.getResultStatus();

			// 判断resultStatus 为9000则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				m_app.Alert("succuss");
			} else {
				// 8000 表示结果确认中
				if (TextUtils.equals(resultStatus, "8000")) {
					m_app.Alert("checking");
				} else {
					// 该笔订单支付失败。
					CustomLog.i(resultInfo);
					m_app.Alert(resultStatus);
				}
			}
		};
	};
	protected ResourceUtil m_ru = new ResourceUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ppan_assign);

		m_ui.m_btOK = (Button) findViewById(R.id.bt_ok);
		m_ui.m_tvTopInfoPrompt = (TextView) findViewById(R.id.tv_prompt_topinfo);
		m_ui.m_tvTradeNO = (TextView) findViewById(R.id.tv_prompt_tradeno);
		m_ui.m_etAccount = (EditText) findViewById(R.id.et_account);
		m_ui.m_tvTax = (TextView) findViewById(R.id.tv_tax);

		m_ui.m_tvSlotName = (TextView) findViewById(R.id.tv_slot_name);

		// Assigned before AttachEvent, which issues GetAssignInfo through it.
		m_httpPPan = m_app.GetHttpPPan();
		this.m_strSlotID = getIntent().getStringExtra("slot_id");
		this.m_strSlotName = getIntent().getStringExtra("slot_name");
		String strAssignee = getIntent().getStringExtra("assignee");
		// A supplied assignee pre-fills the account field, but a later server reply of type
		// "exists" overwrites it.
		if (!TextUtils.isEmpty(strAssignee)) {
			m_ui.m_etAccount.setText(strAssignee);
		}
		m_ui.m_tvSlotName.setText(this.m_strSlotName);
		SetTitle("P盘过户");

		// Called last because it needs m_httpPPan, m_strSlotID and all the looked-up views.
		AttachEvent();
	}

	/**
	 * Index of the selected option button, from 0 to 5; it is -1 only until AttachEvent selects
	 * button 0.
	 */
	protected int m_nNow = -1;

	/**
	 * Resets all six buttons bt_0..bt_5 to the plain style, then highlights the one whose index
	 * equals nPrice. A value outside 0..5 leaves none highlighted but is still stored.
	 */
	protected int SetActiveButton(int nPrice) {
		for (int i = 0; i < 6; i++) {
			String strID = "bt_" + i;
			// Resolves ids by name at runtime through ResourceUtil, so the layout needs bt_0
			// through bt_5 for the cast button to be non-null.
			Button bt = (Button) findViewById(m_ru.getId(strID));
			bt.setBackgroundResource(R.drawable.bk_transfer_round_corner_small);
			bt.setTextColor(Color.WHITE);
			if (i == nPrice) {
				bt.setBackgroundResource(R.drawable.bk_transfer_orange_roundcorner);
				bt.setTextColor(0xFFFF7700);
			}
		}
		m_nNow = nPrice;
		return 0;
	}

	@Override
	protected int AttachEvent() {
		super.AttachEvent();
		m_ui.m_btOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Read at click time, so the request uses whatever the user typed or the server
				// filled in.
				String strAccount = m_ui.m_etAccount.getText().toString();

				JSONObject joData = new JSONObject();
				try {
					joData.put("assignee", strAccount);
					joData.put("slot_id", m_strSlotID);
					// The option index follows two zeros; for example, m_nNow 3 gives
					// PSOUPPAN_6_2_BUYERPAY_003.
					joData.put("buyer_pay", String.format(
							"PSOUPPAN_6_2_BUYERPAY_00%d", m_nNow));
				} catch (JSONException e) {
					// A failed put is only logged, and the intent is still sent with whatever
					// fields were added.
					e.printStackTrace();
				}
				Intent it = new Intent();
				it.setAction("psou.ppan.pay");
				it.putExtra(ActivityPay.PAY_ITEM_TYPE,
						ActivityPay.PAY_ITEM_TYPE_ASSIGN_TAX);
				it.putExtra(ActivityPay.PAY_PARAM, joData.toString());
				// Passes "debug" or "online" depending on the framework's debug flag.
				HSFramework fw = HSFramework.GetInstance();
				if (fw.IsDebug()) {
					it.putExtra("debug", "debug");
				} else {
					it.putExtra("debug", "online");
				}
				startActivity(it);
				
			}
		});
		// setOnClickListener makes the view clickable, so disable it afterwards
		m_ui.m_btOK.setClickable(false);

		// The get_info_assign reply to this request is what makes the OK button clickable.
		m_httpPPan.GetAssignInfo(m_strSlotID);
		for (int i = 0; i < 6; i++) {
			String strID = "bt_" + i;
			Button bt = (Button) findViewById(m_ru.getId(strID));
			// Copied into a final local so each anonymous listener captures its own index.
			final int nCurrent = i;
			bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SetActiveButton(nCurrent);
				}
			});
		}
		// Default selection, which also sets m_nNow to 0 before any reply arrives.
		SetActiveButton(0);
		return 0;
	}

	public void onEventMainThread(HSEventHttp evt) {
		// Any ppan_ command, whether it succeeded or not, first posts an Event_Normal UI event.
		if (evt.m_strCMD.startsWith("ppan_")) {
			EventBus.getDefault().post(
					new HSEventUI(HSEventUI.enumEvent.Event_Normal));
		}
		if (evt.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK) {
			if (evt.m_strCMD.equals("ppan_alipay.py/get_order_assign_tax")) {
				try {
					// A missing ret falls to the catch and is only logged. ret 0 leaves the screen
					// unchanged, 2001 and 2002 show the top prompt, and other codes do nothing.
					int nRet = evt.m_joData.getInt("ret");
					if (nRet == 0) {
						return;
					} else if (nRet == 2001) {
						m_ui.m_tvTopInfoPrompt.setText(Html
								.fromHtml("对方不是P盘用户，点击<font color=\"#ff7700\">邀请</font>对方注册"));
						m_ui.m_tvTopInfoPrompt.setVisibility(View.VISIBLE);
						m_ui.m_tvTopInfoPrompt
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										m_app.Alert("暂时不支持");
									}
								});
						return;
					} else if (nRet == 2002) {
						m_ui.m_tvTopInfoPrompt.setVisibility(View.VISIBLE);
						m_ui.m_tvTopInfoPrompt
								.setText(Html.fromHtml("对方已设置拒绝接收这个P盘"));
						return;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (evt.m_strCMD.equals("ppan_alipay.py/get_info_assign")) {
				// The -1 default sends a reply without ret to the generic ProcessMsg branch.
				int nRet = evt.m_joData.optInt("ret", -1);
				if (nRet == 0) {
					JSONObject joData = evt.m_joData.optJSONObject("data");
					if (joData == null) {
						m_app.Alert("服务器错误");
						return;
					}
					String type = joData.optString("type");
					// "exists" restores a pending order's tax and assignee, while "new" only sets
					// the tax; in either case the OK button then becomes clickable.
					if (type.equals("exists")) {
						int nTax = joData.optInt("tax");
						// The tax arrives in hundredths; for example, 1250 is shown as 12.50
						// followed by the currency sign.
						m_ui.m_tvTax.setText(String.format("%.2f元",
								(float) nTax / 100.0f));
						String assignee = joData.optString("assignee");
						m_ui.m_etAccount.setText(assignee);
						for (int i = 0; i < 6; i++) {
							String strInfo = String.format("bt_%d", i);
							if (strInfo.equals("")) {
								SetActiveButton(i);
							}
						}
						m_app.Alert("已获取上次未处理订单");
					} else if (type.equals("new")) {
						int nTax = joData.optInt("tax");
						m_ui.m_tvTax.setText(String.format("%.2f元",
								(float) nTax / 100.0f));
					}
					m_ui.m_btOK.setClickable(true);
				} else if (nRet == 1001) {
					// 1001 is passed to ProcessMsg and also closes the screen, while other
					// non-zero codes leave it open.
					m_app.ProcessMsg(evt.m_joData);
					finish();
				} else {
					m_app.ProcessMsg(evt.m_joData);
				}
				return;
			}
		} else {
			// Applies to every non-OK HTTP event, whatever its command.
			m_app.Alert("服务器异常，请稍后再试");
			finish();
		}
		return;
	}
}
