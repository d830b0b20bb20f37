/*
 * A list adapter that shows saved searches, one row each, plus a single bottom row after them.
 * ReloadData fills m_list from the search manager, and getView reads m_list when it builds each
 * row. Each search row shows up to six word buttons and the time of the last search. Tapping a
 * word posts a compound-edit event on EventBus. Tapping the magnet row runs a search and posts the
 * joined word tags so the edit box can show them, and tapping the web-page row runs a web-page
 * search.
 */
package com.p2p.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventSearch;
import com.hs.util.time.HSTimestamp;
import com.p2p.db.PSOUDataManager;
import com.p2p.db.Search.CompoundItem;
import com.p2p.db.Search.SearchItem;
import com.p2p.db.Search.SearchMgr;
import com.psou.R;
import com.util.ResourceUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterSearchItem extends SACAdapter
{
	enum enumTypeView {search_item, bottom};

	/**
	 * Holder kept as each row's tag, where m_type tells a recycled bottom row apart from a search
	 * row.
	 */
	class ViewSearchItem extends View
	{
		public ViewSearchItem (Context context)
		{
			super (context);
		}
		Button[] m_listBTWord = new Button[6];
		TextView m_tvBtih, m_tvWebPage;
		TextView m_tvTime;
		RelativeLayout m_rlSearchTips;
		Button m_btCompound, m_btSearch;
		RelativeLayout m_rlSearch;
		RelativeLayout m_rlMagnet, m_rlWebPage;
		enumTypeView m_type = enumTypeView.search_item;
	}
	
	protected SearchMgr m_searchmgr;
	
	@Override
	public int getCount ()
	{
		// The extra slot is the bottom row: with 3 searches, positions 0 to 2 are searches and
		// position 3 is the bottom.
		return m_list.size () + 1;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
		// The bottom row is inflated fresh every time and tagged as bottom, so it is never reused
		// as a search row.
		if (position == m_list.size ())
		{
			View view = View.inflate (m_avHost, R.layout.layout_searchbottom, null);
			ViewSearchItem vsi = new ViewSearchItem (m_avHost);
			vsi.m_type = enumTypeView.bottom;
			view.setTag (vsi);
			return view;			
		}
		// A recycled bottom view lacks the search widgets, so it is dropped and a new search row
		// is inflated.
		if (convertView != null)
		{
			ViewSearchItem vsi = (ViewSearchItem) convertView.getTag ();
			if (vsi.m_type != enumTypeView.search_item)
				convertView = null;
		}
		final ViewSearchItem vsi;
		View view;
		if (convertView == null)
		{
			view = View.inflate (m_avHost, R.layout.adapter_searchitem, null);
			vsi       = new ViewSearchItem (m_avHost);
			vsi.m_tvBtih  = (TextView) view.findViewById (R.id.tv_btih); 
			vsi.m_tvWebPage  = (TextView) view.findViewById (R.id.tv_webpage); 
			vsi.m_tvTime  = (TextView)view.findViewById (R.id.tv_time);
			vsi.m_rlSearchTips = (RelativeLayout) view.findViewById (R.id.rl_search_tips);
			vsi.m_btSearch = (Button) view.findViewById (R.id.bt_search);
			vsi.m_btCompound = (Button) view.findViewById (R.id.bt_compound);
			vsi.m_rlSearch = (RelativeLayout)view.findViewById ((R.id.rl_search));
			vsi.m_rlMagnet = (RelativeLayout)view.findViewById (R.id.rl_result_magnet);
			vsi.m_rlWebPage = (RelativeLayout) view.findViewById (R.id.rl_result_webpage);
			for (int i=0; i<6; i++)
			{
				// get resource id by name
				String str = "bt_word_" + i;
				// The buttons are found by id name, bt_word_0 through bt_word_5.
				vsi.m_listBTWord [i] = (Button) view.findViewById (m_ru.getId (str));
				vsi.m_listBTWord [i].setVisibility (View.INVISIBLE);
			}
			view.setTag (vsi);
		}
		else
		{
			view = convertView;
			vsi = (ViewSearchItem) view.getTag ();
		}
		// A recycled row may still show an older item's words: a 2-word item reusing a row that
		// showed 5 would otherwise keep 3 stale buttons.
		for (int i=0; i<6; i++)
			vsi.m_listBTWord [i].setVisibility (View.INVISIBLE);		
		
		final SearchItem si = m_list.get (position);
		final ArrayList<CompoundItem> list = new ArrayList<CompoundItem> (); 
		// For a null item the word buttons stay hidden.
		if (si != null)
		{
			HSTimestamp tsl = si.GetTimeLastSearch ();
			if (tsl == null)
			{
				vsi.m_tvTime.setVisibility (View.INVISIBLE);
			}
			else
			{
				vsi.m_tvTime.setVisibility (View.VISIBLE);
				vsi.m_tvTime.setText (tsl.formatStart ());
			}
			
			si.GetCompounds (list);
			// Only six word buttons exist: words past the sixth are searched but not shown.
			for (int i=0; i<list.size () && i<6; i++)
			{
				final CompoundItem ci = list.get (i);
				String strTag = ci.GetTag ();				
				vsi.m_listBTWord [i].setText (strTag);
				vsi.m_listBTWord [i].setVisibility (View.VISIBLE);
				si.CanEdit ();
				// A word whose local count is above 1 is drawn orange; any other word is white.
				if (ci.GetLocalCount () > 1)
				{
					vsi.m_listBTWord [i].setTextColor (0xffff7700); // orange
					vsi.m_listBTWord [i].setBackgroundResource (R.drawable.bk_button_orange_roundcorner);
				}
				else
				{
					vsi.m_listBTWord [i].setTextColor (0xffffffff);
					vsi.m_listBTWord [i].setBackgroundResource (R.drawable.bk_transfer_round_corner_small);
				}
				// Copies the loop index so the listener can capture it.
				final int nCurrent = i;
				vsi.m_listBTWord [i].setOnClickListener (new View.OnClickListener ()
				{
					@Override
					public void onClick (View v)
					{
						JSONObject data = new JSONObject ();
						JSONObject jsCompound = new JSONObject ();
						ci.GetLocalWords_JSON (jsCompound);
						try
						{
							data.put ("compound", jsCompound);
							// The item and word positions let the event's receiver find the word
							// being edited.
							data.put ("si_index", position);
							data.put ("ci_index", nCurrent);
						} 
						catch (JSONException e)
						{
							e.printStackTrace ();
						}
						HSEventSearch es = new HSEventSearch (HSEventSearch.enumEvent.Compound_Edit_Start, data);
						EventBus.getDefault ().post (es);							
					}					
				});
			}
			if (si.CanEdit ())
			{
				;
			}
		}
		
		final View rl_tips = vsi.m_rlSearchTips;
		vsi.m_btCompound.setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View v)
			{
				// The compound button only hides the search tips panel.
				rl_tips.setVisibility (View.GONE);				
			}			
		});
		
		// set click listener for search button
		View.OnClickListener onSearch = new View.OnClickListener () 
		{
			@Override
			public void onClick (View v)
			{
				// Searches from page 0 with newest results first, then posts the item's joined
				// tags for the edit box.
				m_searchmgr.Search (si, 0, SearchMgr.enumSort_SearchResult.time_new_old);
				JSONObject data = new JSONObject ();
				try
				{
					data.put ("word", si.GetCompoudsTagsString ());
					EventBus.getDefault ().post (new HSEventSearch (HSEventSearch.enumEvent.SearchHistory_Update_Editbox, data));
				} 
				catch (JSONException e)
				{
					e.printStackTrace ();
				}				
			}			
		};
		vsi.m_rlMagnet.setOnClickListener (onSearch);
		vsi.m_rlWebPage.setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View v)
			{
				m_searchmgr.SearchWebPage (si, 0, SearchMgr.enumSort_SearchResult.time_new_old);
			}			
		});
				
		return view;
	}
	
	protected ArrayList<SearchItem> m_list = new ArrayList<SearchItem>();
	protected ResourceUtil m_ru = new ResourceUtil ();
	
	/**
	 * Fetches the search manager from m_dm on the first call only, then refills m_list; it always
	 * returns 0.
	 */
	public int ReloadData ()
	{
		if (m_searchmgr == null)
			m_searchmgr = m_dm.GetSearhMgr ();
		m_searchmgr.GetCurrentSearchItemList (m_list);
		return 0;
	}
	@Override
	public Object getItem (int position)
	{
		// Rows read m_list directly, so no item object is exposed.
		return null;
	}
	@Override
	public long getItemId (int position)
	{
		return 0;
	}

}
