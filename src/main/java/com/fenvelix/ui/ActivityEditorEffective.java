/*
 * Edits one effect as an ordered list of fragments: it opens the one named by the "eid" extra, or
 * creates a new one in the "group_name" group. The menu opens a fragment editor, opens the
 * fragment manager in Select mode, or deletes the effect. Event-bus callbacks append a selected
 * fragment, refetch the effect or refresh the list. On destroy the effect is either deleted when
 * empty or flushed and updated in the database, and then a reload is broadcast.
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

import com.fenvelix.db.FalloutEffective;
import com.fenvelix.eventbus.FalloutEventDB;
import com.fenvelix.eventbus.FalloutEventIDE;
import com.hs.ui.HSAdapterArrayString;
import com.hs.util.ui.CtrlInputText;
import com.hs.util.ui.HSSpinner;
import com.psou.R;

public class ActivityEditorEffective extends ActivityBase {
	protected UI m_ui = new UI();
	class UI {
		TextView m_tvName;
		Spinner m_spGroup;
		ListView m_lvMain;
	}

	protected FalloutEffective m_ef;
	protected AdapterFregment m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fallout_activity_editor_effective);

		m_ui.m_tvName = (TextView) findViewById(R.id.tv_name);
		m_ui.m_spGroup = (Spinner) findViewById(R.id.sp_group);
		m_ui.m_lvMain = (ListView) findViewById(R.id.lv_main);

		m_adapter = new AdapterFregment();
		m_adapter.Init(this);
		m_adapter.SetType(AdapterBase.enumType.Sequence);
		m_ui.m_lvMain.setAdapter(m_adapter);

		ShowBack(true);
		ShowMenu(true);
		SetTitle("效果编辑器");

		String sEffectiveID = getIntent().getStringExtra("eid");

		// TextUtils.isEmpty treats both a missing extra and an empty string as a request for a new
		// effect.
		if (TextUtils.isEmpty(sEffectiveID)) {
			String sGroup = getIntent().getStringExtra("group_name");
			m_ef = m_db.CreateEffective();
			m_ef.SetGroup(sGroup);
		} else {
			m_ef = m_db.GetEffectiveByID(sEffectiveID);
		}

		String[] arrayGroups = m_db.GetGroupNames();
		// The spinner gets a single-choice adapter over the group names before HSSpinner.SetData
		// is called with the same names and the effect's group.
		HSAdapterArrayString adapterSpn = new HSAdapterArrayString(this, android.R.layout.simple_list_item_single_choice,
				arrayGroups);
		m_ui.m_spGroup.setAdapter(adapterSpn);

		HSSpinner.SetData(this, m_ui.m_spGroup, arrayGroups, m_ef.GetGroup());

		SyncInfo();

		AttachEvent();
	}

	@Override
	protected int AttachEvent() {
		SetMenuEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Menu();
			}
		});

		m_ui.m_tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CtrlInputText.Input(ActivityEditorEffective.this, new CtrlInputText.IEventInput() {
					@Override
					public int onFinish(String sInput) {
						m_ef.SetName(sInput);
						ActivityEditorEffective.this.SyncInfo();
						return 0;
					}
				});
			}
		});

		return super.AttachEvent();
	}

	protected int Menu() {
		String[] arrayItem = new String[] {"新建片段", "添加片段", "删除", };
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.HsRadioSelectDialog);

		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into arrayItem: 0 creates a new fragment, 1 adds an existing
				// one and 2 deletes.
				if (which == 0) {
					Intent intent = new Intent();
					intent.setAction("ouhe.fallout.ide.editor.fregment");
					intent.putExtra("eid", m_ef.GetID());
					// Passes the group currently shown in the spinner, which may differ from the
					// effect's stored group because the spinner is written back only in onDestroy.
					intent.putExtra("group_name", m_ui.m_spGroup.getSelectedItem().toString());
					startActivity(intent);
				} else if (which == 1) {
					Intent intent = new Intent();
					intent.setAction("ouhe.fallout.ide.mgr.fregment");
					// Opens the manager in Select mode; onEventMainThread appends the fragment id
					// carried by a SelectedFregment event.
					intent.putExtra("type", AdapterBase.enumType.Select.toString());
					ActivityEditorEffective.this.startActivity(intent);
				} else if (which == 2) {
					// 删除
					m_ef.Delete();
					FalloutEventDB.ReloadEffective(m_ef.GetID());
					// Cleared so that onDestroy, which finish triggers, skips saving.
					m_ef = null;

					ActivityEditorEffective.this.finish();
				}
			}
		};

		builder.setTitle("菜单");
		builder.setItems(arrayItem, click);

		builder.show();
		return 0;
	}

	protected int SyncInfo() {
		ReloadData();
		m_ui.m_tvName.setText(m_ef.GetName());

		return 0;
	}

	public int ReloadData() {
		m_adapter.LoadByEffectiveID(m_ef.GetID());
		return 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (m_ef != null) {
			// Unlike the action editor, this copies the group before the empty check, so it is set
			// even on an effect that is then deleted.
			m_ef.SetGroup(m_ui.m_spGroup.getSelectedItem().toString());

			// 如果是空的，则直接删除
			if (TextUtils.isEmpty(m_ef.GetName()) && m_ef.GetTotalFrames() == 0) {
				m_ef.Delete();
				FalloutEventDB.ReloadEffective(m_ef.GetID());
				m_app.Alert("空效果不保存");
				return;
			}

			// Flushes the effect, then updates it in the database, then broadcasts the reload for
			// other screens.
			m_ef.FlushToDB();

			m_db.UpdateEffective(m_ef);
			FalloutEventDB.ReloadEffective(m_ef.GetID());
		}
	}

	public void onEventMainThread(FalloutEventIDE event) {
		if (event.m_enumEvent == FalloutEventIDE.enumEvent.SelectedFregment) {
			// The fragment id comes from the event's JSON data; optString returns an empty string
			// when "fid" is missing.
			String sFregmentID = event.joData.optString("fid");

			m_ef.AddFregment(sFregmentID);
			m_db.ReloadEffective(m_ef.GetID());

			ReloadData();
		} else if (event.m_enumEvent == FalloutEventIDE.enumEvent.ReloadEffective) {
			// 重新加载
			m_ef = m_db.GetEffectiveByID(m_ef.GetID());
		} else if (event.m_enumEvent == FalloutEventIDE.enumEvent.ReloadFregment) {
			ReloadData();
		}
	}

}
