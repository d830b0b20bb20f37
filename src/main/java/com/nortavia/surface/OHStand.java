/*
 * Keeps a character stand picture on a layer, together with emotion bitmaps and emote frame lists,
 * each registered under a string ID. Init or Init777 sizes the canvas from the stand bitmap and
 * adds it as the background image. Both keep the stand bitmap, because PlayEmotion later draws
 * emotion bitmaps onto it. PlayEmotion looks up or receives an emotion, adds it as an image
 * texture and starts an ObjectAnimator on it. It records each animator in m_listPlaying so that a
 * later call can cancel it. Play turns the relative properties toXDelta and toYDelta into absolute
 * translation values before queuing an animator.
 */
package com.nortavia.surface;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hs.util.file.CustomLog;
import com.nortavia.db.OHDataAnimator;
import com.nortavia.db.OHDataEmotion;
import com.nortavia.db.OHDataScene_V1;
import com.nortavia.graphic.OHBitmapUtil;

import java.util.ArrayList;

public class OHStand extends OHLayer
{
	protected Bitmap       m_bmpStand;
	/**
	 * Lookups scan this list and return the first match, so an emotion added later under an
	 * existing ID is never found.
	 */
	protected ArrayList<OHStandEmotion> m_listEmotion = new ArrayList<OHStand.OHStandEmotion>();
	protected ArrayList<OHStandEmote>   m_listEmote   = new ArrayList<OHStand.OHStandEmote>();
	protected FrameLayout   m_vgHost;
	/**
	 * Animators started by PlayEmotion, kept so the next PlayEmotion call can cancel them and,
	 * when clearing, hide their views.
	 */
	protected ArrayList<ObjectAnimator> m_listPlaying = new ArrayList<ObjectAnimator>();
	/**
	 * Only the layer constructor sets this; the FrameLayout constructor leaves it null.
	 */
	protected OHLayer  m_layerHost;
	
	public OHStand(OHLayer layer, String strID)
	{
		m_strID = strID;
		m_layerHost = layer;
		m_vgHost = layer.GetView();
	}
	public OHStand(FrameLayout vgBkLayout, String strID)
	{
		m_strID = strID;
		m_vgHost = vgBkLayout;
	}
	public OHLayer GetHostLayer()
	{
		return m_layerHost;
	}

	/**
	 * Passes -1 for the left and the bitmap's own size to InitCanvas, then adds the stand under
	 * this stand's ID.
	 */
	public int Init(Activity context, int nTop, Bitmap bmpStand, OHDataScene_V1 scene)
	{
		Init(context, scene);
		InitCanvas(-1, nTop, bmpStand.getWidth(), bmpStand.getHeight());
		
		AddImageBK(m_strID, bmpStand, ImageView.ScaleType.FIT_START);

		m_bmpStand = bmpStand;
		m_scene = scene;
		return 0;
	}
	
	/**
	 * Fixes the left edge instead of the top and registers the background under the ID "stand"; it
	 * does not assign m_scene itself.
	 */
	public int Init777(Activity context, int nLeft, Bitmap bmpStand, OHDataScene_V1 scene)
	{
		Init(context, scene);
		InitCanvas(nLeft, -1, bmpStand.getWidth(), bmpStand.getHeight());
		
		AddImageBK("stand", bmpStand, ImageView.ScaleType.FIT_START);

		m_bmpStand = bmpStand;
		return 0;
	}
	
	public int AddEmotion(String strID, Bitmap bmpEmotion)
	{
		OHStandEmotion emotion = new OHStandEmotion();
		emotion.m_bmpEmotion = bmpEmotion;
		emotion.m_strID = strID;
		
		m_listEmotion.add(emotion);
		return 0;
	}
	
	/**
	 * With m_bCombine false, PlayEmotion shows this bitmap by itself rather than drawn onto the
	 * stand.
	 */
	public int AddEmotionNoCombine(String strID, Bitmap bmpEmotion)
	{
		OHStandEmotion emotion = new OHStandEmotion();
		emotion.m_bmpEmotion = bmpEmotion;
		emotion.m_strID = strID;
		emotion.m_bCombine = false;
	
		m_listEmotion.add(emotion);
		return 0;
	}
	
	/**
	 * elf_0 entries are loaded with alpha, skipped when loading returns null, then cropped to
	 * their rectangle. ouhe_0 entries are loaded whole, and ouhe_1 entries are loaded at a given
	 * size and kept as non-combining. Other types are ignored, and the result is always 0.
	 */
	public int AddEmotionList(ArrayList<OHDataEmotion> listData)
	{
		for (OHDataEmotion dataEmotion : listData)
		{
			if (dataEmotion.GetType() == OHDataEmotion.enumType.elf_0)
			{
				OHDataEmotion.Elf_0 elf_0 = dataEmotion.GetElf();
				Bitmap bmp = OHBitmapUtil.Load(elf_0.m_strImage, elf_0.m_nAlpha);
				if (bmp == null) continue;
				
				bmp = OHBitmapUtil.GetSquareAt(bmp, elf_0.m_nX, elf_0.m_nY, elf_0.m_nWidth, elf_0.m_nHeight);
				AddEmotion(dataEmotion.GetID(), bmp);
			}
			else if (dataEmotion.GetType() == OHDataEmotion.enumType.ouhe_0)
			{
				Bitmap bmp = OHBitmapUtil.Load(dataEmotion.GetOuhe0().m_strImage);
				AddEmotion(dataEmotion.GetID(), bmp);
			}
			else if (dataEmotion.GetType() == OHDataEmotion.enumType.ouhe_1)
			{
				OHDataEmotion.Ouhe_1 ouhe_1 = dataEmotion.GetOuhe1();
				Bitmap bmp = OHBitmapUtil.Load(ouhe_1.m_strImage, ouhe_1.m_nWidth, ouhe_1.m_nHeight);
				AddEmotionNoCombine(dataEmotion.GetID(), bmp);
			}
		}
		return 0;
	}
	
	public int AddEmote(String strID, String[][] listPlay, int nX, int nY)
	{
		// Logs the first element of each row, so every row of listPlay must hold at least one
		// element.
		CustomLog.v("ouhe_bk", "add emote :%s, %s, %d", m_strID, strID, listPlay.length);
		for (int i=0; i<listPlay.length; i++)
		{
			CustomLog.v("ouhe_bk", "add emote : %d, %s", i, listPlay[i][0]);
		}
		OHStandEmote emote = new OHStandEmote();
		emote.m_strID = strID;
		emote.m_listPlay = listPlay;
		emote.m_nX = nX;
		emote.m_nY = nY;
		
		m_listEmote.add(emote);
		return 0;
	}
	
	public class OHStandEmotion             
	{
		public String m_strID;
		public Bitmap m_bmpEmotion;
		public boolean m_bCombine = true;//是否要组合成立绘
		
	}
	
	public class OHStandEmote
	{
		public String m_strID;
		public String[][] m_listPlay;
		public int    m_nX, m_nY;
	}
	@Override
	public int Play(final String strID, String strProperty, int nRepeatMode, int nRepeatCount, int nDuration, TimeInterpolator interpolator, float... floatValue)
	{
		View view = GetViewByID(strID);
		if (view == null)
		{
			return 1;
		}
		// Works on a copy so the caller's array is left unchanged.
		float[] fs = floatValue.clone();
		if (strProperty.equals("toYDelta"))
		{
			float fTmp = view.getTranslationY();
			for (int i=0; i<fs.length; i++)
			{
				// Scales the delta from base units to layer pixels and adds it to the current
				// translation, so the move is relative. Example: base height 720, layer height
				// 1080, translationY 50 and delta 100 give a height of 150 and a target of 200.
				RectF rectF = GetVU().GetScaleFixedRect(new RectF(0, 0, 0, fs[i]));
				fs[i] = fTmp + rectF.height();
			}
			strProperty = "translationY";
		}
		if (strProperty.equals("toXDelta"))
		{
			float fTmp = view.getTranslationX();
			for (int i=0; i<fs.length; i++)
			{
				// The X case scales through the host layer's view util, while the Y case above
				// uses this layer's.
				RectF rectF = m_layerHost.GetVU().GetScaleFixedRect(new RectF(0, 0, fs[i], 0));
				fs[i] = fTmp + rectF.width();
			}
			strProperty = "translationX";
		}
		ObjectAnimator oa = ObjectAnimator.ofFloat(view, strProperty, fs);

		oa.setDuration(nDuration);
		oa.setRepeatMode(nRepeatMode);
		oa.setRepeatCount(nRepeatCount);
		if (interpolator == null)
		{
			oa.setInterpolator(new LinearInterpolator());
		}
		else
		{
			oa.setInterpolator(interpolator);
		}				
		// Only queued on m_as; this method does not start it.
		m_as.play(oa);
		
		return 0;
	}
	
	public OHStandEmotion GetEmotionByID(String strEmotionID)
	{
		for (OHStandEmotion emotion : m_listEmotion)
		{
			if (emotion.m_strID.equals(strEmotionID))
			{
				return emotion;
			}
		}
		return null;
	}
	
	public OHStandEmote GetEmoteByID(String strEmoteID)
	{
		for (OHStandEmote emote : m_listEmote)
		{
			if (emote.m_strID.equals(strEmoteID))
			{
				return emote;
			}
		}
		return null;
	}
	
	/**
	 * The texture is always registered under "e_0", sized to the combined bitmap and placed at (x,
	 * y). It then blinks through the alpha values 0,0,1,0,1,0 every 5 seconds without end.
	 */
	public int PlayEmotion(final Bitmap bmpEmotion, int x, int y, String strAniID, float ...floatValue)
	{
		Bitmap bmp = OHBitmapUtil.CombineBitmap(m_bmpStand, bmpEmotion, x, y);
		Rect rectTmp = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		rectTmp.offsetTo(x, y);

		// Cancels earlier animators without hiding their views, unlike the bClear path below.
		while (m_listPlaying.size() > 0)
		{
			ObjectAnimator oa = m_listPlaying.get(0);
			oa.cancel();
			m_listPlaying.remove(0);
		}

		View vg = AddImageTexture("e_0", bmp, ImageView.ScaleType.FIT_START, rectTmp);
        ObjectAnimator oa = ObjectAnimator.ofFloat(vg, "alpha", 0, 0, 1, 0, 1, 0);
        oa.setDuration(5000);
        oa.setRepeatCount(ObjectAnimator.INFINITE);
        oa.setInterpolator(new AccelerateInterpolator());

		oa.start();
        m_listPlaying.add(oa);
		return 0;
	}
	
	public int setTranslationY(float y)
	{
		// Both layout params must hold explicit pixel heights. Example: a host of 1080 and a stand
		// of 600 with y 0 give 480, so the stand's bottom meets the host's bottom.
		float fHost = m_vgHost.getLayoutParams().height;
		float fStand = GetView().getLayoutParams().height;
		GetView().setTranslationY(fHost - fStand + y);
		return 0;
	}
	
	public int setTranslationX(float x)
	{
		GetView().setTranslationX(x);
		return 0;
	}
	
	public int PlayEmotion(final Bitmap bmpEmotion, String strAniID, float ... floatValue)
	{
		return PlayEmotion(bmpEmotion, 0, 0, strAniID, floatValue);
	}
	
	//播放表情
	public int PlayEmotion(String strID, OHDataAnimator ani, int nLeft, int nTop, boolean bClear)
	{
		CustomLog.v("ouhe_bk", "play and : %s", bClear);
		// The ID must have been registered, because the result is dereferenced straight away.
		OHStandEmotion oSE = GetEmotionByID(strID);
		
		Bitmap bitmap = oSE.m_bmpEmotion;
		if (oSE.m_bCombine)
		{
			// Draws the emotion onto a copy of the stand at (nLeft, nTop); non-combining emotions
			// are shown alone.
			bitmap = OHBitmapUtil.CombineBitmap(m_bmpStand, oSE.m_bmpEmotion, nLeft, nTop);
		}
		
		//隐藏旧表情
		if (bClear)
		{
			// Targets are hidden before cancelling so old faces do not stay on screen at their
			// last animated value. The list is cleared after the loop because removing inside a
			// for-each would throw ConcurrentModificationException.
			CustomLog.v("ouhe_bk", "play emotion, cancel: %d", m_listPlaying.size());
			for (ObjectAnimator oa : m_listPlaying)
			{
				if (oa.getTarget() instanceof View)
				{
					((View)(oa.getTarget())).setVisibility(View.GONE);
				}
				oa.cancel();
			}
			m_listPlaying.clear();
		}
		
		Rect rectTmp = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		rectTmp.offsetTo(nLeft, nTop);

		View vg = AddImageTexture(strID, bitmap, ImageView.ScaleType.FIT_START, rectTmp);
        ObjectAnimator oa = ObjectAnimator.ofFloat(vg, ani.GetAction(), ani.GetFloats());
		// Recorded before starting so a later clearing call can cancel it.
		m_listPlaying.add(oa);
        oa.setDuration(ani.GetDuration());
        oa.setRepeatMode(ani.GetRepeatMode());
        oa.setRepeatCount(ani.GetRepeatCount());
        oa.start();
		
		return 0;
	}

	public int PlayEmotion(String strID, OHDataAnimator ani, int nLeft, int nTop)
	{
		// Clears earlier emotions by default.
		return PlayEmotion(strID, ani, nLeft, nTop, true);
	}
}
