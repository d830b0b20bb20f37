/*
 * Lists the user's slots in one of three modes taken from the "type" extra: plain browsing with a
 * menu, picking a slot that matches an assignee, or picking a slot to download a URL into. Each
 * mode sets the title and menu visibility and sends its own slot request. Replies arrive as
 * EventBus events: Event_ReloadSlotList reloads the adapter and picks a mode-specific empty
 * prompt, and several HTTP replies re-request the slot list. A failed login check or a NeedReLogin
 * event closes the screen and opens the login action, passing along the mode and url.
 */
package com.p2p.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventPPan;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.util.file.CustomLog;
import com.p2p.httpapi.HTTPPPan;
import com.psou.R;

import org.json.JSONException;

public class ActivityPPanSlotList extends ActivityPPanBase
{
	protected UI m_ui = new UI();
	protected AdapterSlot m_adapter;
	protected HTTPPPan m_httpPPan;
	protected String m_strURL;
	/**
	 * Mode read from the "type" extra; it is also handed to AdapterSlot and forwarded to the login
	 * screen.
	 */
	public enum enumType
	{
		normal, select_matched, select_download
	}
	protected enumType m_type = enumType.normal;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		CustomLog.d("ActivityPPanSlotList::onCreate");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ppan_slotlist);
		
		try
		{
			// A missing or unknown type extra falls back to normal, since valueOf throws in both
			// cases.
			m_type = enumType.valueOf(getIntent().getStringExtra("type"));
		}
		catch(Exception e)
		{
			m_type = enumType.normal;
		}
		
		m_adapter = new AdapterSlot(m_type);
		m_adapter.Init(this);
		
		m_ui.m_lvMain = (ListView)this.findViewById(R.id.lv_main);
		m_ui.m_tvMenu = (TextView)this.findViewById(R.id.tv_menu);
		m_ui.m_rlNoDataPrompt = (RelativeLayout)this.findViewById(R.id.rl_nodata_prompt);
		m_ui.m_tvNoDataPrompt = (TextView)this.findViewById(R.id.tv_nodata_prompt);
		
		m_ui.m_lvMain.setAdapter(m_adapter);
		
		m_httpPPan = m_app.GetHttpPPan();
		
		AttachEvent();
		
		// m_strURL is set only in select_download mode; otherwise it stays null and is passed as
		// null to the login screen.
		if(m_type == enumType.select_download)
		{
			SetTitle("下载到P盘");
			ShowMenu(false);
			m_httpPPan.GetSlots();
			m_strURL = getIntent().getStringExtra("url");
			m_adapter.SetURL(m_strURL);
		}
		else if(m_type == enumType.select_matched)
		{
			String strAssignee = getIntent().getStringExtra("assignee");
			m_adapter.SetAssignee(strAssignee);
			SetTitle("选择P盘");
			ShowMenu(false);
			m_httpPPan.GetSlotMatched();
		}
		else if(m_type == enumType.normal)
		{
			ShowMenu(true);
			SetTitle("我的P云");
			m_httpPPan.GetSlots();
		}
		
		// The login check runs after the slot request has been sent; a negative result posts
		// NeedReLogin, which this activity's own handler turns into a redirect to login.
		if(m_httpPPan.Login() < 0)
		{
			EventBus.getDefault().post(new HSEventPPan(HSEventPPan.enumEvent.Event_NeedReLogin));
		}
	}
	
	@Override
	protected int AttachEvent()
	{
		super.AttachEvent();
		
		m_ui.m_tvMenu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Menu items map by index: 0 opens the account screen, 1 confirms and then creates
				// a slot, 2 opens the market, 3 refreshes, and 4 logs out.
				AlertDialog ad = new AlertDialog.Builder(ActivityPPanSlotList.this, R.style.HsRadioSelectDialog)
				.setTitle("菜单")
				.setItems(new String[]{"我的账户", "创建P盘", "云市场", "刷新", "注销"}, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0)
						{
							Intent intent = new Intent();
							intent.setAction("psou.ppan.me");
							startActivity(intent);
						}
						else if(which == 1)
						{
							final DialogPrompt dPrompt = new DialogPrompt(ActivityPPanSlotList.this);
							dPrompt.SetTitle("提示");
							dPrompt.SetAvatarResource(R.drawable.avatar_mm03);
							dPrompt.SetContent("该版本每个P云账户只能创建5个P盘，每个P盘容量为1G，有效期7天。过期后必须续费才能使用。确定创建吗？");
							dPrompt.SetOnClickOK(new View.OnClickListener(){

								@Override
								public void onClick(View v)
								{
									m_httpPPan.CreateSlot();
									dPrompt.hide();
									dPrompt.dismiss();
								}
								
							});
							dPrompt.SetOnClickCancel(new View.OnClickListener(){
								
								@Override
								public void onClick(View arg0)
								{
									dPrompt.hide();
									dPrompt.dismiss();
								}
								
							});
							dPrompt.show();
							dPrompt.ShowOK(true);
							dPrompt.ShowCancel(true);
						}
						else if(which == 2)
						{
							Intent intent = new Intent();
							intent.setAction("psou.ppan.market");
							// finish is called before startActivity, so this list is not kept
							// underneath the market screen.
							finish();
							startActivity(intent);
						}
						else if(which == 3)
						{
							m_httpPPan.GetSlots();
						}
						else if(which == 4)
						{
							// Clearing the stored user is what logs out; the screen then closes.
							m_dm.GetPPanUser().Clear();
							m_app.Alert("已注销");
							finish();
						}
						else
						{
							System.exit(0);
						}
						
						dialog.dismiss();
					}
				})
				.show();
			}
			
		});
		
		return 0;
	}
	
	public void onEventMainThread(HSEventPPan event)
	{
		if(event.m_enumEvent == HSEventPPan.enumEvent.Event_NeedReLogin)
		{
			finish();
			Intent intent = new Intent();
			intent.setAction("psou.ppan.login");
			intent.putExtra("type", m_type.toString());
			intent.putExtra("url", m_strURL);
			startActivity(intent);
		}
		else if(event.m_enumEvent == HSEventPPan.enumEvent.Event_ReloadSlotList)
		{
			// When no rows remain, the prompt text depends on the mode: no matching slot, no slot
			// able to take download tasks, or no slot created yet.
			m_adapter.ReloadData();
			m_adapter.notifyDataSetChanged();
			if(!m_adapter.IsEmpty())
			{
				m_ui.m_rlNoDataPrompt.setVisibility(View.GONE);
			}
			else
			{
				if(m_type == enumType.select_matched)
				{
					m_ui.m_tvNoDataPrompt.setText("“没有符合要求的P盘”");
				}
				else if(m_type == enumType.select_download)
				{
					m_ui.m_tvNoDataPrompt.setText("“没有能创建任务的P盘\n只有通用P盘可以创建离线下载任务”");
				}
				else
				{
					m_ui.m_tvNoDataPrompt.setText("“您还没有P盘，\n可以点击菜单创建一个哦~”");
				}
			}
		}
	}
	
	/**
	 * Any ppan_ reply first posts a normal UI event. On HTTP_OK, delete, rename, renewal-payment
	 * and successful create replies re-request the slot list, while login and order-payment
	 * replies are matched but do nothing here.
	 */
	public void onEventMainThread(HSEventHttp event)
	{
		if(TextUtils.isEmpty(event.m_strCMD)) return;
		if(event.m_strCMD.startsWith("ppan_")) EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Normal));
		if(event.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK)
		{
			if(event.m_strCMD.equals("ppan_login.py/login"))
			{
			}
			else if(event.m_strCMD.equals("ppan_slot.py/del_slot"))
			{
				m_httpPPan.GetSlots();
			}
			else if(event.m_strCMD.equals("ppan_slot.py/rename_slot"))
			{
				m_httpPPan.GetSlots();
			}
			else if(event.m_strCMD.equals("ppan_slot.py/create_slot"))
			{
				try
				{
					// getInt throws when ret is missing, which lands in the catch. ret 1001 shows
					// the server's buymore_prompt text with an OK button that only alerts that
					// this is unsupported.
					int ret = event.m_joData.getInt("ret");
					if(ret == 0)
					{
						m_httpPPan.GetSlots();
					}
					else if(ret == 1001)
					{
						final DialogPrompt dPrompt = new DialogPrompt(this);
						dPrompt.SetTitle("提示");
						String strBuyMore = event.m_joData.optString("buymore_prompt");
						dPrompt.SetAvatarResource(R.drawable.avatar_mm03);
						dPrompt.SetContent(strBuyMore);
						dPrompt.SetOnClickOK(new View.OnClickListener(){

							@Override
							public void onClick(View v)
							{
								m_app.Alert("该版本暂不支持");
								dPrompt.hide();
								dPrompt.dismiss();
							}
							
						});
						dPrompt.SetOnClickCancel(new View.OnClickListener(){
							
							@Override
							public void onClick(View arg0)
							{
								dPrompt.hide();
								dPrompt.dismiss();
							}
							
						});
						dPrompt.show();
						dPrompt.ShowOK(true);
						dPrompt.ShowCancel(true);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			else if(event.m_strCMD.equals("ppan_alipay.py/get_order_assign_payment"))
			{
			}
			else if(event.m_strCMD.equals("ppan_pay.py/pay_renewal_trade"))
			{
				m_httpPPan.GetSlots();
			}
		}
	}
	
	/**
	 * Holds the views looked up in onCreate.
	 */
	class UI
	{
		ListView m_lvMain;
		TextView m_tvMenu;
		RelativeLayout m_rlNoDataPrompt;
		TextView m_tvNoDataPrompt;
		
	}
}
