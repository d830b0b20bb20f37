/*
 * Receives messages posted by the navigation and search workers and, on the thread this handler
 * runs on, stores their data in the shared P2PApplication and notifies MainActivity. Callers must
 * set the activity, the application and the send flag before any message is acted on. Until
 * setCanSendMessage(true) is called, every message is dropped. Search messages carry the search
 * word: for codes 1 and 4 it is msg.obj, and for codes 2 and 3 it is the key of a leading tag
 * item. They are ignored unless that word matches the application's current search word and the
 * handled activity is the current one.
 */
package com.Solnovel.p2psearcher.biz;

import android.os.Handler;
import android.os.Message;

import com.Solnovel.p2psearcher.activity.MainActivity;
import com.Solnovel.p2psearcher.data.NavInfo;
import com.Solnovel.p2psearcher.data.P2PApplication;
import com.Solnovel.p2psearcher.data.SearcherItem;

import java.util.ArrayList;

public class HttpHandler extends Handler {
	/**
	 * When false, dispatchMessage discards every message, so no callback reaches the activity.
	 */
	private boolean   m_bCanSendMessage = false;//是否能发送消息到UI界面	
	private MainActivity mActivity = null; 
	private P2PApplication mApp = null;
	
	@Override
	public void dispatchMessage(Message msg) {
		// Overriding dispatchMessage rather than handleMessage puts this gate in front of all
		// message work; a dropped message is not kept or retried.
		if (!m_bCanSendMessage) return;
		
		switch (msg.what) {
		case 16://得到图聚导航栏目
			NavInfo info = (NavInfo)msg.obj;
			if (mApp != null)
			{
				mApp.setNavInfo(info);
				// The navigation info is stored even when another activity is in front; only the
				// UI callback is skipped.
				if (mApp.getCurActivity() == mActivity) {
				    mActivity.OnNavGetFinished(info.getJson());
			    }
			}
		    break;
		case 1: //开始搜索
	        if (mApp != null) {
	        	if(mApp.getCurActivity() == mActivity) {
	        	    if (msg.obj != null)
	        	    {
	        	    	String strKey = (String)msg.obj;
	        	    	if (strKey != null && strKey.equals(mApp.getCurSearchWord())) 
	        	    	    mActivity.OnSearchStarted();
	        	    }
	        	}
	        }
	        break;
		case 2://获取到动岚搜索的结果
		    if (mApp != null) {
	        	if(mApp.getCurActivity() == mActivity) {
	        		ArrayList<SearcherItem> items = (ArrayList<SearcherItem>)msg.obj;
	        		if (items != null && items.size() > 0 && items.get(0).getStrKey().equals(mApp.getCurSearchWord()))
	        		{
	        			// Element 0 is the tag item from SearchRunnable.GetTagItem, which only
	        			// carries the search word, so it is removed before storing. A list holding
	        			// just the tag becomes an empty result set.
	        			items.remove(0);
	        			// Code 2 replaces the stored results, while code 3 below appends to them.
	        			mApp.setSearchResults(items);
	        			mActivity.OnSearchPartFinished(true);
	        		}
	        	}
		    }
		    break;
		case 3://获取到其它分项搜索的结果
		    if (mApp != null) {
	        	if(mApp.getCurActivity() == mActivity) {
	        		ArrayList<SearcherItem> items = (ArrayList<SearcherItem>)msg.obj;
	        		if (items != null && items.size() > 0 && items.get(0).getStrKey().equals(mApp.getCurSearchWord()))
	        		{
	        			items.remove(0);
	        			mApp.appendSearchResults(items);
	        			mActivity.OnSearchPartFinished(false);
	        			mActivity.OnSearchResultMore();
	        		}
	        	}
	        }
	        break;
		case 4://完成搜索
	        if (mApp != null) {
	        	if(mApp.getCurActivity() == mActivity) {
		            if (msg.obj != null)
		            {
		        	    String strKey = (String)msg.obj;
		        	    if (strKey != null && strKey.equals(mApp.getCurSearchWord())) 
		        	        mActivity.OnSearchFinished();
		            }
	        	}
	        }
	        break;
		case 5://出错
	        if (mApp != null) {
	        	if(mApp.getCurActivity() == mActivity) {
	        	    // Code 5 carries no search word, so it fires for any failure while this
	        	    // activity is current, including one posted by NavRunnable.
	        	    mActivity.OnSearchFailed();
	        	}
	        }
	        break;
		default:
			break;
		}
	}
	
	public boolean getCanSendMessage() {
		return m_bCanSendMessage;
	}

	public void setCanSendMessage(boolean bCanSendMessage) {
		m_bCanSendMessage = bCanSendMessage;
	}
	
	public void setActivity(MainActivity activity)
	{
		mActivity = activity;	
	}
	
	public void setApp(P2PApplication app) {
		mApp = app;
	}
	
	public P2PApplication getApp() {
		return mApp;
	}
		
}
