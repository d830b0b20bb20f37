/*
 * Shows the details of one search result and offers actions on it. The result is picked by the
 * intent extra "ID", used as an index into the search results held by the application object.
 * onCreateView fills in the name, size, format, a type badge, the link in a WebView and an ad
 * page, then wires four buttons: share, copy the link to the clipboard, open the item in
 * PlayerActivity, and save it as a favourite in the "p2p_db" database. onResume and onPause
 * bracket the page for analytics.
 */
package com.Solnovel.p2psearcher.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Solnovel.p2psearcher.R;
import com.Solnovel.p2psearcher.activity.PlayerActivity;
import com.Solnovel.p2psearcher.data.FovItem;
import com.Solnovel.p2psearcher.data.P2PApplication;
import com.Solnovel.p2psearcher.data.SearcherItem;
import com.Solnovel.p2psearcher.until.DatabaseHelper;
import com.Solnovel.p2psearcher.until.P2PDBApi;
import com.Solnovel.p2psearcher.until.StringHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;

/**
 * Every view lookup, every data fill and all four click handlers happen in onCreateView, so the
 * screen reflects the item as it was when the view was created.
 */
public class FragmentItemDetails extends Fragment
{

    /**
     * Created in onCreateView with a fixed share text, and used only by the share button.
     */
    private UMSocialService  mController = null; 
    
    private View rootView = null;
    
    private Button    mButtonShare= null;
    private Button    mButtonCopy = null;
    private Button    mButtonPlay = null;
    private Button    mButtonFov = null;
    private RelativeLayout mMovieType = null;
    
    private WebView   mItemUrl  = null;
    private WebView   mItemAD   = null;
    private TextView  mItemSize = null;
    private TextView  mItemFormat = null;
    private TextView  mItemName = null;
    
    /**
     * Link and name of the selected item; they stay empty when the index misses the results, so
     * the copy button would then copy an empty string.
     */
    private String  mstrUrl = "";
    private String  mstrName = "";
    
    /**
     * Index into the application's search results list, read from the "ID" extra.
     */
    private int       mID = -1;
    
    P2PApplication mApp      = null;;
    
    /**
     * Stays null when the index is not below the result count; the play and favourite handlers
     * check it before using it.
     */
    private SearcherItem      mItem = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
    	mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		mController.setShareContent("P2PSearcher种子神器 http://www.seedtool.example");
		rootView = inflater.inflate(
                R.layout.fragment_item_details, null);
    	 mButtonShare = (Button) rootView.findViewById(R.id.btnShare);
    	 mButtonCopy = (Button) rootView.findViewById(R.id.BtnCopyEx);
    	 mButtonPlay = (Button) rootView.findViewById(R.id.BtnPlay);
    	 mButtonFov = (Button) rootView.findViewById(R.id.BtnFov);
    	 mMovieType = (RelativeLayout) rootView.findViewById(R.id.movtype);
    	 mItemUrl = (WebView) rootView.findViewById(R.id.itemdetail_url);
    	 mItemAD = (WebView) rootView.findViewById(R.id.itemdetail_AD);
    	 mItemSize = (TextView) rootView.findViewById(R.id.textSize);
    	 mItemFormat = (TextView) rootView.findViewById(R.id.textFormat);
    	 mItemName = (TextView) rootView.findViewById(R.id.itemname);
    	 
    	 FragmentActivity activity = getActivity();
    	 if(getActivity() != null)
    	 {
    		 mApp = (P2PApplication)(activity.getApplication());
    	 }
    	 
    	 Intent in = activity.getIntent();
    	 
    	 // Bundle.getInt returns 0 when the "ID" key is absent, so a missing extra selects the
    	 // first result.
    	 mID = in.getExtras().getInt("ID");
    	 
    	 ArrayList<SearcherItem>   results = null;
    	 results = mApp.getSearchResults();
    	 // Only indexes below the list size fill the view; for example, with 3 results an ID of 0
    	 // to 2 shows an item, while 3 leaves every field blank.
    	 if( results != null && results.size() > mID)
    	 {
    	       mItem = mApp.getSearchResults().get(mID);
    	       mItemName.setText(mItem.GetName());
    	       
    	       String strSize = "大小:";
			   strSize +=  mItem.GetStrSize();
			   mItemSize.setText(strSize);
			   
			   String strFormat = "格式:";
			   strFormat +=  mItem.GetType();
			   strFormat += " ";
			   strFormat += mItem.GetDesc();
			   mItemFormat.setText(strFormat);
			   
			   if(mMovieType != null)
			   {
				   // Type 0 gives the thunder badge and 1 the bt badge; any other value keeps the
				   // thunder default set here.
				   int nDrawableID = R.drawable.movetype_thunder;
				   if(mItem.getItemType() == 0)
				   {
					   nDrawableID = R.drawable.movetype_thunder;
				   }
				   else if(mItem.getItemType() == 1)
				   {
					   nDrawableID = R.drawable.movtype_bt;
				   }
				   mMovieType.setBackgroundResource(nDrawableID);
			   }
			   mstrUrl = mItem.GetURL();
			   mstrName = mItem.GetName();
			   String strUrl = "<font size=\"2\"><b>链接地址</b> ";
			   // htmlEncode escapes characters such as < and & so that the link shows as text
			   // inside the HTML snippet; String.valueOf turns a null link into the text "null".
			   strUrl += TextUtils.htmlEncode(String.valueOf(mItem.GetURL()));
			   strUrl += "</font>";
			   
			   if(mItemUrl != null)
			   {
				   mItemUrl.getSettings().setSupportZoom(false);
				   mItemUrl.getSettings().setBuiltInZoomControls(false);
				    // break-all keeps long links wrapped inside the view
				    String str = "<p style=\"word-break:break-all\">" + strUrl + "</p>";
				    // Loading with an explicit UTF-8 encoding lets the non-ASCII label render
				    // correctly; the about:blank base gives the snippet no real origin.
				    mItemUrl.loadDataWithBaseURL("about:blank", str, "text/html", "UTF-8", null);
			   }
			   
			   if(mItemAD != null)
			   {
				   mItemAD.getSettings().setSupportZoom(false);
				   mItemAD.getSettings().setBuiltInZoomControls(false);
				   // The ad page address comes from the navigation info held by the application
				   // object.
				   mItemAD.loadUrl(mApp.getNavInfo().getDetailsADUrl());
			   }
    	 }
 
    	 mButtonShare.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				  // Four platforms are removed from the share panel on each click, just before the
 				  // panel opens.
 				  mController.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL,SHARE_MEDIA.SMS);
 				mController.openShare(getActivity(), false);
 				
 			}
         });
    	 

    	 mButtonCopy.setOnClickListener(new View.OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				String strText = mstrUrl;
  				
  					 // Uses the android.content ClipboardManager, written in full to tell it apart
  					 // from the older android.text class of the same name.
  					 android.content.ClipboardManager cmb = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);  
  					 
  					 if(cmb != null)
  					 {
  				      android.content.ClipData cd  = android.content.ClipData.newPlainText(null, strText);
  				      // The toast appears only after the clip is actually set.
  				      if(cd != null)
  				      {
  				           cmb.setPrimaryClip(cd);  
  				           Toast.makeText(getActivity(), "下载地址已拷贝到剪贴板", Toast.LENGTH_SHORT).show();
  				      }
  					 }
  		
  				
  			}
          });
    	 
    	 
    	 mButtonPlay.setOnClickListener(new View.OnClickListener() {
   			
   			@Override
   			public void onClick(View v) {
   				
   				 if(mItem != null)
   				 {
   					 
   					// The keys below form the bundle PlayerActivity receives; the long counts are
   					// cast to int, and the item starts fresh with iscontinue false and lastpos 0.
   					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("title" ,mstrName);
					bundle.putString("path", mstrUrl);
					bundle.putInt("type", mItem.getItemType());
					bundle.putInt("btcount",(int)mItem.GetBtCount());
					bundle.putInt("sharecount", (int)mItem.GetSharedCount());
					bundle.putDouble("size", mItem.GetSize());
					bundle.putString("strsize",mItem.GetStrSize());
					bundle.putString("desc", mItem.GetDesc());
					bundle.putString("base64", StringHelper.StringToBase64(mstrUrl));
					bundle.putBoolean("iscontinue", false);
					bundle.putLong("lastpos", 0);
					
					intent.putExtras(bundle);
					intent.setClass(getActivity(), PlayerActivity.class);
					startActivity(intent);

   				 }

   			}
           });
    	 
    	 mButtonFov.setOnClickListener(new View.OnClickListener() {
   			
   			@Override
   			public void onClick(View v) {
   				if(mItem != null )
   				{
   					FovItem itemFov = null;
   					// Copies the current item's fields into a favourite record; the last argument
   					// is passed as null.
   					itemFov = new FovItem(mItem.getID(), 
			    			                 mItem.GetName(), 
			    			                 mItem.GetURL(), 
			    			                 mItem.getItemType(), 
			    			                 mItem.GetStrSize(), 
			    			                 mItem.GetDesc(), 
			    			                 mItem.GetSize(), 
			    			                 (int)(mItem.GetBtCount()), 
			    			                 (int)mItem.GetSharedCount(),
			    			                 null);
   					
   					if(mApp != null)
   					{
   						// A helper is opened for each click and closed right after the insert, so
   						// no database handle outlives the handler.
   						DatabaseHelper dbHelper = new DatabaseHelper(getActivity(), "p2p_db");
   						P2PDBApi.InsertFovItem(dbHelper.getWritableDatabase(), itemFov);
   						dbHelper.close();
   						
   						 Toast.makeText(getActivity(), "收藏完成", Toast.LENGTH_SHORT).show();
   					}
   					else
   					{
   						 // Reached when the application object was never obtained in onCreateView.
   						 Toast.makeText(getActivity(), "未能收藏", Toast.LENGTH_SHORT).show();
   					}
   				}
   				else
   				{
   					 Toast.makeText(getActivity(), "未能收藏", Toast.LENGTH_SHORT).show();
   				}
   				
   			}
           });  
        return rootView;
    }
    
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Paired with onPageEnd in onPause, so each visible period of this page is counted once.
    	MobclickAgent.onPageStart("FragmentItemDetails"); //统计页面
    }
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("FragmentItemDetails"); 
    }
    
}
