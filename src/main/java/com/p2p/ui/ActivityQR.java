/*
 * Lets the user publish a QR image with a description through HTTPShare.QR. The image comes from
 * an incoming ACTION_SEND or ACTION_SENDTO share, from the gallery picker opened by tapping the
 * image view, or from a REQUEST_CODE_QR activity result. The gallery and activity-result paths
 * recycle the previous m_bitmap before replacing it. CheckCert shows the promotion view with its
 * help text when the psou_qr_publish_7_2 certificate has m_nExpired of zero or less, and that
 * view's second action opens the pay screen for this certificate. The upload reply, matched by
 * command string, closes the activity on ret 0 and otherwise alerts the server message.
 */
package com.p2p.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.main.HSFramework;
import com.hs.util.file.FileManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p2p.db.CertificateItem;
import com.p2p.httpapi.HTTPShare;
import com.psou.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import view.acg.ViewTouchPromotionGirl;

public class ActivityQR extends SACActivitySingleTask 
{
	class UI
	{
		ImageView m_ivQR;
		Button m_btOK;
		EditText m_etTitle;
		RelativeLayout m_rlLoading;
	}

	/**
	 * Holds the image to upload. It stays null until a source supplies one, and the gallery and
	 * result paths recycle it before replacing it.
	 */
	protected Bitmap  m_bitmap=null;
	protected UI m_ui;
	protected HTTPShare m_httpShare;
	/**
	 * The only request code onActivityResult accepts; results carrying other codes are ignored.
	 */
	private static final int REQUEST_CODE_QR = 10001;
	protected ViewTouchPromotionGirl m_girl;
	protected ImageLoader m_imageLoader;
	public ActivityQR() 
	{
		m_ui=new UI(); 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_imageLoader = ImageLoader.getInstance();
		setContentView(R.layout.activity_qr);
		ShowMenu(false);
		m_ui.m_ivQR=(ImageView)findViewById(R.id.iv_qr);
		m_ui.m_etTitle=(EditText)findViewById(R.id.et_desc);
		m_ui.m_btOK=(Button)findViewById(R.id.bt_ok);
		// The first listener closes the activity. The second builds pay parameters from this
		// device's mid and the certificate id, then launches the pay screen by its action.
		m_girl=new ViewTouchPromotionGirl(this);
		m_girl.Init((FrameLayout)findViewById(R.id.fl_promotions), new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				finish();
			}
		}, new OnClickListener() {
			
			@Override
			public void onClick(View arg0)
			{
				JSONObject jo=new JSONObject();
				try {
					jo.put("mid", m_dm.GetMID());
					// Same certificate id that CheckCert looks up.
					jo.put("cert_id", "psou_qr_publish_7_2");
				} catch (JSONException e) 
				{
					e.printStackTrace();
					m_app.Alert("支付时发生错误:001");
					return ;
				}
				Intent intent=new Intent();
				intent.setAction("psou.ppan.pay");
				intent.putExtra(ActivityPay.PAY_ITEM_TYPE,ActivityPay.PAY_PSOU_CERTIFICATION);
				intent.putExtra(ActivityPay.PAY_PARAM,jo.toString());
				intent.putExtra(ActivityPay.PAY_MONEYPAY,false);
				if (HSFramework.GetInstance().IsDebug() == true)
					intent.putExtra("debug","debug");
				else
					intent.putExtra("debug","online");
				intent.putExtra("debug","debug");
				startActivity(intent);
			}});
		// m_girl must be initialised before CheckCert runs, because CheckCert calls into it.
		CheckCert();
		m_httpShare=m_app.GetHttpShare();
		Intent i = getIntent();
		String action = i.getAction();
		String type = i.getType();
		// A shared image arrives as a stream extra, and only MIME types starting with image are
		// decoded. A failed decode leaves m_bitmap null, which the OK button then rejects with a
		// toast.
		if(Intent.ACTION_SEND.equals(action) || Intent.ACTION_SENDTO.equals(action))
		{
			if(type.startsWith("image"))
			{
				// 获取到要分享的数据
				Uri imageUri = i.getParcelableExtra(Intent.EXTRA_STREAM);
				m_bitmap=decodeUriAsBitmap(imageUri);
				m_ui.m_ivQR.setImageBitmap(m_bitmap);
			}
		}
		m_ui.m_ivQR.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View arg0)
			{
				// Opens a single-pick gallery with request code 9999 and uses only the first
				// returned photo.
				GalleryFinal.openGallerySingle(9999, new GalleryFinal.OnHanlderResultCallback() 
				{
					@Override
					public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) 
					{
						if(null!=resultList&&resultList.size()>0)
						{
							PhotoInfo pi=resultList.get(0);
							if(null!=pi)
							{
								// The placeholder is shown and the old bitmap recycled before
								// decoding, so if decodeFile returns null the view keeps the
								// placeholder and m_bitmap stays null.
								m_ui.m_ivQR.setImageResource(R.drawable.avatar);
								if (m_bitmap != null && m_bitmap.isRecycled() == false)
								{
									m_bitmap.recycle();
									m_bitmap = null;
								}
								m_bitmap = BitmapFactory.decodeFile(pi.getPhotoPath());
								if (m_bitmap == null)
									return;
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								m_bitmap.compress(CompressFormat.JPEG, 100, baos);
								m_ui.m_ivQR.setImageBitmap(m_bitmap);
							}
						}
					}
					@Override
					public void onHanlderFailure(int requestCode, String errorMsg)
					{
					}
				});
			}});
		m_ui.m_btOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Needs a bitmap to be loaded, whether shared, picked or returned.
				if (m_bitmap == null)
				{
					Toast.makeText(ActivityQR.this, "图片获取失败", Toast.LENGTH_SHORT).show();
					return ;
				}
				// The bitmap is encoded as a full-quality JPEG into memory, and that buffer is
				// what HTTPShare.QR receives.
				m_bitmap.compress(CompressFormat.JPEG, 100, baos);
				String strDesc = m_ui.m_etTitle.getText().toString();
				// Descriptions shorter than 3 characters are rejected before any upload; for
				// example "ab", of length 2, gets a toast.
				if (strDesc.length() < 3)
				{
					Toast.makeText(ActivityQR.this, "二维码说明太短", Toast.LENGTH_SHORT).show();
					return ;
				}
				m_httpShare.QR(baos,strDesc);


			}
		});
		AttachEvent();
	}
	/**
	 * Stops at the first certificate whose id is psou_qr_publish_7_2; if there is no such
	 * certificate the promotion view is left as it is. Always returns 0.
	 */
	protected int CheckCert()
	{
		ArrayList<CertificateItem> aci=new ArrayList<CertificateItem>();
		m_dm.GetCertificates(aci);
		for(CertificateItem ci:aci)
		{
			if(!ci.m_strCertID.equals("psou_qr_publish_7_2"))
				continue;
			if(ci.m_nExpired<=0)
            {
				m_girl.SetHelpText(ci.m_strHelp);
				m_girl.Show(true); 
				m_girl.Start();
            }
			else
				m_girl.Show(false);
			break;
		}
		return 0;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Tries three sources in order: the result URI through MediaStore, then a bitmap in the
		// data extra, then avatar.jpg from FileManager. A toast appears only when all three give
		// nothing, and any exception, such as one from a null data intent, is only printed.
		if(resultCode == Activity.RESULT_OK && requestCode==REQUEST_CODE_QR)
		{
			try
			{
				Uri originalUri = data.getData();
				m_ui.m_ivQR.setImageResource(R.drawable.avatar);

				if (m_bitmap != null && m_bitmap.isRecycled() == false)
				{
					m_bitmap.recycle();
					m_bitmap = null;
				}
				if(originalUri != null)
				{
					m_bitmap =MediaStore.Images.Media.getBitmap(this.getContentResolver(), originalUri);
				}
				if(m_bitmap == null)
				{
					if( data.hasExtra("data") )
					{
						m_bitmap = data.getParcelableExtra("data");
					}
					if(m_bitmap == null)
					{
						m_bitmap = decodeUriAsBitmap(Uri.fromFile(FileManager.getFile("avatar.jpg")));
						if(m_bitmap == null)
						{
							Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
							return ;
						}
					}
				}
				m_ui.m_ivQR.setImageBitmap(m_bitmap);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns null when the URI cannot be opened; a stream that opens but cannot be decoded also
	 * gives null from decodeStream.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri)
	{
		Bitmap bitmap = null;
		try
		{
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	@Override
	public void onEventMainThread(HSEventUI event) 
	{
		// A reload of app list data runs CheckCert again, so the promotion view follows the
		// current certificate list.
		if(event.m_enumEvent==HSEventUI.enumEvent.Event_ReloadData_AppList)
			CheckCert();
	}
	public void onEventMainThread(HSEventHttp event) 
    {
		if (!event.m_strCMD.equals("post/share.py/qr_7_2")) 
			return;
		// An Event_Normal UI event is posted for every reply to this command, whatever its HTTP
		// result; non-OK results show nothing else.
		HSEventUI evt = new HSEventUI(HSEventUI.enumEvent.Event_Normal);
		EventBus.getDefault().post(evt);


        if(event.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK)
        {
	        try
	        {
				// A ret of 0 means the publish succeeded and the activity closes; otherwise the
				// server's msg is alerted. A reply missing these keys only prints the
				// JSONException.
				int ret = event.m_joData.getInt("ret");
				if (ret == 0)
				{
					finish();
				}
				else
				{
					String strMsg = event.m_joData.getString("msg");
					m_app.Alert(strMsg);
				}
			}
	        catch (JSONException e)
	        {
				e.printStackTrace();
			}
        }
    }



}
