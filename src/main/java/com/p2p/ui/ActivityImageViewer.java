/*
 * Shows one image in a zoomable, pannable view, taken either from a local path or downloaded from
 * a URL passed in the intent. A downloaded bitmap is first written as a JPEG to a fixed file and
 * then shown from that file, so both sources end in DisplayImage. Two text buttons rotate the view
 * in 90 degree steps, tracked in m_nCurrentOrientation.
 */
package com.p2p.ui;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.hs.util.file.FileManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.psou.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityImageViewer extends ActivityPPanBase{
	
	class UI
	{
		TextView m_tvLeft;
		TextView m_tvRight;
	}
	
	protected ImageLoader m_imageLoader;
	protected UI m_ui = new UI();
	protected SubsamplingScaleImageView m_ImageView;
	protected String m_strURL;
	/**
	 * Rotation in degrees, kept to 0, 90, 180 or 270 by the modulo in the click handlers.
	 */
	protected int m_nCurrentOrientation = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.activity_imageviewer);

		m_ui.m_tvLeft = (TextView)findViewById(R.id.tv_left);
		m_ui.m_tvRight = (TextView)findViewById(R.id.tv_right);
		m_imageLoader = ImageLoader.getInstance();
		m_ImageView = (SubsamplingScaleImageView)findViewById(R.id.iv_main);

		m_strURL = getIntent().getStringExtra("url");
		SetTitle("图片浏览");
		
		ShowMenu(false);
		
		m_ui.m_tvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding 270 and wrapping turns left by a quarter: 0 becomes 270, then 180.
				m_nCurrentOrientation+=270;
				m_nCurrentOrientation%=360;
				m_ImageView.setOrientation(m_nCurrentOrientation);
			}
		});

		m_ui.m_tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding 90 and wrapping turns right: 270 becomes 360, which wraps to 0.
				m_nCurrentOrientation+=90;
				m_nCurrentOrientation%=360;
				m_ImageView.setOrientation(m_nCurrentOrientation);
			}
		});
		
		// With no URL, the intent's path extra is shown directly.
		if (TextUtils.isEmpty(m_strURL))
		{
			DisplayImage(getIntent().getStringExtra("path"));
		}
		else
		{
			m_imageLoader.loadImage(m_strURL, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					// The same file name is reused for every download, so the previous image is
					// deleted and replaced.
					File fileImage = FileManager.getFile("ppan_file_image_v01.jpg");
					try {
						if (fileImage.exists())
						{
							fileImage.delete();
						}
						fileImage.createNewFile();
						FileOutputStream fos = new FileOutputStream(fileImage);
						arg2.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();						
					} catch (IOException e) {
						e.printStackTrace();
						// On a write failure nothing is displayed; failed or cancelled loads also
						// leave the view empty, since those callbacks do nothing.
						return;
					}
					
					DisplayImage(fileImage.getAbsolutePath());
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
			});
		}
		
		AttachEvent();
	}

	protected int DisplayImage(String strPath)
	{
		// Resets orientation to the image's EXIF value, independent of m_nCurrentOrientation;
		// always returns 0.
		m_ImageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
		m_ImageView.setPanEnabled(true);
        m_ImageView.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_INSIDE);
        m_ImageView.setMinimumScaleType(3);
        m_ImageView.setMinimumDpi(10);
		m_ImageView.setImage(ImageSource.uri(strPath));
		return 0;
	}
}
