/*
 * Lists actions as rows showing "[group]name", creation time and an HTML summary, and handles a
 * row tap according to the mode inherited from AdapterBase. The rows come from the database by
 * group name. In Sequence mode a tap opens a menu that moves or removes the action inside the
 * scene held in m_fs. In Select mode a tap hands the action id back and closes the host, and in
 * Mgr mode it opens the action editor.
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
import com.fenvelix.db.FalloutScene;
import com.fenvelix.eventbus.FalloutEventIDE;
import com.hs.util.ui.HSHtmlTextView;
import com.psou.R;

import java.util.ArrayList;

public class AdapterAction extends AdapterBase
{
	protected ArrayList<FalloutAction>	m_listAction;
	/**
	 * Last group loaded, kept so that the no-argument LoadByGroupName can refill the same group
	 * later.
	 */
	protected String					m_strGroup	= "";
	protected FalloutScene				m_fs;


	public AdapterAction()
	{
		m_listAction = new ArrayList<FalloutAction>();
	}

	@Override
	public int getCount()
	{
		return m_listAction.size();
	}

	@Override
	public View getView(final int nPos, View view, ViewGroup parent)
	{
		UI ui = null;
		// Views are recycled: a new row inflates the layout once and caches its TextViews in a UI
		// tag, while a reused row reads them back from that tag.
		if (view == null)
		{
			view = View.inflate(m_avHost, R.layout.fallout_adapter_action, null);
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

		final FalloutAction fa = m_listAction.get(nPos);

		ui.m_tvName.setText(String.format("[%s]%s", fa.GetGroup(), fa.GetName()));
		ui.m_tvTimeCreate.setText(fa.GetCreateTimeText());
		HSHtmlTextView.SetHtmlText(ui.m_tvContent, fa.GetSummary());

		// The listener is replaced on every bind, so nPos and fa always refer to the item this row
		// currently shows.
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (m_type == enumType.Sequence)
				{
					String[] strConfirm = { "向上", "向下", "删除" };
					android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The item index follows strConfirm: 0 calls Up, 1 calls Down and 2
							// calls DelAction on the scene, and each then reloads the scene data
							// before refreshing.
							if (which == 0)
							{
								m_fs.Up(nPos);
								m_db.ReloadScene();
								LoadBySceneID(m_fs.GetID());
								notifyDataSetChanged();
							}
							else if (which == 1)
							{
								m_fs.Down(nPos);
								m_db.ReloadScene();
								LoadBySceneID(m_fs.GetID());
								notifyDataSetChanged();
							}
							else if (which == 2)
							{
								m_fs.DelAction(nPos);
								m_db.ReloadScene();
								LoadBySceneID(m_fs.GetID());
								notifyDataSetChanged();
							}
						}
					};

					new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog).setTitle("菜单").setItems(strConfirm, listener).show();
				}
				else if (m_type == enumType.Select)
				{
					// The id is written into the host's own intent, which is then posted through
					// FalloutEventIDE before the host closes.
					Intent intent = m_avHost.getIntent();
					intent.putExtra("aid", fa.GetID());
					FalloutEventIDE.SelectAction(intent);
					m_avHost.finish();
				}
				else if (m_type == enumType.Mgr)
				{
					FalloutAction fa = m_listAction.get(nPos);

					Intent intent = new Intent();
					intent.setAction("ouhe.fallout.ide.editor.action");
					// Copies the host's extras so the editor gets the same context, then adds the
					// action id and marks the intent as Mgr mode.
					intent.putExtras(m_avHost.getIntent());
					intent.putExtra("aid", fa.GetID());
					SetIntentType(intent, enumType.Mgr);
					m_avHost.startActivity(intent);
				}
			}
		});

		return view;
	}

	public int LoadBySceneID(String strID)
	{
		return 0;
	}


	public int LoadByGroupName()
	{
		return LoadByGroupName(m_strGroup);
	}

	public int LoadByGroupName(String strGroup)
	{
		// A null or empty group returns 1 and leaves the current list and group unchanged; success
		// returns 0.
		if (TextUtils.isEmpty(strGroup) == true)
			return 1;
		m_strGroup = strGroup;
		m_listAction.clear();
		m_db.GetActionList(m_strGroup, m_listAction);
		notifyDataSetChanged();
		return 0;
	}


	class UI
	{
		TextView	m_tvContent;
		TextView	m_tvTimeCreate;
		TextView	m_tvName;
	}
}
