/*
 * Shows stored search words as a paged list with a delete button on each word and a final
 * clear-all row; tapping a word hands it back to the host activity. onCreateView reads the stored
 * total into mCount, attaches a hidden footer, sets an adapter over mItems and loads the first
 * page. An idle scroll to the bottom of the list posts a message to mHandler, which loads the next
 * page from mOffset. Deleting a word adjusts mItems, mOffset and mCount together, so paging and
 * the end-of-data check stay consistent.
 */
package com.Solnovel.p2psearcher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Solnovel.p2psearcher.R;
import com.Solnovel.p2psearcher.data.SearchHisItem;
import com.Solnovel.p2psearcher.until.DatabaseHelper;
import com.Solnovel.p2psearcher.until.P2PDBApi;

import java.util.ArrayList;

public class FragmentListSearchHis extends Fragment implements AbsListView.OnScrollListener {

	/**
	 * mCount holds the stored number of search words and bounds loading; mOffset is where the next
	 * page read starts.
	 */
	private long mCount = 0;
	private long mOffset = 0;
	
	private View mRootView = null;
	private ListView mListview = null;
	private View mNoData = null;
	private View mListViewparent = null;
	
	
	private View mLoadMore = null;
	/**
	 * Index of the last visible position, footer included, written by onScroll.
	 */
	private int mLastItem = -1;
	
	BaseAdapter mBaseAdapter = null;
	private ArrayList<SearchHisItem> mItems = new ArrayList<SearchHisItem>();
	/**
	 * Message 0 is posted by onScrollStateChanged; after a 400 ms pause the handler appends one
	 * page and hides the footer.
	 */
	private Handler mHandler = new Handler(){
		//如果是MainThread中建立Handler的话，Looper已经有了，不用prepare，否则要prepare
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
	
					e.printStackTrace();
				}
				loadMoreData();
				mLoadMore.setVisibility(View.GONE);
				// Reaching the stored total removes the footer for good; removeItem lowers the total
				// for each word it deletes.
				if (mItems.size() == mCount)
				{
					Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
					mListview.removeFooterView(mLoadMore);
				}
				break;

			}

		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_his_view, null);	
		mListViewparent = mRootView.findViewById(R.id.listviewparent);
		mListview = (ListView)mRootView.findViewById(R.id.listviewhisfragment);
		//button 无数据
		mNoData = mRootView.findViewById(R.id.searchzero);

		FragmentActivity fa = getActivity();
		if (fa != null)
		{
			DatabaseHelper dbHelper = new DatabaseHelper(fa, "p2p_db");
			mCount = P2PDBApi.GetSearchCount(dbHelper.getReadableDatabase());
			dbHelper.close();
		}
		
		// The footer is added before setAdapter, as older ListView versions require.
		AddFooter();
		try{
			mBaseAdapter = new BaseAdapter(){		
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// The row at index mItems.size() is the clear-all row that getCount adds; each
					// row is inflated anew rather than reusing convertView.
					if (position < mItems.size())
					{
						SearchHisItem item = mItems.get(position);
						if (item != null)
						{
							convertView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_listitem_layout_searchhis, null);
							TextView textName = (TextView)convertView.findViewById(R.id.itemHotKey);
							textName.setText(item.getSearchText());
							//按钮
		
							ImageButton btnDel = (ImageButton)convertView.findViewById(R.id.btnDeleteItem);
	
							// The value -1 is reserved for the clear-all row.
							btnDel.setOnClickListener(new lvButtonListener(item.getId()));
						}

					}
					else if (position == mItems.size())
					{
						convertView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_listitem_layout_searchhis_clear, null);
						Button btnClear = (Button)convertView.findViewById(R.id.btnClearall);
						btnClear.setOnClickListener(new lvButtonListener(-1));
					}
					return convertView;
				}
				
				@Override
				public long getItemId(int position) {
					// Returns -1 for the clear-all row and for any position past the loaded words.
					if (mItems != null && mItems.size() > position)
					{
						return mItems.get(position).getId();		
					}
					else
					{
						return -1;
					}
				}
				
				@Override
				public Object getItem(int position) {
					if (mItems != null &&  mItems.size() > position)
					{
						return mItems.get(position);
					}
					else
					{
						return null;
					}

				}
				
				@Override
				public int getCount() {
					// one extra row for the "clear all" item
					if (mItems == null)
						return 0;
					return mItems.size() + 1;
				}
			};
			
			
			// Only positions of loaded words react; the clear-all row and the footer fall outside
			// the range and are ignored. The word goes back under "searchtext" with result code
			// 998, and the host activity finishes.
			mListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					if (mItems != null && position >= 0 && position < mItems.size())
					{
						String strText = mItems.get(position).getSearchText();
						Intent intent=new Intent();   
						intent.putExtra("searchtext", strText);  
						FragmentActivity fa = getActivity();
						fa.setResult(998, intent);				
						fa.finish();
					}
				}});
		}catch (NoClassDefFoundError e)
		{
			System.out.println("NoClassDefFoundError");
		}
		
		mListview.setAdapter(mBaseAdapter);
		mListview.setOnScrollListener(this);

		//没有数据
		if (mCount == 0)
		{
			mNoData.setVisibility(View.VISIBLE);
			mListViewparent.setVisibility(View.GONE);
		}
		else
		{
			mNoData.setVisibility(View.GONE);
			mListViewparent.setVisibility(View.VISIBLE);
			loadMoreData();
		}
		return mRootView;
	}
	

	/**
	 * Bound to a single row: -1 clears all words, and any other id deletes that word.
	 */
	class lvButtonListener implements View.OnClickListener {
		private int mID;
		lvButtonListener(int id)
		{
			mID = id;
		}
		@Override
		public void onClick(View v) {
			if (mID == -1)
			{
				removeAllItem();
			}
			else
			{
				removeItem(mID);
			}
		}
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Redraws the list and scrolls it to the top, but only when the fragment is attached and its
	 * list exists.
	 */
	public void FillView()
	{
		FragmentActivity fa = getActivity();
		if (fa != null && mListview != null)
		{
			mBaseAdapter.notifyDataSetChanged();
			mListview.scrollTo(0, 0);
		}
	}
	
	/**
	 * Switches between the empty-state view and the list, hiding the other one with INVISIBLE.
	 */
	public void SetNoData(boolean bNoData)
	{
		if (bNoData)
		{
			mNoData.setVisibility(View.VISIBLE);
			mListViewparent.setVisibility(View.INVISIBLE);
		}
		else
		{
			mNoData.setVisibility(View.INVISIBLE);
			mListViewparent.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Paging is offset-based. mOffset counts rows received, less rows deleted here.
	 */
	public void loadMoreData() {  
		FragmentActivity fa = getActivity();
		if (fa != null)
		{
			DatabaseHelper dbHelper = new DatabaseHelper(fa, "p2p_db");
			ArrayList<SearchHisItem> items = P2PDBApi.GetSearchWordItems(dbHelper.getReadableDatabase(), mOffset);

			if (items != null)
			{
				mOffset += items.size();
				mItems.addAll(items);
			}
			dbHelper.close();
			
			if (items != null)
				mBaseAdapter.notifyDataSetChanged();
		}
	} 
	
	/**
	 * Clears the loaded words and redraws first, deletes all stored words only if the fragment is
	 * still attached, then shows the empty view.
	 */
	public void removeAllItem()
	{
		mItems.clear();
		mBaseAdapter.notifyDataSetChanged();
		FragmentActivity fa = getActivity();
		if (fa != null)
		{
			DatabaseHelper dbHelper = new DatabaseHelper(fa, "p2p_db");
			P2PDBApi.DeleteAllSearchWord(dbHelper.getWritableDatabase());
			dbHelper.close();
		}
		SetNoData(true);
	}	
	
	/**
	 * Finds the row by id but deletes the stored entry by its search text.
	 */
	public void removeItem(int nID)
	{
		String strWord = "";
		for (int i = 0; i < mItems.size(); i++)
		{
			if (mItems.get(i).getId() == nID)
			{
				strWord = mItems.get(i).getSearchText();
				mItems.remove(i);
				mOffset--;
				mCount--;
				break;
			}
		}	
		
		
		mBaseAdapter.notifyDataSetChanged();
		FragmentActivity fa = getActivity();
		if (fa != null)
		{
			DatabaseHelper dbHelper = new DatabaseHelper(fa, "p2p_db");
			P2PDBApi.DeleteOldWord(dbHelper.getWritableDatabase(),  strWord);
			dbHelper.close();
		}
	}
	  
	@Override  
	public void onScroll(AbsListView view, int firstVisibleItem,  
			int visibleItemCount, int totalItemCount) {  
		// For example, with firstVisibleItem 3 and visibleItemCount 6, mLastItem is 8.
		mLastItem = firstVisibleItem + visibleItemCount -1;
	}  
	
	@Override  
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{  
		// While the footer is attached it is the last position, so stopping on it asks for another
		// page while mItems.size() < mCount; once all rows are in, the footer is removed for good.
		int nCount = mListview.getCount() - 1;
		//到底了,并且处于不滚动 
		if (mLastItem == nCount && scrollState == SCROLL_STATE_IDLE)  
		{ 		
			//还有数据
			if ( mItems.size() < mCount)
			{
				mLoadMore.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessage(0);			
			}
			else//没有数据了
			{
				mLoadMore.setVisibility(View.GONE);
				mListview.removeFooterView(mLoadMore);
			}
		}  
	}  
	private void AddFooter()
	{
		mLoadMore = LayoutInflater.from(getActivity()).inflate(R.layout.activity_listitem_layout_more, null);
		mLoadMore.setVisibility(View.GONE);
		mListview.addFooterView(mLoadMore);
	}

}
