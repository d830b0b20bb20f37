/*
 * Lists the scenes of one group from m_db and opens the scene editor for a tapped row. A long
 * press adds a menu that can open the scene, fetch its missing data through the HTTP helper of
 * m_FEM, or upload the scene together with everything reachable from it.
 */
package com.fenvelix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvelix.db.FalloutAction;
import com.fenvelix.db.FalloutEffective;
import com.fenvelix.db.FalloutFregment;
import com.fenvelix.db.FalloutInteractor;
import com.fenvelix.db.FalloutScene;
import com.hs.util.ui.HSHtmlTextView;
import com.psou.R;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterScene extends AdapterBase {

	/**
	 * Group last loaded by LoadByGroupName; stays empty until a non-empty name is given.
	 */
	protected String m_strGroup = "";

	protected ArrayList<FalloutScene> m_listScene = new ArrayList<>();

	public int getCount() {
		return m_listScene.size();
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
			v = View.inflate(m_avHost, R.layout.fallout_adapter_scene, null);
			ui = new UI();
			ui.m_tvName = v.findViewById(R.id.tv_name);
			ui.m_tvContent = v.findViewById(R.id.tv_content);
			ui.m_tvTimeCreate = v.findViewById(R.id.tv_time_create);
			v.setTag(ui);
		} else {
			ui = (UI) v.getTag();
		}

		// The summary is rendered as HTML, while the name and creation time are plain text.
		final FalloutScene fs = m_listScene.get(nPos);
		ui.m_tvName.setText(fs.GetName());
		HSHtmlTextView.SetHtmlText(ui.m_tvContent, fs.GetSummary());
		ui.m_tvTimeCreate.setText(fs.GetCreateTimeText());

		v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View p1) {
				// Index 0 repeats the tap action with the same extras.
				String[] items = {"打开", "下载缺失", "迭代上传"};
				DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (0 == which) {
							Intent it = new Intent();
							it.putExtra("type", enumType.Mgr.toString());
							it.putExtra("sid", fs.GetID());
							it.setAction("ouhe.fallout.ide.editor.scene");
							m_avHost.startActivity(it);
						} else if (1 == which) {
							// No reload of the list follows this request here.
							m_FEM.GetHTTP().GetSceneDataByID(fs.GetID());
						} else if (2 == which) {
							// Uploads level by level: the scene, its actions, then the interactors
							// and effects those actions reference, and last the fragments of those
							// effects.
							ArrayList<FalloutScene> listScene = new ArrayList<>();
							listScene.add(fs);
							m_FEM.GetHTTP().UploadSceneList(listScene);
							ArrayList<FalloutAction> listAction = new ArrayList<>();
							fs.GetAllActions(listAction);
							m_FEM.GetHTTP().UploadActionList(listAction);
							ArrayList<FalloutInteractor> listInteractor = new ArrayList<>();
							ArrayList<FalloutEffective> listEffective = new ArrayList<>();
							// Each action appends into the same two lists, so they gather entries
							// across all actions.
							for (FalloutAction fa : listAction) {
								fa.GetAllInteractorEffective(listInteractor, listEffective);
							}
							// An IE not yet given an interactor or effect adds null.
							listInteractor.removeAll(Collections.singleton(null));
							listEffective.removeAll(Collections.singleton(null));
							m_FEM.GetHTTP().UploadInteractorList(listInteractor);
							m_FEM.GetHTTP().UploadEffectiveList(listEffective);
							// Fragments are collected from the filtered effect list, so no null
							// effect is asked for its fragments.
							ArrayList<FalloutFregment> listFregment = new ArrayList<>();
							for (FalloutEffective fe : listEffective) {
								fe.GetFregmentList(listFregment);
							}
							m_FEM.GetHTTP().UploadFregmentList(listFregment);
						}
					}
				};

				new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog)
						.setTitle("菜单")
						.setItems(items, listen).show();
				// Returns true so the long press is consumed and the click handler does not run.
				return true;
			}
		});

		// A plain tap opens the scene editor in Mgr mode, keyed by the scene ID.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("type", enumType.Mgr.toString());
				it.putExtra("sid", fs.GetID());
				it.setAction("ouhe.fallout.ide.editor.scene");
				m_avHost.startActivity(it);
			}
		});
		return v;
	}

	/**
	 * Empty or null names return 1 and leave the list unchanged; otherwise the list is cleared,
	 * refilled for the group and redrawn through ReloadData.
	 */
	public int LoadByGroupName(String strGroup) {
		if (TextUtils.isEmpty(strGroup)) {
			return 1;
		}
		m_strGroup = strGroup;
		m_listScene.clear();
		m_db.GetSceneList(m_strGroup, m_listScene);
		return ReloadData();
	}
}
