/*
 * Shows one user's home page: a profile header (nickname, description, avatar, online badge) above
 * a single list that switches between web, QR and P-net tabs, each tab backed by its own adapter.
 * onCreate works out whose page this is, binds the views, builds the adapters, requests the user's
 * info and then attaches the listeners. Requests go out through the HTTP helper objects, and their
 * results come back as HSEventHttp and HSEventUI events, which refill an adapter or the header.
 * Owner mode (target MID equals the logged-in MID) decides the menu actions, the web adapter's
 * host type and whether the P-net tab lists friends or shows an add/remove panel.
 */
package com.p2p.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p2p.db.PSOUImageManager;
import com.p2p.db.UserInfo;
import com.p2p.httpapi.HTTPAvatar;
import com.p2p.httpapi.HTTPMsg;
import com.p2p.httpapi.HTTPNeighbor;
import com.p2p.httpapi.HTTPPPan;
import com.p2p.httpapi.HTTPUserInfo;
import com.psou.R;

import org.json.JSONException;

@SuppressWarnings("deprecation")
public class ActivityHomePage extends SACActivitySingleTask{
	
	/**
	 * Records which list is active. A user-info reload refetches the web feed only while this is
	 * web.
	 */
	enum enumTabs
	{
		web, qr, pnet
	}
	/**
	 * View references live here. They are filled in onCreate, which must run before AttachEvent
	 * uses them.
	 */
	protected UI m_ui = new UI();
	protected AdapterQRFeed m_adapterQR;
	protected AdapterWebFeed m_adapterWeb;
	protected AdapterNeighborFriend m_adapterFriend;
	protected AdapterResourceFeed m_adapterResource;
	protected HTTPMsg m_httpMSG;
	protected ImageLoader m_imageLoader;
	protected HTTPAvatar m_httpAvatar;
	protected HTTPUserInfo m_httpUserInfo;
	protected HTTPPPan m_httpPPan;
	protected HTTPNeighbor m_httpNeighbor;
	protected Bitmap m_bitmap = null;
	/**
	 * MID of the user whose page this is. It is set once in onCreate and passed to every feed,
	 * info and neighbor request.
	 */
	protected String m_strMID = "";
	protected boolean m_bMySelf = false;		
	protected boolean m_bAvatar = false;
	/**
	 * Set only on another user's page, from the reloaded user info. It picks whether the P-net
	 * panel adds or removes that user.
	 */
	protected boolean m_bFriend = false;
	/**
	 * Stays null until the first user-info reload event, so the click handlers that read it check
	 * for null first.
	 */
	protected UserInfo m_oCurrentUseer = null;
	protected enumTabs m_enumTab = enumTabs.web;
	protected PSOUImageManager m_im;
	/**
	 * Defaults to true. On the owner's page it is replaced by the "auto_pnet" config through
	 * Boolean.valueOf, so any value other than "true" (ignoring case), including null, reads as
	 * false.
	 */
	protected Boolean m_bAutoEnterPNet = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);		
		m_im = m_dm.GetIM();
		m_ui.m_rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
		m_ui.m_listMain = (ListView)findViewById(R.id.list_main);
		m_ui.m_tvNickName = (TextView)findViewById(R.id.tv_nickname);
		m_ui.m_tvDesc = (TextView)findViewById(R.id.tv_desc);
		m_ui.m_ivAvatar = (ImageView)findViewById(R.id.iv_avatar);
		m_ui.m_tvImgPrompt = (TextView)findViewById(R.id.tv_imageprompt);
		m_ui.m_tvImgPrompt.setVisibility(View.GONE);
		m_ui.m_rlPNet = (RelativeLayout)findViewById(R.id.rl_pnet);
		m_ui.m_rlPNet.setVisibility(View.INVISIBLE);
		m_ui.m_tvPNet = (TextView)findViewById(R.id.tv_pyunrequirement);
		m_ui.m_tvWeb = (TextView)findViewById(R.id.tv_web);
		m_ui.m_tvQR = (TextView)findViewById(R.id.tv_qrcode);
		m_ui.m_tvPrompt = (TextView)findViewById(R.id.tv_nomsg);
		m_ui.m_tvPNet_Add = (TextView)findViewById(R.id.tv_pnet_add);
		m_ui.m_tvPNet_Prompt = (TextView)findViewById(R.id.tv_pnet_prompt);
		m_ui.m_ivBigAvatar = (ImageView)findViewById(R.id.iv_big_avatar);
		m_ui.m_rlOnline = (RelativeLayout)findViewById(R.id.rl_online);
		m_httpMSG = m_app.GetHttpMsg();
		m_ui.m_tvMenu = (TextView)findViewById(R.id.tv_menu);
		m_httpAvatar = m_app.GetHttpAvatar();
		m_httpUserInfo = m_app.GetHttpUserInfo();
		m_httpPPan = m_app.GetHttpPPan();
		m_httpNeighbor = m_app.GetHttpNeighbor();
		Intent intent = getIntent();
		// getExtras is null when the activity starts without extras; in that case the MID stays ""
		// and falls through to the check below.
		if(intent.getExtras() != null)
		{
			m_strMID = intent.getExtras().getString("mid");
		}
		// An absent or empty "mid" extra falls back to the logged-in user, so a bare intent opens
		// the owner's own page.
		if(TextUtils.isEmpty(m_strMID) == true)
		{
			m_strMID = m_dm.GetMID();
		}
		// Clears any feed data held for this MID before any feed request for it is made.
		m_dm.ClearFeed(m_strMID);
		ShowMenu(true);
		// For example, a "mid" extra equal to GetMID() gives owner mode and the "管理" menu; any
		// other MID gives "发送消息" in orange.
		if(m_strMID.equals(m_dm.GetMID()))
		{
			m_bMySelf = true;	
			m_ui.m_tvMenu.setText("管理");
		}
		else
		{
			m_ui.m_tvMenu.setText("发送消息");
			m_ui.m_tvMenu.setTextColor(0xFFFF7700);
		}
		// The QR and resource adapters get the owner flag. The friend adapter is built only in
		// owner mode, so it stays null on another user's page, where the P-net handler never
		// touches it.
		m_adapterQR = new AdapterQRFeed(m_bMySelf);
		m_adapterResource = new AdapterResourceFeed(m_bMySelf);
		if(m_bMySelf == true)
		{
			m_adapterWeb = new AdapterWebFeed(AdapterWebFeed.enumHostType.Me);
			m_adapterFriend = new AdapterNeighborFriend();
			m_adapterFriend.Init(this);
			m_bAutoEnterPNet = Boolean.valueOf(this.m_app.GetJSONConfig().GetConfig("auto_pnet"));
		}
		else
		{
			m_adapterWeb = new AdapterWebFeed(AdapterWebFeed.enumHostType.OtherPeople);
		}		
		m_adapterResource.Init(this);
		m_adapterQR.Init(this);
		m_adapterWeb.Init(this);
		// The web tab starts selected, matching the default m_enumTab, so only its label is
		// highlighted here.
		m_ui.m_listMain.setAdapter(m_adapterWeb);
		EnableTextViewButton(m_ui.m_tvWeb, true);		
		// The answer arrives later as a user-info reload event, which fills the header and,
		// because the web tab is active, requests the first web feed page.
		m_httpUserInfo.GetInfo(m_strMID);
		AttachEvent();
	}
	/**
	 * Colours a tab label with the highlight colour when selected and white otherwise. It always
	 * returns 0.
	 */
	protected int EnableTextViewButton(TextView a_tvWebOrQr, boolean a_bWebOrQR)
	{
		if(a_bWebOrQR == true)
		{
			a_tvWebOrQr.setTextColor(0xFF33EFFF);
		}
		else
		{
			a_tvWebOrQr.setTextColor(0xFFFFFFFF);
			
		}
		return 0;
	}
	/**
	 * Request code 0 is used only by the send-message launch below. The returned "content" is sent
	 * as a text message to this page's user; non-OK results are ignored.
	 */
	protected void onActivityResult(int a_iRequestCode, int a_iResultCode, Intent a_intData)
	{
		super.onActivityResult(a_iRequestCode, a_iResultCode, a_intData);
		//发送消息
		if(a_iRequestCode == 0 && a_iResultCode == RESULT_OK)
		{
			String strContent = a_intData.getStringExtra("content");
			m_httpMSG.Text(m_strMID, strContent);
		}
	}
	
	@Override
	protected int AttachEvent()
	{
		//发消息
		m_ui.m_tvMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The owner gets a menu dialog. On anyone else's page the same button opens the
				// message editor.
				if(m_bMySelf == true)
				{
					String strHint;
					// The second menu entry shows the current P-net mode and toggles it when
					// chosen.
					if(m_bAutoEnterPNet)
						strHint = "加入P网（自动）";
					else
						strHint = "加入P网（手动）";
					
					final String[] arr_str = {"修改资料", strHint, "清除搜索记录"};
					
					new AlertDialog.Builder(ActivityHomePage.this, R.style.HsRadioSelectDialog).setTitle("菜单")
					.setItems(arr_str, new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialogInterface, int position) {
							// position indexes arr_str: 0 edits the profile, 1 toggles auto P-net,
							// 2 clears search history.
							if(position == 0)
							{
								Intent intent = new Intent(ActivityHomePage.this, ActivityUserInfo.class);
								intent.putExtra("mid", m_strMID);
								startActivity(intent);
							}
							else if(position == 1)
							{
								// 更改P网设置
								m_bAutoEnterPNet = !m_bAutoEnterPNet;
								// Stored as "true" or "false", which Boolean.valueOf reads back in
								// onCreate. A "psou.broadcast.config.reload" broadcast follows so
								// listeners can pick up the change.
								m_app.GetJSONConfig().SetConfig("auto_pnet", m_bAutoEnterPNet.toString());
								
								Intent intentFinish = new Intent();
								intentFinish.setAction("psou.broadcast.config.reload");
								LocalBroadcastManager.getInstance(ActivityHomePage.this);
								sendBroadcast(intentFinish);
							}
							else if(position == 2)
							{
								m_dm.GetSearhMgr().Clear();
							}
							else
							{
								System.exit(0);
							}
							dialogInterface.dismiss();
						}
					}).show();
				}
				else
				{
					// m_oCurrentUseer stays null until a user-info reload event arrives, so
					// tapping this before GetInfo returns does nothing.
					if(m_oCurrentUseer == null)
					{
						return;
					}
					// Messages are offered only to online users; for offline users an alert is
					// shown instead.
					if(m_oCurrentUseer.IsOnline() == false)
					{
						m_app.Alert("暂不支持给离线用户发消息");
					}
					else
					{
						Intent intentEdit = new Intent(ActivityHomePage.this, ActivityEdit.class);
						intentEdit.putExtra("action_text", "发送");
						// Request code 0 routes the edited text to onActivityResult.
						startActivityForResult(intentEdit, 0);
					}
				}	
			}
		});
		//切换列表数据
		//切换二维码
		m_ui.m_tvQR.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				// Clearing the adapter before swapping it in and re-requesting means the QR feed
				// event appends to an empty list. The list's visibility is set later by that
				// reload event, which shows either the list or the empty prompt.
				m_enumTab = enumTabs.qr;
				EnableTextViewButton(m_ui.m_tvQR, true);
				EnableTextViewButton(m_ui.m_tvWeb, false);
				EnableTextViewButton(m_ui.m_tvPNet, false);
				m_ui.m_rlPNet.setVisibility(View.INVISIBLE);
				m_adapterQR.Clear();
				m_ui.m_listMain.setAdapter(m_adapterQR);				
				m_httpFeed.GetQRFeed(m_strMID, 0);
			}
		});
		//切换web
		m_ui.m_tvWeb.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				// Same pattern as the QR tab: the web adapter is emptied, shown and refilled by
				// the Event_ReloadData_FeedWeb handler.
				m_enumTab = enumTabs.web;
				EnableTextViewButton(m_ui.m_tvQR, false);
				EnableTextViewButton(m_ui.m_tvWeb, true);
				EnableTextViewButton(m_ui.m_tvPNet, false);
				m_ui.m_rlPNet.setVisibility(View.INVISIBLE);
				m_adapterWeb.Clear();
				m_ui.m_listMain.setAdapter(m_adapterWeb);
				m_adapterWeb.notifyDataSetChanged();
				m_httpFeed.GetUserFeed(m_strMID, 0);
			}
		});
		// On the owner's page this lists followed devices fetched with Friends_Get. On another
		// user's page it hides the list and shows the add/remove panel, whose text and action the
		// user-info reload sets.
		m_ui.m_tvPNet.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				m_enumTab = enumTabs.pnet;
				EnableTextViewButton(m_ui.m_tvQR, false);
				EnableTextViewButton(m_ui.m_tvWeb, false);
				EnableTextViewButton(m_ui.m_tvPNet, true);
				m_ui.m_tvPrompt.setVisibility(View.INVISIBLE);
				if(m_bMySelf)
				{
					m_ui.m_listMain.setVisibility(View.VISIBLE);
					m_ui.m_rlPNet.setVisibility(View.INVISIBLE);
					m_ui.m_listMain.setAdapter(m_adapterFriend);
					m_adapterFriend.notifyDataSetChanged();
					m_httpNeighbor.Friends_Get(m_strMID);
				}
				else
				{
					m_ui.m_listMain.setVisibility(View.INVISIBLE);
					m_ui.m_rlPNet.setVisibility(View.VISIBLE);
				}				
			}
		});
		// The enlarged avatar is an overlay that any tap dismisses.
		m_ui.m_ivBigAvatar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				m_ui.m_ivBigAvatar.setVisibility(View.GONE);
			}
		});
		// Ignored until user info has loaded, because the overlay needs the loaded user's MID.
		m_ui.m_ivAvatar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if(m_oCurrentUseer == null)
				{
					return;
				}
				m_ui.m_ivBigAvatar.setVisibility(View.VISIBLE);
				m_im.DisplayAvatar(m_oCurrentUseer.GetMID(), m_ui.m_ivBigAvatar, true);
			}
		});	
		return super.AttachEvent();
	}
	
	/**
	 * Dispatches on m_strCMD and acts only on HTTP_OK. A "ret" of 0 means success; otherwise the
	 * server's "msg" is alerted, and JSON errors are only printed. For the remove commands,
	 * success empties the matching adapter and refetches that feed from the start.
	 */
	public void onEventMainThread(HSEventHttp a_evHttp)
	{
		if(a_evHttp.m_strCMD.equals("feed.py/remove_resource_feed"))
		{
			if(a_evHttp.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK)
			{
				try 
				{
					if(a_evHttp.m_joData.getInt("ret") == 0)
					{
						m_adapterResource.Clear();
						m_httpFeed.GetResourceFeed(m_strMID, 0);
					}
					else
					{
						String strMsg = a_evHttp.m_joData.getString("msg");
						m_app.Alert(strMsg);
					}					
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}
		else if(a_evHttp.m_strCMD.equals("feed.py/remove_web_feed"))
		{
			if(a_evHttp.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK)
			{
				try 
				{
					if(a_evHttp.m_joData.getInt("ret") == 0)
					{
						m_adapterWeb.Clear();
						m_httpFeed.GetUserFeed(m_strMID, 0);
					}
					else
					{
						String strMsg = a_evHttp.m_joData.getString("msg");
						m_app.Alert(strMsg);
					}					
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}
		else if(a_evHttp.m_strCMD.equals("feed.py/remove_qr_feed"))
		{
			if(a_evHttp.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK)
			{
				try 
				{
					if(a_evHttp.m_joData.getInt("ret") == 0)
					{
						m_adapterQR.Clear();
						m_httpFeed.GetQRFeed(m_strMID, 0);
					}
					else
					{
						String strMsg = a_evHttp.m_joData.getString("msg");
						m_app.Alert(strMsg);
					}					
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}
		else if(a_evHttp.m_strCMD.equals("neighbor.py/add"))
		{
			// After a successful follow, user info is requested again. Its reload event rewrites
			// the P-net button text and listener to the new friend state.
			if(a_evHttp.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK)
			{
				try 
				{
					if(a_evHttp.m_joData.getInt("ret") == 0)
					{
						m_httpUserInfo.GetInfo(m_strMID);
					}
					else
					{
						String strMsg = a_evHttp.m_joData.getString("msg");
						m_app.Alert(strMsg);
					}
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}
		else if(a_evHttp.m_strCMD.equals("neighbor.py/remove"))
		{
			// Same refresh as after an add, so the button flips back to "添加该设备".
			if(a_evHttp.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK)
			{
				try 
				{
					if(a_evHttp.m_joData.getInt("ret") == 0)
					{
						m_httpUserInfo.GetInfo(m_strMID);
					}
					else
					{
						String strMsg = a_evHttp.m_joData.getString("msg");
						m_app.Alert(strMsg);
					}
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onEventMainThread(HSEventUI a_evUI) 
	{
		// Failing to load the user info closes the page, since the header and menu depend on it.
		if(a_evUI.m_enumEvent == HSEventUI.enumEvent.Event_Error_GetUserInfo)
		{
			finish();
		}
		else if(a_evUI.m_enumEvent == HSEventUI.enumEvent.Event_ReloadData_MyFriends)
		{
			// ReloadData returning 0 means there are friends to show; any other value shows the
			// "（空）" prompt in place of the list.
			if(m_adapterFriend.ReloadData() == 0)
			{
				// 显示数据
				m_ui.m_listMain.setVisibility(View.VISIBLE);
				m_ui.m_tvPrompt.setVisibility(View.GONE);
				m_adapterFriend.notifyDataSetChanged();
			}
			else
			{
				// 显示提示
				m_ui.m_listMain.setVisibility(View.GONE);
				m_ui.m_tvPrompt.setVisibility(View.VISIBLE);
				m_ui.m_tvPrompt.setText("（空）");
			}
		}
		else if(a_evUI.m_enumEvent == HSEventUI.enumEvent.Event_ReloadData_MyInfo
				|| a_evUI.m_enumEvent == HSEventUI.enumEvent.Event_ReloadData_UserInfo)
		{
			// The owner's page reads the owner's own record; any other page reads the record
			// cached for m_strMID.
			if(m_bMySelf == true)
			{
				m_oCurrentUseer = m_dm.GetMyInfo();
				
			}
			else
			{
				m_oCurrentUseer = m_dm.GetUserInfo(m_strMID);
				m_bFriend = m_oCurrentUseer.IsFriend();
				// The listener is replaced on every reload, so the button always acts on the
				// latest friend state.
				if(m_bFriend)
				{
					m_ui.m_tvPNet_Add.setText("不在关注该设备");
					m_ui.m_tvPNet_Prompt.setText("已关注该设备\n点击移除对该设备的关注");
					m_ui.m_tvPNet_Add.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							m_httpNeighbor.Friends_Remove(m_strMID);
						}
					});
				}
				else
				{
					m_ui.m_tvPNet_Add.setText("添加该设备");
					m_ui.m_tvPNet_Prompt.setText("点击添加该设备到我的关注列表");
					m_ui.m_tvPNet_Add.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							m_httpNeighbor.Friends_Add(m_strMID);
						}
					});
				}
			}
			if(m_oCurrentUseer.IsOnline())
			{
				m_ui.m_rlOnline.setVisibility(View.VISIBLE);
			}
			else
			{
				m_ui.m_rlOnline.setVisibility(View.GONE);
			}
			m_ui.m_tvPrompt.setVisibility(View.INVISIBLE);
			m_ui.m_tvNickName.setText(m_oCurrentUseer.GetNickName());
			m_ui.m_tvDesc.setText(m_oCurrentUseer.GetDesc());
			// The listener reads m_oCurrentUseer at click time, so it copies the description from
			// the latest reload.
			m_ui.m_tvDesc.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					m_app.SetClipboardText(m_oCurrentUseer.GetDesc());
					m_app.Alert("已复制到剪贴板");
				}
			});
			// Without an avatar the image view is left unchanged.
			if(m_oCurrentUseer.HasAvatar())
			{
				m_im.DisplayAvatar(m_oCurrentUseer.GetMID(), m_ui.m_ivAvatar, true);				
			}
			// Only the web tab refetches here. On the QR or P-net tab a reload, for example after
			// a follow, refreshes the header without loading web items into the list.
			if(m_enumTab == enumTabs.web)
			{
				m_httpFeed.GetUserFeed(m_strMID, 0);
			}
		}
		else if(a_evUI.m_enumEvent == HSEventUI.enumEvent.Event_Loading)
		{
			// Event_Loading and Event_Normal show and hide the loading overlay.
			m_ui.m_rlLoading.setVisibility(View.VISIBLE);
		}
		else if(a_evUI.m_enumEvent == HSEventUI.enumEvent.Event_Normal)
		{
			m_ui.m_rlLoading.setVisibility(View.GONE);
		}
		else if(a_evUI.m_enumEvent == HSEventUI.enumEvent.Event_ReloadData_FeedWeb)
		{
			// AddData returning 0 means the web feed for this MID has items; any other value shows
			// the "（空）" prompt in place of the list.
			if(m_adapterWeb.AddData(m_strMID) == 0)
			{
				// 显示数据
				m_ui.m_listMain.setVisibility(View.VISIBLE);
				m_ui.m_tvPrompt.setVisibility(View.GONE);
				m_adapterWeb.notifyDataSetChanged();
			}
			else
			{
				// 显示提示
				m_ui.m_listMain.setVisibility(View.GONE);
				m_ui.m_tvPrompt.setVisibility(View.VISIBLE);
				m_ui.m_tvPrompt.setText("（空）");
			}
		}
		else if(a_evUI.m_enumEvent == HSEventUI.enumEvent.Event_ReloadData_FeedResource)
		{
			// Same show-or-prompt rule, applied to the resource feed that is refetched after a
			// remove_resource_feed success.
			if(m_adapterResource.AddData(m_strMID) == 0)
			{
				// 显示数据
				m_ui.m_listMain.setVisibility(View.VISIBLE);
				m_ui.m_tvPrompt.setVisibility(View.GONE);
				m_adapterResource.notifyDataSetChanged();
			}
			else
			{
				// 显示提示
				m_ui.m_listMain.setVisibility(View.GONE);
				m_ui.m_tvPrompt.setVisibility(View.VISIBLE);
				m_ui.m_tvPrompt.setText("（空）");
			}
		}
		else if(a_evUI.m_enumEvent == HSEventUI.enumEvent.Event_ReloadData_FeedQR_Personal)
		{
			// Same show-or-prompt rule for the QR feed requested by the QR tab and after a
			// remove_qr_feed success.
			if(m_adapterQR.AddData(m_strMID) == 0)
			{
				// 显示数据
				m_ui.m_listMain.setVisibility(View.VISIBLE);
				m_ui.m_tvPrompt.setVisibility(View.GONE);
				m_adapterQR.notifyDataSetChanged();
			}
			else
			{
				// 显示提示
				m_ui.m_listMain.setVisibility(View.GONE);
				m_ui.m_tvPrompt.setVisibility(View.VISIBLE);
				m_ui.m_tvPrompt.setText("（空）");
			}
		}
	}

	/**
	 * Holds the page's view references, found by id in onCreate and read by the listeners and
	 * event handlers.
	 */
	class UI
	{
		TextView m_tvMenu;
		//专用
		RelativeLayout m_rlLoading;
		RelativeLayout m_rlOnline;
		//基本显示
		ListView m_listMain;
		ImageView m_ivAvatar;
		ImageView m_ivBigAvatar;
		TextView m_tvNickName;
		TextView m_tvDesc;
		TextView m_tvImgPrompt;
		TextView m_tvWeb;
		TextView m_tvQR;
		
		TextView m_tvPNet;
		
		TextView m_tvPrompt;
		
		RelativeLayout m_rlPNet;
		TextView m_tvPNet_Add;
		TextView m_tvPNet_Prompt;
	}	
}
