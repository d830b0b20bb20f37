/*
 * Lists group names from the database, one row per group. Unlike the other adapters, it refills
 * its list inside ReloadData: it fetches the groups, then notifies the view, with log lines around
 * the load.
 */
package com.fenvelix.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvelix.db.FalloutGroup;
import com.hs.util.file.CustomLog;
import com.psou.R;

import java.util.ArrayList;

public class AdapterGroup extends AdapterBase
{
	protected ArrayList<FalloutGroup>	m_listGroup;


	public AdapterGroup()
	{
		m_listGroup = new ArrayList<FalloutGroup>();
	}

	@Override
	public int getCount()
	{
		return m_listGroup.size();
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
	public View getView(final int i, View v, ViewGroup parent)
	{
		UI ui = null;
		if (v == null)
		{
			v = View.inflate(m_avHost, R.layout.fallout_adapter_group, null);
			ui = new UI();
			ui.m_tvContent = (TextView) v.findViewById(R.id.tv_content);
			ui.m_tvTimeCreate = (TextView) v.findViewById(R.id.tv_time_create);

			v.setTag(ui);
		}
		else
		{
			ui = (UI) v.getTag();
		}

		// Each row gets a listener whose body is empty, so a tap has no effect.
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
			}
		});

		FalloutGroup g = m_listGroup.get(i);
		ui.m_tvContent.setText(g.GetName());

		return v;
	}

	@Override
	public int ReloadData()
	{
		CustomLog.v("FalloutUI", "[AdatperGroup]Start ReloadData");
		// The groups are fetched into the existing list before notifyDataSetChanged, so the view
		// redraws with the new count, which the next log line records.
		m_db.GetGroups(m_listGroup);
		CustomLog.v("FalloutUI", "[AdatperGroup]Group : %d", m_listGroup.size());

		this.notifyDataSetChanged();
		CustomLog.v("FalloutUI", "[AdatperGroup]End ReloadData");
		return 0;
	}


	class UI
	{
		TextView	m_tvContent;
		TextView	m_tvTimeCreate;
	}
}
