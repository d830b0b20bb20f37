/*
 * Edits one interactor and its list of ANE entries. onCreate loads the interactor by the "iid"
 * extra or creates a new one in the "group_name" group. It binds an AdapterANE whose type comes
 * from the launching intent, then shows the name and list. The menu can add an entry, save, delete
 * or reload from the database, and the name is changed through a text-input dialog. Bus events
 * attach a chosen effective to the entry at a given position. On destroy, an interactor with no
 * name and no entries is deleted instead of saved, and in Select mode nothing is written.
 */
package com.fenvelix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvelix.db.FalloutInteractor;
import com.fenvelix.eventbus.FalloutEventDB;
import com.fenvelix.eventbus.FalloutEventIDE;
import com.hs.ui.HSActivity;
import com.hs.ui.HSAdapterArrayString;
import com.hs.util.ui.CtrlInputText;
import com.hs.util.ui.HSSpinner;
import com.psou.R;

public class ActivityEditorInteractor 
		extends ActivityBase {
	class UI{
		TextView	m_tvName;
		Spinner		m_spGroup;
		ListView	m_lvMain;
	}
	protected UI 			m_ui		= new UI();
	/**
	 * Interactor being edited. It is null after a menu delete, which makes onDestroy return early.
	 */
	protected FalloutInteractor	m_fi;
	/**
	 * List adapter for the entries. Its type, taken from the intent, also decides in onDestroy
	 * whether the group and data are flushed.
	 */
	protected AdapterANE	m_adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.fallout_activity_editor_interactor);
		m_ui.m_tvName	= (TextView)findViewById(R.id.tv_name);
		m_ui.m_spGroup	= (Spinner)findViewById(R.id.sp_group);
		m_ui.m_lvMain	= (ListView)findViewById(R.id.lv_main);
		SetTitle("互动器编辑器");
		ShowBack(true);
		ShowMenu(true);
		m_adapter = new AdapterANE();
		m_adapter.Init(this);
		m_adapter.SetTypeFromIntent(getIntent());
		m_ui.m_lvMain.setAdapter(m_adapter);
		String strIID = getIntent().getStringExtra("iid");
		if(TextUtils.isEmpty(strIID)){
			String strGroup	= getIntent().getStringExtra("group_name");
			// A new interactor is obtained from the database object rather than constructed
			// directly.
			m_fi	= m_db.CreateInteracor();
			m_fi.SetGroup(strGroup);
		}else {
			m_fi = m_db.GetInteractorByID(strIID);
		}
		{
			String[] names	= m_db.GetGroupNames();
			m_ui.m_spGroup.setAdapter(new HSAdapterArrayString(this,android.R.layout.simple_list_item_single_choice,names));
			HSSpinner.SetData(this, m_ui.m_spGroup, names, m_fi.GetGroup());
		}
		SyncInfo();
		AttachEvent();
    }
    /**
     * Refreshes the name label and reloads the list. It runs after creation, after renames and
     * after a menu reload.
     */
    protected int SyncInfo(){
		m_ui.m_tvName.setText(m_fi.GetName());
		ReloadData();
    	return 0;
    }
	@Override
	protected int AttachEvent(){
		SetMenuEvent(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Menu();
			}
		});
		m_ui.m_tvName.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The entered text is stored on the interactor in memory only. It reaches the
				// database with the next flush.
				CtrlInputText.Input(ActivityEditorInteractor.this, new CtrlInputText.IEventInput(){
					@Override
					public int onFinish(String strTitle) {
						m_fi.SetName(strTitle);
						SyncInfo();
						return 0;
					}
				});
			}
		});
		return super.AttachEvent();
	}
    protected int Menu(){
		// Menu indexes 0 to 3 map, in order, to the branches below.
		String[] strs = {"新建","保存","删除 ","刷新"};
		DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					m_fi.AddANE();
					// Reloads the adapter by interactor id after adding, so the added entry is
					// listed.
					m_adapter.LoadByInteractorID(m_fi.GetID());
					m_adapter.ReloadData();
				}else if(which == 1){
					m_fi.FlushToDB();
				}else if(which == 2){
					// As in the other editors, the id is read for the reload event before m_fi is
					// cleared, and the null makes onDestroy skip saving.
					m_fi.Delete();
					FalloutEventDB.ReloadInteractor(m_fi.GetID());
					m_fi = null;
					finish();
				}else if(which ==3){
					// Discards in-memory edits by rereading from the database, then redraws the
					// name and list.
					m_fi.LoadFromDB();
					SyncInfo();
					
				}
			}
		};
		new AlertDialog.Builder(this,R.style.HsRadioSelectDialog).setTitle("菜单").
			setItems(strs, lsn).show();
		return 0;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(m_fi == null)return;
		// For example, a new interactor whose name was never set and which has no entries is
		// removed, and the user gets a notice instead of a save.
		if(TextUtils.isEmpty(m_fi.GetName()) && m_fi.GetANECount() == 0){
			m_fi.Delete();
			FalloutEventDB.ReloadInteractor(m_fi.GetID());
			m_app.Alert("空，不保存");
			return;
		}
		// In Select mode the group choice is not applied and nothing is flushed; only the empty
		// check above runs.
		if(m_adapter.GetType() == AdapterBase.enumType.Select)return;
		m_fi.SetGroup(m_ui.m_spGroup.getSelectedItem().toString());
		m_fi.FlushToDB();
		FalloutEventDB.ReloadInteractor(m_fi.GetID());
	}
	/**
	 * The event bus calls this on the main thread. A SelectedEffective event carries the effective
	 * id and the entry position. A position of -1, the default when "current_pos" is absent,
	 * leaves every entry unchanged. A matched change is flushed at once.
	 */
	public void onEventMainThread(FalloutEventIDE event) { 
		if(event.m_enumEvent == FalloutEventIDE.enumEvent.SelectedEffective){
			String strEID = event.m_intent.getStringExtra("eid");
			int pos = event.m_intent.getIntExtra("current_pos", -1);
			if(pos != -1){
				m_fi.Get(pos).SetEFByID(strEID);
				m_fi.FlushToDB();
				ReloadData();
			}
		}else if(event.m_enumEvent == FalloutEventIDE.enumEvent.ReloadEffective){
			ReloadData();
		}
	}
	public int ReloadData(){
		m_adapter.LoadByInteractorID(m_fi.GetID());
		return 0;
	}
	@Override
	protected int OnTimer(HSActivity.enumTimerType type) {
		if(type == HSActivity.enumTimerType.S_2){
			m_adapter.Poll();
			return 0;
		}
		return 1;
	}

	
}
