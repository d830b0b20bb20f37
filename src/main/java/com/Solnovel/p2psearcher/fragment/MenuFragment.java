/*
 * A sliding-menu fragment whose radio group maps each checked button's tag string to a screen.
 * Search history, play history and favourites start activities for a result with request code 2.
 * Help and recommendations open WebviewActivity with a title, a URL from the navigation info, a
 * tag and a function ID. Settings opens SettingActivity, and home is handed to the host through
 * OnMenuSelectedListener. After a user selection, the host SlidingFragmentActivity's menu is
 * toggled closed. SetCurSelect lets the host mark the current entry without navigating, by
 * clearing mbFire while it checks a button.
 */
package com.Solnovel.p2psearcher.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.Solnovel.p2psearcher.R;
import com.Solnovel.p2psearcher.activity.FovHisActivity;
import com.Solnovel.p2psearcher.activity.PlayHisActivity;
import com.Solnovel.p2psearcher.activity.SearchHisActivity;
import com.Solnovel.p2psearcher.activity.SettingActivity;
import com.Solnovel.p2psearcher.activity.WebviewActivity;
import com.Solnovel.p2psearcher.data.P2PApplication;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class MenuFragment extends Fragment{
	private View rootView = null;
	private RadioGroup mGroup = null;
    /**
     * True except inside SetCurSelect; while it is false, changes to the checked button do not
     * navigate.
     */
    private boolean mbFire = true;    
    private OnMenuSelectedListener mListener = null;
    /**
     * Implemented by the host activity; it receives the function ID of selections the host handles
     * itself, which here is only home.
     */
    public interface OnMenuSelectedListener
    {
    	public void onMenuSelectedSelected(int nFuncID);
    }
    
    @Override
    public void onAttach(Activity activity) 
    {
	    super.onAttach(activity);
	    try 
	    {
	    	// A host that does not implement the interface fails at attach time, with a message
	    	// naming the activity.
	    	mListener = (OnMenuSelectedListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement OnMenuSelectedListener");
	    }
    }
                    
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_view_sdmenu, null);
        mGroup = (RadioGroup)rootView.findViewById(R.id.funcgroup);
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(mbFire)
                {          	
                    int radioButtonId = group.getCheckedRadioButtonId();
                    // The checked button is looked up through the activity, so the menu view must
                    // sit in the activity's view hierarchy.
                    RadioButton rb = (RadioButton)getActivity().findViewById(radioButtonId);
                    Resources resources = getResources();  
                    // Each button's tag is matched against menu string resources; a tag that
                    // matches none starts no screen, but the menu still closes below.
                    String strTag = (String)rb.getTag();
                    
                    if ((resources.getString(R.string.menu_searchrec)).equals(strTag))
                    {  	
                    	ShowSearchHis();
                    }                
                    else if ((resources.getString(R.string.menu_playrec)).equals(strTag))
                    {
                    	ShowPlayHis();
                    }
                    else if ((resources.getString(R.string.menu_favorite)).equals(strTag))
                    {
                    	ShowFovHis();
                    }
                    else if ((resources.getString(R.string.menu_home)).equals(strTag))
                    {
                    	ShowHome();
                    }
                    else if ((resources.getString(R.string.menu_help)).equals(strTag))
                    {
                    	ShowHelp();
                    }    
                    else if ((resources.getString(R.string.menu_setting)).equals(strTag))
                    {
                    	ShowSetting();
                    }  
                    else if ((resources.getString(R.string.menu_recommend)).equals(strTag))
                    {
                    	ShowRecommend();
                    }  
                    
                    
                    // The menu is closed after every user-driven selection.
                    SlidingFragmentActivity activity = (SlidingFragmentActivity)getActivity();
                    if (activity != null)
                    {
                    	activity.toggle();
                    }
                }
            }
        });
		return rootView;
	}
	
	/**
	 * Any ID other than the seven listed buttons clears the check, so no entry appears selected.
	 */
	public void SetCurSelect(int nFuncID)
	{
		// keep the checked-change listener from reacting to this programmatic selection
		mbFire = false;
		if (mGroup != null)
		{
			if (nFuncID == R.id.btn_menu_main)
				mGroup.check(R.id.btn_menu_main);
			else if (nFuncID == R.id.btn_menu_searchrec)
				mGroup.check(R.id.btn_menu_searchrec);
			else if (nFuncID == R.id.btn_menu_fov)
				mGroup.check(R.id.btn_menu_fov);
			else if (nFuncID == R.id.btn_menu_help)
				mGroup.check(R.id.btn_menu_help);
			else if (nFuncID == R.id.btn_menu_playrec)
				mGroup.check(R.id.btn_menu_playrec);
			else if (nFuncID == R.id.btn_menu_recomm)
				mGroup.check(R.id.btn_menu_recomm);
			else if (nFuncID == R.id.btn_menu_setting)
				mGroup.check(R.id.btn_menu_setting);
			else
				mGroup.clearCheck();
		}
		// RadioGroup.check and clearCheck call the listener synchronously, so restoring the flag
		// here lets later taps navigate again.
		mbFire = true;
	}
	
	/**
	 * Returns early when the host reports "activity_searchhis" as its current screen, so the
	 * history screen is not opened on top of itself.
	 */
	public void ShowSearchHis()
	{
		SlidingFragmentActivity activity  = (SlidingFragmentActivity)getActivity();
		if (activity != null)
		{
			P2PApplication app = (P2PApplication)activity.getApplication();
			if (app != null)
			{
				if (activity.getCurrentData().equals("activity_searchhis"))
				{
					return;
				}
			}
		}
		Intent intent = new Intent();  
        intent.setClass(this.getActivity(), SearchHisActivity.class);
        startActivityForResult(intent, 2);
	}
	
	/**
	 * Same pattern as ShowSearchHis, keyed on "activity_playhis".
	 */
	public void ShowPlayHis()
	{
		SlidingFragmentActivity activity  = (SlidingFragmentActivity)getActivity();
		if (activity != null)
		{
			P2PApplication app = (P2PApplication)activity.getApplication();
			if (app != null)
			{
				if (activity.getCurrentData().equals("activity_playhis"))
				{
					return;
				}
			}
		}
		Intent intent = new Intent();  
        intent.setClass(this.getActivity(), PlayHisActivity.class);
        startActivityForResult(intent, 2);	
	}
	
	/**
	 * Same pattern as ShowSearchHis, keyed on "activity_fovhis".
	 */
	public void ShowFovHis()
	{
		SlidingFragmentActivity activity  = (SlidingFragmentActivity)getActivity();
		if (activity != null)
		{
			P2PApplication app = (P2PApplication)activity.getApplication();
			if (app != null)
			{
				if (activity.getCurrentData().equals("activity_fovhis"))
				{
					return;
				}
			}
		}
		Intent intent = new Intent();  
        intent.setClass(this.getActivity(), FovHisActivity.class);
        startActivityForResult(intent, 2);	
	}
	
	/**
	 * Navigation to home is left to the host, which receives btn_menu_main as the function ID.
	 */
	public void ShowHome()
	{
		mListener.onMenuSelectedSelected(R.id.btn_menu_main );	
	}	
	
	/**
	 * Passes WebviewActivity a bundle with title, url, tag and funcid, and needs a non-null
	 * activity and application before starting it without a result.
	 */
	public void ShowHelp()
	{
		SlidingFragmentActivity activity  = (SlidingFragmentActivity)getActivity();
		if (activity != null)
		{
			P2PApplication app = (P2PApplication)activity.getApplication();
			if (app != null)
			{
				String strCurTag = activity.getCurrentData();
				if (strCurTag != "activity_help")
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("title", "帮助");
					bundle.putString("url", app.getNavInfo().GetHelpUrl());
					bundle.putString("tag", "activity_help");
					bundle.putInt("funcid", R.id.btn_menu_help);
					intent.putExtras(bundle);
					intent.setClass(activity, WebviewActivity.class);
					startActivity(intent);
				}				
			}
		}	
	}
	
	/**
	 * Built like ShowHelp, but uses the software URL, the "activity_recommon" tag and the
	 * btn_menu_recomm ID.
	 */
	public void ShowRecommend()
	{
		SlidingFragmentActivity activity  = (SlidingFragmentActivity)getActivity();
		if (activity != null)
		{
			P2PApplication app = (P2PApplication)activity.getApplication();
			if (app != null)
			{
				String strCurTag = activity.getCurrentData();
				if (strCurTag != "activity_recommon")
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("title", "推荐软件");
					bundle.putString("url", app.getNavInfo().GetSoftUrl());
					bundle.putString("tag", "activity_recommon");
					bundle.putInt("funcid", R.id.btn_menu_recomm);
					intent.putExtras(bundle);
					intent.setClass(activity, WebviewActivity.class);
					startActivity(intent);
				}				
			}
		}	
	}
	
	/**
	 * Same pattern as ShowSearchHis, keyed on "activity_setting", and opens SettingActivity with
	 * request code 2.
	 */
	public void ShowSetting()
	{
		SlidingFragmentActivity activity  = (SlidingFragmentActivity)getActivity();
		if (activity != null)
		{
			P2PApplication app = (P2PApplication)activity.getApplication();
			if (app != null)
			{
				if (activity.getCurrentData().equals("activity_setting"))
				{
					return;
				}
			}
		}
		Intent intent = new Intent();  
		intent.setClass(this.getActivity(), SettingActivity.class);
		startActivityForResult(intent, 2);	
	}
}
