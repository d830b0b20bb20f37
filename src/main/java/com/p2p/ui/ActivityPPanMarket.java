/*
 * Lists market requirements. On creation it checks the PPan login, clears the data manager's
 * requirement list and requests page 0, and the adapter reloads whenever an
 * Event_ReloadRequirementList event arrives. A menu offers the user's own requirements or a
 * refresh that clears the list and resets the adapter's page before requesting page 0 again.
 */
package com.p2p.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventPPan;
import com.p2p.httpapi.HTTPPPan;
import com.psou.R;

public class ActivityPPanMarket extends ActivityPPanBase {
    protected UI m_ui = new UI();
    protected AdapterRequirement m_adapter = new AdapterRequirement();
    protected HTTPPPan m_httpPPan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppan_market);

        SetTitle("云市场");

        m_adapter.Init(this);


        m_ui.m_lvMain = (ListView) findViewById(R.id.lv_main);
        m_ui.m_tvMenu = (TextView) findViewById(R.id.tv_menu);

        m_ui.m_lvMain.setAdapter(m_adapter);

        m_ui.m_rlNoDataPrompt = (RelativeLayout) findViewById(R.id.rl_nodata_prompt);

        AttachEvent();

        m_httpPPan = m_app.GetHttpPPan();

        // A negative Login() result posts Event_NeedReLogin and schedules finish(); finish() does
        // not return from this method, so the list is still cleared and requested below.
        if (m_httpPPan.Login() < 0) {
            EventBus.getDefault().post(new HSEventPPan(HSEventPPan.enumEvent.Event_NeedReLogin));
            finish();
        }

        m_dm.ClearRequirementList();
        m_httpPPan.GetRequirementList(0);
    }

    @Override
    protected int AttachEvent() {
        super.AttachEvent();

        m_ui.m_tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ActivityPPanMarket.this, R.style.HsRadioSelectDialog).setTitle("菜单").setItems(new String[]{"我的需求", "刷新", "帮助"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into the three labels; index 2 (help) has no branch
                        // and closes the dialog without any action.
                        if (which == 0) {
                            Intent intent = new Intent();
                            intent.setAction("psou.ppan.myrequirement");
                            startActivity(intent);
                        } else if (which == 1) {
                            m_dm.ClearRequirementList();
                            // Resetting the page counter together with the list keeps the adapter
                            // in step with the new request for page 0.
                            m_adapter.m_nPage = 0;
                            m_httpPPan.GetRequirementList(0);
                        }
                    }
                }).show();
            }
        });

        return 0;

    }

    public void onEventMainThread(HSEventPPan event) {
        if (event.m_enumEvent == HSEventPPan.enumEvent.Event_ReloadRequirementList) {
            m_adapter.ReloadData();
            m_adapter.notifyDataSetChanged();
            // The no-data prompt is only ever hidden here, so it stays hidden even after a reload
            // that leaves the list empty.
            if (m_adapter.getCount() > 0) {
                m_ui.m_rlNoDataPrompt.setVisibility(View.GONE);
            }
        }
    }

    class UI {
        ListView m_lvMain;
        TextView m_tvMenu;
        RelativeLayout m_rlNoDataPrompt;
    }
}
