/*
 * Shows a list screen as three stacked fragments: a caption bar, a FragmentListFovHis list and a
 * bottom bar, with a sliding menu behind. On a fresh start the fragments are created and
 * committed. On recreation they are looked up by container id, so the fields always reference the
 * instances the fragment manager holds. Each resume re-registers the activity with the application
 * and marks btn_menu_fov as the current side-menu entry. Picking the main menu entry, or receiving
 * result 998 with data from a child, returns result 998 and finishes.
 */
package com.Solnovel.p2psearcher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.Solnovel.p2psearcher.R;
import com.Solnovel.p2psearcher.data.P2PApplication;
import com.Solnovel.p2psearcher.fragment.FragmentListFovHis;
import com.Solnovel.p2psearcher.fragment.FragmentOtherTop;
import com.Solnovel.p2psearcher.fragment.MainFragmentBottom;
import com.Solnovel.p2psearcher.fragment.MenuFragment;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

public class FovHisActivity extends SlidingFragmentActivity implements
		MenuFragment.OnMenuSelectedListener {

	private FragmentOtherTop mFragmentTop=null;
	private MainFragmentBottom mFragmentBottom = null;
	/**
	 * This field holds whichever list fragment sits in othactivity_content, either new or
	 * restored.
	 */
	private FragmentListFovHis mFragmentFovHis=null;

	private MenuFragment mMenu = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.app_name);		
		
        setContentView(R.layout.activity_alistsearchhis);
        
        setCurrentData("activity_fovhis");
        
        P2PApplication app =(P2PApplication) getApplication();
        
        // Because other activities also register themselves, this call is made again in onResume.
        app.setCurActivity(this);
        
        // Handle when activity recreate (for screen orientation)
        if (savedInstanceState == null)
		{
        	mFragmentTop=new FragmentOtherTop();
        	mFragmentFovHis=new FragmentListFovHis();
        	mFragmentBottom = new MainFragmentBottom();
        	
			getSupportFragmentManager().beginTransaction()
				.add(R.id.othactivity_top,mFragmentTop)
				.add(R.id.othactivity_content,mFragmentFovHis)
				.add(R.id.othactivity_bottom,mFragmentBottom)
			.commit();
		} else {
			mFragmentTop=(FragmentOtherTop) getSupportFragmentManager().findFragmentById(R.id.othactivity_top);
			// Looking up instead of adding avoids placing a second fragment in each container
			// after a rotation.
			mFragmentFovHis =(FragmentListFovHis)getSupportFragmentManager()
					.findFragmentById(R.id.othactivity_content);
			mFragmentBottom = (MainFragmentBottom) getSupportFragmentManager()
					.findFragmentById(R.id.othactivity_bottom);
		}
        // The caption is set on both paths, which relies on the top fragment having been found
        // when restored.
        mFragmentTop.SetCaption("收藏记录");
        
        setBehindContentView(R.layout.menu_frame);
        // The menu fragment gets the same treatment: replaced in on a fresh start, fetched from
        // menu_frame otherwise.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mMenu = new MenuFragment();
            t.replace(R.id.menu_frame, mMenu);
            t.commit();
        } else
        	mMenu = (MenuFragment)this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);

        // This sliding-menu setup matches the other activities; TOUCHMODE_FULLSCREEN opens the
        // menu from a swipe anywhere on the content.
        SlidingMenu sm=  getSlidingMenu();
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindScrollScale(0.25f);
        sm.setFadeDegree(0.25f);
        sm.setBehindWidth(400);        
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);       
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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
        
        // Here the side menu marks this screen's own entry, while the bottom bar gets -1.
        mMenu.SetCurSelect(R.id.btn_menu_fov);
        mFragmentBottom.SetBMSelect(-1);
        MobclickAgent.onResume(this);        
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean bRet=false;
        // Menu-key presses are swallowed; all other keys fall through to the default handling.
        if (keyCode  == KeyEvent.KEYCODE_MENU) {        	
        	bRet=true;
        } else {
        	bRet=super.onKeyDown(keyCode, event);
        }
        return bRet;
    } 
	@Override
	public void onMenuSelectedSelected(int nFuncID) {
		// Only the main entry is acted on; the non-null Intent matters because MainActivity
		// ignores 998 without data.
		if(nFuncID ==R.id.btn_menu_main)
		{			
			Intent intent = new Intent();
			setResult(998,intent);
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode,data);
		// Any child that returns 998 with data is relayed with the same Intent, so stacked screens
		// close one after another back to the caller.
		if(resultCode == 998&&data!=null)
		{	
			setResult(998,data);			
			finish();
		}
	}
}
