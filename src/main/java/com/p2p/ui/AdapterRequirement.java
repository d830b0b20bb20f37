/*
 * Feeds a list view with requirement entries plus a final "load more" row. Each entry shows
 * description, account, volume and money text, along with rows of icon chips. ReloadData replaces
 * the entries from the data manager; tapping the last row raises m_nPage and asks HTTPPPan for
 * that page. Chip labels come from the requirement template, which maps each entry's stored keys
 * to display names. Tapping an entry opens the slot list to pick a slot for that account, unless
 * it is the current user's own account.
 */
package com.p2p.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.util.ui.ViewUtils;
import com.p2p.db.Requirement.FileType;
import com.p2p.db.Requirement.Requirement;
import com.p2p.db.Requirement.Template;
import com.p2p.httpapi.HTTPPPan;
import com.psou.R;
import com.view.ViewIconButton;

import java.util.ArrayList;

public class AdapterRequirement extends SACAdapter
{
	/**
	 * Row i shows element i; position size() is the load-more row.
	 */
	protected ArrayList<Requirement> m_listRequirement = new ArrayList<Requirement>();
	/**
	 * Last page requested; only the load-more tap changes it, and ReloadData leaves it as it is.
	 */
	protected int m_nPage = 0;
	protected HTTPPPan m_httpPPan = m_app.GetHttpPPan();
	
	@Override
	public int getCount()
	{
		// 最后一行为"加载更多"
		return m_listRequirement.size()+1;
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
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// With 4 requirements, rows 0 to 3 are entries and row 4 is the load-more row.
		if(position == m_listRequirement.size())
		{
			// A recycled view of the other type is discarded, because the load-more holder carries
			// no widget references.
			if(convertView != null)
				if(((ViewRequirementItem)convertView.getTag()).m_enumType != enumItemType.GetMore)
					convertView = null;

			if(convertView == null)
			{
				convertView = View.inflate(m_avHost, R.layout.layout_getmore, null);
				ViewRequirementItem viewRequirementItem = new ViewRequirementItem(m_avHost);
				viewRequirementItem.m_enumType = enumItemType.GetMore;
				convertView.setTag(viewRequirementItem);
			}
			
			// The first tap after construction sends page 1 and the second page 2; the counter is
			// raised before the request, whatever its outcome.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					m_nPage++;
					m_httpPPan.GetRequirementList(m_nPage);
				}
			});
		}else
		{
			if(convertView != null)
				if(((ViewRequirementItem)convertView.getTag()).m_enumType != enumItemType.Requirement)
					convertView = null;
			
		    ViewRequirementItem viewItem;
			if(convertView == null)
			{
				convertView = View.inflate(m_avHost, R.layout.adapter_requirement, null);
				
				viewItem = new ViewRequirementItem(m_avHost);
				viewItem.m_llFileType = (LinearLayout) convertView.findViewById(R.id.ll_file_type);
				viewItem.m_llFileAttr = (LinearLayout) convertView.findViewById(R.id.ll_file_attr);
				viewItem.m_tvDesc = (TextView) convertView.findViewById(R.id.tv_ppan_desc);
				viewItem.m_tvAccount = (TextView) convertView.findViewById(R.id.tv_account);
				viewItem.m_tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
				viewItem.m_tvVolume = (TextView) convertView.findViewById(R.id.tv_volume);
				
				convertView.setTag(viewItem);
			}else
				viewItem = (ViewRequirementItem)convertView.getTag();
			
			final Requirement item = m_listRequirement.get(position);
			// A recycled row still holds the chips of the entry it last showed, so both containers
			// are emptied before new chips go in.
			viewItem.m_llFileAttr.removeAllViews();
			viewItem.m_llFileType.removeAllViews();
			Template t = m_dm.GetRequirementTemplate();
			
			// The description is parsed as HTML, so its markup is rendered rather than shown as
			// text.
			viewItem.m_tvDesc.setText(Html.fromHtml(item.m_strDesc));
			viewItem.m_tvAccount.setText(item.m_strAccount);
			viewItem.m_tvVolume.setText(item.m_strVolume);
			viewItem.m_tvMoney.setText(item.m_strMoney);
			
			LinearLayout.LayoutParams laParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// One params object is shared by every chip: wrap-content size with a 10 dp right
			// margin, converted to pixels for this screen.
			laParams.setMargins(0, 0, ViewUtils.getPXbyDP(m_avHost, 10.0f), 0);
			// One chip per file-type key; keys the template does not know are skipped, so a row
			// can show fewer chips than keys.
			for(String s : item.m_listFileType)
			{
				ViewIconButton vib = new ViewIconButton(m_avHost);
				FileType ft = t.GetFileType(s);
				if(ft == null)
					continue;
				
				vib.SetIconImage(AdapterFileItem.GetImageResourceFromCategor(ft.m_enumCategory));
				vib.SetContent(ft.m_strDisplayName);
				// Chips are display only, so the row's own click handles the tap.
				vib.GetView().setClickable(false);
				viewItem.m_llFileType.addView(vib.GetView(),laParams);
			}
			
			// Three attribute chips follow in fixed order (price, file count, slot size), each
			// labelled with the template's display name for the entry's key.
			ViewIconButton vib = new ViewIconButton(m_avHost);
			vib.SetEvent_Clicked(null);
			vib.SetContent(t.GetPrice(item.m_strPrice).m_strDisplayName);
			vib.SetIconImage(R.drawable.money);
			viewItem.m_llFileAttr.addView(vib.GetView(), laParams);
			
			vib = new ViewIconButton(m_avHost);
			vib.SetEvent_Clicked(null);
			vib.SetContent(t.GetFileCount(item.m_strFileCount).m_strDisplayName);
			vib.SetIconImage(R.drawable.filecount);
			viewItem.m_llFileAttr.addView(vib.GetView(), laParams);
			
			vib = new ViewIconButton(m_avHost);
			vib.SetEvent_Clicked(null);
			vib.SetContent(t.GetSlotSize(item.m_strSlotSize).m_strDisplayName);
			vib.SetIconImage(R.drawable.disk);
			viewItem.m_llFileAttr.addView(vib.GetView(), laParams);
			
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Delivering to one's own account is refused with an alert, and nothing is
					// opened.
					if(item.m_strAccount.equals(m_dm.GetPPanUser().m_strAccount))
					{
						m_app.Alert("不能投递给自己");
						return;
					}
					
					Intent intent = new Intent();
					intent.setAction("psou.ppan.slotlist");
					// The slot list opens in select_matched mode with the entry's account as
					// assignee; the mode is passed as the enum name string.
					intent.putExtra("type", ActivityPPanSlotList.enumType.select_matched.toString());
					intent.putExtra("assignee", item.m_strAccount);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					m_avHost.startActivity(intent);
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Clearing first makes the list hold only what the data manager returns now, with no leftovers
	 * from the previous load.
	 */
	public int ReloadData()
	{
		m_listRequirement.clear();
		m_dm.GetRequirementList(m_listRequirement);
		return 0;
	}
	/**
	 * Row kind kept in each holder, so recycled views are matched to the right layout.
	 */
	enum enumItemType
	{
		Requirement,
		GetMore
	}
	/**
	 * Tag holder for a row; only its widget references and row kind are used.
	 */
	class ViewRequirementItem extends View
	{
		LinearLayout m_llFileType;
		LinearLayout m_llFileAttr;
		TextView m_tvDesc;
		TextView m_tvAccount;
		TextView m_tvMoney;
		TextView m_tvVolume;
		enumItemType m_enumType = enumItemType.Requirement;
		public ViewRequirementItem(Context context)
		{
			super(context);

		}
	}

	
}
