/*
 * Shows a bitmap texture that scrolls diagonally and pulses in alpha inside an oval clip placed on
 * an OHLayer. The constructor passes the rectangle through the layer's view util and creates the
 * clip container. Init must then set the duration and alpha keyframes before AddBmpTexure, which
 * reads m_listAlpha. AddBmpTexure builds the tiled view and its animations, attaches the clip
 * container to the layer under tag ohd_01, and starts everything from a posted runnable. Remove
 * detaches the container by that same tag.
 */
package com.nortavia.surface;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.finalteam.toolsfinal.BitmapUtils;

import com.hs.util.ui.ViewUtils;
import com.yxf.clippathlayout.PathInfo;
import com.yxf.clippathlayout.impl.ClipPathFrameLayout;
import com.yxf.clippathlayout.pathgenerator.PathGenerator;

public class OHDymanicImage implements Runnable {
	protected OHLayer m_layerHost;
	/**
	 * Alpha keyframes for the fade. This stays null until Init runs, and AddBmpTexure passes it
	 * straight to ObjectAnimator.
	 */
	protected float[] m_listAlpha;
	protected int m_nDuration;
	protected RectF m_rect;
	protected float m_rRotation = 0;
	protected ImageView m_ivTexture;
	protected Bitmap m_bmpTexture;
	protected ClipPathFrameLayout m_clipView;
	protected RelativeLayout m_rlHost;
	protected OHViewUtil m_vu = new OHViewUtil();

	public OHDymanicImage(OHLayer _layerHost, RectF _rect, float _rRotation) {
		m_nDuration = 1000;
		m_layerHost = _layerHost;
		m_rect = _rect;
		m_rRotation = _rRotation;
		m_vu.Init(m_layerHost);
		m_rect = m_vu.GetScaleFixedRect(m_rect);
		m_rlHost = new RelativeLayout(m_layerHost.GetHost());
		m_clipView = new ClipPathFrameLayout(m_layerHost.GetHost());
	}

	@Override
	public void run() {
	}

	public RelativeLayout GetViewHost() {
		return m_rlHost;
	}

	public View GetView() {
		return m_ivTexture;
	}

	/**
	 * Removes the view tagged ohd_01 through the host layer; this is the tag AddBmpTexure gives
	 * the clip container.
	 */
	public int Remove() {
		m_layerHost.RemoveViewByID("ohd_01");
		return 0;
	}

	public int Init(int _nDuration, float[] _listAlpha) {
		m_nDuration = _nDuration;
		m_listAlpha = _listAlpha;
		return 0;
	}

	public int AddBmpTexure(Bitmap _bmpTexture, int _nSample) {
		// rSide is the larger side of the rect, for example 100 for a 100x60 rect, and it sizes
		// both the texture view and the clip container.
		float rSide = m_rect.width();
		if (rSide < m_rect.height()) {
			rSide = m_rect.height();
		}
		int nSize = (int)rSide;
		// Tiled texture view, oversized so it can scroll inside the clipped oval
		RelativeLayout.LayoutParams rlpTemp = new RelativeLayout.LayoutParams(nSize * 4, nSize * 4);
		// With nSize 100 the texture view is 400x400 and starts at -100, so before any translation
		// it reaches 100 px past the 200x200 clip area on every side.
		rlpTemp.setMargins(-nSize, -nSize, 0, 0);
		float rSample = 0;
		// This is the scale factor that makes _nSample tiles span the rect width: width 100,
		// _nSample 4 and a 50 px wide bitmap give 0.5, so each tile is 25 px wide.
		rSample = m_rect.width() / _nSample / _bmpTexture.getWidth();
		Bitmap bmpTemp = BitmapUtils.scaleImage(_bmpTexture, rSample, rSample);
		BitmapDrawable bd = new BitmapDrawable(m_layerHost.GetHost().getResources(), bmpTemp);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		m_ivTexture = new ImageView(m_layerHost.GetHost());
		int nPadding = ViewUtils.getPXbyDP(m_layerHost.GetHost(), 1.0F);
		m_ivTexture.setPadding(nPadding, nPadding, nPadding, nPadding);
		m_ivTexture.setBackground(bd);
		m_rlHost.addView(m_ivTexture, rlpTemp);
		// Each pass shifts by exactly two tile heights, so restarting from the start value lines
		// the repeating pattern up again and the scroll looks continuous; the X animator below
		// does the same with tile widths.
		ObjectAnimator oaScrollY = ObjectAnimator.ofFloat(m_ivTexture, "translationY", new float[] { bd.getBitmap().getHeight() * 2, 0 });
		oaScrollY.setDuration(m_nDuration);
		oaScrollY.setRepeatMode(ObjectAnimator.RESTART);
		oaScrollY.setRepeatCount(ObjectAnimator.INFINITE);
		oaScrollY.setInterpolator(new LinearInterpolator());
		ObjectAnimator oaScrollX = ObjectAnimator.ofFloat(m_ivTexture, "translationX", new float[] { bd.getBitmap().getWidth() * 2, 0 });
		oaScrollX.setDuration(m_nDuration);
		oaScrollX.setRepeatMode(ObjectAnimator.RESTART);
		oaScrollX.setRepeatCount(ObjectAnimator.INFINITE);
		oaScrollX.setInterpolator(new LinearInterpolator());
		ObjectAnimator oaAlpha = ObjectAnimator.ofFloat(m_ivTexture, "alpha", m_listAlpha);
		// The fade cycles over twice the scroll duration, so one alpha pass spans two scroll
		// passes.
		oaAlpha.setDuration(m_nDuration * 2);
		oaAlpha.setRepeatMode(ObjectAnimator.RESTART);
		oaAlpha.setRepeatCount(ObjectAnimator.INFINITE);
		oaAlpha.setInterpolator(new LinearInterpolator());
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(oaScrollY).with(oaScrollX).with(oaAlpha);
		// The clip container is placed rSide up and to the left of the rect, so the oval drawn at
		// offset rCenter lands on the rect's own position.
		m_layerHost.AddView("ohd_01", m_clipView, m_rect.left - rSide, m_rect.top - rSide, rSide * 2, rSide * 2);
		// The container stays hidden until the posted runnable below starts the animations, so the
		// texture is not shown standing still first.
		m_clipView.setVisibility(ViewGroup.INVISIBLE);
		m_clipView.addView(m_rlHost, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		final float rCenter = rSide;
		PathGenerator generator = new PathGenerator() {
			@Override
			public Path generatePath(Path path, View view, int width, int height) {
				// The path is rebuilt on each call from m_rect, and the supplied path is reused
				// when there is one.
				RectF rfTemp = new RectF(0, 0, m_rect.width(), m_rect.height());
				rfTemp.offsetTo(rCenter, rCenter);
				if (path == null) {
					path = new Path();
				} else {
					path.reset();
				}
				// The addOval overload that takes four floats exists only from API 21, so older
				// versions use the RectF overload.
				if (Build.VERSION.SDK_INT >= 21) {
					path.addOval(rfTemp.left, rfTemp.top, rfTemp.right, rfTemp.bottom, Path.Direction.CW);
				} else {
					path.addOval(rfTemp, Path.Direction.CW);
				}
				Matrix m = new Matrix();
				// The rotation pivot is (rCenter, rCenter), which is the oval's top-left corner,
				// not its centre.
				m.setRotate(m_rRotation, rCenter, rCenter);
				path.transform(m);
				return path;
			}
		};
		PathInfo.Builder builder = new PathInfo.Builder(generator, m_rlHost);
		builder.setApplyFlag(3)
				.setClipType(0).setAntiAlias(false).create().apply();
		// Posting to m_rlHost defers the animation start and the reveal until the view's message
		// queue runs this runnable.
		m_rlHost.post(new Runnable() {
			@Override
			public void run() {
				animatorSet.start();
				m_clipView.setVisibility(ViewGroup.VISIBLE);
			}
		});
		return 0;
	}
}
