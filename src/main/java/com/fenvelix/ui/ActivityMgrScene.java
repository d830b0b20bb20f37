/*
 * Shows the scenes of one group in a ListView through AdapterScene, with a Spinner to choose the
 * group. ReloadData reads the scene group names from m_db and rebuilds the spinner with them. It
 * then loads the adapter with the group returned by FalloutDBGroup.SyncGroupTag2SP for the scene
 * tag. AttachEvent runs after that first load; each later pick reloads the list and stores the
 * group. A menu creates, uploads, downloads or refreshes scenes, and the IDE and DB events call
 * ReloadData again.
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
import com.fenvelix.db.FalloutScene;
import com.fenvelix.eventbus.FalloutEventDB;
import com.fenvelix.eventbus.FalloutEventIDE;
import com.hs.ui.HSAdapterArrayString;
import com.psou.R;

import java.util.ArrayList;

public class ActivityMgrScene extends ActivityBase {
    // data
    protected String[]            m_listGroupName;
    /**
     * Group index used by the upload menu item; ReloadData resets it to 0 and the spinner listener
     * sets it to the picked position.
     */
    protected int                 m_nPosGroup;

    // control
    class UI {
        ListView m_lvMain;
        Spinner  m_spGroup;

        public UI() {
        };
    }

    protected UI                 m_ui         = new UI();
    protected AdapterScene      m_adapter    = new AdapterScene();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fallout_activity_host_scene);
        SetTitle("场景管理器");

        /* Listview */
        this.m_ui.m_lvMain = (ListView) findViewById(R.id.lv_main);
        this.m_adapter.Init(this);
        this.m_ui.m_lvMain.setAdapter(this.m_adapter);

        this.m_ui.m_spGroup = ((Spinner) findViewById(R.id.sp_group));

        ReloadData();

        AttachEvent();
    }

    @Override
    protected int AttachEvent() {
        SetMenuEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Menu();
            }});

        this.m_ui.m_spGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                m_nPosGroup = position;
                m_adapter.LoadByGroupName(m_listGroupName[position]);
                // Unlike the interactor manager, every pick is stored under the scene tag whatever
                // the adapter's mode.
                FalloutDBGroup.SetGroupByTag(FalloutScene.TAG_NAME, m_listGroupName[m_nPosGroup]);
                m_adapter.ReloadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}});

        return super.AttachEvent();
    }

    protected int ReloadData() {
        this.m_listGroupName = this.m_db.GetSceneGroupNames();
        this.m_ui.m_spGroup.setAdapter(
                new HSAdapterArrayString(
                        this,
                        android.R.layout.simple_list_item_single_choice,
                        m_listGroupName));

        this.m_nPosGroup = 0;

        // The adapter's mode comes from the launching intent before the first load.
        this.m_adapter.SetTypeFromIntent(getIntent());

        String strGroup = FalloutDBGroup.SyncGroupTag2SP(
                this.m_ui.m_spGroup,
                FalloutScene.TAG_NAME);

        this.m_adapter.LoadByGroupName(strGroup);

        return 0;
    }

    protected int Menu() {
        final String[] items =
            { "新建", "上传", "下载", "刷新"};

        DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Item 0 opens the scene editor in Mgr mode with the selected group as group_name,
                // item 1 uploads every scene of the group at m_nPosGroup, item 2 asks the HTTP
                // helper to download scenes, and item 3 posts a scene reload through
                // FalloutEventDB.
                if(whichButton == 0) {
                    Intent intent = new Intent();
                    intent.setAction("ouhe.fallout.ide.editor.scene");
                    if(m_ui.m_spGroup.getSelectedItem() != null) {
                        intent.putExtra("group_name", m_ui.m_spGroup.getSelectedItem().toString());
                    }
                    AdapterBase.SetIntentType(intent, AdapterBase.enumType.Mgr);
                    startActivity(intent);
                } else if(whichButton == 1) {
                    ArrayList<FalloutScene> list = new ArrayList<FalloutScene>();
                    m_db.GetSceneList(m_listGroupName[m_nPosGroup], list);
                    m_FEM.GetHTTP().UploadSceneList(list);
                } else if(whichButton == 2) {
                    m_FEM.GetHTTP().DownloadSceneByScenario();
                } else if(whichButton == 3) {
                    FalloutEventDB.ReloadScene();
                }
            }
        };

        new AlertDialog.Builder(this,R.style.HsRadioSelectDialog)
                .setTitle("菜单")
                .setItems(items, onclick)
                .show();

        return 0;
    }


    public void onEventMainThread(FalloutEventIDE event) {
        if(event.m_enumEvent == FalloutEventIDE.enumEvent.ReloadScene) {
            ReloadData();
        }
    }

    public void onEventMainThread(FalloutEventDB event) {
        // After a scene download finishes, the spinner and list are rebuilt from m_db first, and
        // FlushToDB is called only afterwards.
        if(event.m_enumEvent == FalloutEventDB.enumEvent.DownloadedScene) {
            ReloadData();
            m_db.FlushToDB();
        }
    }
}
