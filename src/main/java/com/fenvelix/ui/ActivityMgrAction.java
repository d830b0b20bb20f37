/*
 * Lists actions one group at a time, with a spinner of action group names above the list.
 * ReloadData fills the spinner from the database and loads the list for the group name that
 * FalloutDBGroup.SyncGroupTag2SP returns. Picking a spinner entry loads that group, records it
 * with SetGroupByTag under the action tag and refreshes the adapter. The menu either starts the
 * action editor for the selected group or uploads the current group's actions through the engine's
 * HTTP object. A ReloadAction IDE event rebuilds both the spinner and the list.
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

import com.fenvelix.db.FalloutAction;
import com.fenvelix.db.FalloutDBGroup;
import com.fenvelix.eventbus.FalloutEventIDE;
import com.hs.ui.HSAdapterArrayString;
import com.psou.R;

import java.util.ArrayList;

public class ActivityMgrAction extends ActivityBase
{
    class UI
    {
        ListView m_lvMain;
        Spinner m_spGroup;
    }
    protected UI m_ui= new UI();
    protected AdapterAction m_adapter;

    protected String[] m_listGroupName;
    /**
     * Index into m_listGroupName that the upload branch reads; ReloadData sets it to 0 and only
     * onItemSelected changes it afterwards.
     */
    protected int m_nPosGroup;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fallout_activity_host_action);
        SetTitle("动作管理器");

        m_ui.m_lvMain = (ListView) findViewById(R.id.lv_main);
        m_ui.m_spGroup = (Spinner) findViewById(R.id.sp_group);

        m_adapter=new AdapterAction();
        // The adapter is initialised with this activity before it is attached to the list. It
        // takes its type from the launching intent before the first ReloadData call.
        m_adapter.Init(this);
        m_ui.m_lvMain.setAdapter(m_adapter);
        m_adapter.SetTypeFromIntent(getIntent());
        ReloadData();

        AttachEvent();
    }
    protected int ReloadData()
    {
        m_listGroupName=m_db.GetActionGroupNames();
        m_ui.m_spGroup.setAdapter(new HSAdapterArrayString(this, android.R.layout.simple_list_item_single_choice, m_listGroupName));
        // Reset to 0 on every reload, independently of the group name SyncGroupTag2SP returns on
        // the next line.
        m_nPosGroup = 0;

        String strGroupName=FalloutDBGroup.SyncGroupTag2SP(m_ui.m_spGroup, FalloutAction.TAG_NAME);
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
                    // position indexes the array assigned in the latest ReloadData, which is the
                    // same array the spinner adapter was built from.
                    m_adapter.LoadByGroupName(m_listGroupName[position]);
                    // Records the chosen name under the same tag that ReloadData passes to
                    // SyncGroupTag2SP.
                    FalloutDBGroup.SetGroupByTag(FalloutAction.TAG_NAME, m_listGroupName[m_nPosGroup]);
                    m_adapter.ReloadData();
                }

                @Override
                public void onNothingSelected(AdapterView< ? > parent) {
                }
            });
        // Returns 0 without calling the base AttachEvent, unlike the effect, Fregment and group
        // managers.
        return 0;
    }
    protected int Menu()
    {
        String[] listMenu={"新建", "上传", "下载"};
        DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0){
                    Intent intent = new Intent();
                    intent.setAction("ouhe.fallout.ide.editor.action");
                    AdapterBase.SetIntentType(intent, AdapterBase.enumType.Mgr);
                    // The group extra is added only when the spinner has a selection, so an empty
                    // group list opens the editor without it.
                    if (m_ui.m_spGroup.getSelectedItem() != null)
                    {
                        intent.putExtra("group_name", m_ui.m_spGroup.getSelectedItem().toString());
                    }
                    startActivity(intent);
                }
                else if (which == 1){
                    // upload
                    ArrayList<FalloutAction> list = new ArrayList<FalloutAction>();
                    // Fills list with the actions of the group at m_nPosGroup, then hands the
                    // whole list to the upload call.
                    m_db.GetActionList(m_listGroupName[m_nPosGroup], list);
                    m_FEM.GetHTTP().UploadActionList(list);
                }
            }
        };
        new AlertDialog.Builder(this , R.style.HsRadioSelectDialog)
                .setTitle("菜单")
                .setItems(listMenu, listener)
                .show();
        return 0;
    }

    public void onEventMainThread(FalloutEventIDE event) {
        if (event.m_enumEvent == FalloutEventIDE.enumEvent.ReloadAction) {
            ReloadData();
        }
    }
}
