/*
 * Builds a layered scene view: a FrameLayout that holds background images, texture containers
 * tagged by ID, and a top RelativeLayout for extra positioned views, plus an animation queue. Call
 * Init, then AddToViewGroup. AddToViewGroup sizes the canvas from the first background bitmap,
 * creates the top layout and initializes the view util that scales texture rectangles. Play calls
 * add animators to the pending set m_as. Start launches that set, keeps it for Stop and begins a
 * new one, so animators queued together run together.
 */
package com.nortavia.surface;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hs.util.ui.ViewUtils;
import com.nortavia.db.OHDataAnimator;
import com.nortavia.db.OHDataScene_V1;

import java.util.ArrayList;

public class OHLayer {
	protected Activity m_avHost;
	protected String m_strID = "";
	protected FrameLayout m_flHost;
	protected RelativeLayout m_rlTop;
	protected ViewGroup m_vgHost;
	protected OHDataScene_V1 m_scene;
	protected float m_rWidthBase;
	protected float m_rHeightBase;
	protected OHViewUtil m_vu = new OHViewUtil();
	/**
	 * Background bitmaps; the first one sets the canvas aspect ratio in AddToViewGroup.
	 */
	protected ArrayList<Bitmap> m_listImage = new ArrayList<Bitmap>();
	protected AnimatorSet m_as = new AnimatorSet();
	/**
	 * Every started set, kept so Stop can still cancel them after m_as has been replaced.
	 */
	protected ArrayList<AnimatorSet> m_listCacheAnimator = new ArrayList<AnimatorSet>();

	public OHLayer() {

	}

	public OHLayer(String _strID) {
		m_strID = _strID;
	}

	public String GetID() {
		return m_strID;
	}

	public int Init(Activity _avHost, OHDataScene_V1 _scene) {
		m_avHost = _avHost;
		m_flHost = new FrameLayout(m_avHost);
		m_scene = _scene;
		return 0;
	}

	public Activity GetHost() {
		return m_avHost;
	}

	public int AddToViewGroup(ViewGroup _vgHost) {
		_vgHost.addView(m_flHost, m_flHost.getLayoutParams());
		m_vgHost = _vgHost;
		m_vu.Init(this, m_vgHost);
		return 0;
	}

	/**
	 * Returns a plain OHLayer with the same host, scene, canvas size and base size, but with no
	 * images and an empty ID.
	 */
	public OHLayer CloneEmpty() {
		OHLayer olTemp = new OHLayer();
		olTemp.Init(m_avHost, m_scene);
		olTemp.InitCanvas(m_flHost.getLayoutParams().width, m_flHost.getLayoutParams().height, m_rWidthBase, m_rHeightBase);
		return olTemp;
	}

	/**
	 * Returns 1 and adds nothing when no background image exists. The height is the host's height
	 * times _rScale, and the width follows the first image's aspect: a host 1000 high, scale 0.5
	 * and an 800x400 image give 1000x500. The host must already be laid out, because getHeight is
	 * 0 before that.
	 */
	public int AddToViewGroup(ViewGroup _vgHost, float _rScale) {
		if (m_listImage.size() == 0) {
			return 1;
		}
		float rCanvasWidth = m_listImage.get(0).getWidth();
		float rCanvasHeight = m_listImage.get(0).getHeight();
		int nHostHeight = (int)(_vgHost.getHeight() * _rScale);
		int nWidth = (int)(nHostHeight / rCanvasHeight * rCanvasWidth);
		InitCanvas(nWidth, nHostHeight, rCanvasWidth, rCanvasHeight);
		AddToViewGroup(_vgHost);
		return 0;
	}

	/**
	 * A -1 in one dimension derives that dimension from the base aspect: width 300, height -1 and
	 * base 600x400 give height 200. Each call adds another top layout to m_flHost and points
	 * m_rlTop at it.
	 */
	public int InitCanvas(int _nWidth, int _nHeight, float _rWidthBase, float _rHeightBase) {
		int nWidth = -1;
		int nHeight = -1;
		if (_nHeight == -1) {
			nHeight = (int)(_nWidth * _rHeightBase / _rWidthBase);
			nWidth = _nWidth;
		} else {
			if (_nWidth == -1) {
				nWidth = (int)(_nHeight * _rWidthBase / _rHeightBase);
				nHeight = _nHeight;
			} else {
				nWidth = _nWidth;
				nHeight = _nHeight;
			}
		}
		m_flHost.setLayoutParams(new FrameLayout.LayoutParams(nWidth, nHeight));
		m_rlTop = new RelativeLayout(m_avHost);
		ViewGroup.LayoutParams rlpTemp = new ViewGroup.LayoutParams(nWidth, nHeight);
		m_flHost.addView(m_rlTop, rlpTemp);
		m_rHeightBase = _rHeightBase;
		m_rWidthBase = _rWidthBase;
		return 0;
	}

	public ImageView AddImageBK(Bitmap _image) {
		return AddImageBK("bk", _image, ImageView.ScaleType.FIT_XY);
	}

	/**
	 * The bitmap joins m_listImage, and its view is wrapped in a RelativeLayout tagged _strTag, so
	 * GetViewByID and Play can target it by that tag.
	 */
	public ImageView AddImageBK(String _strTag, Bitmap _image, ImageView.ScaleType _stType) {
		m_listImage.add(_image);
		ImageView ivTemp = new ImageView(m_avHost);
		ivTemp.setImageBitmap(_image);
		ivTemp.setScaleType(_stType);
		ViewGroup.LayoutParams rlpTemp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout rlTemp = new RelativeLayout(m_avHost);
		rlTemp.setTag(_strTag);
		rlTemp.setBackgroundColor(0);
		rlTemp.addView(ivTemp, -1, rlpTemp);
		m_flHost.addView(rlTemp, rlpTemp);
		return ivTemp;
	}

	public View AddImageTexture(String _strID, Bitmap _image, ImageView.ScaleType _stType, Rect _rect, float _rPivotX, float _rPivotY) {
		View viewRes = AddImageTexture(_strID, _image, _stType, _rect);
		// The pivot goes through the same scaling as texture rectangles, by scaling a rect that
		// runs from the origin to the pivot. A negative coordinate keeps the default pivot.
		RectF rf = m_vu.GetScaleFixedRect(new RectF(0, 0, _rPivotX, _rPivotY));
		if (_rPivotX >= 0) {
			viewRes.setPivotX(rf.width());
		}
		if (_rPivotY >= 0) {
			viewRes.setPivotY(rf.height());
		}
		return viewRes;
	}

	public View AddImageTexture(String _strID, Bitmap _image, ImageView.ScaleType _stType, Rect _rect) {
		// A right or bottom of 0 or less means the size comes from the bitmap: (10, 20, 0, 0) with
		// a 50x30 bitmap becomes (10, 20, 60, 50).
		if (_rect.right <= 0) {
			_rect.right = _rect.left + _image.getWidth();
		}
		if (_rect.bottom <= 0) {
			_rect.bottom = _rect.top + _image.getHeight();
		}
		ImageView ivTemp = new ImageView(m_avHost);
		RectF rf = m_vu.GetScaleFixedRect(new RectF(_rect));
		// Writes the scaled, rounded rectangle back into the caller's Rect.
		rf.round(_rect);
		ivTemp.setImageBitmap(_image);
		ivTemp.setScaleType(_stType);
		ViewGroup.LayoutParams rlpTemp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout rlTemp = new RelativeLayout(m_avHost);
		rlTemp.setTag(_strID);
		rlTemp.addView(ivTemp, -1, rlpTemp);
		m_flHost.addView(rlTemp, _rect.width(), _rect.height());
		// The container is positioned by translation rather than margins, so toXDelta and toYDelta
		// animations in Play start from this position.
		rlTemp.setTranslationX(_rect.left);
		rlTemp.setTranslationY(_rect.top);
		return rlTemp;
	}

	public int RemoveViewByID(String _strID) {
		// The tag is looked up from m_vgHost, the parent group passed to AddToViewGroup, not from
		// m_flHost.
		ViewUtils.RemoveViewByTag(m_vgHost, _strID);
		return 0;
	}

	public ViewGroup GetViewByID(String _strID) {
		// The layer's own ID selects the whole FrameLayout. Other IDs are matched only against the
		// tags of m_flHost's direct children, so views added through AddView inside m_rlTop are
		// not found.
		if (_strID.equals(m_strID)) {
			return m_flHost;
		}
		for (int nI = 0; nI < m_flHost.getChildCount(); nI++) {
			View viewTemp = m_flHost.getChildAt(nI);
			if (_strID.equals((String)viewTemp.getTag())) {
				return (RelativeLayout)viewTemp;
			}
		}
		return null;
	}

	public int Play(String _strViewID, String _strAction, int _nRepMode, int _nRepCount, int _nDuration, float... _listFloats) {
		return Play(_strViewID, _strAction, _nRepMode, _nRepCount, _nDuration, null, _listFloats);
	}

	public int Play(String _strViewID, String _strAction, int _nRepMode, int _nRepCount, int _nDuration, TimeInterpolator _interpolator, float... _listFloats) {
		View viewRes = GetViewByID(_strViewID);
		if (viewRes == null) {
			return 1;
		}
		// Works on a copy, so adding offsets leaves the caller's array unchanged.
		float[] listFloats = _listFloats.clone();
		// toYDelta and toXDelta values are relative to the current translation: with translationY
		// 40, the values {0, 100} become {40, 140}.
		if (_strAction.equals("toYDelta")) {
			float rY = viewRes.getTranslationY();
			for(int nI = 0; nI < listFloats.length; nI ++) {
				listFloats[nI] += rY;
			}
			_strAction = "translationY";
		}
		if (_strAction.equals("toXDelta")) {
			float rX = viewRes.getTranslationX();
			for(int nI = 0; nI < listFloats.length; nI ++) {
				listFloats[nI] += rX;
			}
			_strAction = "translationX";
		}
		ObjectAnimator obTemp = ObjectAnimator.ofFloat(viewRes, _strAction, listFloats);
		obTemp.setDuration(_nDuration);
		obTemp.setRepeatMode(_nRepMode);
		obTemp.setRepeatCount(_nRepCount);
		if (_interpolator == null) {
			obTemp.setInterpolator(new LinearInterpolator());
		} else {
			obTemp.setInterpolator(_interpolator);
		}
		// play with no with or after only adds the animator to the set, so all queued animators
		// start together when Start runs.
		m_as.play(obTemp);
		return 0;
	}

	/**
	 * Plays the listed scene animators on the layer's own FrameLayout, since m_strID resolves to
	 * m_flHost, and starts them at once.
	 */
	public int Play(ArrayList<String> _listAnimatorsIDs) {
		for(int nJ = 0; nJ < _listAnimatorsIDs.size(); nJ++) {
			String strAnimatorID = _listAnimatorsIDs.get(nJ);
			OHDataAnimator oha = m_scene.GetAnimatorByID(strAnimatorID);
			Play(m_strID, oha.GetAction(), oha.GetRepeatMode(), oha.GetRepeatCount(), oha.GetDuration(), oha.GetInterpolator(), oha.GetFloats());
		}
		Start();
		return 0;
	}

	public int Play(ArrayList<String> _listAnimatorsIDs, float _rPivotX, float _rPivotY) {
		for(int nJ = 0; nJ < _listAnimatorsIDs.size(); nJ++) {
			String strAnimatorID = _listAnimatorsIDs.get(nJ);
			OHDataAnimator oha = m_scene.GetAnimatorByID(strAnimatorID);
			Play(m_strID, oha.GetAction(), oha.GetRepeatMode(), oha.GetRepeatCount(), oha.GetDuration(), oha.GetInterpolator(), oha.GetFloats());
		}
		// The pivot is scaled as in AddImageTexture, and the previous pivot is saved so the end
		// listener can restore it.
		RectF rf = m_vu.GetScaleFixedRect(new RectF(0, 0, _rPivotX, _rPivotY));
		final float rPX = m_flHost.getPivotX();
		final float rPY = m_flHost.getPivotY();
		if (_rPivotX >= 0) {
			m_flHost.setPivotX(rf.width());
		}
		if (_rPivotY >= 0) {
			m_flHost.setPivotY(rf.height());
		}
		Start(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				m_flHost.setPivotX(rPX);
				m_flHost.setPivotY(rPY);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		return 0;
	}

	/**
	 * The listener is attached to the set being started, not to the fresh set that replaces it.
	 */
	public int Start(Animator.AnimatorListener _listener) {
		m_listCacheAnimator.add(m_as);
		m_as.addListener(_listener);
		m_as.start();
		// Replacing m_as makes later Play calls queue into a new set instead of one that has
		// already run.
		m_as = new AnimatorSet();
		return 0;
	}

	public int Start() {
		m_listCacheAnimator.add(m_as);
		m_as.start();
		m_as = new AnimatorSet();
		return 0;
	}

	/**
	 * Cancels each cached set that is still running, plus the pending set.
	 */
	public int Stop() {
		for (AnimatorSet asTemp : m_listCacheAnimator) {
			if (asTemp.isStarted()) {
				asTemp.cancel();
			}
		}
		if (m_as.isStarted()) {
			m_as.cancel();
		}
		return 0;
	}

	public int AddView(String _strID, View _view, float _rX, float _rY, float _rW, float _rH) {
		// Rounds each coordinate to the nearest pixel before delegating.
		return AddView(_strID, _view, Math.round(_rX), Math.round(_rY), Math.round(_rW), Math.round(_rH));
	}

	public int AddView(String _strID, View _view, int _nX, int _nY, int _nW, int _nH) {
		RelativeLayout.LayoutParams rlpTemp = new RelativeLayout.LayoutParams(_nW, _nH);
		rlpTemp.setMargins(_nX, _nY, 0, 0);
		_view.setTag(_strID);
		// Raises the top layout above the background and texture containers added after
		// InitCanvas, so views added here stay in front.
		m_rlTop.bringToFront();
		m_rlTop.addView(_view, rlpTemp);
		return 0;
	}

	/**
	 * Hides or shows only the top layout; backgrounds and textures keep their visibility.
	 */
	public int ShowMain(boolean _bShow) {
		if (_bShow) {
			m_rlTop.setVisibility(View.VISIBLE);
		} else {
			m_rlTop.setVisibility(View.INVISIBLE);
		}
		return 0;
	}

	public FrameLayout GetView() {
		return m_flHost;
	}

	public float GetBaseWidth() {
		return m_rWidthBase;
	}

	public float GetBaseHeight() {
		return m_rHeightBase;
	}

	public OHViewUtil GetVU() {
		return m_vu;
	}
}
