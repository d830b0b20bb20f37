/*
 * Lists saved favourites from the "p2p_db" database in pages as the user scrolls. onCreateView
 * reads a total row count, and if it is not zero it loads the first page. When scrolling stops on
 * the last row and fewer items are loaded than that total, the footer is shown and a handler
 * message loads the next page from mOffset. The adapter shows one row per item plus a final "clear
 * all" row. Each row's buttons use lvButtonListener, which carries a type code and an item id, to
 * delete, play or share that item. mItems, mOffset and mCount are the state that the adapter, the
 * paging code and the removal methods share.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Solnovel.p2psearcher.R;
import com.Solnovel.p2psearcher.activity.PlayerActivity;
import com.Solnovel.p2psearcher.data.FovItem;
import com.Solnovel.p2psearcher.until.DatabaseHelper;
import com.Solnovel.p2psearcher.until.P2PDBApi;
import com.Solnovel.p2psearcher.until.StringHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;

/**
 * Listens to its own list's scrolling to drive paging.
 */
public class FragmentListFovHis extends Fragment implements AbsListView.OnScrollListener
{
	private UMSocialService  mController = null; 
 
	/**
	 * Button type codes for lvButtonListener; the clear-all row instead uses type 0 with id -1.
	 */
	private int BTN_SHARE = 997;
	private int BTN_PLAY  = 998;
	private int BTN_DEL  = 999;
	
	
	/**
	 * Total rows read from the database in onCreateView; paging compares it with mItems.size() to
	 * decide whether more remain.
	 */
	private long mCount = 0;
	/**
	 * Number of rows fetched so far, used as the offset of the next page; removeItem decrements it
	 * so the next page starts at the row that moved up.
	 */
	private long mOffset = 0;
	
	private View          mRootView = null;
	private ListView      mListview = null;
	private View          mNoData   = null;
	private View          mListViewparent = null;
	private View          mLoadMore = null;
	/**
	 * Position of the last visible row, refreshed by onScroll.
	 */
	private int           mLastItem = -1;
	private BaseAdapter   mBaseAdapter = null;
    private ArrayList<FovItem>mItems = new ArrayList<FovItem>();

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
    	mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		mController.setShareContent("P2PSearcher种子神器 http://www.seedtool.example");
    	 mRootView = inflater.inflate(
		                R.layout.fragment_his_view, null);
    	
    	mListViewparent = (View)mRootView.findViewById(R.id.listviewparent);
    	 mListview = (ListView)mRootView.findViewById(R.id.listviewhisfragment);
    	 mListview.setDividerHeight(7);
    	 mNoData = (View)mRootView.findViewById(R.id.fovzero);
    	 
    	 FragmentActivity activity = getActivity();
    	 
    	 if(activity != null)
		  {
		      DatabaseHelper dbHelper = new DatabaseHelper(activity, "p2p_db");
		      // The count is read only here; later loads and removals adjust mCount in memory.
		      mCount = P2PDBApi.GetPlayCount(dbHelper.getReadableDatabase());
		      dbHelper.close();
		  }
    	
    	 // Must run after mListview is set, because it uses the list, and before setAdapter, since
    	 // older ListView versions reject footers added after an adapter.
    	 AddFooter();
    	 
    	 try
    	 {
	    	 mBaseAdapter = new BaseAdapter()
	    	 {
	
	 			@Override
	 			public View getView(int position, View convertView, ViewGroup myparent)
	 			{
	 				// Positions 0 to size-1 are item rows and position size is the clear-all row;
	 				// for example, with 3 items position 3 shows the clear button.
	 				if(position < mItems.size())
	 				{
	 				  FovItem item = mItems.get(position);
	 				  
	 				  if(item != null)
	 				  {
	 					   // A fresh view is inflated on every call, so each row gets new
	 					   // listeners bound to its own item id.
	 					   convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_item_details_fov, null);
	 					   
	 					   TextView textName = (TextView)convertView.findViewById(R.id.itemname);
	 					   textName.setText(StringHelper.ToDBC(item.getName()));
	 					   
	 					   RelativeLayout movType = (RelativeLayout)convertView.findViewById(R.id.movtype);
	
	 				    	if(movType != null)
	 				    	{
	 				    		int nDrawableID = R.drawable.movetype_thunder;
	 				    		// Type 1 gets the bt badge; every other type gets the thunder
	 				    		// badge.
	 				    		if(item.getType() == 1)
	 				    		{
	 				    			nDrawableID = R.drawable.movtype_bt;
	 				    		}
	 				    		movType.setBackgroundResource(nDrawableID);
	 				    	}
	 					   
	 					   Button btnDel = (Button)convertView.findViewById(R.id.btnDelete);
	 					   
	 					   Button btnContinue = (Button)convertView.findViewById(R.id.btnPlay);

	 					   Button btnShare = (Button)convertView.findViewById(R.id.btnShare);
	 				 
	 					   // The listeners hold the item id, not the row position, so each action
	 					   // finds its item by id.
	 					   btnContinue.setOnClickListener(new lvButtonListener(BTN_PLAY, item.getId()));
	 					   btnDel.setOnClickListener(new lvButtonListener(BTN_DEL, item.getId()));
	 					   btnShare.setOnClickListener(new lvButtonListener(BTN_SHARE, item.getId()));
	 				  }
	 				   
	 				}
	 				 else if(position == mItems.size())
	 				{
	 					// last row: "clear all" button
	 					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_listitem_layout_searchhis_clear, null);
	 					 Button btnNewConntinue = (Button)convertView.findViewById(R.id.btnClearall);
	 					 
	 					 // An id of -1 makes the listener clear everything, whatever the type
	 					 // code.
	 					 btnNewConntinue.setOnClickListener(new lvButtonListener(0, -1));
	 				}
	
	 				 return convertView;
	 			}
	
	 			@Override
	 			public long getItemId(int position) 
	 			{
	 				// Returns -1 for the clear-all row and any position past the items.
	 				long nID = -1;
					if(mItems != null && mItems.size() > position)
					{
					    nID = mItems.get(position).getId();
					}
	
	 				return nID;
	 			}
	
	 			@Override
	 			public Object getItem(int position) 
	 			{
	 				Object obj = null;
					if(mItems != null && mItems.size() > position)
					{
						obj = mItems.get(position);
					}
					return obj;
	 			}
	
	 			@Override
	 			public int getCount() 
	 			{
	 				int nCount = 0;
					if(mItems != null)
					{
						// One extra row for the clear button, so even an empty list reports a
						// count of 1.
						nCount = mItems.size() + 1;
					}
	
					return nCount;
	 			}
	    	 };
    	 }
    	 catch(NoClassDefFoundError mytest)
	     {
		     // If the adapter class cannot load, mBaseAdapter stays null and the list is given a
		     // null adapter.
		     System.out.println("NoClassDefFoundError");
	     }
    	
    	 mListview.setAdapter(mBaseAdapter);
    	 
    	 mListview.setOnScrollListener(this);
    	 
    	 // With no saved rows, the empty view replaces the list and no page is loaded.
    	 if(mCount == 0)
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

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Refreshes the rows and scrolls back to the top; it does nothing before the view exists.
	 */
	public void FillView()
	{
		FragmentActivity activity = getActivity();
		if(activity != null && mListview != null)
		{
			 mBaseAdapter.notifyDataSetChanged();
		     mListview.scrollTo(0, 0);
		}
	}
	
	/**
	 * Uses INVISIBLE, which keeps the hidden view's layout space, whereas onCreateView uses GONE.
	 */
	public void SetNoData(boolean bNoData)
	{
		if(bNoData == true)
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

	public void loadMoreData()
	{
		 
		FragmentActivity activity = getActivity();
		if(activity != null)
		{
		    DatabaseHelper dbHelper = new DatabaseHelper(activity, "p2p_db");
		    // Fetches the page that starts at mOffset; for example, with an offset of 0 and 20
		    // rows returned, the offset becomes 20 and the next call starts at row 20.
		    ArrayList<FovItem> items = P2PDBApi.GetFovItems(dbHelper.getReadableDatabase(), mOffset);
		    if(items != null)
		    {
		    	mOffset += items.size();
		    	mItems.addAll(items);
		    }
		    dbHelper.close();
		    
		    // The adapter is told only when a page arrived.
		    if(items != null)
		    {
		        mBaseAdapter.notifyDataSetChanged();
		    }
		}
		
		
	}
	
	/**
	 * Clears the memory list and refreshes the adapter before deleting every favourite from the
	 * database, then shows the empty view.
	 */
	public void removeAllItem()
	{
		mItems.clear();
		
		mBaseAdapter.notifyDataSetChanged();
		
		FragmentActivity activity = getActivity();
		if(activity != null)
		{
		                 DatabaseHelper dbHelper = new DatabaseHelper(activity, "p2p_db");
		                 P2PDBApi.DeleteAllFov(dbHelper.getWritableDatabase());
		                 dbHelper.close();
		}
		
		this.SetNoData(true);
	}
	
	public void removeItem(int nID)
	{
		String strBase64 = "";
		for(int i = 0; i < mItems.size(); i++)
		{
			// Stops at the first item with a matching id; the database row is then deleted by that
			// item's base64 value rather than by its id.
			if(mItems.get(i).getId() == nID)
			{
				strBase64 = mItems.get(i).getBase64();
				mItems.remove(i);
				mOffset--;
				mCount--;
				break;
			}
		}
		mBaseAdapter.notifyDataSetChanged();
		
		FragmentActivity activity = getActivity();
		if(activity != null)
		{
		     DatabaseHelper dbHelper = new DatabaseHelper(activity, "p2p_db");
		     P2PDBApi.DeleteOldFovItem(dbHelper.getWritableDatabase(), strBase64);
		     dbHelper.close();
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with row 5 first and 4 rows visible, the last visible row is 8.
		mLastItem = firstVisibleItem + visibleItemCount -1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目  
		
		int nCount = mListview.getCount() - 1;                      
		
		 if(mLastItem == nCount 
		            && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		  {                   
		        	  // More rows remain in the database, so the footer is shown and loading is
		        	  // posted to the handler.
		        	  if(mItems.size() < mCount)
		        	  {
		 
		                   mLoadMore.setVisibility(View.VISIBLE);  
		                   
		                   mHandler.sendEmptyMessage(0);
		        	  }
		        	  else
		        	  {
		        		  mLoadMore.setVisibility(View.GONE);  
		        		  // Everything is loaded, so the footer is removed and later scrolls
		        		  // cannot show it again.
		        		  mListview.removeFooterView(mLoadMore);
		        	  }
		   }  
	}
	
	 /**
	  * Handles message 0, which is sent from onScrollStateChanged, on the looper the handler was
	  * created with.
	  */
	 private Handler mHandler = new Handler()
     {
     	
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
    		{
    		   case 0:
    		       	 //休眠400毫秒(模拟加载过程)  
    	                 try {  
    	                     // The sleep runs on the handler's thread before the page loads.
    	                     Thread.sleep(400);  
    	                 } catch (InterruptedException e) {  
    	                     e.printStackTrace();  
    	                 }
    	              
    	                loadMoreData(); 
    	                mLoadMore.setVisibility(View.GONE); 
    	                
    	                // Once every counted row is in memory, the user is told and the footer is
    	                // removed.
    	                if(mItems.size() == mCount)
    	               {
    	             	   Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
    	             	   mListview.removeFooterView(mLoadMore);
    	               }
    		       break;
    		}
		}
    	 
     };
        
     /**
      * Each instance holds the action type and the item id that a row button acts on.
      */
     class lvButtonListener implements View.OnClickListener
     {
		private int mID= 0;
		/**
		 * The default type is always replaced by the constructor.
		 */
		private int mBtnType= BTN_DEL;
		
		lvButtonListener(int type,int id) 
         {
        	 mBtnType = type;
        	 mID = id;
         }
		@Override
		public void onClick(View v) {
			 // id -1 is the "clear all" row
			 if(mID == -1)
			 {
				 removeAllItem();
			 }
			 else
			 {
				 
				 if(mBtnType == BTN_DEL)
				 {
					 removeItem(mID);
				 }
				 else if(mBtnType == BTN_PLAY)
				 {
					 FovItem item = null;
					 
					 // Linear search by id, because the listener holds no position.
					 for(int i = 0; i < mItems.size(); i++)
						{
							if(mItems.get(i).getId() == mID)
							{
								item = mItems.get(i);
								break;
							}
						}
					 
					 if(item != null)
					 {

							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// Builds the same PlayerActivity bundle keys as the details screen,
							// taking the base64 value from the stored favourite.
							bundle.putString("title" ,item.getName());
							bundle.putString("path", item.getUrl());
							bundle.putInt("type", item.getType());
							bundle.putInt("btcount", item.getBtCount());
							bundle.putInt("sharecount", item.getSharedCount());
							bundle.putDouble("size", item.getDSize());
							bundle.putString("strsize", item.getSize());
							bundle.putString("desc", item.getDesc());
							bundle.putString("desc", item.getDesc());
							bundle.putString("base64", item.getBase64());
							bundle.putLong("lastpos", 0);
							bundle.putBoolean("iscontinue", false);
							
							intent.putExtras(bundle);
							intent.setClass(getActivity(), PlayerActivity.class);
							startActivity(intent);

							
					 }
					
				 }
				 else if(mBtnType == BTN_SHARE)
				 {
					 // Same share setup as the details screen: four platforms are removed before
					 // the panel opens.
					 mController.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL,SHARE_MEDIA.SMS);
		 				mController.openShare(getActivity(), false);
					 
				 }

			 }
		}
     	
     }
	 
     private void  AddFooter()
     {
    	 // The footer is inflated hidden and is shown only while a page is being loaded.
    	 mLoadMore = LayoutInflater.from(getActivity()).inflate(R.layout.activity_listitem_layout_more, null);
    	 mLoadMore.setVisibility(View.GONE);  
         mListview.addFooterView(mLoadMore);
     }
}
