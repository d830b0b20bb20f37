/*
 * Lets the user edit search conditions: each change to the text box, lowercased and stripped of
 * newlines, goes into the shared SearchMgr. The manager's HSEventSearch events reach
 * onEventMainThread. Depending on the event, it reloads the search-item list, opens
 * ActivitySearchResult when an item's page number is 0, fills an empty text box, or opens the
 * compound-word panel. The panel sits over an overlay view. The OK button closes it and redraws
 * the item list; tapping the overlay closes it without redrawing.
 */
package com.p2p.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmetia.HSEventSearch;
import com.hs.util.file.CustomLog;
import com.hs.util.ui.ViewUtils;
import com.p2p.db.Search.CompoundItem;
import com.p2p.db.Search.SearchItem;
import com.p2p.db.Search.SearchMgr;
import com.p2p.httpapi.HTTPSession;
import com.p2p.main.HSApplication;
import com.psou.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivitySearchHistory extends SACActivitySingleTask
{
	protected	HTTPSession					m_httpSession;
	/**
	 * Shared manager from m_dm; the text watcher, the event handler and the add dialog all work on
	 * it or its items.
	 */
	protected	SearchMgr					m_searchmgr;

	/**
	 * m_adapterSI lists the current search items; m_adapterCI shows the compound being edited
	 * together with the remote compounds.
	 */
	protected 	AdapterSearchItem			m_adapterSI = new AdapterSearchItem();
	protected 	AdapterCompoundItem			m_adapterCI = new AdapterCompoundItem();

	protected 	UI							m_ui = new UI();
	
	// 重写返回按下处理函数
	@Override
	public void onBackPressed() 
	{
		// When the box has text, back clears it and keeps focus there; only a back with an empty
		// box leaves the screen.
		if ( m_ui.m_etSearch != null 
				&& !TextUtils.isEmpty(m_ui.m_etSearch.getText().toString()) )
		{
			m_ui.m_etSearch.setText("");
			m_ui.m_etSearch.requestFocus();
			return;
		}
		
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The shared manager is set up and its input word reset to empty before the item adapter
		// first reloads.
		m_searchmgr = m_dm.GetSearhMgr();
		m_searchmgr.Init();
		m_searchmgr.ClearLastUpdate();
		m_searchmgr.UpdateInputWord("");
		m_httpSession = HSApplication.getApplication().GetHttpSession();

		setContentView(R.layout.activity_search_history);
		
		m_ui.m_rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
		m_ui.m_rlDisable = (RelativeLayout) findViewById(R.id.rl_disable);
		// The overlay and the compound panel both start hidden; Compound_Edit_Start shows them.
		m_ui.m_rlDisable.setVisibility(View.GONE);
		
		m_ui.m_listMain = (ListView) findViewById(R.id.list_main);
		m_adapterSI.Init(this);
		m_adapterSI.ReloadData();
		m_ui.m_listMain.setAdapter(m_adapterSI);

		m_ui.m_listCompounds = (ListView) findViewById(R.id.list_compounds);
		m_adapterCI.Init(this);
		m_ui.m_listCompounds.setAdapter(m_adapterCI);
		
		
		m_ui.m_llCompounds = (LinearLayout) findViewById(R.id.ll_compounds);
		m_ui.m_llCompounds.setVisibility(View.GONE);

		m_ui.m_etSearch = (EditText) findViewById(R.id.et_search);
		m_ui.m_etSearch.requestFocus();

		m_ui.m_btOK = (Button) findViewById(R.id.bt_ok);
		m_ui.m_tvADD = (TextView) findViewById(R.id.tv_add);
		
		// 在文本改变时回调
		m_ui.m_etSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				CustomLog.d("kestrel", s.toString());
				// For example, "Ubuntu\nISO" reaches the manager as "ubuntuiso"; clearing the box
				// in onBackPressed also passes an empty word through here.
				m_searchmgr.UpdateInputWord(s.toString().toLowerCase().replaceAll("\n", ""));
			}
		});
		
		AttachEvent();
		m_adapterSI.ReloadData();
		m_adapterSI.notifyDataSetChanged();
	}
	
	// 处理子线程发出的回调
	public void onEventMainThread(HSEventSearch evt)
	{
		if ( evt.m_enumEvent == HSEventSearch.enumEvent.Compound_Update_Remote )
		{
			m_adapterCI.LoadRemoteCompounds();
			m_adapterCI.notifyDataSetChanged();
			return;
		}
		
		// 更新成功时会触发
		if ( evt.m_enumEvent == HSEventSearch.enumEvent.SearchItem_WebPage_Update )
		{
			String strSID = evt.m_joData.optString("sid");
			SearchItem si = m_searchmgr.GetSearchItemBySID(strSID);
			if ( si == null )
				return;
			// A result screen opens only when the item's last web-page number is 0, so updates
			// with a higher page number open nothing.
			if ( si.GetLastPage_WebPage() == 0 )
			{
				Intent it = new Intent(this, ActivitySearchResult.class);
				it.putExtra("sid", strSID);
				it.putExtra("type", ActivitySearchResult.enumSearchType.WebPage.toString());
				startActivity(it);
			}
			
			return;
		}

		// 更新成功时会触发
		if ( evt.m_enumEvent == HSEventSearch.enumEvent.SearchItem_Magnet_Update )
		{
			String strSID = evt.m_joData.optString("sid");
			SearchItem si = m_searchmgr.GetSearchItemBySID(strSID);
			if ( si == null )
				return;
			// The same rule applies to magnet results, using the BTIH page number and type.
			if ( si.GetLastPage_BTIH() == 0 )
			{
				Intent it = new Intent(this, ActivitySearchResult.class);
				it.putExtra("sid", strSID);
				it.putExtra("type", ActivitySearchResult.enumSearchType.BTIH.toString());
				startActivity(it);
			}
			
			return;
		}
		
		// 更新当前查询条件列表
		if ( evt.m_enumEvent == HSEventSearch.enumEvent.SearchItem_Update_Current )
		{
			m_adapterSI.ReloadData();
			m_adapterSI.notifyDataSetChanged();
			return;
		}
		
		// 输入框为空时填入事件带来的词
		if ( evt.m_enumEvent == HSEventSearch.enumEvent.SearchHistory_Update_Editbox )
		{
			String word = evt.m_joData.optString("word");
			// The event's word goes in only when it is non-empty and the box is empty, and the
			// caret moves to its end (position 3 for "abc"). Setting the text also runs
			// afterTextChanged, which passes the word to the manager.
			if ( !TextUtils.isEmpty(word) && TextUtils.isEmpty(m_ui.m_etSearch.getText().toString()) )
			{
				m_ui.m_etSearch.setText(word);
				m_ui.m_etSearch.setSelection(word.length());
			}
			return;
		}
		
		// 开始编辑组合词
		if ( evt.m_enumEvent == HSEventSearch.enumEvent.Compound_Edit_Start )
		{
			// The panel and overlay become visible before the indexes are checked, so an event
			// with a missing si_index, or a ci_index outside 0 to 5, returns with the panel shown
			// and its contents unchanged.
			m_ui.m_llCompounds.setVisibility(View.VISIBLE);
			m_ui.m_rlDisable.setVisibility(View.VISIBLE);
			
			JSONObject jo = evt.m_joData;
			int si_index = jo.optInt("si_index", -1);
			if ( si_index == -1 )
				return;
			int ci_index = jo.optInt("ci_index", -1);
			if ( ci_index < 0 || ci_index > 5 )
				return;
			
			ArrayList<SearchItem> conditions = new ArrayList<SearchItem>();
			// The item list is fetched anew on each event, and si_index selects an item from it.
			m_searchmgr.GetCurrentSearchItemList(conditions);
			final SearchItem si = conditions.get(si_index);
			final CompoundItem ci = si.GetCompound(ci_index);
			
			boolean bCanEdit = si.CanEdit();
			m_ui.m_tvADD.setVisibility(View.VISIBLE);
			// The add listener is replaced on each accepted Compound_Edit_Start, so it adds words
			// to the compound from the latest such event.
			m_ui.m_tvADD.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					final EditText et = new EditText(ActivitySearchHistory.this);
					et.setTextColor(0xFF000000);
					et.setBackgroundColor(0xEEEEEEEE);
					et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					int nMargin = ViewUtils.getPXbyDP(ActivitySearchHistory.this, 10);
					et.setPadding(nMargin, nMargin, nMargin, nMargin);
					et.setFocusable(true);
					
					final AlertDialog dialog = new AlertDialog.Builder(ActivitySearchHistory.this,
							R.style.HsRadioSelectDialog)
							.setTitle("输入要添加的同义词")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(et)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which)
										{
											String word = et.getText().toString();
											// Only an exactly empty string is refused. An accepted
											// word is added to the compound and the compound list
											// is redrawn, while the item list waits for the OK
											// button.
											if ( word.equals("") )
												m_app.Alert("不能为空");
											else
											{
												ci.AddWord(word);
												m_adapterCI.notifyDataSetChanged();
											}
										}
									})
							.setNegativeButton("取消", null).create();
					// Focus is requested once the dialog shows, so typing goes into the new field.
					dialog.setOnShowListener(new DialogInterface.OnShowListener() 
					{
						@Override
						public void onShow(DialogInterface dialog) 
						{
							et.requestFocus();
						}
					});
					dialog.show();
				}
			});
			
			// Whether the compound list can be edited follows the chosen item's CanEdit.
			m_adapterCI.SetEditAble(bCanEdit);
			m_adapterCI.SetCompoundItem(ci);
			m_adapterCI.LoadRemoteCompounds();
			m_adapterCI.notifyDataSetChanged();
			
			// The compound's tag is searched after the adapter shows what is already loaded; a
			// later Compound_Update_Remote event reloads the remote compounds through the first
			// branch above.
			m_searchmgr.SearchCompoundByTag(ci.GetTag());
			return;
		}
	}

	@Override
	protected int AttachEvent() 
	{
		// OK closes the panel and redraws the item list, so words added to a compound show up
		// there.
		m_ui.m_btOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				m_ui.m_llCompounds.setVisibility(View.GONE);
				m_ui.m_rlDisable.setVisibility(View.GONE);
				m_adapterSI.notifyDataSetChanged();
			}
		});

		m_ui.m_rlDisable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				m_ui.m_rlDisable.setVisibility(View.GONE);
				m_ui.m_llCompounds.setVisibility(View.GONE);
			}
		});
		
		// This screen's listeners are set first; then the base class's AttachEvent runs and its
		// result is returned.
		return super.AttachEvent();
	}

	class UI
	{
		RelativeLayout				m_rlLoading;
		RelativeLayout				m_rlDisable;
		EditText					m_etSearch;
		
		LinearLayout				m_llCompounds;
		ListView 					m_listCompounds;
		TextView					m_tvADD;
		
		Button						m_btOK;
		
		ListView					m_listMain;
		
		TextView					m_tvMenu;
	}
}
