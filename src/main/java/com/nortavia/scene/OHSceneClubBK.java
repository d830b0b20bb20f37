/*
 * Builds an animated background scene: Play registers a layer named bk_club, stacks two asset
 * images on it, loops a crossfade of the second image and slides the layer sideways once. When the
 * slide ends, it registers main_bk_fling_left and main_bk_fling_right animators with the action
 * manager, computed from where the layer stopped, for the touch view to run on a fling.
 * LoadResource and Release handle a separate background bitmap.
 */
package com.nortavia.scene;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hs.util.file.FileWRHelper;
import com.nortavia.main.OHResourceMgr;
import com.nortavia.surface.OHLayer;
import com.nortavia.surface.OHLayerMgr;

public class OHSceneClubBK extends OHScene_V1 {

	
	protected Bitmap m_bmpBK;
	protected OHResourceMgr m_RM;
	protected OHLayerMgr m_LM;
	protected OHLayer m_layer = new OHLayer();
	protected Activity m_avHost;
	protected ViewGroup m_vgHost;
	protected OHActionMgr m_AM;
	@Override
	public int LoadResource() {
		m_bmpBK = FileWRHelper.readAssetBMP(m_app, "cg/ouhe.jpg");
		return 0;
	}

	@Override
	public int Release() {
		// Requires LoadResource to have run first, since m_bmpBK is only assigned there.
		m_bmpBK.recycle();
		return 0;
	}

	@Override
	public int Play(OHResourceMgr pRM, Activity avHost, ViewGroup vgHost) {
		m_vgHost = vgHost;m_avHost=avHost;
		m_RM = pRM;
		m_LM = m_RM.GetLM();
		m_AM = m_RM.GetAM();
		m_LM.AddLayer("bk_club", m_layer);
		m_layer.Init(avHost, null);
		m_layer.AddToViewGroup(m_vgHost);
		
		Bitmap bmpBK_0 = FileWRHelper.readAssetBMP(m_app,"cg/ouhe.jpg");
		Bitmap bmpBK_1 = FileWRHelper.readAssetBMP(m_app,"cg/ouhe2.jpg");
		int width = bmpBK_0.getWidth();
		int height = bmpBK_0.getHeight();
		m_layer.AddImageBK(bmpBK_0);
		ImageView iv1 = m_layer.AddImageBK(bmpBK_1);
		// Eleven keyframes spread over the 8000 ms duration, about 800 ms apart, fade the second
		// image in and out twice per cycle over the first, repeating forever.
		ObjectAnimator alpha1 = ObjectAnimator.ofFloat(iv1, "alpha", 0f,0f,1f, 1f, 1f,0f,0f,1f, 1f, 1f,0f);
		alpha1.setDuration(8000); 
		alpha1.setRepeatCount(ObjectAnimator.INFINITE); 
		alpha1.start();
		// slide from the left edge to the right edge of the scaled background
		int posX0 = 0, posX1 = vgHost.getWidth()-(int)(width*((float)vgHost.getHeight()/height)), offsetPix = posX1-posX0;
		OHFloatAnimator fa = new	OHFloatAnimator();
		// With a 1600x800 image in a 1280x720 host, the image scales to 1440 wide, so posX1 is
		// -160 and the four values passed here are 0, -160, 0 and -80.
		fa.Init("translationX", (float)posX0, (float)posX1, (float)posX0, (float)(offsetPix/2));
		m_AM.AddAnimator("main_bk_slider", fa);
		ObjectAnimator oaSlide = fa.GetOA(m_layer.GetView());
		oaSlide.setDuration(8000);
		oaSlide.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {// register the fling animators for the current position
				int dstWidth = m_vgHost.getWidth();
				int criticalPos = m_layer.GetView().getWidth() - m_vgHost.getWidth();
				OHFloatAnimator fa0 = new OHFloatAnimator();
				// criticalPos is the leftmost allowed offset; a 2560-wide view in a 1280-wide host
				// gives 1280, so from -500 the left target of -1780 is clamped to -1280.
				if(m_layer.GetView().getTranslationX()-dstWidth  < -criticalPos)
					fa0.Init("translationX", m_layer.GetView().getTranslationX(), -criticalPos);
				else
					fa0.Init("translationX", m_layer.GetView().getTranslationX(), m_layer.GetView().getTranslationX()-m_vgHost.getWidth());
				m_AM.AddAnimator("main_bk_fling_left", fa0);
				
				OHFloatAnimator fa1 = new OHFloatAnimator();
				// Within one host width of the origin, the right fling snaps back to 0 instead of
				// moving past it.
				if(Math.abs( m_layer.GetView().getTranslationX()) < m_vgHost.getWidth())
					fa1.Init("translationX", m_layer.GetView().getTranslationX(), 0);
				else
					fa1.Init("translationX", m_layer.GetView().getTranslationX(), m_layer.GetView().getTranslationX()+m_vgHost.getWidth());
				
				m_AM.AddAnimator("main_bk_fling_right", fa1);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		oaSlide.start();
		return 0;
	}

}
