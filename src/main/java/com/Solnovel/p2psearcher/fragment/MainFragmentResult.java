/*
 * Shows the search results kept by the application object as a list, with a progress bar in the
 * list's place while a search runs. onCreateView installs an adapter that calls
 * mApp.getSearchResults() on every query instead of caching the list, so FillView only has to
 * notify the adapter after that list changes. Tapping a row passes the item's ID to
 * MainActivity.ShowDetails. onResume marks the result view as shown, hides the progress bar,
 * refreshes the list and starts MobclickAgent page tracking, and onPause ends that tracking.
 */
package com.Solnovel.p2psearcher.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Solnovel.p2psearcher.R;
import com.Solnovel.p2psearcher.activity.MainActivity;
import com.Solnovel.p2psearcher.data.P2PApplication;
import com.Solnovel.p2psearcher.data.SearcherItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainFragmentResult extends Fragment{
	private View mRootView = null;
	/**
	 * Source of the result list; it stays null if no activity is attached when the view is
	 * created, and getView then returns the recycled view unchanged.
	 */
	private P2PApplication mApp = null;
	private ListView mListview = null;
	private ProgressBar mProgress = null;
	
	
	/**
	 * The layout is inflated with a null root, so container is not used as the parent; the
	 * annotation silences the lint warning about that.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_mainsearchresult,null);
		mListview = (ListView)mRootView.findViewById(R.id.searchListView);	
		mProgress = (ProgressBar)mRootView.findViewById(R.id.SearchingProgress);
		FragmentActivity activity = this.getActivity();
		if (activity != null) 
			mApp = (P2PApplication)activity.getApplication();
		
		
		try
		{
			// Every adapter method fetches the application's current list again, so the rows
			// always reflect whatever list the application holds at that moment.
			BaseAdapter baseAdapter = new BaseAdapter(){
				@SuppressLint("InflateParams")
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
							if (mApp !=  null)
							{
								ArrayList<SearcherItem> items = mApp.getSearchResults();
								if (items != null && items.size() > position)
								{
									SearcherItem item = items.get(position);
									if (item != null)
									{
										// Item types 0 and 1 get the full row with description and
										// a type badge; any other type gets the shorter row with
										// only the name and URL.
										if (item.getItemType() == 0 || item.getItemType() == 1)
										{
											// A fresh row is inflated on each call, and
											// convertView is replaced rather than reused.
											convertView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_listitem_layout,null);					
											TextView textName = (TextView)convertView.findViewById(R.id.itemname);
											textName.setText(item.GetName());
											TextView textDesc = (TextView)convertView.findViewById(R.id.itemdesc);
											// The description joins desc, type and size with
											// single spaces, e.g. "HD", "mkv" and "1.2G" give "HD
											// mkv 1.2G".
											String strDesc = item.GetDesc();										
											strDesc += " ";
											strDesc += item.GetType();
											strDesc += " ";
											strDesc += item.GetStrSize();
											textDesc.setText(strDesc);
											TextView textUrl = (TextView)convertView.findViewById(R.id.itemurl);
											textUrl.setText(item.GetURL());
											RelativeLayout movType = (RelativeLayout)convertView.findViewById(R.id.movtype);
											if (movType != null)
											{
												// Type 0 keeps the thunder background and type 1
												// switches to the bt background.
												int nDrawableID = R.drawable.movetype_thunder;
												if (item.getItemType() == 1)
												{
													nDrawableID = R.drawable.movtype_bt;
												}
												movType.setBackgroundResource(nDrawableID);
											}
										}
										else
										{
											convertView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_listitem_layoutad,null);					
											TextView textName = (TextView)convertView.findViewById(R.id.itemname);
											textName.setText(item.GetName());
											TextView textUrl = (TextView)convertView.findViewById(R.id.itemurl);
											textUrl.setText(item.GetURL());
										}
									}
								}
							}
							
							return convertView;
						}
				@Override
				public long getItemId(int position) {
					// Returns the item's own ID, or 0 when the position is past the end of the
					// list or the list is null.
					ArrayList< SearcherItem> items = mApp.getSearchResults();
					if (items != null && items.size() > position)
					{
						SearcherItem item = items.get(position);
						return item.getID();
					}
					
					return 0;
				}
				@Override
				public Object getItem(int position) {
					ArrayList< SearcherItem> items = mApp.getSearchResults();
					if (items != null && items.size() > position)
					{
						SearcherItem item = items.get(position);
						return item;
					}
					return null;
				}
				@Override
				public int getCount() {
					// A null list counts as empty, so the ListView shows no rows.
					ArrayList< SearcherItem> items = mApp.getSearchResults();
					if (items == null)
						return 0;
					return items.size();
				}			
			}; 
			mListview.setAdapter(baseAdapter);
			mListview.setOnItemClickListener( new AdapterView.OnItemClickListener(){
	            @Override
	            public void onItemClick(AdapterView< ?> parent, View view, int position, long id) 
	            {
					ArrayList< SearcherItem> items = mApp.getSearchResults();
					// The bounds are checked against the list as it is now, before the ID is
					// looked up.
					if (items != null && position >= 0 && position < items.size())
					{
						// The host activity must be MainActivity for this cast to succeed.
						int nID = items.get(position).getID();
						((MainActivity)getActivity()).ShowDetails(nID);
					}
	            }   	
			});			
		}
		catch (NoClassDefFoundError e)
		{
			// If a class needed to build the adapter cannot be loaded, only a message is printed,
			// and the root view is returned without an adapter or click handler.
			System.out.println("NoClassDefFoundError");
		}
		
				
		return mRootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)this.getActivity()).SetIsShowResult(true);
		// Leaving the searching state here makes the list visible whenever the fragment comes back
		// to the foreground.
		this.SetSearching(false);
		this.FillView();
		MobclickAgent.onPageStart("MainFragmentResult");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainFragmentResult");
	}
    
    /**
     * Runs only while attached and after onCreateView has set the list; notifyDataSetChanged makes
     * the ListView query getCount and getView again, and scrollTo resets the view's scroll offset
     * to the origin.
     */
    public void FillView()
    {
    	FragmentActivity activity = this.getActivity();
    	if (activity != null)
    	{
    		if (mListview != null)
    		{
    			BaseAdapter adapter = (BaseAdapter)this.mListview.getAdapter() ;
    			adapter.notifyDataSetChanged();
    			mListview.scrollTo(0, 0);
    		}
    	}
    	
    }
    
    /**
     * The progress bar and the list are never visible together. INVISIBLE keeps each view's layout
     * space, so switching between them does not move the layout. This needs onCreateView to have
     * run first.
     */
    public void SetSearching(boolean bIsSearching)
    {
    	if (bIsSearching)
    	{
    		this.mProgress.setVisibility(View.VISIBLE);
    		mListview.setVisibility(View.INVISIBLE);
    	}
    	else
    	{
    		this.mProgress.setVisibility(View.INVISIBLE);
    		mListview.setVisibility(View.VISIBLE);
    	}
    }
}
