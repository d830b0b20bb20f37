/*
 * A search bar with a text field, a search button, and a clear button that is shown only while the
 * field holds text. DoSearch reads the text and URL-encodes it as UTF-8. If the navigation info
 * marks the raw text as a filtered key, it shows a toast and stops. Otherwise it may save the raw
 * text to the search history database, then starts the asynchronous search through the application
 * using the activity's HTTP handler. SetSearching turns all three controls off during a search,
 * and onResume turns them back on. SearchHotkey fills the field and runs the same path.
 */
package com.Solnovel.p2psearcher.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Solnovel.p2psearcher.R;
import com.Solnovel.p2psearcher.activity.MainActivity;
import com.Solnovel.p2psearcher.data.P2PApplication;
import com.Solnovel.p2psearcher.data.SearchHisItem;
import com.Solnovel.p2psearcher.until.DatabaseHelper;
import com.Solnovel.p2psearcher.until.P2PDBApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MainFragmentSearch extends Fragment{
	private View rootView = null;
	private Button mSearchBtn = null;
	private Button mClearBtn = null;
	private EditText mSearchTxt = null;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main_searchbar, null);
		mSearchBtn = (Button)rootView.findViewById(R.id.searchBtn);
		mClearBtn = (Button)rootView.findViewById(R.id.searchClearBtn);
		mSearchTxt = (EditText)rootView.findViewById(R.id.searchText);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoSearch();
			}
		});
		
		// The field starts empty, so the clear button starts hidden; the watcher shows and hides
		// it as the text changes.
		mClearBtn.setVisibility(Button.GONE);
		mClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchTxt.setText("");
			}
		});
		
		mSearchTxt.addTextChangedListener(watcher);
		return rootView;
	}

    @Override
    public void onResume() {
    	super.onResume();
    	// Re-enables the controls in case SetSearching(true) left them disabled when the fragment
    	// went to the background.
    	mClearBtn.setEnabled(true);
    	mSearchTxt.setEnabled(true);
    	mSearchBtn.setEnabled(true);
    }
    
    public void SetSearching(boolean bIsSearching)
    {
    	if (bIsSearching)
    	{
    		mClearBtn.setEnabled(false);
    		mSearchTxt.setEnabled(false);
    		mSearchBtn.setEnabled(false);
    	}
    	else
    	{
    		mClearBtn.setEnabled(true);
    		mSearchTxt.setEnabled(true);
    		mSearchBtn.setEnabled(true);
    	}
    }

    @Override
    public void onPause() {
            super.onPause();
    }

    @Override
    public void onStop() {
            super.onStop();
    }

    @Override
    public void onDestroyView() {
            super.onDestroyView();
    }
    
    private TextWatcher watcher = new TextWatcher(){
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count,
		    		int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// The full field text decides visibility: an empty field hides the clear button
				// with GONE, which frees its layout space.
				String str = mSearchTxt.getText().toString();
				if (str.length() == 0)
				{
					mClearBtn.setVisibility(Button.GONE);
				}
				else
				{
					mClearBtn.setVisibility(Button.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
	};
	
	public void DoSearch()
	{
		// strParam stays "" only if encoding throws, and UTF-8 is a charset that every Java
		// platform must support.
		String strParam = "";
		String strSearchText = "";
		try 
		{
			strSearchText = mSearchTxt.getText().toString();
			// URLEncoder turns spaces into "+" and escapes other reserved characters, e.g. "a b&c"
			// becomes "a+b%26c".
			strParam = URLEncoder.encode(strSearchText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		MainActivity activity = (MainActivity)this.getActivity();
		P2PApplication app = null;
		if (activity != null)
		{
			app = (P2PApplication)activity.getApplication();
			if (app != null)
			{
				// The filter check uses the raw text, not the encoded parameter.
				if (app.getNavInfo() != null && app.getNavInfo().IsFilterKey(strSearchText))
				{
					Toast.makeText(activity, "搜索失败... ...", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		
		if (activity != null)
		{			
			// History is saved only when the setting allows it and the text is non-empty; the
			// "p2p_db" database is opened and closed on each search.
			if (app != null && app.getSetting().isNotSaveSearchHistory() == false)
			{
				if (strSearchText.length() > 0)
				{
					DatabaseHelper dbHelper = new DatabaseHelper(activity, "p2p_db");
					SearchHisItem item = new SearchHisItem(strSearchText);
					P2PDBApi.InsertSearchWordItem(dbHelper.getWritableDatabase(), item);
					dbHelper.close();
				}
			}			
			
			if (app != null)
			{
				// The encoded text is what gets sent, and empty text is not rejected at this
				// point.
				app.AnyscSearch(activity, activity.getHttpHandler(), strParam);
			}
		}		
	}
	
	public void SearchHotkey(String str)
	{
		mSearchTxt.setText(str);
		this.DoSearch();
	}

	public void ResetTask()
	{
		
	}
}
