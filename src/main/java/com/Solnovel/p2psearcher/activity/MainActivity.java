/*
 * Runs the search home screen. It has a top bar, a search box, a bottom bar and a content area
 * that holds either a hotkey fragment or a result fragment, plus a sliding menu. onCreate wires an
 * HttpHandler to this activity and the application and starts the nav fetch. Search progress
 * callbacks toggle busy state on the search box and on whichever content fragment is current.
 * mIsShowResult records which content is shown; it is saved across recreation and decides what
 * Back, the main menu entry and result 998 from DetailsActivity do. ShowDetails opens
 * DetailsActivity for one item.
 */
package com.Solnovel.p2psearcher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.Solnovel.p2psearcher.R;
import com.Solnovel.p2psearcher.biz.HttpHandler;
import com.Solnovel.p2psearcher.data.P2PApplication;
import com.Solnovel.p2psearcher.data.PrivateCacheUnitl;
import com.Solnovel.p2psearcher.fragment.MainFragmentBottom;
import com.Solnovel.p2psearcher.fragment.MainFragmentHotkey;
import com.Solnovel.p2psearcher.fragment.MainFragmentResult;
import com.Solnovel.p2psearcher.fragment.MainFragmentSearch;
import com.Solnovel.p2psearcher.fragment.MainFragmentTop;
import com.Solnovel.p2psearcher.fragment.MenuFragment;
import com.Solnovel.p2psearcher.until.common;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;

public class MainActivity extends SlidingFragmentActivity implements
		MenuFragment.OnMenuSelectedListener{
    /**
     * This is passed when starting DetailsActivity; onActivityResult checks only the result code,
     * not this value.
     */
    private static final int RESULT_REQUEST_CODE = 2;

	/**
	 * Sending is enabled in onCreate and onResume and disabled in onStop.
	 */
	private HttpHandler mHttpHandler;
	
	private MainFragmentTop mFragmentTop=null;
	private MainFragmentSearch mFragmentSearch = null;
	private MainFragmentHotkey mFragmentHotkey = null;
	private MainFragmentBottom mFragmentBottom = null;
	private MainFragmentResult mFragmentSearchResult = null;
	/**
	 * This field tracks the fragment last placed in mainactivity_content; onCreate and
	 * switchContent keep it current.
	 */
	private Fragment mContent = null;

	private MenuFragment mMenu = null;
	
	/**
	 * True while results fill the content area. In this class it changes only through
	 * SetIsShowResult, restoring saved state and onActivityResult.
	 */
	private boolean mIsShowResult=false;
    
	/**
	 * This holds the text a child returned in the "searchtext" extra, or "" when that extra is
	 * absent or empty.
	 */
	private String mSearchHisText="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.app_name);
		
        setContentView(R.layout.activity_main);
        setCurrentData(common.getMainTag());
        
        P2PApplication app =(P2PApplication) getApplication();
        
        app.setCurActivity(this);
        app.InitData(this);
        
        mHttpHandler = new HttpHandler();
        mHttpHandler.setActivity(this);
        mHttpHandler.setApp(app);        
        // The handler is fully configured before AnyscGetNav receives it.
        mHttpHandler.setCanSendMessage(true);
        
        app.AnyscGetNav(this,mHttpHandler);
        
        // Handle when activity recreate (for screen orientation)
        if (savedInstanceState == null)
		{
        	mFragmentTop=new MainFragmentTop();
        	mFragmentSearch = new MainFragmentSearch();             
            mFragmentHotkey = new MainFragmentHotkey();
            mFragmentBottom = new MainFragmentBottom();
            
            getSupportFragmentManager().beginTransaction()
		    	.add(R.id.mainactivity_top,mFragmentTop)
		        .add(R.id.mainactivity_search,mFragmentSearch)
		        .add(R.id.mainactivity_content,mFragmentHotkey)
		        .add(R.id.mainactivity_bottom,mFragmentBottom)
		        .commit();
            mContent =mFragmentHotkey;
		} 
		else 
		{
			mFragmentTop=(MainFragmentTop)getSupportFragmentManager()
					.findFragmentById(R.id.mainactivity_top);
				
			mFragmentSearch = (MainFragmentSearch) getSupportFragmentManager()
					.findFragmentById(R.id.mainactivity_search);
			
			// The saved flag chooses the class to cast the restored content fragment to. The other
			// content field stays null, which is why the search callbacks null-check both.
			mIsShowResult =  savedInstanceState.getBoolean("mIsShowResult");				
			if(mIsShowResult)
			{
				mFragmentSearchResult = (MainFragmentResult) getSupportFragmentManager()
						.findFragmentById(R.id.mainactivity_content);
				mContent=mFragmentSearchResult;
			}
			else
			{
				mFragmentHotkey = (MainFragmentHotkey) getSupportFragmentManager()
						.findFragmentById(R.id.mainactivity_content);
				mContent=mFragmentHotkey;
			}
			mFragmentBottom = (MainFragmentBottom) getSupportFragmentManager()
					.findFragmentById(R.id.mainactivity_bottom);
		}       

        // 滑动菜单
        setBehindContentView(R.layout.menu_frame);
        if (savedInstanceState == null) {
        	
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mMenu = new MenuFragment();
            t.replace(R.id.menu_frame, mMenu);
            t.commit();
        } else        	
        	mMenu = (MenuFragment)this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        
        SlidingMenu sm=  getSlidingMenu();
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindScrollScale(0.25f);
        sm.setFadeDegree(0.25f);
        sm.setBehindWidth(400);        
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        
        UmengUpdateAgent.update(this);

	}
	public HttpHandler getHttpHandler()
	{
		return mHttpHandler;
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	public void  SearchTaskFinished()
	{
		mFragmentSearch.ResetTask();
	}
	/**
	 * When results already show, the existing result fragment is reused and refilled; that
	 * requires it to be non-null. Otherwise a new one is built. mIsShowResult is not changed here.
	 */
	public void  ShowResult()
	{
		if(!mIsShowResult)
			mFragmentSearchResult=new MainFragmentResult();
		
		switchContent(mFragmentSearchResult,true);			
		mFragmentSearchResult.FillView();
	}
	/**
	 * This is a no-op while hotkeys show; otherwise a fresh hotkey fragment replaces the results.
	 */
	public void  ShowHotkey()
	{
		if(mIsShowResult)
		{
			mFragmentHotkey =new MainFragmentHotkey();
			switchContent(mFragmentHotkey,false);			
		}
	}
	public void switchContent(Fragment fragment,boolean bHomeBack) {
		mContent = fragment;
		// commitAllowingStateLoss does not throw after the state has been saved, but such a swap
		// can be lost if the activity is later recreated.
		if(bHomeBack)			
			getSupportFragmentManager().beginTransaction().replace(R.id.mainactivity_content, fragment)
				.commitAllowingStateLoss();
		else
			getSupportFragmentManager().beginTransaction().replace(R.id.mainactivity_content, fragment)
				.commitAllowingStateLoss();
		// A Handler created here posts to the calling thread's looper, so the menu closes about 50
		// ms after the swap.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				getSlidingMenu().showContent();				
			}
		}, 50);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This flag tells onCreate which fragment class it will find in the content container.
		outState.putBoolean("mIsShowResult", mIsShowResult);
	}	
	
	public void ShowDetails(int nID)
    {        
    	Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // DetailsActivity receives the item id under the key "ID".
        bundle.putInt("ID", nID);
        intent.putExtras(bundle);
        intent.setClass(this, DetailsActivity.class);
        startActivityForResult(intent,RESULT_REQUEST_CODE);        
    }
	@Override
    protected void onStop() {
		super.onStop();
		mHttpHandler.setCanSendMessage(false);
	}
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        P2PApplication app =(P2PApplication) getApplication();
        app.setCurActivity(this);
        
        if(mIsShowResult)
        	mMenu.SetCurSelect(-1);
        else
        	mMenu.SetCurSelect(R.id.btn_menu_main);
        mFragmentBottom.SetBMSelect(-1);
        // This reverses the disable in onStop.
        mHttpHandler.setCanSendMessage(true);
        MobclickAgent.onResume(this);        
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean bRet=false;
        if (keyCode  == KeyEvent.KEYCODE_MENU) {        	
        	bRet=true;
        } else {
        	
        	// While results are shown, Back returns to hotkeys instead of leaving the activity.
        	if(( keyCode == KeyEvent.KEYCODE_BACK)&&(mIsShowResult))
			{
				ShowHotkey();			
				bRet = true;// 拦截事件
			} else {
				bRet = super.onKeyDown(keyCode, event);
			}
        }
        return bRet;
    } 
    public void SearchHotkey(String strHotkey)
    {
    	if(mFragmentSearch!=null)
    		mFragmentSearch.SearchHotkey(strHotkey);
    }
	public void SetIsShowResult(boolean bShowInResult) {		
		mIsShowResult = bShowInResult;
	}
	/**
	 * The busy state goes to the search box and to the content fragment mIsShowResult names as
	 * current.
	 */
	public void OnSearchStarted() {
		if(mFragmentSearch!=null)
			mFragmentSearch.SetSearching(true);
		if(mIsShowResult)
		{
			if(mFragmentSearchResult!=null)
				mFragmentSearchResult.SetSearching(true);			
		}
		else
		{
			if(mFragmentHotkey!=null)
				mFragmentHotkey.SetSearching(true);
			
		}
	}
	
	/**
	 * More than one stored result counts as having results; with 0 or 1 nothing here changes.
	 * Example: the first batch brings 5 results while hotkeys show and isSearchWordTransed is
	 * false. Busy states clear, ShowResult swaps in results and the flag is set. A later batch
	 * then only refreshes the view if results are still shown. bFirstBack is not read.
	 */
	public void OnSearchPartFinished(boolean bFirstBack) {
		P2PApplication app =(P2PApplication) getApplication();
		if(app!=null&&app.getSearchResults().size()>1)
		{
			if(mFragmentSearch!=null)
				mFragmentSearch.SetSearching(false);
			
			if(mIsShowResult)
			{
				if(mFragmentSearchResult!=null)
					mFragmentSearchResult.SetSearching(false); 
			}
			else
			{
				if(mFragmentHotkey!=null)
					mFragmentHotkey.SetSearching(false);
				
			}
		}
			
		if(app!=null&&app.getSearchResults().size()>1)
		{
			// The transed flag makes only the first qualifying batch switch from hotkeys to
			// results.
			if(!app.isSearchWordTransed())
			{
				ShowResult();
				app.setSearchWordTransed(true);
			}
			else
			{
				if(mIsShowResult)
					ShowResult();
			}
			
		}
	}
	public void OnSearchResultMore() {
		if(mIsShowResult)
		{
			// This notice only appears while results are shown.
			Toast.makeText(this, "搜索到更多,滚屏查看", Toast.LENGTH_SHORT).show();
		}
	}
	public void OnSearchFinished() {
		if(mFragmentSearch!=null)			
			mFragmentSearch.SetSearching(false);
		
		if(mIsShowResult)
		{
			if(mFragmentSearchResult!=null)
				mFragmentSearchResult.SetSearching(false); 
		}
		else
		{
			if(mFragmentHotkey!=null)			
				mFragmentHotkey.SetSearching(false);
		}
			
		P2PApplication app =(P2PApplication) getApplication();
		// Exactly one result is treated like none: for example, size 1 expands hotkeys if they are
		// shown and raises the same toast as an empty search.
		if(app==null||app.getSearchResults().size()<=1)
		{
			if(!mIsShowResult)
				mFragmentHotkey.Expand();
			Toast.makeText(this, "搜索不到内容... ...", Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * Unlike OnSearchFinished, this shows the toast regardless of the result count.
	 */
	public void OnSearchFailed() {
		if(mFragmentSearch!=null)
			mFragmentSearch.SetSearching(false);
		
		if(mIsShowResult)
		{
			if(mFragmentSearchResult!=null)
				mFragmentSearchResult.SetSearching(false); 
		}
		else
		{
			if(mFragmentHotkey!=null)
			{
				mFragmentHotkey.SetSearching(false);
				mFragmentHotkey.Expand();
			}
		}
		Toast.makeText(this, "搜索不到内容... ...", Toast.LENGTH_SHORT).show();
		
	}
	public void OnNavGetFinished(String strJson) {
		P2PApplication app =(P2PApplication) getApplication();
		// The nav JSON is cached unless the setting says not to save search history; a write
		// failure is only printed.
		if(app!=null&&!app.getSetting().isNotSaveSearchHistory())
		{	
			PrivateCacheUnitl uitl=new PrivateCacheUnitl();
			try {
				uitl.SaveNavCache(this, strJson);
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}	
	}

	@Override
	public void onMenuSelectedSelected(int nFuncID) {
		// The main entry only matters while results show; from the hotkey view it does nothing.
		if(nFuncID ==R.id.btn_menu_main)
		{
			if(mIsShowResult)
				ShowHotkey();
			
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
        // This runs when a child such as DetailsActivity closes with 998. ShowHotkey is called
        // before mIsShowResult is cleared because it only acts while that flag is true.
        if(resultCode == 998&&data!=null) {
            String strSearch= data.getStringExtra("searchtext");
            if(strSearch!=null&&strSearch.length()>0)
                setSearchHisText(strSearch);
            else
                setSearchHisText("");

            P2PApplication app =(P2PApplication) getApplication();

            // The child registered itself as current, so this activity takes the slot back.
            app.setCurActivity(this);

            if(mIsShowResult)
                ShowHotkey();

            mIsShowResult=false;

            mMenu.SetCurSelect(R.id.btn_menu_main);
            mFragmentBottom.SetBMSelect(-1);
        }
    }

	public String getSearchHisText() {
		return mSearchHisText;
	}
	public void setSearchHisText(String searchHisText) {
		this.mSearchHisText = searchHisText;
	}

}
