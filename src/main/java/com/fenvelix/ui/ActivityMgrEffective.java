/*
 * Lists effects one group at a time, with a spinner of effect group names above the list, and
 * polls the adapter on S_1 timer ticks. ReloadData fills the spinner and loads the group name that
 * FalloutDBGroup.SyncGroupTag2SP returns. Picking a spinner entry loads that group, records it
 * with SetGroupByTag under the effect tag and refreshes the adapter. The menu opens the effect
 * editor, uploads the current group, or raises a database reload through FalloutEventDB. A
 * ReloadEffective IDE event rebuilds the spinner and the list.
 */
package com.fenvelix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenvelix.db.FalloutDBGroup;
import com.fenvelix.db.FalloutEffective;
import com.fenvelix.eventbus.FalloutEventDB;
import com.fenvelix.eventbus.FalloutEventIDE;
import com.hs.ui.HSActivity;
import com.hs.ui.HSAdapterArrayString;
import com.psou.R;

import java.util.ArrayList;

public class ActivityMgrEffective extends ActivityBase
{
    class UI
    {
        ListView m_lvMain;
        Spinner m_spGroup;
    }

    protected UI m_ui= new UI();
    protected AdapterEffective m_adapter;

    protected String[] m_listGroupName;
    /**
     * Used by the upload branch to pick the group; ReloadData resets it to 0 and only
     * onItemSelected changes it afterwards.
     */
    protected int m_nPosGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fallout_activity_host_effective);
        SetTitle("效果管理器");

        m_ui.m_lvMain = (ListView) findViewById(R.id.lv_main);
        m_ui.m_spGroup = (Spinner) findViewById(R.id.sp_group);

        m_adapter=new AdapterEffective();
        m_adapter.Init(this);
        m_ui.m_lvMain.setAdapter(m_adapter);
        // The type is taken from the launching intent before the first ReloadData call.
        m_adapter.SetTypeFromIntent(getIntent());
        ReloadData();

        AttachEvent();
    }
    protected int ReloadData()
    {
        m_listGroupName=m_db.GetEffectiveGroupNames();
        m_ui.m_spGroup.setAdapter(new HSAdapterArrayString(this, android.R.layout.simple_list_item_single_choice, m_listGroupName));
        m_nPosGroup = 0;

        // Loads the group name that SyncGroupTag2SP returns for this spinner under the effect tag.
        String strGroupName=FalloutDBGroup.SyncGroupTag2SP(m_ui.m_spGroup, FalloutEffective.TAG_NAME);
        m_adapter.LoadByGroupName(strGroupName);
        return 0;
    }

    protected int AttachEvent()
    {
        SetMenuEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Menu();
            }
        });
        m_ui.m_spGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected( AdapterView< ? > parent, View view, int position, long id)
                {
                    m_nPosGroup = position;
                    // position indexes the array from the latest ReloadData, because that array
                    // backs the spinner adapter.
                    m_adapter.LoadByGroupName(m_listGroupName[position]);
                    FalloutDBGroup.SetGroupByTag(FalloutEffective.TAG_NAME, m_listGroupName[m_nPosGroup]);
                    m_adapter.ReloadData();
                }

                @Override
                public void onNothingSelected(AdapterView< ? > parent) {
                }
            });
        // Unlike the action manager, this chains to the base class AttachEvent.
        return super.AttachEvent();
    }

    protected int Menu()
    {
        String[] listMenu={"新建", "上传", "下载", "刷新"};
        DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indices match listMenu: 0 create, 1 upload, 2 download (no branch), 3 refresh.
                if (which == 0){
                    Intent intent = new Intent();
                    intent.setAction("ouhe.fallout.ide.editor.effective");
                    if (m_ui.m_spGroup.getSelectedItem() != null)
                    {
                        // The extra is added only if the spinner has a selection, so with no
                        // groups the editor opens without a group name.
                        intent.putExtra("group_name", m_ui.m_spGroup.getSelectedItem().toString());
                    }
                    AdapterBase.SetIntentType(intent, AdapterBase.enumType.Mgr);
                    startActivity(intent);
                }
                else if (which == 1){
                    // upload
                    ArrayList<FalloutEffective> list = new ArrayList<FalloutEffective>();
                    // Gathers the effects of the group at m_nPosGroup into list, then passes the
                    // list to the HTTP upload.
                    m_db.GetEffectiveList(m_listGroupName[m_nPosGroup], list);
                    m_FEM.GetHTTP().UploadEffectiveList(list);
                }
                else if (which == 3)
                {
                    // Refresh goes through the database event instead of calling ReloadData
                    // directly.
                    FalloutEventDB.ReloadEffective();
                }
            }
        };
        new AlertDialog.Builder(this , R.style.HsRadioSelectDialog)
                .setTitle("菜单")
                .setItems(listMenu, listener)
                .show();
        return 0;
    }

    public void onEventMainThread(FalloutEventIDE event)
    {
        if (event.m_enumEvent == FalloutEventIDE.enumEvent.ReloadEffective) {
            // Only ReloadEffective events rebuild the screen; all other IDE events are ignored.
            ReloadData();
        }
    }

    @Override
    protected int OnTimer(HSActivity.enumTimerType eTimer)
    {
        // On S_1 ticks the adapter polls and the method returns 0; any other timer type returns 1
        // without polling.
        if (eTimer == HSActivity.enumTimerType.S_1)
        {
            m_adapter.Poll();
        }
        else
        {
            return 1;
        }
        return 0;
    }
}
