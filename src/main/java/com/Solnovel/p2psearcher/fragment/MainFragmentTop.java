/*
 * A top bar whose menu button toggles the host MainActivity's sliding menu.
 */
package com.Solnovel.p2psearcher.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.Solnovel.p2psearcher.R;
import com.Solnovel.p2psearcher.activity.MainActivity;

public class MainFragmentTop extends Fragment{
	private View rootView = null;
	
	private Button mMenuBtn = null;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_maintop, null);

		mMenuBtn = (Button)rootView.findViewById(R.id.topMenuBtn);
		// The cast to MainActivity happens on each click, so the fragment must be hosted by
		// MainActivity.
		mMenuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				MainActivity mainActivity = (MainActivity)activity;
				mainActivity.toggle();
			}
		});
		
		
		return rootView;
	}
}
