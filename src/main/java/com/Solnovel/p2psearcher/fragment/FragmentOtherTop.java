/*
 * Builds the top bar of a secondary screen: a back button, a home button and a caption. Both
 * buttons end the host activity through setResult followed by finish. SetCaption only stores the
 * text, and onResume copies it into the caption view. So SetCaption must run before the fragment
 * resumes for the text to appear, and a later call shows up only on the next resume.
 */
package com.Solnovel.p2psearcher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.Solnovel.p2psearcher.R;

/**
 *  最上面布局上的内容（返回图标，文字）
 *  
 *  返回按钮以结果码 0 结束当前 activity，主页按钮以结果码 998 结束当前 activity，
 *  由上一个 activity 的 onActivityResult 处理。
 * */
public class FragmentOtherTop extends Fragment {
	private View rootView = null;
	private Button mButtonBack = null;
	private Button mButtonHome = null;
	private TextView mCaption = null;
	
	/**
	 * Holds the caption text until onResume applies it; an empty string shows an empty caption.
	 */
	private String mStrCaption = "";


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_second_top, null);	
		mButtonBack = (Button)rootView.findViewById(R.id.topBackPreBtn);
		mButtonHome = (Button)rootView.findViewById(R.id.topBackHomeBtn);
		mCaption = (TextView)rootView.findViewById(R.id.textcaption);
		
		mButtonBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FragmentActivity fa = getActivity();
				Intent intent=new Intent();
				fa.setResult(0, intent);				
				fa.finish();
			}
	    	
	    });
		
		mButtonHome.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FragmentActivity fa = getActivity();
				Intent intent=new Intent();
				fa.setResult(998, intent);				
				fa.finish();				
			}
	    	
	    });
		return rootView;
	}
	
	public void SetCaption(String str)
	{
		mStrCaption = str;	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// mCaption is assigned in onCreateView, which always runs before onResume.
		mCaption.setText(mStrCaption);
	}
}
