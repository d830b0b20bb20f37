/*
 * Shows the stored results of one search, as either a magnet (BTIH) list or a web-page list,
 * picked by the intent extras "sid" and "type". onCreate checks both extras, looks the search item
 * up through the search manager and binds the matching adapter, filled from the item's stored
 * results. Main-thread event callbacks then reload the adapters when the search item's results
 * change, or ask the search manager for the next page when a "get more" event arrives. The magnet
 * sort order lives in m_sorttype and is passed with every search request.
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

import com.velmetia.HSEventSearch;
import com.velmetia.HSEventUI;
import com.p2p.db.PSOUDataManager;
import com.p2p.db.Search.SearchItem;
import com.p2p.db.Search.SearchMgr;
import com.p2p.main.HSApplication;
import com.psou.R;

public class ActivitySearchResult extends SACActivitySingleTask {
    /**
     * Constant names must equal the intent's "type" extra exactly, because onCreate maps it with
     * valueOf, which throws IllegalArgumentException for any other string.
     */
    enum enumSearchType {
        BTIH, WebPage,
    }

    protected SearchMgr m_searchmgr;

    class UI {
        RelativeLayout m_rlLoading;//加载进度
        ListView m_listMain;
        TextView m_tvMenu;
        TextView m_tvTitle;
    }

    protected UI m_ui = new UI();

    protected AdapterBtihItem m_adapter = new AdapterBtihItem();
    protected AdapterWebPage m_adapterWebPage = new AdapterWebPage();

    /**
     * Its ordinal is the checked row of the sort dialog, and the chosen row maps back through
     * values()[which], so the dialog labels must follow the enum constants' order.
     */
    protected SearchMgr.enumSort_SearchResult m_sorttype = SearchMgr.enumSort_SearchResult.time_new_old;

    protected String m_strSID = "";
    protected SearchItem m_SI = null;
    protected enumSearchType m_type = enumSearchType.BTIH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        m_searchmgr = m_dm.GetSearhMgr();
        setContentView(R.layout.activity_rss_list);

        m_ui.m_rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        m_ui.m_listMain = (ListView) findViewById(R.id.list_main);
        m_ui.m_tvMenu = (TextView) findViewById(R.id.tv_menu);


        AttachEvent();
        ShowMenu(true);


        m_httpSearch = HSApplication.getApplication().GetHttpSearch();

        Intent intent = getIntent();
        m_strSID = intent.getExtras().getString("sid");
        // Each early finish below returns at once, so later code can rely on a non-empty sid, a
        // type string and a found search item.
        if (TextUtils.isEmpty(m_strSID)) {
            finish();
            return;
        }

        String type = intent.getExtras().getString("type");
        if (TextUtils.isEmpty(type)) {
            finish();
            return;
        }

        m_type = enumSearchType.valueOf(type);

        m_SI = m_searchmgr.GetSearchItemBySID(m_strSID);

        if (m_SI == null) {
            finish();
            return;
        }

        if (m_type == enumSearchType.BTIH) {

            m_ui.m_tvMenu.setText("排序");
            SetTitle("磁力键");
            m_adapter.Init(this);

            m_ui.m_listMain.setAdapter(m_adapter);

            m_ui.m_tvMenu.setOnClickListener(new View.OnClickListener() {
                // Five labels whose indexes map one-to-one onto enumSort_SearchResult constants,
                // e.g. row 2 "从小到大" selects values()[2].
                final String[] arraySort = {"从新到旧", "从新到旧(>2GB)", "从小到大", "从大到小", "从大到小(7天内)"};

                public void onClick(View v) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ActivitySearchResult.this, R.style.HsRadioSelectDialog);
                    alert.setTitle("选择排序方式");

                    alert.setSingleChoiceItems(arraySort, m_sorttype.ordinal(), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // The new order re-initialises the adapter and requests page 0 again;
                            // the new results reach the list later through the
                            // SearchItem_Magnet_Update event.
                            m_sorttype = SearchMgr.enumSort_SearchResult.values()[which];
                            m_adapter.Init(ActivitySearchResult.this);
                            m_searchmgr.Search(m_SI, 0, m_sorttype);
                            dialog.dismiss();
                        }

                    });
                    alert.show();

                }
            });


            // Existing results held by the search item are shown straight away, before any update
            // event arrives.
            m_adapter.ReloadBTIHFromSearchItem(m_SI);

            m_adapter.notifyDataSetChanged();
        } else if (m_type == enumSearchType.WebPage) {
            m_ui.m_tvMenu.setVisibility(View.GONE);
            SetTitle("网页搜索");
            m_adapterWebPage.Init(this);

            m_ui.m_listMain.setAdapter(m_adapterWebPage);

            m_adapterWebPage.ReloadWebPageFromSearchItem(m_SI);

            m_adapterWebPage.notifyDataSetChanged();
        } else {
            finish();
        }


    }


    /**
     * Both branches reload from the same m_SI object looked up in onCreate, so the list shows
     * whatever the search manager has stored on it.
     */
    public void onEventMainThread(HSEventSearch e) {
        if (e.m_enumEvent == HSEventSearch.enumEvent.SearchItem_Magnet_Update) {
            m_adapter.ReloadBTIHFromSearchItem(m_SI);
            m_adapter.notifyDataSetChanged();
        } else if (e.m_enumEvent == HSEventSearch.enumEvent.SearchItem_WebPage_Update) {
            m_adapterWebPage.ReloadWebPageFromSearchItem(m_SI);
            m_adapterWebPage.notifyDataSetChanged();
        }
    }

    @Override
    public void onEventMainThread(HSEventUI e) {
        super.onEventMainThread(e);
        if (e.m_enumEvent == HSEventUI.enumEvent.Event_ReloadData_BtihList) {
            m_adapter.ReloadBTIHFromSearchItem(m_SI);
            m_adapter.notifyDataSetChanged();
        } else if (e.m_enumEvent == HSEventUI.enumEvent.Event_OnClick_GetMore_BTIH) {
            // Requests the page after the last one loaded, e.g. last page 2 asks for page 3,
            // keeping the current sort order.
            m_searchmgr.Search(m_SI, m_SI.GetLastPage_BTIH() + 1, m_sorttype);
        } else if (e.m_enumEvent == HSEventUI.enumEvent.Event_OnClick_GetMore_WebPage) {
            m_searchmgr.SearchWebPage(m_SI, m_SI.GetLastPage_WebPage() + 1, m_sorttype);
        }
    }

}
