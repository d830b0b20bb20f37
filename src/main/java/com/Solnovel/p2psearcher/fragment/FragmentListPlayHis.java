/*
 * Shows the stored play history as a paged list in which each row has a name, a type badge, the
 * last play position and buttons to resume or delete it, followed by a final row that clears
 * everything. onCreateView reads the stored total into mCount, adds a hidden footer, installs an
 * adapter over mItems and loads the first page. Scrolling to the bottom while idle posts a message
 * to mHandler, which loads the next page starting at mOffset. Loading, deletion and the adapter
 * all share mItems, mOffset and mCount, so every change to the list is followed by
 * notifyDataSetChanged.
 */
package com.Solnovel.p2psearcher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Solnovel.p2psearcher.R;
import com.Solnovel.p2psearcher.activity.PlayerActivity;
import com.Solnovel.p2psearcher.data.PlayHisItem;
import com.Solnovel.p2psearcher.until.DatabaseHelper;
import com.Solnovel.p2psearcher.until.P2PDBApi;
import com.Solnovel.p2psearcher.until.StringHelper;

import java.util.ArrayList;

public class FragmentListPlayHis extends Fragment implements AbsListView.OnScrollListener {
	/**
	 * Button type codes for lvButtonListener; they only need to differ from each other and from
	 * the 0 that the clear-all row passes.
	 */
	private int BTN_CONTINUE = 998;
	private int BTN_DEL = 999;
	/**
	 * mCount is the stored total and bounds loading; mOffset counts the rows already read and is
	 * the offset of the next page read.
	 */
	private long mCount = 0;
	private long mOffset = 0;
	
	private View mRootView = null;
	private ListView mListview = null;
	private View mNoData = null;
	private View mListViewparent = null;
	
	
	private View mLoadMore = null;
	/**
	 * Index of the last visible list position, footer included, kept current by onScroll and
	 * compared in onScrollStateChanged.
	 */
	private int mLastItem = -1;
	
	private BaseAdapter mBaseAdapter = null;
	private ArrayList<PlayHisItem> mItems = new ArrayList<PlayHisItem>();
	/**
	 * Message 0 comes only from onScrollStateChanged; the handler waits 400 ms, appends the next
	 * page and hides the footer again.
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
				// Equality holds once every counted row is loaded; removeItem lowers mCount for each
				// row it deletes, so it is still reached.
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
		mNoData = mRootView.findViewById(R.id.playzero);
		mListview.setDividerHeight(7);

		FragmentActivity fa = getActivity();
		if (fa != null)
		{
			DatabaseHelper dbHelper = new DatabaseHelper(fa, "p2p_db");
			// The total is read once per view creation; removeItem lowers it for each row deleted.
			mCount = P2PDBApi.GetPlayCount(dbHelper.getReadableDatabase());
			dbHelper.close();
		}
		
		// The footer is added before setAdapter, which older ListView versions require for a
		// footer to show.
		AddFooter();
		try{
			mBaseAdapter = new BaseAdapter(){		
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Positions below mItems.size() are history rows, and the position equal to
					// the size is the clear-all row that getCount adds; every row is inflated
					// anew, so convertView is never reused.
					if (position < mItems.size())
					{
						PlayHisItem item = mItems.get(position);
						if (item != null)
						{
							convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_item_details_playhis, null);
							TextView textName = (TextView)convertView.findViewById(R.id.itemname);
							textName.setText(StringHelper.ToDBC(item.getName()));
							RelativeLayout movType = (RelativeLayout)convertView.findViewById(R.id.movtype);
							if (movType != null)
							{
								int nDrawableID = R.drawable.movetype_thunder;
								// Type 1 picks the movtype_bt background; every other type value
								// keeps movetype_thunder.
								if (item.getType() == 1)
								{
									nDrawableID = R.drawable.movtype_bt;
								}
								movType.setBackgroundResource(nDrawableID);
							}
							
							Button btnTime = (Button)convertView.findViewById(R.id.btnlasttime);
							
							String strTime = "上次播放至" + StringHelper.generateTime((item.getPlayTime()));
							btnTime.setText(strTime);
							Button btnContinue = (Button)convertView.findViewById(R.id.btnContinuePlay);
							Button btnDel = (Button)convertView.findViewById(R.id.btnDelete);
							btnContinue.setOnClickListener(new lvButtonListener(BTN_CONTINUE, item.getId()));
							btnDel.setOnClickListener(new lvButtonListener(BTN_DEL, item.getId()));
						}

					}
					else if (position == mItems.size())
					{
						convertView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_listitem_layout_searchhis_clear, null);
						Button btnClear = (Button)convertView.findViewById(R.id.btnClearall);
						btnClear.setOnClickListener(new lvButtonListener(0, -1));
					}
					return convertView;
				}
				
				@Override
				public long getItemId(int position) {
					// The clear-all row yields -1, the same value that marks clear-all in
					// lvButtonListener.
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
			// Only the first page is read here; later pages arrive through scrolling.
			loadMoreData();
		}
		return mRootView;
	}
	

	/**
	 * Bound to a single row button: an id of -1 clears all history whatever the type, and any
	 * other id is deleted or resumed depending on the type.
	 */
	class lvButtonListener implements View.OnClickListener {
		private int mID = 0;
		private int mBtnType = BTN_DEL;
		lvButtonListener(int type, int id)
		{
			mBtnType = type;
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
				if (mBtnType == BTN_DEL)
				{
					removeItem(mID);
				}
				else if (mBtnType == BTN_CONTINUE)
				{
					PlayHisItem item = null;
					// The row is found by id in mItems at click time, so if it was removed after
					// binding, nothing happens.
					for (int i = 0; i < mItems.size(); i++)
					{
						if (mItems.get(i).getId() == mID)
						{
							item = mItems.get(i);
							break;
						}
					}		
					if (item != null)
					{
						Intent intent = new Intent();  
						Bundle bundle = new Bundle();  
						bundle.putString("title", item.getName());
						bundle.putString("path", item.getUrl());
						bundle.putInt("type", item.getType());
						bundle.putInt("btcount", item.getBtCount());
						bundle.putInt("sharecount", item.getSharedCount());
						bundle.putDouble("size", item.getDSize());
						bundle.putString("strsize", item.getSize());
						bundle.putString("desc", item.getDesc());
						bundle.putString("desc", item.getDesc());
						bundle.putString("base64", item.getBase64());
						// lastpos carries the stored play position and iscontinue marks the start
						// as a resume; because the fragment starts the activity, the result for
						// request code 99 is delivered to this fragment.
						bundle.putLong("lastpos", item.getPlayTime());
						bundle.putBoolean("iscontinue", true);
						intent.putExtras(bundle);
						intent.setClass(getActivity(), PlayerActivity.class);
						startActivityForResult(intent, 99);
					}
					
				}
			}
		}
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Redraws the list and scrolls it to the top; does nothing before the view exists or after the
	 * fragment is detached.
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
	 * Sets the play position of the first loaded row whose base64 value equals strBase64; rows not
	 * yet loaded are not touched, and TextUtils.equals treats two nulls as equal.
	 */
	public void UpdateItem(String strBase64, long pos)
	{
		for (int i = 0; i < mItems.size(); i++)
		{
			if (TextUtils.equals(mItems.get(i).getBase64(), strBase64))
			{
				mItems.get(i).setPlayTime(pos);
				mBaseAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Switches between the empty-state view and the list, hiding the other one with INVISIBLE so
	 * it keeps its layout space.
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
	 * Reads the page that starts at mOffset and appends it; a null result leaves mItems, mOffset
	 * and the adapter unchanged. For example, if two pages of 20 rows have been read, mOffset is
	 * 40 and the next read starts there.
	 */
	public void loadMoreData() {  
		FragmentActivity fa = getActivity();
		if (fa != null)
		{
			DatabaseHelper dbHelper = new DatabaseHelper(fa, "p2p_db");
			ArrayList<PlayHisItem> items = P2PDBApi.GetLastPlayItems(dbHelper.getReadableDatabase(), mOffset);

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
	 * The list is cleared and redrawn before the database delete, and the empty view is shown even
	 * when the fragment is detached and the delete is skipped.
	 */
	public void removeAllItem()
	{
		mItems.clear();
		mBaseAdapter.notifyDataSetChanged();
		FragmentActivity fa = getActivity();
		if (fa != null)
		{
			DatabaseHelper dbHelper = new DatabaseHelper(fa, "p2p_db");
			P2PDBApi.DeleteAllPlayItem(dbHelper.getWritableDatabase());
			dbHelper.close();
		}
		SetNoData(true);
	}	
	
	/**
	 * Finds the row by id and remembers its base64 value, then deletes the stored entries by that
	 * value rather than by id.
	 */
	public void removeItem(int nID)
	{
		String strBase64 = "";
		for (int i = 0; i < mItems.size(); i++)
		{
			if (mItems.get(i).getId() == nID)
			{
				strBase64 = mItems.get(i).getBase64();
				// Removing a row lowers mOffset and mCount so paging stays aligned with the stored
				// rows.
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
			P2PDBApi.DeleteOldPlayItem(dbHelper.getWritableDatabase(),  strBase64);
			dbHelper.close();
		}
	}
	  
	@Override  
	public void onScroll(AbsListView view, int firstVisibleItem,  
			int visibleItemCount, int totalItemCount) {  
		// For example, with firstVisibleItem 5 and visibleItemCount 5, mLastItem is 9.
		mLastItem = firstVisibleItem + visibleItemCount -1;
	}  
	
	@Override  
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{  
		// getCount includes the footer while it is attached, so nCount is the footer's index, or
		// the clear-all row's index once the footer is removed. For example, 20 loaded rows plus
		// the clear-all row plus the footer give a count of 22 and nCount 21.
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
				// Once everything is loaded the footer is detached, so later scrolls to the bottom
				// compare against the clear-all row.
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
