/*
 * Shows one published QR entry named by the qid intent extra. onCreate asks HTTPQR.GetInfo for it,
 * and onEventMainThread fills the description and data text and loads the QR image from the
 * returned URL. The loader callback keeps the loaded image in m_bitmap, and the save and send
 * buttons do nothing until it arrives. Save writes a JPEG and asks the media scanner to index it,
 * send writes a JPEG named after the full qid and offers it through a share chooser, and copy puts
 * the shown QR data on the clipboard.
 */
package com.p2p.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.util.file.FileManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.p2p.httpapi.HTTPQR;
import com.psou.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityQRInfo extends SACActivitySingleTask
{

    class UI 
    {
    	ImageView m_ivQR;
    	Button m_btSend;
    	Button m_btCopy;
		Button m_btSave;
		TextView m_tvMenu;
		TextView m_tvQRDesc;
		TextView m_tvQRData;
        RelativeLayout m_rlLoading;
    } 
    protected UI m_ui;
    /**
     * Set from the qid extra in onCreate and used both as the GetInfo key and in the names of the
     * written files.
     */
    protected String m_strQID = "";
    /**
     * Set only by onLoadingComplete; while it is null the image has not loaded, so save and send
     * return early.
     */
    protected Bitmap m_bitmap = null;
    protected HTTPQR m_httpQR;
	protected String m_strDesc = "";
	protected String m_strQRData = "";
	protected ImageLoader m_imageLoader;
    public ActivityQRInfo() 
    {
    	m_ui=new UI();        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		m_imageLoader = ImageLoader.getInstance();
        setContentView(R.layout.activity_qrinfo);
		m_strQID = getIntent().getStringExtra("qid");
		ShowMenu(false);
        m_ui.m_ivQR=(ImageView)findViewById(R.id.iv_qr);
		m_ui.m_tvQRData=(TextView)findViewById(R.id.tv_qrdata);
		m_ui.m_tvQRDesc=(TextView)findViewById(R.id.tv_qrtitle);

        
        m_ui.m_btSend=(Button)findViewById(R.id.bt_send);
        m_ui.m_btCopy=(Button)findViewById(R.id.bt_copy);
        m_ui.m_btSave=(Button)findViewById(R.id.bt_save);
 		m_ui.m_tvMenu=(TextView)findViewById(R.id.tv_menu);



		m_httpQR=m_app.GetHttpQR();
		// The reply arrives in onEventMainThread, matched by the qr.py/get_info command.
		m_httpQR.GetInfo(m_strQID);

		AttachEvent();
    }
	/**
	 * Calls the base AttachEvent first, then wires the three buttons; returns 0.
	 */
	@Override
	protected int AttachEvent()
	{
		super.AttachEvent();

        m_ui.m_btSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
		        if (m_bitmap == null)
		        	return;
		        // The file name is the first 6 characters of the qid plus .jpg, so the qid must be
		        // at least 6 characters long; for example, qid abcdef123 gives abcdef.jpg.
		        // createNewFile leaves an existing file in place, and the stream then overwrites
		        // it.
		        File fileImage=FileManager.getFile(m_strQID.substring(0,6)+".jpg");
		        try 
		        {
					fileImage.createNewFile();
					FileOutputStream fos=new FileOutputStream(fileImage);
					m_bitmap.compress(CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
		        } 
		        catch (IOException e) 
		        {
					e.printStackTrace();
					return ;
				}
		        // Broadcasting a media scan of the file's URI lets gallery apps list the saved
		        // image.
		        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
		        Uri uri = Uri.fromFile(fileImage);
		        intent.setData(uri);
		        sendBroadcast(intent); 
		        m_app.Alert("已保存到："+fileImage.getPath());
			}
		});
		m_ui.m_btSend.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View arg0) 
			{
				if (m_bitmap == null)
					return;
				//获取图片文件
		        File file=FileManager.getFile(m_strQID + ".jpg");
		        // Unlike save, sharing names the file after the whole qid; a write failure prints
		        // the error and cancels the share.
		        try 
		        {
					file.createNewFile();
					FileOutputStream fos=new FileOutputStream(file);
					m_bitmap.compress(CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
		        } 
		        catch (IOException e) 
		        {
					e.printStackTrace();
					return ;
				}
 
	     		// The file goes as a file URI in EXTRA_STREAM with type image/jpeg, and the user
	     		// picks the receiving app from the chooser.
	     		Intent intent = new Intent(Intent.ACTION_SEND);  
	            intent.setType("image/jpeg");  
	            Uri u = Uri.fromFile(file);  
	            intent.putExtra(Intent.EXTRA_STREAM, u);  
	            startActivity(Intent.createChooser(intent, "请选择"));  
			}
		});
        m_ui.m_btCopy.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Copies the text the data view currently shows, which the GetInfo reply sets to
				// qrdata.
				m_app.SetClipboardText(m_ui.m_tvQRData.getText().toString());
				m_app.Alert("已复制到剪贴板:\n" + m_ui.m_tvQRData.getText().toString());
			}
		});
		return 0;
	}
	public void onEventMainThread(HSEventHttp event)
	{
		if(!event.m_strCMD.equals("qr.py/get_info")) 
			return;
		// Posted for each get_info reply, whatever its outcome.
		HSEventUI evt = new HSEventUI(HSEventUI.enumEvent.Event_Normal);
		EventBus.getDefault().post(evt);
		if(event.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK) 
		{
			try 
			{
				int ret = event.m_joData.getInt("ret");
				// A non-zero ret alerts the server message and closes the activity, because there
				// is nothing to show.
				if (ret != 0)
				{
					String strMsg = event.m_joData.getString("msg");
					m_app.Alert(strMsg);
					finish();
				}
				else
				{
					JSONObject jo = event.m_joData.getJSONObject("data");
					m_strDesc = jo.getString("publish_desc");
					m_strQRData = jo.getString("qrdata");
					m_ui.m_tvQRData.setText(m_strQRData);
					m_ui.m_tvQRDesc.setText(m_strDesc);
					// The qr drawable is shown while loading, for an empty URL and on failure.
					// RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, and
					// memory caching is off.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.qr)
							.showImageForEmptyUri(R.drawable.qr)
							.bitmapConfig(Config.RGB_565)
							.showImageOnFail(R.drawable.qr)
							.cacheInMemory(false)
							.build();
 					m_imageLoader.displayImage(jo.getString("qr_url"), m_ui.m_ivQR, options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view)
						{

						}

						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason)
						{

						}

						@Override
						public void onLoadingComplete(String s, View view, Bitmap bitmap)
						{
							// Only this callback fills m_bitmap; on failure or cancel it stays as
							// before, so save and send keep doing nothing.
							m_bitmap = bitmap;
						}

						@Override
						public void onLoadingCancelled(String s, View view)
						{

						}
					});
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
}
