/*
 * Edits one action: it opens the one named by the "aid" extra, or creates a new one in the
 * "group_name" group. It shows the action's name, commit and exit flags, group and effect list.
 * The menu adds an effect, deletes the action, submits it for a test, or plays it. Event-bus
 * callbacks assign a chosen interactor or effect to the list entry at a given index. On destroy
 * the action is either deleted when empty or saved from the widgets, and then a reload is
 * broadcast.
 */
package com.fenvelix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvelix.db.FalloutAction;
import com.fenvelix.eventbus.FalloutEventDB;
import com.fenvelix.eventbus.FalloutEventIDE;
import com.hs.ui.HSActivity;
import com.hs.util.ui.CtrlInputText;
import com.hs.util.ui.HSSpinner;
import com.psou.R;

public class ActivityEditorAction extends ActivityBase {
	protected UI m_ui = new UI();
	class UI {
		TextView m_tvName;
		Spinner m_spGroup;
		CheckBox m_cbCommit;
		CheckBox m_cbExit;
		ListView m_lvMain;
	}

	protected AdapterIE m_adapter;
	protected FalloutAction m_fa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call, or the lookups return null.
		setContentView(R.layout.fallout_activity_editor_action);

		SetTitle("动作编辑器");

		m_ui.m_tvName = (TextView) findViewById(R.id.tv_name);
		m_ui.m_spGroup = (Spinner) findViewById(R.id.sp_group);
		m_ui.m_lvMain = (ListView) findViewById(R.id.lv_main);
		m_ui.m_cbCommit = (CheckBox) findViewById(R.id.cb_commit);
		m_ui.m_cbExit = (CheckBox) findViewById(R.id.cb_exit);

		String sAID = getIntent().getStringExtra("aid");

		m_adapter = new AdapterIE();
		m_adapter.Init(this);
		m_adapter.SetType(AdapterBase.enumType.Sequence);
		m_ui.m_lvMain.setAdapter(m_adapter);

		// TextUtils.isEmpty treats both a missing extra and an empty string as a request for a new
		// action.
		if (TextUtils.isEmpty(sAID)) {
			String sGroup = getIntent().getStringExtra("group_name");
			m_fa = m_db.CreateAction();
			m_fa.SetGroup(sGroup);
		} else {
			m_fa = m_db.GetActionByID(sAID);
		}

		String[] arrayGroups = m_db.GetGroupNames();
		HSSpinner.SetData(this, m_ui.m_spGroup, arrayGroups, m_fa.GetGroup());

		// Fills the widgets before AttachEvent wires their listeners.
		SyncInfo();

		AttachEvent();
	}

	/**
	 * Also reloads the list, which is why the rename callback calls it to refresh everything.
	 */
	protected int SyncInfo() {
		m_ui.m_tvName.setText(m_fa.GetName());
		m_ui.m_cbCommit.setChecked(m_fa.GetCommit());
		m_ui.m_cbExit.setChecked(m_fa.GetExit());

		ReloadData();

		return 0;
	}

	@Override
	protected void onDestroy() {
		// super.onDestroy runs first and removes the pulse listener; the save below does not
		// depend on it.
		super.onDestroy();

		// m_fa is null after the menu's delete, so nothing is saved again.
		if (m_fa != null) {
			// 销毁之前保存数据

			// 如果是空的，则直接删除
			if (TextUtils.isEmpty(m_fa.GetName()) && m_fa.GetIECount() == 0) {
				m_fa.Delete();
				FalloutEventDB.ReloadAction(m_fa.GetID());

				m_app.Alert("空动作不保存");
				return;
			}

			// 保存信息
			m_fa.SetCommit(m_ui.m_cbCommit.isChecked());
			m_fa.SetExit(m_ui.m_cbExit.isChecked());
			m_fa.SetGroup(m_ui.m_spGroup.getSelectedItem().toString());
			m_fa.FlushToDB();
			FalloutEventDB.ReloadAction(m_fa.GetID());
		}
	}

	public int ReloadData() {
		m_adapter.LoadByAction(m_fa.GetID());

		return 0;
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
				CtrlInputText.Input(ActivityEditorAction.this, new CtrlInputText.IEventInput() {
					@Override
					public int onFinish(String sInput) {
						m_fa.SetName(sInput);
						ActivityEditorAction.this.SyncInfo();
						return 0;
					}
				});
			}
		});

		return super.AttachEvent();
	}

	protected int Menu() {
		String[] arrayItem = new String[] {"添加角色效果", "删除", "提交测试", "播放测试", };
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.HsRadioSelectDialog);

		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into arrayItem: 0 adds, 1 deletes, 2 submits a test and 3
				// plays.
				if (which == 0) {
					// 添加
					m_fa.AddIE();
					ActivityEditorAction.this.ReloadData();
				} else if (which == 1) {
					// 删除
					m_fa.Delete();
					FalloutEventDB.ReloadAction(m_fa.GetID());
					// Cleared so that onDestroy, which finish triggers, skips saving.
					m_fa = null;

					finish();
				} else if (which == 2) {
					// 提交测试
					m_FEM.GetHTTP().CommitAction("<TEST_SCENE>", m_fa.GetID());
				} else if (which == 3) {
					// 播放测试
					m_fa.Start();
				}
			}
		};

		builder.setTitle("菜单");
		builder.setItems(arrayItem, click);

		builder.show();
		return 0;
	}

	@Override
	protected int OnTimer(HSActivity.enumTimerType enumType) {
		// Polls the adapter on the S_2 timer only; any other timer returns 1.
		if (enumType == HSActivity.enumTimerType.S_2) {
			m_adapter.Poll();
			return 0;
		}

		return 1;
	}

	public void onEventMainThread(FalloutEventIDE event) {
		if (event.m_enumEvent == FalloutEventIDE.enumEvent.SelectedInteractor) {
			String sInteractor = event.m_intent.getStringExtra("iid");

			// An interactor can appear only once in an action, so a duplicate is rejected with an
			// alert.
			if (m_fa.HasInteractor(sInteractor)) {
				m_app.Alert("一个动作内的互动对象是唯一的\n一个互动对象在一个动作内无法同时做两件事");
				return;
			}

			// A missing index defaults to −1. A null entry leaves the action unchanged, but the
			// list is still reloaded.
			int nIndex = event.m_intent.getIntExtra("index", -1);
			FalloutAction.IE ie = m_fa.GetIEByIndex(nIndex);

			if (ie != null) {
				ie.SetFI(sInteractor);
			}

			ReloadData();
		}

		if (event.m_enumEvent == FalloutEventIDE.enumEvent.SelectedEffective) {
			String sEffective = event.m_intent.getStringExtra("eid");
			int nIndex = event.m_intent.getIntExtra("index", -1);

			FalloutAction.IE ie = m_fa.GetIEByIndex(nIndex);

			if (ie != null) {
				ie.SetFE(sEffective);
			}

			ReloadData();
		} else if (event.m_enumEvent == FalloutEventIDE.enumEvent.ReloadFregment) {
			ReloadData();
		}
	}

}
