/*
 * Lists the effects of one group as rows showing "[group]name", creation time and an HTML summary.
 * A tap either returns the effect id and closes the host (Select) or opens the effect editor
 * (Mgr). A long press offers deletion, after which the group is reloaded from the database. Poll
 * lets a caller drive repeated updates and redraws the list only when some effect's Poll returns
 * 0.
 */
package com.fenvelix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvelix.db.FalloutEffective;
import com.fenvelix.eventbus.FalloutEventIDE;
import com.hs.util.ui.HSHtmlTextView;
import com.psou.R;

import java.util.ArrayList;

public class AdapterEffective extends AdapterBase
{
	protected ArrayList<FalloutEffective>	m_listEffective;
	protected Handler						m_timer	= null;
	protected String						m_strGroup;


	public AdapterEffective()
	{
		m_strGroup = "";
		m_listEffective = new ArrayList<FalloutEffective>();
	}

	@Override
	public int getCount()
	{
		return m_listEffective.size();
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
			view = View.inflate(m_avHost, R.layout.fallout_adapter_effective, null);
			ui = new UI();
			ui.m_tvName = (TextView) view.findViewById(R.id.tv_name);
			ui.m_tvContent = (TextView) view.findViewById(R.id.tv_content);
			ui.m_tvTimeCreate = (TextView) view.findViewById(R.id.tv_time_create);

			view.setTag(ui);
		}
		else
		{
			ui = (UI) view.getTag();
		}

		final FalloutEffective fe = m_listEffective.get(nPos);

		ui.m_tvName.setText(String.format("[%s]%s", fe.GetGroup(), fe.GetName()));
		ui.m_tvTimeCreate.setText(fe.GetCreateTimeText());
		HSHtmlTextView.SetHtmlText(ui.m_tvContent, fe.GetSummary());

		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Display and Sequence modes do nothing on a tap.
				if (m_type == enumType.Select)
				{// 选择效果
					// The id is added to the host's own intent and posted through FalloutEventIDE,
					// then the host closes.
					Intent intent = m_avHost.getIntent();
					intent.putExtra("eid", fe.GetID());
					FalloutEventIDE.SelectEffective(intent);
					m_avHost.finish();
				}
				else if (m_type == enumType.Mgr)
				{
					Intent intent = new Intent();
					intent.setAction("ouhe.fallout.ide.editor.effective");
					intent.putExtras(m_avHost.getIntent());
					intent.putExtra("eid", fe.GetID());
					m_avHost.startActivity(intent);
				}
			}
		});

		view.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				// The menu is built for the position this row was bound to.
				ShowLongMenu(nPos);
				// Returning true consumes the long press, so the view does not also handle it as a
				// normal click.
				return true;
			}
		});

		return view;
	}


	public int LoadByGroupName()
	{
		return LoadByGroupName(m_strGroup);
	}

	public int LoadByGroupName(String strGroup)
	{
		// A null or empty group returns 1 with nothing changed; otherwise the list is refilled and
		// ReloadData's 0 is returned.
		if (TextUtils.isEmpty(strGroup) == true)
			return 1;
		m_strGroup = strGroup;
		m_listEffective.clear();
		m_db.GetEffectiveList(m_strGroup, m_listEffective);
		return this.ReloadData();
	}

	public int ShowLongMenu(int position)
	{
		String[] strConfirm = { "删除" };
		// The effect is captured when the menu opens, so the delete acts on that object even if
		// the list is refilled before an item is picked.
		final FalloutEffective e = m_listEffective.get(position);
		android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == 0)
				{
					// Deletes the effect, makes the database reload that id, then refills the
					// current group so the row disappears.
					e.Delete();
					m_db.ReloadEffective(e.GetID());
					LoadByGroupName();
				}
			}
		};

		new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog).setTitle("菜单").setItems(strConfirm, listener).show();
		return 0;
	}

	public int Poll()
	{
		// Multiplies every effect's Poll result, so a single 0 makes the product 0 and triggers a
		// redraw; for example, results 1, 0, 1 give 0. An empty list leaves 1, so nothing is
		// redrawn.
		int nFlag = 1;
		for (FalloutEffective fe : m_listEffective)
		{
			nFlag *= fe.Poll();
		}
		if (nFlag == 0)
			this.notifyDataSetChanged();
		return 0;
	}


	class UI
	{
		TextView	m_tvContent;
		TextView	m_tvTimeCreate;
		TextView	m_tvName;
	}
}
