/*
 * Shows hot search keys as six buttons arranged in a circle around a main button on a
 * composerLayout, with a progress bar that SetSearching swaps in while a search runs. Keys come
 * from the application's navigation info when it returns at least six; otherwise a fixed list of
 * six titles is used. Clicking a key button passes its label text to MainActivity.SearchHotkey. On
 * resume the fragment either repeats a saved search text and clears it, or clicks the main button.
 */
package com.Solnovel.p2psearcher.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Solnovel.p2psearcher.R;
import com.Solnovel.p2psearcher.activity.MainActivity;
import com.Solnovel.p2psearcher.custom_ctrls.composerLayout;
import com.Solnovel.p2psearcher.data.P2PApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;

public class MainFragmentHotkey extends Fragment {

	private View mRootView = null;
	private composerLayout  mCLayout = null; 
	private ProgressBar mProgress = null;
	private View  mCLayoutParent = null;
	
	Timer mTimer = null;
	P2PApplication mApp = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mRootView = inflater.inflate( R.layout.fragment_mainhotkey, container, false);
		FragmentActivity owner = this.getActivity();
		if( owner != null )
			mApp = (P2PApplication)owner.getApplication();
		// GetHotkey is asked for six keys, and a null or shorter list falls back to the built-in
		// titles below.
		ArrayList<String> keys = null;
		
		if( mApp != null )
			keys = mApp.getNavInfo().GetHotkey( 6 );

		mProgress = (ProgressBar)mRootView.findViewById(R.id.SearchingProgress);
		
		mCLayout = (composerLayout)mRootView.findViewById(R.id.hotkeyctrl);
		mCLayoutParent = mRootView.findViewById(R.id.hotkeyctrlparent);
		
		mCLayout.setApp( mApp );
		if( keys != null && keys.size() >= 6 ) {
			String[] strkeys = new String[6];
			keys.toArray( strkeys );
			mCLayout.init(new int[]{R.drawable.change_io,
					R.drawable.change_ib,
					R.drawable.change_ig,
					R.drawable.change_io,
					R.drawable.change_ib,
					R.drawable.change_ig},
					strkeys,
					R.drawable.change_press,
					R.drawable.transparent,
					composerLayout.CENTERTOP ,180, 300); //180是圆的半径， 300是主按钮外围点的直径
		} else {
			mCLayout.init(new int[]{R.drawable.change_io,
					R.drawable.change_ib,
					R.drawable.change_ig,
					R.drawable.change_io,
					R.drawable.change_ib,
					R.drawable.change_ig},
					new String[]{"变形金刚4","敢死队3","熊出没之夺宝熊兵","后会无期","心花路放","夺宝奇兵4印第安纳琼斯与水晶头骨王国"},
					R.drawable.change_press,
					R.drawable.transparent,
					composerLayout.CENTERTOP ,180, 300); //180是圆的半径， 300是主按钮外围点的直径
		}

		View.OnClickListener clickit = new View.OnClickListener() {
			public void onClick(View v) {
				// The cast relies on each key button being a ViewGroup whose first child is the
				// TextView holding the key label.
				ViewGroup viewgroup = (ViewGroup)v;
				TextView text = (TextView)viewgroup.getChildAt(0);
				String strText = text.getText().toString();
				MainActivity owner = (MainActivity) MainFragmentHotkey.this.getActivity();
				owner.SearchHotkey( strText );
			}
		};
		
		mCLayout.setButtonsOnClickListener( clickit );
		RelativeLayout rl = (RelativeLayout)mRootView.findViewById(R.id.rlparent);
		// An empty click listener makes the background consume taps, so they do not pass through
		// to views beneath it.
		rl.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		return mRootView;  
	}

	public void Expand() 
	 {
		 mCLayout.expand();
	 }
	
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    if (isVisibleToUser) {
	        mCLayout.expand();
	    }
	}

	public void onResume() {
		super.onResume();
		MainActivity owner = (MainActivity) MainFragmentHotkey.this.getActivity();
		
		// The hotkey page is showing, so the host leaves result mode and the progress bar is
		// hidden.
		owner.SetIsShowResult( false );
		
		this.SetSearching( false );
		
		//if it is a recovery from search, then search the key first.
		if( owner.getSearchHisText().length() > 0 ) {
			owner.SearchHotkey( owner.getSearchHisText() );
			owner.setSearchHisText("");
		}
		else {
			mCLayout.ClickMainButton();
			mCLayoutParent.invalidate();
		}
		
		// Starts page statistics for this screen. onPause ends them under the same name, so the
		// two calls must stay paired.
		MobclickAgent.onPageStart("MainFragmentHotkey");//统计页面
	}
	
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("MainFragmentHotkey"); 
	}
	
	public void SetSearching( boolean bIsSearching ) {
		if( bIsSearching ) {
			mProgress.setVisibility( View.VISIBLE );
			mCLayoutParent.setVisibility( View.INVISIBLE );
		} else {
			mProgress.setVisibility( View.INVISIBLE );
			mCLayoutParent.setVisibility( View.VISIBLE );
		}
	}
}
