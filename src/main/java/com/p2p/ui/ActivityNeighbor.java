/*
 * Lists neighbor entries. onCreate binds a ListView to AdapterNeighborItem and asks the shared
 * HTTPNeighbor client for data, and the menu text works as a refresh that repeats that request.
 * The list changes only when an Event_ReloadData_Neighbor UI event arrives; the adapter then pulls
 * its data and notifies the view.
 */
package com.p2p.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmetia.HSEventUI;
import com.p2p.httpapi.HTTPNeighbor;
import com.psou.R;

public class ActivityNeighbor extends SACActivitySingleTask {
    protected UI m_ui = new UI();
    protected HTTPNeighbor m_httpNeighbor;
    protected AdapterNeighborItem m_adapterNeighbor = new AdapterNeighborItem();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neighbor);
        AttachEvent();
        m_ui.m_gridMain = (GridView) findViewById(R.id.gv_main);
        m_ui.m_listMain = (ListView) findViewById(R.id.list_main);
        m_ui.m_tvMenu = (TextView) findViewById(R.id.tv_menu);
        m_adapterNeighbor.Init(this);
        m_ui.m_listMain.setAdapter(m_adapterNeighbor);
        SetTitle("P网");
        SetMenuText("刷新");
        // The handler reads m_httpNeighbor at click time, so it works even though the field is
        // assigned a few lines later.
        m_ui.m_tvMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_httpNeighbor.Get();
            }
        });
        this.m_httpNeighbor = m_app.GetHttpNeighbor();
        this.m_httpNeighbor.Get();
    }

    class UI {
        RelativeLayout m_rlLoading;
        ListView m_listMain;
        GridView m_gridMain;
        TextView m_tvMenu;
    }

    public void onEventMainThread(HSEventUI evt) {
        // Base handling runs first for every UI event, and only the neighbor reload event touches
        // the adapter.
        super.onEventMainThread(evt);
        if (evt.m_enumEvent == HSEventUI.enumEvent.Event_ReloadData_Neighbor) {
            // AddData runs before notifyDataSetChanged so the redraw sees the new contents.
            m_adapterNeighbor.AddData();
            m_adapterNeighbor.notifyDataSetChanged();
        }
    }
}
