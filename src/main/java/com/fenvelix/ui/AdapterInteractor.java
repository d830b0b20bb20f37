/*
 * Lists the interactors of one group, loaded from m_db by LoadByGroupName, and reacts to taps
 * according to m_type. In Select mode a tap writes the chosen interactor ID into the host's own
 * intent, posts it as an event and closes the host. In Mgr mode a tap opens the interactor editor.
 * A long press offers deletion, after which the group is reloaded from the remembered m_strGroup.
 */
package com.fenvelix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvelix.db.FalloutInteractor;
import com.fenvelix.eventbus.FalloutEventIDE;
import com.psou.R;

import java.util.ArrayList;

public class AdapterInteractor extends AdapterBase {

	protected String m_strGroup = "";

	protected ArrayList<FalloutInteractor> m_listInteractor = new ArrayList<>();

	/**
	 * Only redraws; the list itself is refilled by LoadByGroupName.
	 */
	public int ReloadData() {
		notifyDataSetChanged();
		return 0;
	}

	public int getCount() {
		return m_listInteractor.size();
	}

	public Object getItem(int i) {
		return null;
	}

	public long getItemId(int i) {
		return 0;
	}

	class UI {
		TextView m_tvContent;
		TextView m_tvName;
		TextView m_tvTimeCreate;
	}

	public View getView(int nPos, View vConvert, ViewGroup parent) {
		View v = vConvert;
		UI ui;

		if (null == v) {
			v = View.inflate(m_avHost, R.layout.fallout_adapter_interactor, null);
			ui = new UI();
			ui.m_tvName = v.findViewById(R.id.tv_name);
			ui.m_tvContent = v.findViewById(R.id.tv_content);
			ui.m_tvTimeCreate = v.findViewById(R.id.tv_time_create);
			v.setTag(ui);
		} else {
			ui = (UI) v.getTag();
		}

		final FalloutInteractor fi = m_listInteractor.get(nPos);
		ui.m_tvName.setText(fi.GetName());
		ui.m_tvContent.setText(String.format("特效总数：%d", fi.GetANECount()));
		ui.m_tvTimeCreate.setText(fi.GetCreateTimeText());

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any other m_type leaves the tap without effect.
				if (AdapterInteractor.this.m_type == enumType.Select) {
					m_avHost.getIntent().putExtra("iid", fi.GetID());
					FalloutEventIDE.SelectInteractor(m_avHost.getIntent());
					m_avHost.finish();
				} else if (AdapterInteractor.this.m_type == enumType.Mgr) {
					Intent it = new Intent();
					it.setAction("ouhe.fallout.ide.editor.interactor");
					SetIntentType(it, enumType.Mgr);
					it.putExtra("iid", fi.GetID());
					m_avHost.startActivity(it);
				}
			}
		});

		v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View p1) {
				String[] items = {"删除"};
				DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (0 == which) {
							// Deletes the interactor, asks m_db to reload it by ID, then re-reads
							// the whole group into the list.
							fi.Delete();
							m_db.ReloadInteractor(fi.GetID());
							LoadByGroupName();
						}
					}
				};

				new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog)
						.setTitle("菜单")
						.setItems(items, listen).show();
				// Returning true consumes the long press, so no click is delivered as well.
				return true;
			}
		});

		return v;
	}

	/**
	 * Re-runs the last loaded group and returns 0 even when no group is set yet and nothing is
	 * loaded.
	 */
	public int LoadByGroupName() {
		LoadByGroupName(m_strGroup);
		return 0;
	}

	/**
	 * An empty or null group returns 1 and keeps the current list; otherwise the group is
	 * remembered and the list is refilled from m_db.
	 */
	public int LoadByGroupName(String strGroup) {
		if (TextUtils.isEmpty(strGroup)) {
			return 1;
		}
		m_strGroup = strGroup;
		m_listInteractor.clear();
		m_db.GetInteractorList(m_strGroup, m_listInteractor);
		return ReloadData();
	}
}
