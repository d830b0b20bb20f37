/*
 * Search screen that turns the typed word into a search item, starts a BTIH search and opens
 * ActivitySearchResult for it. A private SearchMgr builds the item from the word, while the search
 * itself runs on the manager from m_dm. The result screen gets only the word, the sid and the
 * type. The menu opens the search-history screen for a result, and the word it returns goes into
 * the edit box without starting a search.
 */
package com.p2p.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.p2p.db.PSOUDataManager;
import com.p2p.db.Search.SearchItem;
import com.p2p.db.Search.SearchMgr;
import com.psou.R;

import java.util.ArrayList;

public class ActivitySearch extends SACActivitySingleTask
{
	protected	UI							m_ui					= new UI();
	protected	SearchMgr					m_sm					= new SearchMgr();
	protected	String						m_strWord				= "";

	protected	AdapterBtihItem				m_adapter				= new AdapterBtihItem();

	protected	int							m_nPage					= 0;
	protected	SearchMgr.enumSort_SearchResult		m_sorttype				= SearchMgr.enumSort_SearchResult.time_new_old;

	class UI
	{
		RelativeLayout					m_rlLoading;
		Button							m_btSearch;
		EditText						m_etSearch;
		TextView						m_tvClear;
		TextView						m_tvMenu;
		ListView						m_listMain;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		// Views are looked up before AttachEvent, because the listeners it sets use them.
		GetViewByID();
		AttachEvent();
		
		m_nPage = 0;
		ShowMenu(true);
		SetTitle("磁力搜索");
	}

	public int GetViewByID()
	{
		m_ui.m_rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
		m_ui.m_btSearch = (Button) findViewById(R.id.bt_search);
		m_ui.m_etSearch = (EditText) findViewById(R.id.et_search);
		m_ui.m_tvMenu = (TextView) findViewById(R.id.tv_menu);
		m_ui.m_tvClear = (TextView) findViewById(R.id.tv_clear);
		return 0;
	}
	
	@Override
	protected int AttachEvent() 
	{
		super.AttachEvent();
		
		m_ui.m_btSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				String strWord = m_ui.m_etSearch.getText().toString();
				m_strWord = strWord;
				// m_sm holds no history, so its current list is the typed search alone; the saved
				// search with the same words (and its synonyms) is used when there is one.
				ArrayList<SearchItem> list = new ArrayList<SearchItem>();
				m_sm.UpdateInputWord(m_strWord);
				m_sm.GetCurrentSearchItemList(list);
				// When the manager yields no item, the click does nothing and no screen opens.
				if (list.isEmpty())
					return;
				SearchItem si = m_dm.GetSearhMgr().GetSearchItemBySID(list.get(0).GetSID());
				if (si == null)
					si = list.get(0);
				// The search starts before the result screen opens, on page m_nPage (0 after
				// onCreate) with the time_new_old sort.
				m_dm.GetSearhMgr().Search(si, m_nPage, m_sorttype);
				Intent it = new Intent(ActivitySearch.this, ActivitySearchResult.class);
				it.putExtra("word", m_strWord);
				it.putExtra("sid", si.GetSID());
				it.putExtra("type", ActivitySearchResult.enumSearchType.BTIH.toString());
				startActivity(it);
			}
		});
	
		m_ui.m_tvMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent it = new Intent();
				it.setAction("psou.search.history");
				// Request code 1 links the history screen's reply to the check in
				// onActivityResult.
				startActivityForResult(it, 1);
			}
		});
		
		m_ui.m_tvClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				m_ui.m_etSearch.setText("");
			}
		});
		
		return 0;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only a successful reply with request code 1 fills the box; any other reply is ignored.
		if ( requestCode == 1 && resultCode == RESULT_OK )
		{
			String strWord = intent.getStringExtra("word");
			m_ui.m_etSearch.setText(strWord);
		}
	}

}
