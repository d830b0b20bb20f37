/*
 * Stacks bitmaps in a FrameLayout, each wrapped in its own RelativeLayout, with later ones drawn
 * on top. Init must run first, since AddBK uses the activity and frame it creates.
 */
package com.nortavia.surface;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.p2p.main.HSObject;

public class OHMultiImageView extends HSObject {
	protected FrameLayout m_flHost;
	protected Activity m_avHost;

	/**
	 * Stores the activity and creates the host FrameLayout.
	 */
	public int Init(Activity _avHost) {
		m_avHost = _avHost;
		m_flHost = new FrameLayout(m_avHost);
		return 0;
	}

	public int AddBK(Bitmap _bmpImage) {
		RelativeLayout rlTemp = new RelativeLayout(m_avHost);
		ImageView ivTemp = new ImageView(m_avHost);
		ivTemp.setImageBitmap(_bmpImage);
		// The image view gets RelativeLayout's default wrap-content layout params.
		rlTemp.addView(ivTemp);
		m_flHost.addView(rlTemp);
		return 0;
	}

	public ViewGroup GetView() {
		return m_flHost;
	}
}
