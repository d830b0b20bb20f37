/*
 * Prompt dialog with a title, HTML content, an avatar and up to three buttons, plus an optional
 * checkbox and progress bar. Text, button labels, the avatar and the third button's listener are
 * stored by setters and applied only in onCreate, which runs on the first show(), so they must be
 * set before showing. The visibility setters and SetCheckText touch the views directly, so they
 * only work after show() has created them. OK and Cancel dismiss the dialog themselves unless a
 * listener is given, in which case that listener must close it.
 */
package com.p2p.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.p2p.main.HSApplication;
import com.psou.R;

public class DialogPrompt extends Dialog
{
	/**
	 * Read by the close view; false makes it show an alert instead of closing.
	 */
	boolean m_bCanClose = true;
	/**
	 * Cancel visibility is applied in onCreate; ShowCancel can change it afterwards.
	 */
	protected boolean m_bShowCancel = true;

	
	int m_nAvatar = R.drawable.avatar_mm02;
	
	protected TextView m_tvTitle;
	protected Button m_btOK;
	protected Button m_btCancel;
	protected Button m_btOther;

	protected CheckBox m_cbCheck;
	protected ProgressBar m_pbLoading;
	
	protected ImageView m_ivAvatar;
	protected TextView m_tvContent;

	protected Context m_cHost;
	
	protected View.OnClickListener m_eventBTOK = null;
	protected View.OnClickListener m_eventBTCancel = null;
	protected View.OnClickListener m_eventBTOther = null;
	
	HSApplication m_app;
	
	protected String m_strTitle = "";
	protected String m_strContent = "";
	
	protected String m_strOKText = "确定";
	protected String m_strCancelText = "取消";
	protected String m_strOtherText = "";
	
	protected int m_nOtherTextColor = Color.WHITE;

	public DialogPrompt(Context context)
	{
		super(context, R.style.HsDialog);
		m_cHost = context;
		m_app = HSApplication.getApplication();
	}
	
	public int CanClose(boolean bCanClose)
	{
		m_bCanClose = bCanClose;
		return 0;
	}

	/**
	 * Left empty so the back key never closes the dialog; only the buttons or the close view do.
	 */
	@Override
	public void onBackPressed()
	{

	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutInflater.from(m_cHost).inflate(R.layout.layout_prompt_dialog, null));
		
		m_tvTitle = (TextView)findViewById(R.id.tv_title);
		m_btOK = (Button)findViewById(R.id.bt_ok);
		m_btCancel = (Button)findViewById(R.id.bt_cancel);
		m_btOther = (Button)findViewById(R.id.bt_other);
		m_pbLoading = (ProgressBar)findViewById(R.id.pb_loading);
		m_ivAvatar = (ImageView)findViewById(R.id.iv_avatar);
		m_tvContent = (TextView)findViewById(R.id.tv_content);
		
		m_cbCheck = (CheckBox)findViewById(R.id.cb_check);
		
		m_tvTitle.setText(m_strTitle);
		// Content is parsed as HTML, so markup tags apply and plain newlines render as spaces.
		m_tvContent.setText(Html.fromHtml(m_strContent));
		
		
		// The third button appears only when SetOnClickOther gave it a listener.
		if(m_eventBTOther != null)
		{
			m_btOther.setVisibility(View.VISIBLE);
			m_btOther.setText(m_strOtherText);
			m_btOther.setTextColor(m_nOtherTextColor);
		}
		else
			m_btOther.setVisibility(View.GONE);
		
		// The avatar resource doubles as the loading, empty and failure image, drawn with corners
		// rounded by 20 pixels and not kept in the memory cache.
		DisplayImageOptions options;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(m_nAvatar)
		.displayer(new RoundedBitmapDisplayer(20))
		.showImageForEmptyUri(m_nAvatar)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.showImageOnFail(m_nAvatar).cacheInMemory(false)
		.build();
		
		
		// Loads the local drawable through the image loader's drawable scheme; every listener
		// callback is empty.
		ImageLoader.getInstance().displayImage("drawable://"+m_nAvatar, m_ivAvatar, options,
		new  ImageLoadingListener()
		{

			@Override
			public void onLoadingCancelled(String arg0, View arg1)
			{

			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2)
			{

				
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2)
			{

				
			}

			@Override
			public void onLoadingStarted(String arg0, View arg1)
			{

				
			}});
		
		
		m_btOK.setText(m_strOKText);
		m_btOK.setOnClickListener(new  View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				// A caller-supplied listener replaces the default dismiss, so it has to close the
				// dialog itself.
				if (m_eventBTOK != null)
					m_eventBTOK.onClick(v);

				else
					DialogPrompt.this.dismiss();
			}
		});
		
		
		
		m_btCancel.setText(m_strCancelText);
		
		m_btCancel.setOnClickListener(new  View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				
				if (m_eventBTCancel != null)
					m_eventBTCancel.onClick(v);
				
				else
					DialogPrompt.this.dismiss();
			}
		});
		
		View vClose = findViewById(R.id.tv_close);
		vClose.setOnClickListener(new  View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Closing is refused with an alert when CanClose(false) was set, as for the
				// running-deletion dialog.
				if (m_bCanClose)
				{
					DialogPrompt.this.hide();
					DialogPrompt.this.dismiss();
				}
				else
				{
					m_app.Alert("不能关闭");
				}
			}
		});
		
		if (m_bShowCancel)
			m_btCancel.setVisibility(View.VISIBLE);
		else
			m_btCancel.setVisibility(View.GONE);
	}

	public int SetOnClickOK(
			View.OnClickListener eventBTOK)
	{
		m_eventBTOK = eventBTOK;
		return 0;
	}
	
	/**
	 * Stores the label, text color and listener for the third button; takes effect only if called
	 * before the first show().
	 */
	public int SetOnClickOther(
			View.OnClickListener eventBTOther,String strText, int nColor)
	{
		m_strOtherText = strText;
		m_nOtherTextColor = nColor;
		m_eventBTOther = eventBTOther;
		return 0;
	}
	
	/**
	 * Must be called after show(), since the checkbox is looked up in onCreate.
	 */
	public int SetCheckText(String strText)
	{
		m_cbCheck.setText(strText);
		m_cbCheck.setVisibility(View.VISIBLE);
		return 0;
	}
	
	public int SetOnClickCancel(View.OnClickListener eventBTCancel)
	{
		m_eventBTCancel = eventBTCancel;
		return 0;
	}
	
	/**
	 * Changes the existing button at once, so callers invoke it after show().
	 */
	public int ShowOK(boolean bShow)
	{
		if (bShow)
			m_btOK.setVisibility(View.VISIBLE);
		else
			m_btOK.setVisibility(View.GONE);
		
		return 0;
	}
	
	public int ShowCancel(boolean bShow)
	{
		if (bShow)
			m_btCancel.setVisibility(View.VISIBLE);
		else
			m_btCancel.setVisibility(View.GONE);
		
		return 0;
	}
	
	public int SetTitle(String strTitle)
	{
		m_strTitle = strTitle;
		
		return 0;
	}
	
	public int SetAvatarResource(int nResID)
	{
		m_nAvatar = nResID;
		return 0;
	}
	
	public int SetContent(String strContent)
	{
		m_strContent = strContent;
		return 0;
	}
	
	public int ShowPBLoading(boolean bShow)
	{
		if (bShow)
			m_pbLoading.setVisibility(View.VISIBLE);
		else
			m_pbLoading.setVisibility(View.GONE);
		
		return 0;
	}
	
	/**
	 * Labels are applied in onCreate, so changing them after the first show has no visible effect.
	 */
	public int SetButtonText(String strOK,String strCancel)
	{
		m_strOKText = strOK;
		m_strCancelText = strCancel;
		return 0;
	}
	
	public int SetLogoDrawable(Drawable draw)
	{
		

		return 0;
	}
	
}
