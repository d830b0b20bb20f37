/*
 * Wallet screen that shows the account balance and a list filled by AdapterPursePackage. onCreate
 * shows a zero balance, then requests the balance and the package list through HTTPPurse, and the
 * replies arrive as HSEventHttp events on the main thread. The withdraw button stays disabled
 * until a successful balance reply stores the amount in m_nMoney, which the withdraw screen then
 * receives. A failed balance reply clears the stored purse_id and opens purse creation instead.
 */
package com.p2p.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.p2p.httpapi.HTTPPurse;
import com.psou.R;

public class ActivityPurse extends SACActivitySingleTask {
    protected UI m_ui = new UI();
    protected HTTPPurse m_httpPurse;
    protected AdapterPursePackage m_adapter = new AdapterPursePackage();
    /**
     * Balance in hundredths of the currency unit, so 1234 displays as ￥12.34. It stays 0 until the
     * first successful balance reply.
     */
    protected int m_nMoney = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purse);
        m_httpPurse = m_app.GetHttpPurse();
        SetTitle("P钱包");

        m_ui.m_lvMain = (ListView) findViewById(R.id.lv_main);

        m_ui.m_rlMainMenu = (RelativeLayout) findViewById(R.id.rl_mainmenu);
        m_ui.m_rlFeeds = (RelativeLayout) findViewById(R.id.rl_feed);
        m_ui.m_rlPurse = (RelativeLayout) findViewById(R.id.rl_purse);
        m_ui.m_rlMyPurse = (RelativeLayout) findViewById(R.id.rl_mypurse);
        m_ui.m_btLoad = (Button) findViewById(R.id.bt_load);
        m_ui.m_tvMoney = (TextView) findViewById(R.id.tv_money);

        m_ui.m_rlMyPurse.setVisibility(View.GONE);
        m_ui.m_lvMain.setAdapter(m_adapter);
        m_adapter.Init(this);
        ShowMenu(false);
        AttachEvent();

        // Shows the ￥0.00 placeholder before the balance request returns.
        Sync();
        m_httpPurse.GetMyMoney();
        m_httpPurse.GetPackage();
    }

    @Override
    protected int AttachEvent() {
        // Tapping the feed area reloads the package list and hides the balance panel. Tapping the
        // purse area refreshes the balance and shows that panel.
        m_ui.m_rlFeeds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_httpPurse.GetPackage();
                m_ui.m_rlMyPurse.setVisibility(View.GONE);
            }
        });
        m_ui.m_rlPurse.setClickable(false);
        m_ui.m_rlPurse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_httpPurse.GetMyMoney();
                m_ui.m_rlMyPurse.setVisibility(View.VISIBLE);
            }
        });

        m_ui.m_btLoad.setEnabled(false);
        m_ui.m_btLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent("psou.purse.withdraw");
                // Passes the balance in hundredths as the withdraw total.
                i.putExtra("total", m_nMoney);
                startActivity(i);
            }
        });

        return super.AttachEvent();
    }

    @Override
    public void onEventMainThread(HSEventUI event) {
        super.onEventMainThread(event);
        if (event.m_enumEvent == HSEventUI.enumEvent.Event_ReloadData_PursePackage) {
            m_adapter.ReloadData();
        }
    }

    public void onEventMainThread(HSEventHttp event) {
        // Drawing a package changes the list, so the list is fetched again.
        if (event.m_strCMD.equals("money.py/draw_package")) {
            m_httpPurse.GetPackage();
        } else if (event.m_strCMD.equals("money.py/get_my_money")) {
            // Replies without JSON or without ret are ignored, leaving the button and the balance
            // as they were.
            if (event.m_joData == null || !event.m_joData.has("ret")) {
                return;
            }
            if (event.m_joData.optInt("ret") == 0) {
                m_ui.m_rlPurse.setClickable(true);
                m_nMoney = event.m_joData.optInt("money", 0);
                m_ui.m_btLoad.setEnabled(true);
                Sync();
            } else {
                // A nonzero ret is treated as having no purse: the stored purse_id is cleared,
                // purse creation opens, and this screen closes.
                m_app.GetJSONConfig().SetConfig("purse_id", "");
                startActivity(new Intent("psou.purse.create"));
                finish();
            }
        }
    }


    protected int Sync() {
        // Divides by 100 in float and rounds to two decimals, so 1234 gives ￥12.34 and 5 gives
        // ￥0.05.
        m_ui.m_tvMoney.setText(String.format("￥%.2f", ((float) m_nMoney) / 100));
        return 0;
    }

    class UI {
        RelativeLayout m_rlMainMenu;
        RelativeLayout m_rlFeeds;
        RelativeLayout m_rlPurse;
        RelativeLayout m_rlMyPurse;
        Button m_btLoad;
        TextView m_tvMoney;
        ListView m_lvMain;
    }
}
