/*
 * Shows two check boxes that turn off saving of search history and of player history. Their
 * starting state comes from the application-wide setting object. Each click copies the box's new
 * checked state into that shared object and writes the whole object to private storage through
 * PrivateCacheUnitl, so the stored value follows every toggle.
 */
package com.Solnovel.p2psearcher.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.Solnovel.p2psearcher.R;
import com.Solnovel.p2psearcher.data.P2PApplication;
import com.Solnovel.p2psearcher.data.PrivateCacheUnitl;

import java.io.IOException;

public class FragmentSetting extends Fragment{
	@SuppressWarnings("unused")
	private View rootView = null;
	
	private CheckBox mIsNoSaveSearchRec = null;
	private CheckBox mIsNoSavePlayRec = null;
	
	/**
	 * Application object taken from the hosting activity. It stays null if the fragment has no
	 * activity when its view is built; then the boxes keep their layout defaults and clicks save
	 * nothing.
	 */
	private P2PApplication  mApp = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		FragmentActivity act = this.getActivity();
		if( act != null )
			mApp = (P2PApplication) act.getApplication();
		rootView = inflater.inflate(R.layout.fragment_view_setting, null);
		
		mIsNoSaveSearchRec = (CheckBox) rootView.findViewById(R.id.canSaveSearchKeyBtn);
		mIsNoSavePlayRec = (CheckBox) rootView.findViewById(R.id.canSavePlayKeyBtn);
		
		if( mApp != null && mApp.getSetting() != null ) {
			boolean bNoSaveSearchRec = mApp.getSetting().isNotSaveSearchHistory();
			boolean bNoSavePlayRec = mApp.getSetting().isNotSavePlayerHistory();
			if( mIsNoSaveSearchRec != null )
				mIsNoSaveSearchRec.setChecked( bNoSaveSearchRec );
			if( mIsNoSavePlayRec != null )
				mIsNoSavePlayRec.setChecked( bNoSavePlayRec );
		}

		// Saving is driven by clicks rather than checked-change events, so the setChecked calls
		// above that seed the boxes do not cause a write.
		mIsNoSaveSearchRec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean bNoSaveSearchRec = mIsNoSaveSearchRec.isChecked();
				if( mApp != null && mApp.getSetting() != null ) {
					mApp.getSetting().setNotSaveSearchHistory( bNoSaveSearchRec );
					PrivateCacheUnitl pcu = new PrivateCacheUnitl();
					// An IOException from the write is only printed. The in-memory setting keeps
					// the new value even when storing it fails.
					try {
						pcu.SaveSetting(FragmentSetting.this.getActivity(), mApp.getSetting() );
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}});
		mIsNoSavePlayRec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean bNoSavePlayRec = mIsNoSavePlayRec.isChecked();
				if( mApp != null && mApp.getSetting() != null ) {
					mApp.getSetting().setNotSavePlayerHistory( bNoSavePlayRec );
					PrivateCacheUnitl pcu = new PrivateCacheUnitl();
					try {
						pcu.SaveSetting(FragmentSetting.this.getActivity(), mApp.getSetting() );
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}});
		return rootView;
	}
	
	public void onResume() {
	  super.onResume();
	}
}
