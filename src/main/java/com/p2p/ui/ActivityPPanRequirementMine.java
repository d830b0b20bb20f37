/*
 * Shows the user's own market requirement and lets them edit and resubmit it. onCreate binds the
 * views and asks HTTPPPan for the saved requirement, and the reply arrives later in
 * onEventMainThread. That reply builds m_template, and LoadViewFromTemplate then draws selectable
 * buttons for file type, file count, price and slot size, preselecting the saved values. The OK
 * handler reads the selected tags back with GetSelectTags, checks each group, and sends
 * UpdateMyRequirement. A successful update reply closes the activity.
 */
package com.p2p.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs.event.HSEventHttp;
import com.hs.util.ui.ViewUtils;
import com.p2p.db.Requirement.FileCount;
import com.p2p.db.Requirement.FileType;
import com.p2p.db.Requirement.Price;
import com.p2p.db.Requirement.SlotSize;
import com.p2p.db.Requirement.Template;
import com.p2p.httpapi.HTTPPPan;
import com.psou.R;
import com.view.ViewIconButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPPanRequirementMine extends ActivityPPanBase
{
	// region utility classes
	class UI
	{
		TextView m_tvMenu;
		TextView m_tvOK;
		ListView m_lvMain;
		RelativeLayout m_rlNoDataPrompt;
		/**
		 * The three file-type rows hold template entries 0–2, 3–5 and 6 onward, so one logical
		 * group spans several layouts; the price rows below are split the same way.
		 */
		LinearLayout m_llFileType_1;
		LinearLayout m_llFileType_2;
		LinearLayout m_llFileType_3;
		LinearLayout m_llFileCount;
		LinearLayout m_llPrice_1;
		LinearLayout m_llPrice_2;
		LinearLayout m_llPrice_3;
		LinearLayout m_llSlotSize;
		EditText 	m_etDesc;
		CheckBox	m_cbPublic;
	}
	// endregion

	protected UI	 	m_ui = new UI();
	protected HTTPPPan 	m_httpPPan;
	/**
	 * Null until a get_requirement_mine reply arrives; LoadViewFromTemplate reads it, so it must
	 * be set before any call to that method.
	 */
	protected Template	m_template;
	protected int 		m_nTotal_FileType = -1; 

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_requirement_mine);
		m_ui.m_tvOK = (TextView)findViewById(R.id.tv_ok);
		m_ui.m_llFileType_1 = (LinearLayout)findViewById(R.id.ll_host_filetype_1);
		m_ui.m_llFileType_2 = (LinearLayout)findViewById(R.id.ll_host_filetype_2);
		m_ui.m_llFileType_3 = (LinearLayout)findViewById(R.id.ll_host_filetype_3);
		m_ui.m_llFileCount = (LinearLayout)findViewById(R.id.ll_host_filecount);
		m_ui.m_llPrice_1 = (LinearLayout)findViewById(R.id.ll_host_price_1);
		m_ui.m_llPrice_2 = (LinearLayout)findViewById(R.id.ll_host_price_2);
		m_ui.m_llPrice_3 = (LinearLayout)findViewById(R.id.ll_host_price_3);
		m_ui.m_llSlotSize = (LinearLayout)findViewById(R.id.ll_host_slotsize);
		m_ui.m_etDesc = (EditText)findViewById(R.id.et_desc);
		m_ui.m_cbPublic = (CheckBox)findViewById(R.id.cb_public);

		SetTitle("我的需求");
		ShowMenu(false);
		AttachEvent();

		// The request is asynchronous, so the option rows stay empty until the reply event fills
		// them in.
		m_httpPPan = m_app.GetHttpPPan();
		m_httpPPan.GetMyRequirement();
	}

	@Override
	protected int AttachEvent()
	{
		super.AttachEvent();
		m_ui.m_tvOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Price rows are searched in order and the search stops at the first row that has
				// a selection.
				ArrayList<String> listSelect = new ArrayList<String>();
				GetSelectTags(m_ui.m_llPrice_1 ,listSelect);
				if(listSelect.size() == 0) {
					GetSelectTags(m_ui.m_llPrice_2 ,listSelect);
				} if(listSelect.size() == 0) {
					GetSelectTags(m_ui.m_llPrice_3 ,listSelect);
				}
				if(listSelect.size() == 0) {
					m_app.Alert("请选择付费意愿");
					return;
				}
				// Tags are the template's m_strPrice values set in LoadViewFromTemplate; only the
				// first selected one is sent.
				String strPrice = listSelect.get(0);

				// Reusing listSelect is fine because GetSelectTags clears it first, and strPrice
				// has already been copied out.
				GetSelectTags(m_ui.m_llSlotSize ,listSelect);
				if(listSelect.size() == 0) {
					m_app.Alert("请选择P盘大小");
					return;
				}
				String strSlotSize= listSelect.get(0);

				GetSelectTags(m_ui.m_llFileCount,listSelect);
				if(listSelect.size() == 0) {
					m_app.Alert("请选择文件个数要求");
					return;
				}
				String strFileCount = listSelect.get(0);

				// A separate list is needed because each GetSelectTags call wipes listSelect,
				// which would lose the earlier rows' file types.
				ArrayList<String> listTotalSelect = new ArrayList<String>();
				GetSelectTags(m_ui.m_llFileType_1,listSelect);
				listTotalSelect.addAll(listSelect);
				GetSelectTags(m_ui.m_llFileType_2,listSelect);
				listTotalSelect.addAll(listSelect);
				GetSelectTags(m_ui.m_llFileType_3,listSelect);
				listTotalSelect.addAll(listSelect);

				if(listTotalSelect.size() == 0) {
					m_app.Alert("请选择文件类型");
					return;
				}

				String strDesc = m_ui.m_etDesc.getText().toString();
				if(TextUtils.isEmpty(strDesc)) {
					m_app.Alert("需求描述不能为空");
					return;
				}

				boolean bPublic = m_ui.m_cbPublic.isChecked();

				// The outcome is handled in onEventMainThread under the update_requirement_mine
				// command.
				m_httpPPan.UpdateMyRequirement(listTotalSelect,strFileCount,strSlotSize,strPrice,strDesc,bPublic);
			}
		});
		return 0;
	}
	/**
	 * Counts the direct children whose selected flag is set; a group with no children gives 0. The
	 * click handlers use it to enforce their limits.
	 */
	protected int GetSelectCount(ViewGroup llHost)
	{
		int nCount = 0;
		for(int i = 0; i < llHost.getChildCount(); i++) {
			boolean bSelect = llHost.getChildAt(i).isSelected();
			nCount += (bSelect?1:0);
		}
		return nCount;
	}
	/**
	 * Replaces the list's contents with the tags of the selected children, in child order, cast to
	 * String. With no selection the list ends up empty. The return value is always 0.
	 */
	protected int GetSelectTags(ViewGroup llHost ,ArrayList<String> listTag)
	{
		listTag.clear();
		for(int i = 0; i < llHost.getChildCount(); i++) {
			if(!llHost.getChildAt(i).isSelected())
				continue;
			listTag.add((String) llHost.getChildAt(i).getTag());
		}
		return 0;
	}
	/**
	 * Deselects every direct child; the single-choice groups call it before reselecting the
	 * clicked button.
	 */
	protected int ClearSelectCount(ViewGroup llHost)
	{
		for(int i = 0; i < llHost.getChildCount(); i++) {
			llHost.getChildAt(i).setSelected(false);
		}
		return 0;
	}
	/**
	 * With an empty object every optString gives "" and optInt gives 0. The public box is
	 * unchecked, the description is cleared, and parsing file_type fails into the empty-array
	 * fallback, so no file type is preselected.
	 */
	protected int LoadViewFromTemplate()
	{
		JSONObject dummy = new JSONObject();
		return LoadViewFromTemplate(dummy);
	}
	/**
	 * m_template must be loaded before this is called; it supplies every option drawn here. Each
	 * group's host rows are emptied first so a second call does not duplicate buttons.
	 */
	protected int LoadViewFromTemplate(JSONObject object)
	{
		String strFC = object.optString("file_count");
		String strPrice = object.optString("price");
		String strSS = object.optString("slot_size");
		int nStatus = object.optInt("status");
		// A status of 1 is the only value that checks the public box.
		boolean bCheck = (nStatus == 1);
		// file_type holds a JSON array encoded as a string, so it is parsed separately. A value
		// like ["a","b"] preselects the buttons tagged "a" or "b"; if parsing fails, the catch
		// falls back to an empty array.
		String strFTs = object.optString("file_type");
		JSONArray jaFileType = null;
		try {
			jaFileType = new JSONArray(strFTs);
		} catch (JSONException e) {
			e.printStackTrace();
			jaFileType = new JSONArray();
		}
		String strDesc = object.optString("desc");
		m_ui.m_etDesc.setText(strDesc);
		m_ui.m_cbPublic.setChecked(bCheck);

		// Each group's rows are emptied before drawing, so a repeated call does not stack
		// duplicate buttons.
		m_ui.m_llFileType_1.removeAllViews();
		m_ui.m_llFileType_2.removeAllViews();
		m_ui.m_llFileType_3.removeAllViews();
		for(int i=0;i<m_template.m_listFileType.size();i++)
		{
			final FileType ft = m_template.m_listFileType.get(i);
			final ViewIconButton vib = new ViewIconButton(this);
			vib.SetContent(ft.m_strDisplayName);
			vib.SetTag(ft.m_strFileType);
			LinearLayout.LayoutParams lpItem = new  LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lpItem.setMargins(0 ,0 ,ViewUtils.getPXbyDP(this ,10.0f) ,0);
			vib.SetIconImage(AdapterFileItem.GetImageResourceFromCategor(ft.m_enumCategory));
			vib.SetEvent_Clicked(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// at most 3 file types may be selected across all rows
					int nSelectedCount = GetSelectCount(m_ui.m_llFileType_1);
					nSelectedCount += GetSelectCount(m_ui.m_llFileType_2);
					nSelectedCount += GetSelectCount(m_ui.m_llFileType_3);
					// The total includes the button just clicked. A fourth pick makes it 4, so
					// only that button is cleared and three stay selected.
					if(nSelectedCount > 3) {
						m_app.Alert("最多选3个");
						vib.ClearSelect();
					}
				}
			});
			// A type listed more than once in the saved array is just selected again, which has no
			// further effect.
			for(int m = 0 ;m<jaFileType.length();m++) {
				if (ft.m_strFileType.equals(jaFileType.optString(m))) {
					vib.SetSelect();
				}
			}

			// With 8 file types, for example, i = 0..2 go to row 1, 3..5 to row 2, and 6..7 to row
			// 3.
			if(i < 3)
				m_ui.m_llFileType_1.addView(vib.GetView() ,lpItem);
			else if(i < 6)
				m_ui.m_llFileType_2.addView(vib.GetView() ,lpItem);
			else
				m_ui.m_llFileType_3.addView(vib.GetView(), lpItem);
		}
		m_ui.m_llFileCount.removeAllViews();
		for(int i=0;i<m_template.m_listFileCount.size();i++)
		{
			final FileCount temp = m_template.m_listFileCount.get(i);
			final ViewIconButton vib = new ViewIconButton(this);
			vib.SetContent(temp.m_strDisplayName);
			vib.SetIconImage(R.drawable.filecount);
			vib.SetTag(temp.m_strFileCount);
			// The saved file count is matched against each option's tag by exact string equality.
			if(temp.m_strFileCount.equals(strFC))
				vib.SetSelect();
			vib.SetEvent_Clicked(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// If any button in the row is selected, the whole row is cleared and the
					// clicked one reselected, so at most one stays chosen; when the count is 0
					// nothing changes.
					if(GetSelectCount(m_ui.m_llFileCount) > 0) {
						ClearSelectCount(m_ui.m_llFileCount);
						vib.SetSelect();
					}
				}
			});
			LinearLayout.LayoutParams lpItem = new  LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lpItem.setMargins(0 ,0 ,ViewUtils.getPXbyDP(this ,10.0f) ,0);
			m_ui.m_llFileCount.addView(vib.GetView() ,lpItem);
		}
		m_ui.m_llPrice_1.removeAllViews();
		m_ui.m_llPrice_2.removeAllViews();
		m_ui.m_llPrice_3.removeAllViews();
		for(int i=0;i<m_template.m_listPrice.size();i++)
		{
			final Price temp = m_template.m_listPrice.get(i);
			final ViewIconButton vib = new ViewIconButton(this);
			vib.SetContent(temp.m_strDisplayName);
			vib.SetIconImage(R.drawable.money);
			vib.SetTag(temp.m_strPrice);
			if(temp.m_strPrice.equals(strPrice))
				vib.SetSelect();
			vib.SetEvent_Clicked(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Price is single-choice across all three rows, so the count and the clearing
					// cover every row, not just the one holding this button.
					int nCount = GetSelectCount(m_ui.m_llPrice_1)
							+ GetSelectCount(m_ui.m_llPrice_2)
							+ GetSelectCount(m_ui.m_llPrice_3);
					if(nCount > 0) {
						ClearSelectCount(m_ui.m_llPrice_1);
						ClearSelectCount(m_ui.m_llPrice_2);
						ClearSelectCount(m_ui.m_llPrice_3);
						vib.SetSelect();
					}
				}
			});
			LinearLayout.LayoutParams lpItem = new  LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lpItem.setMargins(0 ,0 ,ViewUtils.getPXbyDP(this ,10.0f) ,0);
			// Price options are spread over the rows by index, the same way as file types.
			if(i < 3)
				m_ui.m_llPrice_1.addView(vib.GetView() ,lpItem);
			else if(i < 6)
				m_ui.m_llPrice_2.addView(vib.GetView() ,lpItem);
			else
				m_ui.m_llPrice_3.addView(vib.GetView() ,lpItem);
		}
		m_ui.m_llSlotSize.removeAllViews();
		for(int i=0;i<m_template.m_listSlotSize.size();i++)
		{
			final SlotSize temp = m_template.m_listSlotSize.get(i);
			final ViewIconButton vib = new ViewIconButton(this);
			vib.SetIconImage(R.drawable.disk);
			vib.SetContent(temp.m_strDisplayName);
			vib.SetTag(temp.m_strSlotSize);
			// The saved slot size is preselected by exact tag match.
			if(temp.m_strSlotSize.equals(strSS))
				vib.SetSelect();
			vib.SetEvent_Clicked(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Same single-choice rule as file count, applied to the slot-size row.
					if(GetSelectCount(m_ui.m_llSlotSize) > 0){
						ClearSelectCount(m_ui.m_llSlotSize);
						vib.SetSelect();
					}
				}
			});
			LinearLayout.LayoutParams lpItem = new  LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lpItem.setMargins(0 ,0 ,ViewUtils.getPXbyDP(this ,10.0f) ,0);
			m_ui.m_llSlotSize.addView(vib.GetView() ,lpItem);
		}

		return 0;
	}
	@SuppressWarnings("unused")
	public void onEventMainThread(HSEventHttp event)
	{
		// Events without a command, or whose HTTP status is not OK, are ignored; the rest are
		// dispatched by command string.
		if(TextUtils.isEmpty(event.m_strCMD))
			return;
		if(event.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK)
		{
			if(event.m_strCMD.equals("ppan_market.py/update_requirement_mine"))
			{
				try 
				{
					// A missing "ret" makes getInt throw; the catch only logs it, so the screen
					// stays as it was.
					int ret = event.m_joData.getInt("ret");
					if(ret == 0)
					{
						// The activity closes only when ret is 0; any other code leaves the form
						// open with no message.
						finish();
						m_app.Alert("需求更新成功");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if(event.m_strCMD.equals("ppan_market.py/get_requirement_mine"))
			{
				try 
				{
					int ret = event.m_joData.getInt("ret");
					if(ret == 0)
					{
						m_app.Alert("已获取我的需求");
						// The template is rebuilt before drawing because LoadViewFromTemplate
						// takes every option from m_template.
						JSONObject joTemplate = event.m_joData.optJSONObject("template");
						m_template = new Template();
						m_template.LoadFromJSON(joTemplate);
						JSONObject jobMine = event.m_joData.optJSONObject("mine");
						LoadViewFromTemplate(jobMine);
					}
					else if(ret == 1001)
					{
						// Code 1001 is treated as having no saved requirement: the template is
						// still loaded and the form is drawn with no saved values through the
						// no-argument overload. Other ret codes do nothing.
						m_app.Alert("尚未设置我的需求");
						JSONObject joTemplate = event.m_joData.optJSONObject("template");
						m_template = new Template();
						m_template.LoadFromJSON(joTemplate);
						LoadViewFromTemplate();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
