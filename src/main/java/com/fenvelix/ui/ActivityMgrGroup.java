/*
 * Shows the groups in a list backed by AdapterGroup and offers a menu to add a group or to
 * refresh. Adding a group asks for a name through CtrlInputText, passes that name to the
 * database's AddGroup and reloads the adapter. Refresh only reloads the adapter.
 */
package com.fenvelix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.hs.util.ui.CtrlInputText;
import com.psou.R;

public class ActivityMgrGroup extends ActivityBase
{
    class UI
    {
        ListView m_lvMain;
    }
    protected UI m_ui = new UI();
    protected AdapterGroup m_adapter = new AdapterGroup();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fallout_activity_host_group);
        m_ui.m_lvMain = (ListView) findViewById(R.id.lv_main);
        m_adapter.Init(this);
        m_ui.m_lvMain.setAdapter(m_adapter);
        SetTitle("分组管理器");

        AttachEvent();
        // The list is filled once here; later fills happen only through the menu.
        m_adapter.ReloadData();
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
        return super.AttachEvent();
    }

    protected int Menu()
    {
        String[] listMenu={"新建", "刷新", "创建升序", "创建降序"};
        DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0){
                    // The database call and the list reload both run only when the input dialog
                    // calls onFinish with the entered name.
                    CtrlInputText.Input(ActivityMgrGroup.this, new CtrlInputText.IEventInput() {
                            @Override
                            public int onFinish(String strInput)
                            {
                                m_db.AddGroup(strInput);
                                m_adapter.ReloadData();
                                return 0;
                            }
                        });
                }
                else if (which == 1){
                    // Refresh repeats the same adapter reload used at creation.
                    m_adapter.ReloadData();
                }
            }};
        new AlertDialog.Builder(this , R.style.HsRadioSelectDialog)
                .setTitle("菜单")
                .setItems(listMenu, listener)
                .show();
        return 0;
    }

}
