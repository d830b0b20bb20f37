/*
 * Shows the IE entries of one action and edits them through a menu on each row. LoadByAction reads
 * the action from m_db into m_fa, copies its entries into m_listIE and refreshes. Each menu edit
 * changes m_fa, saves it with FlushToDB, then calls LoadByAction again so m_listIE mirrors the
 * stored action. ChangeType picks a new IE type in a second dialog, and Poll redraws when any
 * effect's poll returns zero.
 */
package com.fenvelix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvelix.db.FalloutAction;
import com.fenvelix.db.FalloutEffective;
import com.fenvelix.db.FalloutFregment;
import com.fenvelix.db.FalloutInteractor;
import com.hs.util.ui.HSHtmlTextView;
import com.psou.R;

import java.util.ArrayList;

public class AdapterIE extends AdapterBase {

	/**
	 * Row position equals the index passed to Up, Down and RemoveIE.
	 */
	protected ArrayList<FalloutAction.IE> m_listIE = new ArrayList<>();

	protected FalloutAction m_fa;

	public int getCount() {
		return m_listIE.size();
	}

	class UI {
		TextView m_tvInteractorName;
		TextView m_tvEffectName;
		TextView m_tvDName;
		TextView m_tvContent;
		TextView m_tvType;
	}

	/**
	 * Standard holder pattern: a new row is inflated and tagged only when no view is recycled.
	 */
	public View getView(int nPos, View vConvert, ViewGroup parent) {
		View v = vConvert;
		UI ui;

		if (null == v) {
			v = View.inflate(m_avHost, R.layout.fallout_adapter_ie, null);
			ui = new UI();
			ui.m_tvInteractorName = v.findViewById(R.id.tv_name_interactor);
			ui.m_tvEffectName = v.findViewById(R.id.tv_name_effective);
			ui.m_tvDName = v.findViewById(R.id.tv_dname);
			ui.m_tvContent = v.findViewById(R.id.tv_content);
			ui.m_tvType = v.findViewById(R.id.tv_type);
			v.setTag(ui);
		} else {
			ui = (UI) v.getTag();
		}

		final FalloutAction.IE ie = m_listIE.get(nPos);
		ui.m_tvType.setText(ie.GetType().toString());
		FalloutInteractor fi = ie.GetFI();
		// Single-pass block used so each missing piece can break out early; fields not reached
		// stay empty.
		ui.m_tvInteractorName.setText("");
		ui.m_tvEffectName.setText("");
		ui.m_tvDName.setText("");
		ui.m_tvContent.setText("");
		do {
			if (null == fi) { break; }
			ui.m_tvInteractorName.setText(fi.GetName());
			FalloutEffective fe = ie.GetFE();
			if (null == fe) { break; }
			// Looks the effect up on the interactor by ID to check that the stored pair still
			// belongs together.
			FalloutInteractor.ANE ane = fi.GetANEByEffective(fe.GetID());
			// The effect is no longer attached to this interactor, so only a notice is shown and
			// the content text stays empty.
			if (null == ane) {
				ui.m_tvEffectName.setText("当前对象没有这个特效");
				ui.m_tvDName.setText("");
				break;
			}
			// Prefers the top fragment's content and falls back to the effect summary.
			FalloutFregment ff = fe.GetTopFregment();
			if (null != ff) {
				HSHtmlTextView.SetHtmlText(ui.m_tvContent, ff.GetContent());
			} else {
				HSHtmlTextView.SetHtmlText(ui.m_tvContent, fe.GetSummary());
			}
			ui.m_tvEffectName.setText(ane.GetFE().GetName());
			ui.m_tvDName.setText(ane.GetDName());
		} while (false);

		// The listener is replaced on every bind, so a recycled row acts on the position it was
		// last bound to.
		final int nPos2 = nPos;
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] items = {"上移", "下移", "更改角色", "更改效果", "更改类型", "删除"};
				DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Up, Down and delete share one order: change m_fa, persist it, re-read it
						// into m_listIE, then redraw.
						if (0 == which) {
							m_fa.Up(nPos2);
							m_fa.FlushToDB();
							LoadByAction(m_fa.GetID());
							notifyDataSetChanged();
						} else if (1 == which) {
							m_fa.Down(nPos2);
							m_fa.FlushToDB();
							LoadByAction(m_fa.GetID());
							notifyDataSetChanged();
						} else if (2 == which) {
							Intent it = new Intent();
							it.setAction("ouhe.fallout.ide.mgr.interactor");
							it.putExtra("index", nPos2);
							it.putExtra("type", enumType.Select.toString());
							m_avHost.startActivity(it);
						} else if (3 == which) {
							// Checked first because ie.GetFI().GetID() below needs an interactor.
							FalloutInteractor fi = ie.GetFI();
							if (null == fi) {
								m_app.Alert("互动对象为空");
								return;
							}
							Intent it = new Intent();
							it.setAction("ouhe.fallout.ide.editor.interactor");
							it.putExtra("index", nPos2);
							it.putExtra("iid", ie.GetFI().GetID());
							it.putExtra("type", enumType.Select.toString());
							m_avHost.startActivity(it);
						} else if (4 == which) {
							ChangeType(nPos2);
						} else if (5 == which) {
							m_fa.RemoveIE(nPos2);
							m_fa.FlushToDB();
							LoadByAction(m_fa.GetID());
							notifyDataSetChanged();
						}
					}
				};

				new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog)
						.setTitle("菜单")
						.setItems(items, listen).show();
			}
		});
		return v;
	}

	/**
	 * Items follow the declaration order of enumTypeIE, so the chosen index maps back through
	 * values()[which]. The type is applied, saved and reloaded only when the user picks, after
	 * this method has already returned 0.
	 */
	public int ChangeType(final int nPos) {
		final FalloutAction.IE ie = m_listIE.get(nPos);
		String[] items = new String[FalloutAction.enumTypeIE.values().length];
		for (int i = 0; i < items.length; ++i) {
			items[i] = FalloutAction.enumTypeIE.values()[i].toString();
		}
		DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ie.SetType(FalloutAction.enumTypeIE.values()[which]);
				m_fa.FlushToDB();
				LoadByAction(m_fa.GetID());
				notifyDataSetChanged();
			}
		};

		new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog)
				.setTitle("更改类型")
				.setItems(items, listen).show();
		return 0;
	}

	public int LoadByAction(String strFA) {
		m_fa = m_db.GetActionByID(strFA);
		m_listIE.clear();
		m_fa.GetIEList(m_listIE);
		return ReloadData();
	}

	/**
	 * Multiplies the poll results of the entries that have an effect, so a single zero makes the
	 * product zero: results 1, 3, 0 give 0 and a redraw. Always returns 0.
	 */
	public int Poll() {
		int nRet = 1;
		for (FalloutAction.IE ie : m_listIE) {
			if (null == ie.GetFE()) {
				continue;
			}
			nRet *= ie.GetFE().Poll();
		}
		if (0 == nRet) {
			notifyDataSetChanged();
		}
		return 0;
	}
}
