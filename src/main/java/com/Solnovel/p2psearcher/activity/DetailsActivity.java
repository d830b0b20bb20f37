/*
 * Shows one item's details as three stacked fragments (a caption bar, the details content and a
 * bottom bar), with a sliding menu behind them. Fragments are created and added only on a fresh
 * start. After recreation, the fields are filled by looking up the fragments the manager restored,
 * by container id. Choosing the main menu entry, or a child returning result 998 with data, closes
 * this screen with result 998.
 */
package com.Solnovel.p2psearcher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.Solnovel.p2psearcher.R;
import com.Solnovel.p2psearcher.data.P2PApplication;
import com.Solnovel.p2psearcher.fragment.FragmentItemDetails;
import com.Solnovel.p2psearcher.fragment.FragmentOtherTop;
import com.Solnovel.p2psearcher.fragment.MainFragmentBottom;
import com.Solnovel.p2psearcher.fragment.MenuFragment;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

public class DetailsActivity extends SlidingFragmentActivity implements
		MenuFragment.OnMenuSelectedListener {
	private FragmentOtherTop mFragmentTop=null;
	/**
	 * onResume dereferences mFragmentBottom and mMenu without null checks, so onCreate must leave
	 * both set on either path.
	 */
	private MainFragmentBottom mFragmentBottom = null;
	private FragmentItemDetails mFragmentDetails=null;
	private MenuFragment mMenu = null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_name);		
        setContentView(R.layout.activity_details);
        setCurrentData("activity_details");
        P2PApplication app =(P2PApplication) getApplication();
        // Registration is repeated in onResume because MainActivity and FovHisActivity also call
        // setCurActivity when they come forward.
        app.setCurActivity(this);
        // Handle when activity recreate (for screen orientation)
        if (savedInstanceState == null)
		{
        	mFragmentTop=new FragmentOtherTop();
        	mFragmentDetails=new FragmentItemDetails();
        	mFragmentBottom = new MainFragmentBottom();
			getSupportFragmentManager().beginTransaction()
				.add(R.id.othactivity_top,mFragmentTop)
				.add(R.id.othactivity_content,mFragmentDetails)
				.add(R.id.othactivity_bottom,mFragmentBottom)
				.commit();
		} else {
			// The fragment manager has already re-added these fragments, so adding new ones here
			// would stack duplicates in the same containers.
			mFragmentTop=(FragmentOtherTop) getSupportFragmentManager().findFragmentById(R.id.othactivity_top);
			mFragmentDetails=(FragmentItemDetails)getSupportFragmentManager()
					.findFragmentById(R.id.othactivity_content);
			mFragmentBottom = (MainFragmentBottom) getSupportFragmentManager()
					.findFragmentById(R.id.othactivity_bottom);
		}
        // This runs after both branches so a restored caption bar is relabelled too; the lookup
        // above must have found a fragment.
        mFragmentTop.SetCaption("详情信息");
        setBehindContentView(R.layout.menu_frame);
        // The menu fragment follows the same create-or-look-up rule, keyed on the menu_frame
        // container.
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
        // Full-screen touch mode lets a swipe anywhere over the content open the menu.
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
        
        // Passes -1 rather than a menu id; FovHisActivity passes its own entry here instead.
        mMenu.SetCurSelect(-1);
        mFragmentBottom.SetBMSelect(-1);
        MobclickAgent.onResume(this);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean bRet=false;
        // The hardware Menu key is consumed and does nothing; every other key, Back included, gets
        // default handling.
        if (keyCode  == KeyEvent.KEYCODE_MENU) {
        	bRet=true;
        } else {
        	bRet=super.onKeyDown(keyCode, event);
        }
        return bRet;
    } 
	@Override
	public void onMenuSelectedSelected(int nFuncID) {
		// Other ids are ignored. The empty Intent is still needed because MainActivity only acts
		// on result 998 when the data is non-null.
		if(nFuncID ==R.id.btn_menu_main)
		{			
			Intent intent = new Intent();
			setResult(998,intent);
			finish();			
			finish();			
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode,data);
		// requestCode is not checked, so any child finishing with 998 and data makes this screen
		// pass the same data on and close as well.
		if(resultCode == 998&&data!=null)
		{	
			setResult(998,data);			
			finish();
		}
	}
}
