/*
 * Shows the IDE home screen, where six text entries each open a manager screen and the menu button
 * opens a text-input dialog. On creation it takes the database object from the engine held by the
 * application singleton. It then titles the screen with that database's scenario and loads the
 * database. Every entry sends an implicit intent whose action names the target manager and whose
 * "type" extra marks it as a manager launch. Back must be pressed twice within two seconds to
 * close the screen.
 */
package com.fenvelix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvelix.db.FalloutDBMain;
import com.fenvelix.engine.FalloutEngineMain;
import com.fenvelix.main.FalloutApplication;
import com.hs.util.ui.CtrlInputText;
import com.psou.R;

public class ActivityIDE extends ActivityBase {
	/**
	 * Holds the six clickable entries bound in onCreate; AttachEvent dereferences them, so they
	 * must be bound before it runs.
	 */
	class UI
	{
		TextView m_tvFregment;
		TextView m_tvGroup;
		TextView m_tvInteractor;
		TextView m_tvAction;
		TextView m_tvEffective;
		TextView m_tvScene;
		
	}
	/**
	 * Resolved when the activity object is constructed, before onCreate, so the application
	 * singleton must already hold its engine by then.
	 */
	protected FalloutEngineMain m_fem = FalloutApplication.GetInstatnce().GetFEM();
	protected FalloutDBMain m_db;
	protected UI m_ui = new UI();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fallout_activity_ide);
        SetTitle("IDE");
        SetMenuText("菜单");
        ShowMenu(true);
        ShowBack(true);
		m_ui.m_tvFregment=(TextView)this.findViewById(R.id.tv_mgr_fregment);
		m_ui.m_tvGroup=(TextView)this.findViewById(R.id.tv_mgr_group);
		m_ui.m_tvInteractor=(TextView)this.findViewById(R.id.tv_mgr_interactor);
		m_ui.m_tvAction=(TextView)this.findViewById(R.id.tv_mgr_action);
		m_ui.m_tvEffective=(TextView)this.findViewById(R.id.tv_mgr_effective);
		m_ui.m_tvScene=(TextView)this.findViewById(R.id.tv_mgr_scene);

		// Runs before m_db is assigned; the listeners only start activities or open the input
		// dialog, so none of them reads m_db.
		AttachEvent();
		
        m_db = m_fem.GetDBMain();
        // The "IDE" title set above is replaced here by the scenario name from the database.
        SetTitle(m_db.GetScenario());

        m_db.LoadFromDB();
		
    }

    protected int AttachEvent()
    {
		m_ui.m_tvFregment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					// All six entries send this same "type" extra, the string form of the Mgr enum
					// value; only the action string differs between the listeners.
					intent.putExtra("type", AdapterBase.enumType.Mgr.toString());
					intent.setAction("ouhe.fallout.ide.mgr.fregment");
					startActivity(intent);
				}
			});
		m_ui.m_tvGroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("type", AdapterBase.enumType.Mgr.toString());
					intent.setAction("ouhe.fallout.ide.mgr.group");
					startActivity(intent);
				}
			});
		m_ui.m_tvInteractor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("type", AdapterBase.enumType.Mgr.toString());
					intent.setAction("ouhe.fallout.ide.mgr.interactor");
					startActivity(intent);
				}
			});
		m_ui.m_tvAction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("type", AdapterBase.enumType.Mgr.toString());
					intent.setAction("ouhe.fallout.ide.mgr.action");
					startActivity(intent);
				}
			});
		m_ui.m_tvEffective.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("type", AdapterBase.enumType.Mgr.toString());
					intent.setAction("ouhe.fallout.ide.mgr.effective");
					startActivity(intent);
				}
			});
		m_ui.m_tvScene.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("type", AdapterBase.enumType.Mgr.toString());
					intent.setAction("ouhe.fallout.ide.mgr.scene");
					startActivity(intent);
				}
			});
		SetMenuEvent(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CtrlInputText.Input(ActivityIDE.this, new CtrlInputText.IEventInput() {

							@Override
							public int onFinish(String strInput) {
								return 0;
							}
						});
				}
			});
        // Chains to the base class, so its events are attached after the listeners above.
        return super.AttachEvent();
    }

	/**
	 * Time in milliseconds of the last back press that showed the prompt; starting at 0 makes the
	 * first press always show it.
	 */
	protected long m_nFirstTime = 0;
    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Example: a press at t=10000 with the stored value 0 shows the toast and stores 10000. A
        // press at 11500 differs by 1500, which is not above 2000, so the activity finishes. A
        // press at 12500 would instead show the toast again and restart the window.
        if(now - m_nFirstTime > 2000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            m_nFirstTime = now;
        } else {
            finish();
        }
    }

}
