package com.p2p.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmetia.HSEventUI;
import de.greenrobot.event.EventBus;
import com.garsator.pyun.R;
import com.p2p.httpapi.HTTPSession;
import com.p2p.main.HSApplication;

/**
 * Activity：历史记录
 */

public class ActivityRSSList extends SACActivitySingleTask {
    protected HTTPSession m_httpSession;
    protected UI m_ui;
    protected AdapterRSSItem m_adapter;

    public ActivityRSSList(){
        m_ui = new UI();
        m_adapter = new AdapterRSSItem();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The session is fetched here and not in the constructor, since the application object is
        // only read once the activity is being created.
        m_httpSession = HSApplication.getApplication().GetHttpSession();

        setContentView(R.layout.activity_rss_list);

        m_ui.m_rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        m_ui.m_listMain = (ListView) findViewById(R.id.list_main);

        // The adapter needs its host before ReloadData runs, and it must hold data before
        // setAdapter so that getCount does not touch a null list.
        m_adapter.Init(this);
        m_adapter.ReloadData();
        m_ui.m_listMain.setAdapter(m_adapter);
        m_ui.m_tvMenu = (TextView) findViewById(R.id.tv_menu);

        SetTitle("历史纪录");
        SetMenuText("全部清除");

        // The menu view has to be looked up first, because AttachEvent sets its click listener.
        AttachEvent();
    }

    /** UI */
    class UI{
        RelativeLayout m_rlLoading;
        ListView m_listMain;
        TextView m_tvMenu;
    }

    /** 事件 */
    @Override
    public void onEventMainThread(HSEventUI e) {
        super.onEventMainThread(e);
        // A reload is followed by Event_ClearNew, so other listeners can clear their "new" marker
        // once the list has been refreshed.
        if(e.m_enumEvent == HSEventUI.enumEvent.Event_ReloadData_RSSList){
            m_adapter.ReloadData();
            m_adapter.notifyDataSetChanged();
            EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ClearNew));
        }
    }

    @Override
    protected int AttachEvent(){
        m_ui.m_tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing only touches the data store, so the list is expected to redraw when an
                // Event_ReloadData_RSSList event arrives.
                m_dm.ClearRSS();
            }
        });
        return super.AttachEvent();
    }
}
