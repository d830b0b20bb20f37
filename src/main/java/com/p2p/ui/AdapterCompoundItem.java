/*
 * Lists the words of a CompoundItem, followed by remote suggestions for its tag that it does not
 * yet contain. Tapping a local word (other than position 0) removes it, and tapping a suggestion
 * adds it. Either tap then reloads the suggestions and refreshes the list. SetCompoundItem clears
 * the suggestions, so LoadRemoteCompounds has to run after it before any suggestions appear.
 */
package com.p2p.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.p2p.db.Search.CompoundItem;
import com.psou.R;

import java.util.ArrayList;

public class AdapterCompoundItem extends SACAdapter
{
	/**
	 * Word set being edited; while null the adapter reports zero rows.
	 */
	protected CompoundItem m_ci;
	/**
	 * Suggestions for m_ci's tag with m_ci's own words removed; rebuilt by LoadRemoteCompounds.
	 */
	protected ArrayList<String> m_listRemoteCompounds = new ArrayList<String>();
	protected boolean m_bEditable = false;
	@Override
	public int getCount()
	{
		if(m_ci == null)
		{
			return 0;
		}
		// Local rows come first, then suggestions, e.g. 3 local words and 2 suggestions give 5
		// rows.
		return m_ci.GetLocalCount() + m_listRemoteCompounds.size();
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
	public View getView(final int nPos, View view, ViewGroup vp)
	{
		// A new row is inflated on every call instead of reusing view, so the white text set on
		// suggestion rows never carries over to local rows.
		view = View.inflate(m_avHost, R.layout.adapter_compounditem, null);
		TextView tvContent = (TextView)view.findViewById(R.id.tv_content);
		
		// Rows below GetCount show local words; later rows index the suggestions shifted by
		// GetCount, e.g. GetCount 3 and nPos 4 gives suggestion 1.
		if(nPos < m_ci.GetCount())
		{
			tvContent.setText(m_ci.GetWord(nPos));
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Position 0 holds the search word itself, which the alert says cannot be
					// deleted.
					if(nPos == 0)
					{
						m_app.Alert("只能删除搜索词的同义词");
						return;
					}
					m_ci.RemoveWord(m_ci.GetWord(nPos));
					// Reloading after removal lets the removed word show up again as a suggestion
					// if the remote list has it.
					LoadRemoteCompounds();
					notifyDataSetChanged();
				}
			});
		}
		else
		{
			tvContent.setTextColor(0xffffffff);
			final String strNew = m_listRemoteCompounds.get(nPos - m_ci.GetCount());
			tvContent.setText(strNew);
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					m_ci.AddWord(strNew);
					LoadRemoteCompounds();
					notifyDataSetChanged();
				}
			});
		}
		return view;
	}


	/*************************************************************************
	函数名称：SetCompoundItem
	参数说明：ci		所有的同义词
	功能说明：设置ci
	*************************************************************************/
	public int SetCompoundItem(CompoundItem ci)
	{
		m_ci = ci;
		// Old suggestions are dropped here; nothing reloads them for the new item.
		m_listRemoteCompounds.clear();
		return 0;
	}


	/*************************************************************************
	函数名称：SetEditAble
	参数说明：b		是否允许编辑
	功能说明：设置是否允许编辑
	*************************************************************************/
	public int SetEditAble(boolean b)
	{
		m_bEditable = b;
		return 0;
	}
	
	/**
	 * Returns 1 and leaves the list untouched when there is no item or its tag is empty, 0 after a
	 * load.
	 */
	public int LoadRemoteCompounds()
	{
		if(m_ci == null)
		{
			return 1;
		}
		String strTag = m_ci.GetTag();
		if(TextUtils.isEmpty(strTag))
		{
			return 1;
		}
		m_dm.GetSearhMgr().GetRemoteCompoundsByTag(strTag, m_listRemoteCompounds);
		if(m_ci != null)
		{
			for(int i = 0; i < m_ci.GetCount(); i++)
			{
				String str = m_ci.GetWord(i);
				// ArrayList.remove drops only the first equal entry, so a word the remote list
				// holds twice would still appear once.
				m_listRemoteCompounds.remove(str);
			}
		}
		return 0;
	}

}
