/*
 * Application-wide state shared by the screens: the current search word, the latest search
 * results, the settings, the navigation info and the activity currently shown. InitData fills the
 * settings and navigation from the local cache. The two Anysc methods queue network work on
 * ThreadPoolUtils, passing an HttpHandler to receive the outcome. Result updates are accepted only
 * while the current activity reports the main tag as its current data.
 */
package com.Solnovel.p2psearcher.data;

import android.app.Application;

import com.Solnovel.p2psearcher.biz.HttpHandler;
import com.Solnovel.p2psearcher.biz.NavRunnable;
import com.Solnovel.p2psearcher.biz.SearchRunnable;
import com.Solnovel.p2psearcher.biz.ThreadPoolUtils;
import com.Solnovel.p2psearcher.until.common;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

public class P2PApplication extends Application
{
    private SlidingFragmentActivity mCurActivity = null;
    private String mCurSearchWord="";
    /**
     * Reset to false each time the search word changes through setCurSearchWord; otherwise changed
     * only through its own setter.
     */
    private boolean mSearchWordTransed=false;
    private SettingData mSetting = new SettingData();
    private NavInfo mNavInfo = new NavInfo();
    // 搜索结果
    private ArrayList<SearcherItem> mSearchResults = new ArrayList<SearcherItem>();

    /**
     * Recreates a default NavInfo if setNavInfo was given null, so callers never get null here.
     */
    public NavInfo getNavInfo()
    {
        if(mNavInfo==null)
        {
           mNavInfo = new NavInfo() ;
        }
        return mNavInfo;
    }

    public void setNavInfo(NavInfo navInfo)
    {
        this.mNavInfo= navInfo;
    }
    public ArrayList<SearcherItem> getSearchResults()
    {
        return mSearchResults;
    }

    /**
     * Copies into the existing list instead of replacing it, so a list obtained earlier from
     * getSearchResults sees the new contents; the call is ignored when no activity is set or the
     * current one is not on the main tag.
     */
    public void setSearchResults(ArrayList<SearcherItem> searchResults)
    {
        if (mCurActivity != null
                && mCurActivity.getCurrentData().equalsIgnoreCase(
                        common.getMainTag()))
        {
            mSearchResults.clear();
            mSearchResults.addAll(searchResults);
        }
    }
    /**
     * Same gate as setSearchResults; null or empty input leaves the list unchanged.
     */
    public void appendSearchResults(ArrayList<SearcherItem> searchResults)
    {
        if (mCurActivity != null
                && mCurActivity.getCurrentData().equalsIgnoreCase(
                        common.getMainTag())){
            if(searchResults!=null && searchResults.size()>0 )
            {
               mSearchResults.addAll(searchResults);
            }
        }
    }

    public String getCurSearchWord()
    {
        return mCurSearchWord;
    }

    public void setCurSearchWord(String curSearchWord)
    {
        this.mSearchWordTransed =false;
        this.mCurSearchWord = curSearchWord;
    }

    public SlidingFragmentActivity getCurActivity()
    {
        return mCurActivity;
    }

    public void setCurActivity(SlidingFragmentActivity curActivity)
    {
        this.mCurActivity = curActivity;
    }

    public SettingData getSetting()
    {
        return mSetting;
    }

    public void setSetting(SettingData setting)
    {
        this.mSetting = setting;
    }

    /**
     * Parse ignores a null text, so when nav.json is missing or unreadable the built-in navigation
     * defaults stay; the setting stored is whatever LoadSetting returns.
     */
    public void InitData(SlidingFragmentActivity activity)
    {
        PrivateCacheUnitl pcu = new PrivateCacheUnitl();
        String strJson = pcu.LoadNavCache(activity);
        getNavInfo().Parse(strJson);
        this.setSetting(pcu.LoadSetting(activity));
    }
    
    public void AnyscGetNav(SlidingFragmentActivity activity,HttpHandler hander)
    {
       ThreadPoolUtils.execute(new NavRunnable(hander));
    }
    /**
     * The word is recorded and mSearchWordTransed cleared before the search is queued, so both are
     * current by the time the runnable runs.
     */
    public void AnyscSearch(SlidingFragmentActivity activity,HttpHandler hander,String strKey)
    {
       this.setCurSearchWord(strKey);

       ThreadPoolUtils.execute(new SearchRunnable(hander,strKey));
    }

    public boolean isSearchWordTransed()
    {
        return mSearchWordTransed;
    }

    public void setSearchWordTransed(boolean bSearchWordTransed)
    {
        this.mSearchWordTransed = bSearchWordTransed;
    } 
    
}
