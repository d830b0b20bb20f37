/*
 * Binds a list of PPanSlot records into list rows, choosing each row's icon, buttons and click
 * actions from the slot's type, status and expiry and from the list mode passed to the
 * constructor. ReloadData fills the list from the data manager and filters it by mode; getView
 * then reads rows by position. Click handlers either start activities by intent action string or
 * call HTTPPPan directly. In select_matched and select_download modes, SetAssignee and SetURL
 * should be called before a row is tapped, because Event_ClickSlot reads those fields only when
 * the click happens.
 */
package com.p2p.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hs.main.HSFramework;
import com.hs.util.ui.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.p2p.db.PPanSlot;
import com.p2p.httpapi.HTTPPPan;
import com.psou.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterSlot extends SACAdapter {
	
	/**
	 * Backing list for getCount and getView; ReloadData clears and refills it.
	 */
	protected ArrayList<PPanSlot> m_listPPanSlot 				= new ArrayList<PPanSlot>();
	protected HTTPPPan m_httpPPan;
	
	/**
	 * Set only in the constructor, so the list mode stays the same for this adapter's lifetime.
	 */
	protected ActivityPPanSlotList.enumType m_type;
	/**
	 * Read only by Event_ClickSlot in select_matched mode and sent as the "assignee" extra; null
	 * until SetAssignee is called.
	 */
	protected String m_strAssignee;
	/**
	 * Read only by Event_ClickSlot in select_download mode and sent as the "url" extra.
	 */
	protected String m_strURL;
	
	public AdapterSlot(ActivityPPanSlotList.enumType type){
		m_type = type;
		m_httpPPan = m_app.GetHttpPPan();
	}
	
	/**
	 * Like SetURL, this always returns 0.
	 */
	public int SetAssignee(String assignee){
		m_strAssignee = assignee;
		return 0;
	}
	
	public int SetURL(String url) {
		m_strURL = url;
		return 0;
	}
	
	protected int HideAllButton(ViewSlotItem vsi){
		vsi.m_btExpansion.setVisibility(View.GONE);
		vsi.m_btRenewal.setVisibility(View.GONE);
		vsi.m_btAssign.setVisibility(View.GONE);
		vsi.m_btPay.setVisibility(View.GONE);
		
		return 0;
	}
	
	protected int ShowAllButton(ViewSlotItem vsi){
		vsi.m_btExpansion.setVisibility(View.VISIBLE);
		vsi.m_btRenewal.setVisibility(View.VISIBLE);
		vsi.m_btAssign.setVisibility(View.VISIBLE);
		vsi.m_btPay.setVisibility(View.VISIBLE);
		
		return 0;
	}
	
	/**
	 * Sets visibility and clickability together, so a button hidden earlier in the same bind
	 * reappears.
	 */
	protected int EnableButton(Button bt){
		bt.setVisibility(View.VISIBLE);
		bt.setTextColor(0xFFFFFFFF);
		bt.setClickable(true);
		return 0;
	}
	
	/**
	 * Makes the button visible even if HideAllButton just hid it, so the status branches call
	 * HideAllButton first and then bring back a single greyed button.
	 */
	protected int DisableButton(Button bt){
		bt.setVisibility(View.VISIBLE);
		bt.setTextColor(0xFF777777);
		bt.setClickable(false);
		bt.setFocusable(false);
		return 0;
	}
	
	protected int EnableButton(Button bt, String text){
		EnableButton(bt);
		bt.setText(text);
		return 0;
	}
	
	protected int DisableButton(Button bt, String text){
		DisableButton(bt);
		bt.setText(text);
		return 0;
	}
	
	protected int HideButton(Button bt){
		bt.setVisibility(View.GONE);
		return 0;
	}
	
	@Override
	public int getCount() {
		return m_listPPanSlot.size();		
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View cView, ViewGroup arg2) {
		ViewSlotItem vsi;
		final PPanSlot slot = m_listPPanSlot.get(position);
		if(cView == null){
			// The view holder is built only when a new row is inflated; recycled rows get it back
			// from their tag.
			cView = View.inflate(m_avHost, R.layout.adapter_slotitem_normal, null);
			vsi = new ViewSlotItem(m_avHost);
			vsi.m_tvSlotTitle = (TextView) cView.findViewById(R.id.tv_content);
			vsi.m_pbSlotSize.m_pbSlotSize = (ProgressBar) cView.findViewById(R.id.pb_slot_size);
			vsi.m_pbSlotSize.m_tvSlotSize = (TextView) cView.findViewById(R.id.tv_slot_size);
			
			vsi.m_btRenewal = (Button) cView.findViewById(R.id.bt_remain);
			vsi.m_btExpansion = (Button) cView.findViewById(R.id.bt_expansion);
			vsi.m_btAssign = (Button) cView.findViewById(R.id.bt_assign);
			
			vsi.m_ivIcon = (ImageView) cView.findViewById(R.id.iv_icon);
			vsi.m_llSlotInfo = (LinearLayout) cView.findViewById(R.id.ll_slot_info);
			// Set only at inflation, which is enough because m_type never changes after
			// construction.
			if(m_type == ActivityPPanSlotList.enumType.normal){
				vsi.m_llSlotInfo.setVisibility(View.VISIBLE);
			}else{
				vsi.m_llSlotInfo.setVisibility(View.GONE);
			}
			
			vsi.m_btPay = (Button) cView.findViewById(R.id.bt_pay);
			cView.setTag(vsi);
		}else{
			vsi = (ViewSlotItem)cView.getTag();
		}
		
		
		// Clearing the row listener means a row whose branch sets none (for example the waiting,
		// sold, refused and paymail cases) is inert and cannot act on a previously bound slot.
		cView.setOnClickListener(null);
		// a recycled row may still carry the long-click menu of another slot
		cView.setOnLongClickListener(null);
		
		vsi.m_tvSlotTitle.setText(Html.fromHtml(slot.m_strSlotTitle));
		
		// Rounded corners with radius 20; loading, empty-URI and failure states all fall back to
		// the same logo drawable.
		DisplayImageOptions options = (new DisplayImageOptions.Builder())
				.showImageOnLoading(R.drawable.pan_logo)
				.displayer(new RoundedBitmapDisplayer(20))
				.showImageForEmptyUri(R.drawable.pan_logo)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnFail(R.drawable.pan_logo)
				.cacheInMemory(false)
				
				.build();
		
		// The icon is chosen before the type is checked, so any slot in need_payment status gets
		// the alternate icon whatever its type.
		int resID = R.drawable.disk;
		if(slot.m_statusSlot == PPanSlot.enumSlotStatus.need_payment){
			resID = R.drawable.mail;
		}
		ImageLoader.getInstance().displayImage("drawable://"+String.valueOf(resID), 
				vsi.m_ivIcon, 
				options, 
				new ImageLoadingListener(){	
				//will be called when the image loading is started
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				// will be called when the image loading is failed for some reason
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					
				}
				
				// will be called when the image loading is cancelled for some reason
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}});
		
		// The progress bar receives the slot's used size and its capacity.
		vsi.m_pbSlotSize.SetProgressFileSize(slot.m_nFileSize, slot.m_nSlotSize);
		
		
		// Every bind starts with all four buttons visible, so each status branch below has to hide
		// the ones it does not use. Rows of paymail type hide all four; rows of any other type
		// keep all four visible.
		ShowAllButton(vsi);
		
		// 续期按钮默认动作
		View.OnClickListener onClickExpansion = new View.OnClickListener(){

			// Opens the renewal screen for this slot; it is reused both by the renewal button and
			// as the row click of an expired slot.
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("psou.ppan.renewal");
				intent.putExtra("slot_id", slot.m_strID);
				m_avHost.startActivity(intent);
			}
			
		};
		// Webpage slots keep only the renewal button, which shows the remaining time.
		if(slot.m_type == PPanSlot.enumSlotType.my_webpage){
			vsi.m_btPay.setVisibility(View.GONE);
			vsi.m_btAssign.setVisibility(View.GONE);
			vsi.m_btExpansion.setVisibility(View.GONE);
			
			cView.setOnClickListener(new Event_ClickSlot(slot.m_strID, slot.m_strSlotTitle, slot.m_type));
			vsi.m_btRenewal.setOnClickListener(onClickExpansion);
			// Zero counts as expired. In that case the buttons are hidden, the renewal button
			// returns greyed out with a fixed label, and tapping the row opens renewal instead of
			// the slot.
			if(slot.m_nExpired <= 0){
				HideAllButton(vsi);
				DisableButton(vsi.m_btRenewal, "已过期");
				cView.setOnClickListener(onClickExpansion);
			}else{
				EnableButton(vsi.m_btRenewal, slot.GetExpiredTime());
			}
		}else if(slot.m_type == PPanSlot.enumSlotType.normal){
			vsi.m_btRenewal.setOnClickListener(onClickExpansion);
			if(slot.m_nExpired <= 0){
				HideAllButton(vsi);
				DisableButton(vsi.m_btRenewal, "已过期");
				cView.setOnClickListener(onClickExpansion);
			}else{
				ShowAllButton(vsi);
				// Each status below decides which buttons stay visible and which row listeners are
				// set; statuses that match no branch keep all four buttons visible.
				if(slot.m_statusSlot == PPanSlot.enumSlotStatus.normal){
					// 正常状态
					HideButton(vsi.m_btPay);
					EnableButton(vsi.m_btRenewal, slot.GetExpiredTime());
					EnableButton(vsi.m_btAssign, "过户");
					vsi.m_btExpansion.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							// The expansion button only shows an alert here.
							m_app.Alert("该版本暂不支持");
						}
						
					});
					
					vsi.m_btAssign.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setAction("psou.ppan.assign");
							intent.putExtra("slot_id", slot.m_strID);
							m_avHost.startActivity(intent);
						}
						
					});
					
					cView.setOnClickListener(new Event_ClickSlot(slot.m_strID, slot.m_strSlotTitle, slot.m_type));
					// The rename/delete menu is attached only in the normal list mode, while the
					// wait_pay_tax branch below attaches it in every mode.
					if(m_type == ActivityPPanSlotList.enumType.normal){
						cView.setOnLongClickListener(new Event_LongClickSlot(slot.m_strID));
					}
				}else if(slot.m_statusSlot == PPanSlot.enumSlotStatus.wait_pay_tax){
					// Shows the renewal time and an enabled pay button that opens the assign
					// screen with the slot name.
					HideAllButton(vsi);
					EnableButton(vsi.m_btRenewal, slot.GetExpiredTime());
					EnableButton(vsi.m_btPay, "支付过户手续费");
					vsi.m_btPay.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setAction("psou.ppan.assign");
							intent.putExtra("slot_id", slot.m_strID);
							intent.putExtra("slot_name", slot.m_strSlotTitle);
							m_avHost.startActivity(intent);
						}
						
					});
					
					cView.setOnClickListener(new Event_ClickSlot(slot.m_strID, slot.m_strSlotTitle, slot.m_type));
					cView.setOnLongClickListener(new Event_LongClickSlot(slot.m_strID));
				}else if(slot.m_statusSlot == PPanSlot.enumSlotStatus.wait_pay_buyer){
					// 等对方付款状态
					HideAllButton(vsi);
					// Only a greyed assign button carrying a status label remains, and the row has
					// no click action.
					DisableButton(vsi.m_btAssign, "等对方付款");
				}else if(slot.m_statusSlot == PPanSlot.enumSlotStatus.wait_pay_slot){
					// 转出空间，等待支付
					HideAllButton(vsi);
					DisableButton(vsi.m_btAssign, "支付");
				}else if(slot.m_statusSlot == PPanSlot.enumSlotStatus.sold){
					// 空间已经转出
					HideAllButton(vsi);
					DisableButton(vsi.m_btAssign, "已转出");
				}else if(slot.m_statusSlot == PPanSlot.enumSlotStatus.refused){
					HideAllButton(vsi);
					DisableButton(vsi.m_btAssign, "已拒绝");
				}else if(slot.m_statusSlot == PPanSlot.enumSlotStatus.need_payment){
					HideAllButton(vsi);
					// The remaining time is shown greyed out while the price appears on the pay
					// button.
					DisableButton(vsi.m_btRenewal, slot.GetExpiredTime());
					// The price is stored in hundredths; the float cast avoids integer division,
					// so 1999 becomes 19.99 and is shown as "¥19.99" rather than 19.
					EnableButton(vsi.m_btPay, String.format("¥%.2f", (float)slot.m_nPrice/100));
					vsi.m_btPay.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The pay button calls the HTTP API directly, while the row click
							// below opens a three-item dialog.
							m_httpPPan.GetOrderAssignPayment(slot.m_strID);
						}});
					cView.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							
							new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog)
								.setTitle("付费过户")
								.setItems(new String[]{
										"付款",
										"拒绝接收",
										"浏览文件",
								}, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// which is the index into the item array above: 0 starts
										// payment, 1 refuses the transfer, 2 browses the slot's
										// files.
										if(which == 0){
											// 付款
											// 去支付
											Intent intent = new Intent();
											intent.setAction("psou.ppan.pay");
											
											// The payment screen receives the slot ID as a JSON
											// string under ActivityPay.PAY_PARAM, with the item
											// type marking it as an assign payment.
											JSONObject param = new JSONObject();
											try {
												param.put("slot_id", slot.m_strID);
											} catch (JSONException e) {
												e.printStackTrace();
											}
											intent.putExtra(ActivityPay.PAY_ITEM_TYPE, ActivityPay.PAY_ITEM_TYPE_ASSIGN_PAYMENT);
											intent.putExtra(ActivityPay.PAY_PARAM, param.toString());
											// The "debug" extra is "debug" or "online" depending
											// on the framework's debug flag.
											if(HSFramework.GetInstance().IsDebug()){
												intent.putExtra("debug", "debug");
											}else{
												intent.putExtra("debug", "online");
											}
											m_avHost.startActivity(intent);
											
										}else if(which == 1){
											// 拒绝接收
											m_httpPPan.RefuseAssign(slot.m_strID);
										}else if(which == 2){
											// 浏览文件
											Intent intent = new Intent();
											intent.setAction("psou.ppan.slotfiles");
											intent.putExtra("slot_id", slot.m_strID);
											intent.putExtra("slot_type", slot.m_type.toString());
											m_avHost.startActivity(intent);
										}
										
										// Runs after every choice, so the menu closes whichever
										// item was picked.
										dialog.dismiss();
									}
								}).show();
						}
						
					});
				}
			}
		}else if(slot.m_type == PPanSlot.enumSlotType.paymail){
			// Paymail rows set no listeners, so after the reset above they show no buttons and
			// ignore taps.
			HideAllButton(vsi);
			
		}
		
		
		return cView;
	}
	
	/**
	 * The backing list is cleared before the fetch, so if GetSlotList adds nothing the adapter
	 * ends up empty.
	 */
	public int ReloadData(){
		m_listPPanSlot.clear();
		ArrayList<PPanSlot> list = new ArrayList<PPanSlot>();
		m_dm.GetSlotList(list);
		
		for(PPanSlot slot: list){
			// The download picker keeps only normal slots that have not expired. For example, from
			// a normal slot with expiry 0, a normal slot with 5 and a webpage slot with 5, only
			// the second is kept.
			if(m_type == ActivityPPanSlotList.enumType.select_download){
				if(slot.m_type == PPanSlot.enumSlotType.normal && slot.m_nExpired > 0){
					m_listPPanSlot.add(slot);
				}
			}else{
				m_listPPanSlot.add(slot);
			}
			
		}
		
		return 0;
	}
	
	public boolean IsEmpty(){
		return m_listPPanSlot.isEmpty();
	}
	
    /**
     * Holds the row's child views and is stored as the row's tag; only its fields are used here.
     */
    class ViewSlotItem extends View{
    	TextView m_tvSlotTitle;
    	ImageView m_ivIcon;
    	HSProgressBar m_pbSlotSize 			= new HSProgressBar();
    	Button m_btRenewal, m_btExpansion, m_btAssign;
    	Button m_btPay;
    	LinearLayout m_llSlotInfo;
    	public ViewSlotItem(Context context) {
    		super(context);
    	}

    }
    
    
    /**
     * Copies the slot's ID, name and type when the row is bound, and picks the action by the
     * adapter's list mode when the row is clicked.
     */
    class Event_ClickSlot implements View.OnClickListener{
    	
    	protected String m_strSlotID;
    	protected String m_strSlotName;
    	protected PPanSlot.enumSlotType m_enumType;
    
    	public Event_ClickSlot(String slot_id, String slot_name, PPanSlot.enumSlotType type){
    		m_strSlotID = slot_id;
    		m_strSlotName = slot_name;
    		m_enumType = type;
    	}

		@Override
		public void onClick(View arg0) {
			if(m_type == ActivityPPanSlotList.enumType.normal){
                Intent intent = new Intent();
                intent.setAction("psou.ppan.slotfiles");
                intent.putExtra("slot_id", m_strSlotID);
                intent.putExtra("slot_name", m_strSlotName);
                intent.putExtra("slot_type", m_enumType.toString());
                m_avHost.startActivity(intent);
			}else if(m_type == ActivityPPanSlotList.enumType.select_matched){
				Intent intent = new Intent();
				intent.setAction("psou.ppan.assign");
				intent.putExtra("slot_id", m_strSlotID);
				intent.putExtra("slot_name", m_strSlotName);
				intent.putExtra("assignee", m_strAssignee);
				m_avHost.startActivity(intent);
				m_avHost.finish();
			}else if(m_type == ActivityPPanSlotList.enumType.select_download){
				Intent intent = new Intent();
				intent.setAction("psou.ppan.download");
				intent.putExtra("slot_id", m_strSlotID);
				intent.putExtra("slot_name", m_strSlotName);
				intent.putExtra("slot_type", m_enumType.toString());
				intent.putExtra("url", m_strURL);
				m_avHost.startActivity(intent);
				m_avHost.finish();
			}
		}

    }
    
	/**
	 * Returning true from onLongClick consumes the event, so a long press does not also fire the
	 * row's click listener.
	 */
	class Event_LongClickSlot implements View.OnLongClickListener{

		protected String m_strSlotID;
		public Event_LongClickSlot(String slot_id){
			m_strSlotID = slot_id;
		}
		
		@Override
		public boolean onLongClick(View arg0) {
			new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog)
			.setTitle("菜单")
			.setItems(new String[]{
					"重命名",
					"删除",
			}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == 0){
						final EditText et = new EditText(m_avHost);
						et.setTextColor(0xFF000000);
						et.setBackgroundColor(0xEEEEEEEE);
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				        et.setLayoutParams(params);
				        int padding = ViewUtils.getPXbyDP(m_avHost, 10);
				        et.setPadding(padding, padding, padding, padding);
						
						new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog).setTitle("重命名")
						.setIcon(android.R.drawable.ic_dialog_info).setView(et)
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								String name = et.getText().toString();
								// Only an exactly empty name is rejected; any other text is sent
								// to RenameSlot.
								if(name.equals("")){
									m_app.Alert("不能为空");
								}else{
									m_httpPPan.RenameSlot(m_strSlotID, name);
								}
							}
						}).setNegativeButton("取消",null).show();
					}
					else if(which == 1){
						// Deletion waits for confirmation in a separate prompt; only its OK button
						// calls DelSlot.
						final DialogPrompt dPrompt = new DialogPrompt(m_avHost);
						dPrompt.SetTitle("是否确定删除?");
						dPrompt.SetAvatarResource(R.drawable.avatar_mm03);
						dPrompt.SetContent("正在进行删除操作，请确认。\n请注意：删除后不可恢复。");
						dPrompt.SetButtonText("确认", "取消");
						dPrompt.SetOnClickOK(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								m_httpPPan.DelSlot(m_strSlotID);
								dPrompt.hide();
								dPrompt.dismiss();
							}
						});
						dPrompt.SetOnClickCancel(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								dPrompt.hide();
								dPrompt.dismiss();
							}
							
						});
						dPrompt.show();
						dPrompt.ShowOK(true);
						dPrompt.ShowCancel(true);
					}
					
					
					// The menu closes right away, while the rename or delete dialog opened from it
					// stays on screen.
					dialog.dismiss();
				}
			}).show();
			return true;
		}
		
	}
}
