/*
 * Edits one scene's sequence of actions and jumps, shown through an AdapterSeqScene in Sequence
 * mode. onCreate loads the scene by the "sid" extra or creates one in the "group_name" group,
 * fills the group spinner and renders the name and list. Adding an action opens a separate picker
 * through an implicit intent in Select mode. The chosen action id returns as a SelectedAction bus
 * event and is appended, flushed and announced. Other menu items add a jump, call
 * DumpToJSONObject, delete, reload or start playback. On destroy an empty scene is deleted;
 * otherwise its group is applied and it is flushed.
 */
package com.fenvelix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvelix.db.FalloutScene;
import com.fenvelix.eventbus.FalloutEventDB;
import com.fenvelix.eventbus.FalloutEventIDE;
import com.hs.ui.HSAdapterArrayString;
import com.hs.util.ui.CtrlInputText;
import com.hs.util.ui.HSSpinner;
import com.psou.R;

public class ActivityEditorScene extends ActivityBase {
	class UI {
		TextView	m_tvName;
		Spinner	m_spGroup;
		ListView	m_lvMain;
	}
	/**
	 * Scene being edited. It is null after a menu delete, so onDestroy returns early.
	 */
	protected FalloutScene m_fs;
	protected UI m_ui = new UI();
	protected AdapterSeqScene m_adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fallout_activity_editor_scene);
		m_ui.m_tvName = (TextView)findViewById(R.id.tv_name);
		m_ui.m_spGroup = (Spinner)findViewById(R.id.sp_group);
		m_ui.m_lvMain = (ListView)findViewById(R.id.lv_main);
		m_adapter = new AdapterSeqScene();
		m_adapter.Init(this);
		m_ui.m_lvMain.setAdapter(m_adapter);
		// The type is set explicitly here, while the interactor editor reads it from the intent.
		m_adapter.SetType(AdapterBase.enumType.Sequence);
		SetTitle("场景编辑器");
		String strSID = getIntent().getStringExtra("sid");
		if(TextUtils.isEmpty(strSID)){
			String strGroup	= getIntent().getStringExtra("group_name");
			m_fs	= m_db.CreateScene();
			m_fs.SetGroup(strGroup);
		}else {
			m_fs = m_db.GetSceneByID(strSID);
		}
		{
			String[] names	= m_db.GetGroupNames();
			m_ui.m_spGroup.setAdapter(new HSAdapterArrayString(this,android.R.layout.simple_list_item_single_choice,names));
			HSSpinner.SetData(this, m_ui.m_spGroup, names, m_fs.GetGroup());
		}
		SyncInfo();
		AttachEvent();
	}
	@Override
	protected int AttachEvent() {
		SetMenuEvent(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Menu();
			}
		});
		m_ui.m_tvName.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				CtrlInputText.Input(ActivityEditorScene.this, new CtrlInputText.IEventInput(){
					@Override
					public int onFinish(String strTitle) {
						m_fs.SetName(strTitle);
						SyncInfo();
						return 0;
					}
				});
			}
		});
		return super.AttachEvent();
	}
	protected int SyncInfo() {
		 m_ui.m_tvName.setText(m_fs.GetName());
		ReloadData();
		return 0;
	}
	protected int Menu(){
		String[] strs = {"添加动作","添加跳转","保存","删除 ","刷新","播放"};
		DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					{
						// The picker is reached by action string. The type extra asks it to open
						// in Select mode, and its answer arrives later in onEventMainThread, not
						// as an activity result.
						Intent intent = new Intent();
						intent.setAction("ouhe.fallout.ide.mgr.action");
						intent.putExtra("type", AdapterBase.enumType.Select.toString());
						startActivity(intent);
					}
				}else if(which == 1){
					// Adds a jump of type AF with -1 as its second argument, flushes it, then
					// posts a scene reload so the sequence is reread.
					m_fs.AddJUMP(FalloutScene.enumTypeJUMP.AF,-1);
					m_fs.FlushToDB();
					FalloutEventDB.ReloadScene(m_fs.GetID());
				}else if(which == 2){
					m_fs.DumpToJSONObject();
				}else if(which == 3){
					// The id is read for the reload event before m_fs is cleared. The null stops
					// onDestroy from saving the deleted scene.
					m_fs.Delete();
					FalloutEventDB.ReloadScene(m_fs.GetID());
					m_fs = null;
					finish();
				}else if(which ==4){
					m_fs.LoadFromDB();
					SyncInfo();
					
				}else if(which ==5){
					// Playback gets the scene id under "sid", the same key this editor reads in
					// onCreate.
					Intent intent = new Intent();
					intent.putExtra("sid", m_fs.GetID());
					intent.setAction("ouhe.fallout.play.v1");
					startActivity(intent);
				}
			}
		};
		new AlertDialog.Builder(this,R.style.HsRadioSelectDialog).setTitle("菜单").
			setItems(strs, lsn).show();
		return 0;
	}
	/**
	 * The event bus calls this on the main thread. ReloadScene rereads the scene from the database
	 * before refreshing the list. ReloadAction only reloads the rows, and FlushSeqScene only
	 * redraws the existing rows.
	 */
	public void onEventMainThread(FalloutEventIDE event) { 
		if(event.m_enumEvent == FalloutEventIDE.enumEvent.SelectedAction){
			String strAID = event.m_intent.getStringExtra("aid");
			m_fs.AddAction(strAID);
			m_fs.FlushToDB();
			FalloutEventDB.ReloadScene(m_fs.GetID());
		}else if(event.m_enumEvent == FalloutEventIDE.enumEvent.ReloadAction){
			ReloadData();			
		}else if(event.m_enumEvent == FalloutEventIDE.enumEvent.ReloadScene){
			m_fs.LoadFromDB();
			ReloadData();
		}else if(event.m_enumEvent == FalloutEventIDE.enumEvent.FlushSeqScene){
			m_adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Loads the rows for the scene id and tells the ListView to redraw.
	 */
	public int ReloadData(){
		m_adapter.LoadBySceneID(m_fs.GetID());
		m_adapter.notifyDataSetChanged();
		return 0;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(m_fs == null)return ;
		// A scene with no name and an empty sequence is deleted rather than saved, and the user is
		// told.
		if(TextUtils.isEmpty(m_fs.GetName()) && m_fs.GetSeqCount() == 0){
			m_fs.Delete();
			FalloutEventDB.ReloadScene(m_fs.GetID());
			m_app.Alert("空，不保存");
			return;
		}
		if(m_adapter.GetType() == AdapterBase.enumType.Select)return;
		m_fs.SetGroup(m_ui.m_spGroup.getSelectedItem().toString());
		m_fs.FlushToDB();
		FalloutEventDB.ReloadScene(m_fs.GetID());
	}

}
