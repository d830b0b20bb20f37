/*
 * Lists fragments either from one group, sorted, or from one effect in that effect's own order.
 * Each row shows the QTE type, frames, content and creation time. The mode decides what a tap
 * does: Select posts the fragment id and closes the host, Mgr opens the fragment editor, and
 * Sequence opens a menu that edits the loaded effect's fragment list. Those edits go through the
 * effect named by m_strEID, then reload it from the database and refill the list, so
 * LoadByEffectiveID must already have succeeded.
 */
package com.fenvelix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvelix.db.FalloutEffective;
import com.fenvelix.db.FalloutFregment;
import com.fenvelix.db.FalloutQTE;
import com.fenvelix.eventbus.FalloutEventIDE;
import com.hs.util.ui.HSHtmlTextView;
import com.psou.R;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterFregment extends AdapterBase
{
	protected ArrayList<FalloutFregment>	m_listFregment;
	protected String						m_strGroup	= "";
	/**
	 * Id of the effect whose fragments are shown. Only a successful LoadByEffectiveID sets it, and
	 * every Sequence menu action uses it.
	 */
	protected String						m_strEID	= "";


	public AdapterFregment()
	{
		m_listFregment = new ArrayList<FalloutFregment>();
	}

	@Override
	public int getCount()
	{
		return m_listFregment.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int nPos, View view, ViewGroup parent)
	{
		UI ui = null;
		if (view == null)
		{
			view = View.inflate(m_avHost, R.layout.fallout_adapter_fregment, null);
			ui = new UI();
			ui.m_tvContent = (TextView) view.findViewById(R.id.tv_content);
			ui.m_tvFrame = (TextView) view.findViewById(R.id.tv_frame);
			ui.m_tvTimeCreate = (TextView) view.findViewById(R.id.tv_time_create);
			ui.m_tvType = (TextView) view.findViewById(R.id.tv_type);

			view.setTag(ui);
		}
		else
		{
			ui = (UI) view.getTag();
		}

		final FalloutFregment f = m_listFregment.get(nPos);
		// The QTE type name is shown in gray when it is NONE and in green otherwise.
		if (f.GetQTE().GetType() == FalloutQTE.enumType.NONE)
		{
			HSHtmlTextView.SetHtmlText(ui.m_tvType, String.format("<font color='gray'>%s</font>", f.GetQTE().GetType().toString()));
		}
		else
		{
			HSHtmlTextView.SetHtmlText(ui.m_tvType, String.format("<font color='green'>%s</font>", f.GetQTE().GetType().toString()));
		}

		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (m_type == enumType.Select)
				{
					FalloutEventIDE.SelectFregment(f.GetID());
					m_avHost.finish();
				}
				else if (m_type == enumType.Mgr)
				{
					Intent intent = new Intent();
					intent.setAction("ouhe.fallout.ide.editor.fregment");
					intent.putExtra("fid", f.GetID());
					m_avHost.startActivity(intent);
				}
				else if (m_type == enumType.Sequence)
				{
					ShowLongMenu(nPos);
				}
			}
		});

		// Only Sequence mode gets a long-press handler, and it opens the same menu as a tap.
		if (m_type == enumType.Sequence)
		{
			view.setOnLongClickListener(new View.OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					ShowLongMenu(nPos);
					return true;
				}
			});
		}

		HSHtmlTextView.SetHtmlText(ui.m_tvContent, f.GetContent());
		ui.m_tvTimeCreate.setText(f.GetCreateTimeText());
		ui.m_tvFrame.setText(f.GetFramesString());
		return view;
	}

	public int ShowLongMenu(final int nPos)
	{
		String[] strConfirm = { "上移", "下移", "删除", "插入", "编辑" };
		android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The index follows strConfirm: 0 moves the fragment up, 1 moves it down, 2
				// deletes it, 3 inserts at this position and 4 edits the fragment.
				if (which == 0)
				{
					m_db.GetEffectiveByID(m_strEID).Up(nPos);
					m_db.ReloadEffective(m_strEID);
					LoadByEffectiveID(m_strEID);
					ReloadData();
				}
				else if (which == 1)
				{
					m_db.GetEffectiveByID(m_strEID).Down(nPos);
					m_db.ReloadEffective(m_strEID);
					LoadByEffectiveID(m_strEID);
					ReloadData();
				}
				else if (which == 2)
				{
					m_db.GetEffectiveByID(m_strEID).Del(nPos);
					m_db.ReloadEffective(m_strEID);
					LoadByEffectiveID(m_strEID);
					ReloadData();
				}
				else if (which == 3)
				{
					// The insert position is stored on the effect before the fragment manager
					// opens in Select mode, using the same "type" extra format as SetIntentType.
					m_db.GetEffectiveByID(m_strEID).SetInsertPos(nPos);
					Intent intent = new Intent();
					intent.setAction("ouhe.fallout.ide.mgr.fregment");
					intent.putExtra("type", enumType.Select.toString());
					m_avHost.startActivity(intent);
				}
				else if (which == 4)
				{
					FalloutFregment fregment = m_listFregment.get(nPos);
					Intent intent = new Intent();
					intent.setAction("ouhe.fallout.ide.editor.fregment");
					intent.putExtra("fid", fregment.GetID());
					m_avHost.startActivity(intent);
				}
			}
		};

		new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog).setTitle("菜单").setItems(strConfirm, listener).show();
		return 0;
	}

	public int LoadByEffectiveID(String strEffectiveID)
	{
		FalloutEffective fe = m_db.GetEffectiveByID(strEffectiveID);
		// An unknown id returns 1 and keeps the previous list and m_strEID.
		if (fe == null)
		{
			return 1;
		}
		m_strEID = strEffectiveID;
		m_listFregment.clear();
		fe.GetFregmentList(m_listFregment);

		return this.ReloadData();
	}


	public int LoadByGroupName()
	{
		return LoadByGroupName(m_strGroup);
	}

	public int LoadByGroupName(String strGroup)
	{
		if (TextUtils.isEmpty(strGroup) == true)
			return 1;
		m_strGroup = strGroup;
		m_listFregment.clear();
		m_db.GetFregmentList(m_strGroup, m_listFregment);
		// Sorted by FalloutFregment's natural order, whereas fragments loaded by effect keep the
		// effect's order.
		Collections.sort(m_listFregment);
		return this.ReloadData();
	}


	class UI
	{
		TextView	m_tvType;
		TextView	m_tvFrame;
		TextView	m_tvContent;
		TextView	m_tvTimeCreate;
	}
}
