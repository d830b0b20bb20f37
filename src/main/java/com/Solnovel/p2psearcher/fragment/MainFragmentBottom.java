/*
 * Bottom bar of radio buttons that opens WebviewActivity pages for recommended software, games,
 * pictures and help. A checked change picks a Show method by comparing the button's tag with
 * string resources. Each Show method reads its URL from the application's navigation info and
 * skips the launch when the activity already reports that page's tag as current. Otherwise it
 * starts WebviewActivity for a result, passing title, url, tag and funcid extras. SetBMSelect lets
 * the host reflect a page in the bar without reopening it.
 */
package com.Solnovel.p2psearcher.fragment;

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
import com.Solnovel.p2psearcher.activity.WebviewActivity;
import com.Solnovel.p2psearcher.data.P2PApplication;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class MainFragmentBottom extends Fragment {
	private View mRootView = null;
	private RadioGroup mGroup = null;
	/**
	 * False only while SetBMSelect changes the selection, so those programmatic checks do not
	 * launch a page.
	 */
	private boolean mbFire = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mRootView = inflater.inflate( R.layout.fragment_mainbottom, null);
		mGroup = (RadioGroup) mRootView.findViewById(R.id.bottomRadioGroup);
		
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if( mbFire ) {
					int selectRadioID = group.getCheckedRadioButtonId();
					// The button is looked up in the activity by the checked id, and its tag, not
					// its id, decides which page opens. A tag that matches none of the four
					// strings opens nothing.
					RadioButton  rb = (RadioButton) MainFragmentBottom.this.getActivity().findViewById( selectRadioID );
					Resources res = MainFragmentBottom.this.getResources();
					String strTag = (String) rb.getTag();
					if( res.getString(R.string.bm_movie).equals( strTag ) ) {
						MainFragmentBottom.this.ShowRecommend();
					} else if( res.getString(R.string.bm_game).equals( strTag )  ) {
						MainFragmentBottom.this.ShowGame();
					} else if( res.getString(R.string.bm_girl).equals( strTag )  ) {
						MainFragmentBottom.this.ShowGirl();
					} else if( res.getString(R.string.bm_help).equals( strTag )  ) {
						MainFragmentBottom.this.ShowHelp();
					} 
				}
			}
		});

		return mRootView;  
	}
	
	/**
	 * Returns without action if the fragment is detached or the application is missing. The extras
	 * carry the page title, its URL, the same tag string checked against getCurrentData() above,
	 * and a funcid that SetBMSelect maps back to a button.
	 */
	public void ShowHelp() {
		SlidingFragmentActivity owner = (SlidingFragmentActivity)getActivity();
		if( owner == null )
			return;
		P2PApplication app = (P2PApplication)owner.getApplication();
		if( app == null ) 
			return;
		
		if( owner.getCurrentData() == "activity_help" )  //重复的忽略
			return;
		Intent it = new Intent();
		
		Bundle bundle = new Bundle();
		bundle.putString( "title", "帮助" );
		bundle.putString( "url", app.getNavInfo().GetHelpUrl() );
		bundle.putString( "tag", "activity_help" );
		bundle.putInt( "funcid", R.id.btn_menu_help );
		it.putExtras( bundle );

		it.setClass( owner, WebviewActivity.class );
		// Request code 2 is shared by all four Show methods, so the result alone cannot tell which
		// page returned.
		startActivityForResult( it, 2 );
	}
	
	public void ShowRecommend() {
		SlidingFragmentActivity owner = (SlidingFragmentActivity)getActivity();
		if( owner == null )
			return;
		P2PApplication app = (P2PApplication)owner.getApplication();
		if( app == null ) 
			return;
		
		if( owner.getCurrentData() == "activity_recommon" )  //重复的忽略
			return;
		Intent it = new Intent();
		
		Bundle bundle = new Bundle();
		bundle.putString( "title", "推荐软件" );
		bundle.putString( "url", app.getNavInfo().GetSoftUrl() );
		bundle.putString( "tag", "activity_recommon" );
		bundle.putInt( "funcid", R.id.btn_menu_recomm );
		it.putExtras( bundle );

		it.setClass( owner, WebviewActivity.class );
		startActivityForResult( it, 2 );
	}
	
	public void ShowGirl() {
		SlidingFragmentActivity owner = (SlidingFragmentActivity)getActivity();
		if( owner == null )
			return;
		P2PApplication app = (P2PApplication)owner.getApplication();
		if( app == null ) 
			return;
		
		if( owner.getCurrentData() == "activity_girl" )  //重复的忽略
			return;
		Intent it = new Intent();
		
		Bundle bundle = new Bundle();
		bundle.putString( "title", "美女图片" );
		bundle.putString( "url", app.getNavInfo().GetGirlUrl() );
		bundle.putString( "tag", "activity_girl" );
		bundle.putInt( "funcid", R.id.rbtn_girl );
		it.putExtras( bundle );

		it.setClass( owner, WebviewActivity.class );
		startActivityForResult( it, 2 );
	}
	
	public void ShowGame() {
		SlidingFragmentActivity owner = (SlidingFragmentActivity)getActivity();
		if( owner == null )
			return;
		P2PApplication app = (P2PApplication)owner.getApplication();
		if( app == null ) 
			return;
		
		if( owner.getCurrentData() == "activity_game" )  //重复的忽略
			return;
		Intent it = new Intent();
		
		Bundle bundle = new Bundle();
		bundle.putString( "title", "宅男游戏" );
		bundle.putString( "url", app.getNavInfo().GetGameUrl() );
		bundle.putString( "tag", "activity_game" );
		bundle.putInt( "funcid", R.id.rbtn_girl );
		it.putExtras( bundle );

		it.setClass( owner, WebviewActivity.class );
		startActivityForResult( it, 2 );
	}
	
	/**
	 * Maps a funcid to its radio button; for example, btn_menu_recomm checks rbtn_movie and
	 * rbtn_girl checks rbtn_girl. Any other id clears the group. mbFire is reset to true
	 * afterward, so checked changes after this call launch pages again.
	 */
	public void SetBMSelect( int nFuncID ) {
		mbFire = false;
		if( mGroup != null ) {
			if( nFuncID == R.id.btn_menu_help )
				mGroup.check( R.id.rbtn_help );
			else if( nFuncID == R.id.rbtn_girl )
				mGroup.check( R.id.rbtn_girl );
			else if( nFuncID == R.id.btn_menu_recomm )
				mGroup.check( R.id.rbtn_movie );
			else if( nFuncID == R.id.rbtn_game )
				mGroup.check( R.id.rbtn_game );
			else 
				mGroup.clearCheck();
		}
		mbFire = true;
	}
}
