/*
 * Shows the interactors of one group in a ListView through AdapterInteractor, with a Spinner to
 * choose the group. onCreate finds the views and calls ReloadData, which fills the spinner from
 * the database group names. ReloadData then loads the adapter with the group name returned by
 * FalloutDBGroup.SyncGroupTag2SP. AttachEvent runs after that first load and installs the menu and
 * spinner listeners. A spinner pick reloads the list and, outside Select mode, stores the group
 * under the interactor tag; a ReloadInteractor IDE event repeats ReloadData.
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
import com.fenvelix.db.FalloutInteractor;
import com.fenvelix.eventbus.FalloutEventIDE;
import com.hs.ui.HSAdapterArrayString;
import com.psou.R;

import java.util.ArrayList;

public class ActivityMgrInteractor extends ActivityBase {
    // data
    protected String[]            m_listGroupName;
    /**
     * Group index used by the upload menu item; ReloadData sets it to 0 and the spinner listener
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
    protected AdapterInteractor  m_adapter    = new AdapterInteractor();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fallout_activity_host_interactor);
        SetTitle("互动对象管理器");

        /* Listview */
        this.m_ui.m_lvMain = (ListView) findViewById(R.id.lv_main);
        this.m_adapter.Init(this);
        this.m_ui.m_lvMain.setAdapter(this.m_adapter);


        this.m_ui.m_spGroup = ((Spinner) findViewById(R.id.sp_group));

        ReloadData();

        AttachEvent();
    }

    protected int ReloadData() {
        this.m_listGroupName = this.m_db.GetInteractorGroupNames();
        this.m_ui.m_spGroup.setAdapter(
                new HSAdapterArrayString(
                        this,
                        android.R.layout.simple_list_item_single_choice,
                        m_listGroupName));

        this.m_nPosGroup = 0;

        // The adapter's mode is read from the launching intent before any list is loaded, so the
        // first load and the listener both see it.
        this.m_adapter.SetTypeFromIntent(getIntent());

        String strGroup = FalloutDBGroup.SyncGroupTag2SP(
                this.m_ui.m_spGroup,
                FalloutInteractor.TAG_NAME);

        this.m_adapter.LoadByGroupName(strGroup);

        return 0;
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
                m_adapter.LoadByGroupName(m_listGroupName[m_nPosGroup]);
                // In Select mode the pick is not stored as the interactor group tag; in every
                // other mode it is.
                if(m_adapter.GetType() != AdapterBase.enumType.Select) {
                    FalloutDBGroup.SetGroupByTag(FalloutInteractor.TAG_NAME, m_listGroupName[m_nPosGroup]);
                }
                m_adapter.ReloadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}});

        return super.AttachEvent();
    }


    protected int Menu() {
        final String[] items =
            { "新建", "上传", "下载"};

        DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Item 0 opens the interactor editor in Mgr mode and passes the spinner's current
                // group as group_name when one is selected; item 1 uploads every interactor of the
                // group at m_nPosGroup.
                if(whichButton == 0) {
                    Intent intent = new Intent();
                    intent.setAction("ouhe.fallout.ide.editor.interactor");
                    AdapterBase.SetIntentType(intent, AdapterBase.enumType.Mgr);
                    if(m_ui.m_spGroup.getSelectedItem() != null) {
                        intent.putExtra("group_name", m_ui.m_spGroup.getSelectedItem().toString());
                    }
                    startActivity(intent);
                } else if(whichButton == 1) {
                    ArrayList<FalloutInteractor> list = new ArrayList<FalloutInteractor>();
                    m_db.GetInteractorList(m_listGroupName[m_nPosGroup], list);
                    m_FEM.GetHTTP().UploadInteractorList(list);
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
        // Other IDE events are ignored; a reload rebuilds the spinner adapter and reloads the list
        // from the stored group.
        if(event.m_enumEvent == FalloutEventIDE.enumEvent.ReloadInteractor) {
            ReloadData();
        }

    }


}
