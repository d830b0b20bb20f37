/*
 * Lists Fregment entries one group at a time, chosen through a spinner of group names. ReloadData
 * refills the spinner from the database, resets the position and loads the group name that
 * FalloutDBGroup.SyncGroupTag2SP returns. Picking an entry loads that group, records it under the
 * Fregment tag and refreshes the adapter. The menu either opens the Fregment editor for the
 * selected group or uploads the group at the stored position. A ReloadFregment IDE event repeats
 * ReloadData.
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
import com.fenvelix.db.FalloutFregment;
import com.fenvelix.eventbus.FalloutEventIDE;
import com.hs.ui.HSAdapterArrayString;
import com.psou.R;

import java.util.ArrayList;

public class ActivityMgrFregment extends ActivityBase
{
    class UI
    {
        ListView m_lvMain;
        Spinner m_spGroup;
    }

    protected UI m_ui = new UI();
    /**
     * Created together with the activity object, so onCreate only has to initialise it and attach
     * it.
     */
    protected AdapterFregment m_adapter=new AdapterFregment();
    protected String[] m_listGroupName;
    protected int m_nPosGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fallout_activity_host_fregment);
        m_ui.m_lvMain = (ListView) findViewById(R.id.lv_main);
        // Init runs before the adapter is handed to the list view.
        m_adapter.Init(this);
        m_ui.m_lvMain.setAdapter(m_adapter);

        m_ui.m_spGroup = (Spinner) findViewById(R.id.sp_group);
        SetTitle("片段管理器");

        // Unlike the action and effect managers, listeners are attached here before the type is
        // read and the spinner is filled. The spinner listener is therefore already set when
        // ReloadData installs the spinner adapter.
        AttachEvent();
        m_adapter.SetTypeFromIntent(getIntent());
        ReloadData();
    }

    protected int ReloadData()
    {
        m_listGroupName = m_db.GetFregmentGroupNames();

        m_ui.m_spGroup.setAdapter(new HSAdapterArrayString(this, android.R.layout.simple_list_item_single_choice, m_listGroupName));
        // Reset to 0 on every reload; only onItemSelected moves it afterwards, and the upload
        // branch reads it.
        m_nPosGroup = 0;

        String strGroupName=FalloutDBGroup.SyncGroupTag2SP(m_ui.m_spGroup, FalloutFregment.TAG_NAME);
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
                    // position indexes m_listGroupName from the latest ReloadData, the same array
                    // the spinner adapter was built from.
                    m_adapter.LoadByGroupName(m_listGroupName[m_nPosGroup]);
                    FalloutDBGroup.SetGroupByTag(FalloutFregment.TAG_NAME, m_listGroupName[m_nPosGroup]);
                    m_adapter.ReloadData();
                }

                @Override
                public void onNothingSelected(AdapterView< ? > parent) {
                }
            });
        // Chains to the base class after the menu and spinner listeners are attached.
        return super.AttachEvent();
    }
    protected int Menu()
    {
        String[] listMenu={"新建", "上传", "下载"};
        DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0){
                    Intent intent = new Intent();
                    intent.setAction("ouhe.fallout.ide.editor.fregment");
                    AdapterBase.SetIntentType(intent, AdapterBase.enumType.Mgr);
                    // An empty group list leaves no selection, so the editor then starts without a
                    // group_name extra.
                    if (m_ui.m_spGroup.getSelectedItem() != null)
                    {
                        intent.putExtra("group_name", m_ui.m_spGroup.getSelectedItem().toString());
                    }
                    startActivity(intent);
                }
                else if (which == 1){
                    // upload
                    ArrayList<FalloutFregment> list = new ArrayList<FalloutFregment>();
                    // Collects the Fregment entries of the group at m_nPosGroup, then uploads the
                    // whole list through the engine's HTTP object.
                    m_db.GetFregmentList(m_listGroupName[m_nPosGroup], list);
                    m_FEM.GetHTTP().UploadFregmentList(list);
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
        if (event.m_enumEvent == FalloutEventIDE.enumEvent.ReloadFregment) {
            // Only ReloadFregment events rebuild the spinner and the list.
            ReloadData();
        }
    }
}
