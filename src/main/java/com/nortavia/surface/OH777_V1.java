/*
 * Drives a three-reel slot animation inside an activity, then shows either a winning character
 * scene or a losing exit. Init loads the roll data and item bitmaps and builds the root m_fHost.
 * Once m_fHost has been laid out, run builds three strips with CreateHORIZONTAL, picks a speed and
 * a result for each reel, and posts Roll for each. Every reel's AnimatorSet reports to
 * onAnimationEnd, and the third end calls FinishWin or FinishLose according to m_db777.m_bWin.
 * FinishWin flashes the result cells gathered in m_listAMFinish and runs Show777Girl, whose text
 * box finishes the activity after its last line; FinishLose shakes the reels and slides them away
 * before finishing.
 */
package com.nortavia.surface;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvelix.main.FalloutObject;
import com.hs.util.file.CustomLog;
import com.hs.util.graphic.HSAnimator;
import com.hs.util.graphic.HSAnimatorEvent;
import com.hs.util.math.HSGeometry;
import com.hs.util.ui.HSHtmlTextView;
import com.hs.util.ui.ViewUtils;
import com.nortavia.db.OHDataAnimator;
import com.nortavia.db.OHDataEmotion;
import com.nortavia.db.OHDataSceneAction;
import com.nortavia.db.OHDataScene_V1;
import com.nortavia.db.OHDataStand;
import com.nortavia.graphic.OHBitmapUtil;
import com.nortavia.graphic.OHColor;
import com.nortavia.main.OHApplication;
import com.nortavia.main.OHResourceMgr;
import com.nortavia.scene.OHFloatAnimator;
import com.psou.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as its own AnimatorListener, so all three reel sets feed the shared m_nDone counter.
 */
public class OH777_V1 extends FalloutObject implements Runnable, Animator.AnimatorListener {

	protected Activity					m_avHost;
	protected OHResourceMgr				m_ouheRM;
	protected FrameLayout 				m_fHost;
	protected RelativeLayout 			m_rlHost;
	protected OHDataSceneAction.Roll777 m_db777;
	protected LinearLayout				m_ll777;
	protected LinearLayout 				m_ll_0;
	protected LinearLayout 				m_ll_1;
	protected LinearLayout 				m_ll_2;
	protected OHDataScene_V1 			m_scene;

	protected OHColor					m_color = new OHColor();

	/**
	 * Item bitmaps in the same order as m_db777.m_listItem, so cell j of every strip copy shows
	 * m_listBMP.get(j).
	 */
	protected ArrayList<Bitmap> 		m_listBMP = new ArrayList<>();
    protected ArrayList<Bitmap> 		m_listRule = new ArrayList<>();
	protected ArrayList<AnimatorSet>	m_listAS777 = new ArrayList<>();
	/**
	 * Result-cell flash animators, one added by each Roll call and played together by FinishWin.
	 */
	protected ArrayList<Animator>		m_listAMFinish = new ArrayList<>();
	/**
	 * Count of reel AnimatorSets that have ended; onAnimationEnd acts once it passes 2.
	 */
	protected int 						m_nDone = 0;

	public class Result777 {

	}

	public Result777 GetResult() {
		return new Result777();
	}

	/**
	 * Must run before GetView is attached and before run, since it creates m_fHost, m_rlHost and
	 * m_fl777Host and loads m_db777 by strID. Always returns 0.
	 */
	public int Init(
			Activity avHost,
			String strID
	) {
		// Init some magical things
		m_ouheRM  = OHApplication.GetInstance().GetRM();
		m_db777   = m_ouheRM.Get777(strID);
		m_avHost  = avHost;

		m_color.Init();

		m_fHost = new FrameLayout(m_avHost);
		// 0x3F000000 is black at about a quarter alpha, which dims whatever lies behind the reels.
		m_fHost.setBackgroundColor(0x3F000000);
		m_rlHost = new RelativeLayout(m_avHost);
		m_fl777Host = new FrameLayout(m_avHost);

		for (int i = 0; i < m_db777.m_listItem.size(); i++) {
			OHDataSceneAction.RollItem ri = m_db777.m_listItem.get(i);

			// A width of -1 uses the GetSquare overload without a target width; any other value is
			// passed on as that width.
			if (-1 == ri.m_nWidth) {
				m_listBMP.add(OHBitmapUtil.GetSquare(OHBitmapUtil.Load(ri.m_strImage)));
			} else {
				m_listBMP.add(OHBitmapUtil.GetSquare(OHBitmapUtil.Load(ri.m_strImage), ri.m_nWidth));
			}
		}
		m_bmpDefaultBK = (m_ouheRM.GetBMP(m_db777.m_strDefaultBK));

		return 0;
	}

	/**
	 * Builds one reel: the item list repeated three times as cells two thirds of m_fHost wide,
	 * added to fHost at the full strip width. It returns the strip so Roll can translate it. It
	 * needs m_fHost already measured, because every size comes from its width and height.
	 */
	public LinearLayout CreateHORIZONTAL(FrameLayout fHost) {
		LinearLayout vContainer = new LinearLayout(m_avHost);
		vContainer.setOrientation(LinearLayout.HORIZONTAL);
		vContainer.setOrientation(LinearLayout.HORIZONTAL);

		// Calculate the split mark
		Bitmap bmpSplit = OHBitmapUtil.Load(m_db777.m_strSplit);
		// Scales the configured split height from split-bitmap pixels to a row one third of
		// m_fHost's height. For example, m_nSplitHeight 20, host height 900 and a 150 px bitmap
		// give 20 * 300 / 150 = 40 px. The split bitmap must load, because its height is the
		// divisor.
		int nMargin = m_db777.m_nSplitHeight * (m_fHost.getHeight() / 3) / bmpSplit.getHeight();

		int nTotalWidth = 0;
		int nWidth = 0;
		int nSize = m_db777.m_listItem.size();
		// Three copies of the item list give the strip room to scroll past the result; with 5
		// items a strip has 15 cells, and nTotalWidth ends at 15 cell widths.
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < nSize; j++) {
				OHDataSceneAction.RollItem rollItem = m_db777.m_listItem.get(j);
				// Get the default width.
				nWidth = m_fHost.getWidth() * 2 / 3;

				// Add once
				nTotalWidth += nWidth;

				// Add a host for items.
				RelativeLayout rlCell = new RelativeLayout(m_avHost);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(m_fHost.getWidth() * 2 / 3, LinearLayout.LayoutParams.MATCH_PARENT);
				rlCell.setBackgroundColor(Color.BLACK);

				// Add the image
				ImageView ivItem = new ImageView(m_avHost);

				// Add an indicator
				TextView tvIndicator = new TextView(m_avHost);
				tvIndicator.setBackgroundColor(0x77FFFFFF);
				tvIndicator.setTextColor(0xFFFF7700);
				tvIndicator.setGravity(Gravity.CENTER);
				tvIndicator.setTextSize(ViewUtils.getPXbyDP(m_avHost, 22));

				// Set bk
				ImageView ivBK = new ImageView(m_avHost);
				ivBK.setAlpha(1F);
				ivItem.setImageBitmap(m_listBMP.get(j));

				// Set indicator text
				if (j == m_db777.m_n777) {
					tvIndicator.setText(String.format("%d\n%d", 0, j));
				} else {
					ivBK.setAlpha(0.5f);
					tvIndicator.setText(String.format("%d\n%d", j, i));
				}

				// Make sure the default ones have alphas
				if (TextUtils.isEmpty(rollItem.m_strBK)) {
					ivBK.setAlpha(0.5f);
					ivBK.setImageBitmap(m_bmpDefaultBK);
					if (0 == j % 2) {
						rlCell.setBackgroundColor(m_color.GetTransColor(4, 175));
					} else {
						rlCell.setBackgroundColor(m_color.GetTransColor(5, 175));
					}
				} else if (rollItem.m_strBK.startsWith("#")) {
					ivBK.setAlpha(0.5f);
					rlCell.setBackgroundColor(Color.parseColor(rollItem.m_strBK));
					ivBK.setImageBitmap(m_bmpDefaultBK);
				} else {
					rlCell.setBackgroundColor(Color.WHITE);
					ivBK.setAlpha(1F);
					ivBK.setImageBitmap(m_ouheRM.GetBMP(rollItem.m_strBK));
				}
				// One params object is shared by the background, item and split views, so all
				// three fill the cell; adding them in this order draws the split image on top.
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

				// Add BK
				ivBK.setScaleType(ImageView.ScaleType.FIT_XY);
				rlCell.addView(ivBK, rlp);

				// Add the split spot
				ImageView ivSplit = new ImageView(m_avHost);
				ivSplit.setImageBitmap(bmpSplit);
				ivSplit.setScaleType(ImageView.ScaleType.FIT_XY);

				// Add Height
				ivItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Pads the item image above and below by nMargin, the split height scaled to the
				// row.
				ivItem.setPadding(0, nMargin, 0, nMargin);
				rlCell.addView(ivItem, rlp);

				// Add the blocker
				rlp.setMargins(0, 0, 0, 0);
				rlCell.addView(ivSplit, rlp);

				// Add to host
				vContainer.addView(rlCell, lp);
			}
		}
		// Add finish, set margins, add the whole thing to the container
		FrameLayout.LayoutParams flpWhole = new FrameLayout.LayoutParams(nTotalWidth, FrameLayout.LayoutParams.MATCH_PARENT);
		flpWhole.setMargins(0, 0, 0, 0);

		fHost.addView(vContainer, flpWhole);
		return vContainer;
	}

	/**
	 * Root view for the activity; Init creates it, and run and Show777Girl add their layers to it.
	 */
	public View GetView() {
		return m_fHost;
	}

	/**
	 * Builds the winning scene over m_fHost: two background panels sweeping in opposite
	 * directions, the stand rising from the bottom, and a text box that steps through m_strText on
	 * click. Returns 1 without adding anything if the first background fails to load; otherwise
	 * returns 0.
	 */
	protected int Show777Girl() {
        Bitmap bmpBK = OHBitmapUtil.Load(m_db777.m_listStandBK[0]);
        Bitmap bmpBKRight = OHBitmapUtil.Load(m_db777.m_listStandBK[1]);
        if (null == bmpBK) {
            return 1;
        }

		// Left Layout
		RelativeLayout poLeft = new RelativeLayout(m_avHost);
		ImageView ivLeft = new ImageView(m_avHost);
		ivLeft.setImageBitmap(bmpBK);
		ivLeft.setScaleType(ImageView.ScaleType.FIT_XY);
		// Scales the left background to the host height and keeps its aspect ratio; a 400 x 800
		// bitmap on a 1200 px host gives 400 * 1200 / 800 = 600 px.
		int nGirlWidth = bmpBK.getWidth() * m_fHost.getHeight() / bmpBK.getHeight();
		poLeft.addView(ivLeft, nGirlWidth, m_fHost.getHeight());

		// Right Layout
		RelativeLayout poRight = new RelativeLayout(m_avHost);
		if (null != bmpBKRight) {
			ImageView ivRight = new ImageView(m_avHost);
			ivRight.setImageBitmap(bmpBKRight);
			ivRight.setScaleType(ImageView.ScaleType.FIT_XY);
			ivRight.setAlpha(0.3f);
			// The optional right panel is the same kind of image, mirrored and at 0.3 alpha.
			ivRight.setRotationY(180);
			poRight.addView(ivRight, nGirlWidth, m_fHost.getHeight());
		}

		OHDataStand standData = m_ouheRM.GetStand(m_db777.m_strStand);

		// Get Stand here.
		m_standGirl = new OHStand(m_fHost, standData.GetID());

		Bitmap bmpStand = OHBitmapUtil.Load(standData.GetBase());
		m_standGirl.Init777(
				m_avHost,
				m_fHost.getWidth(),
				bmpStand,
				m_scene);

		// Get all emotions
		ArrayList<OHDataEmotion> listEmo = new ArrayList<>();
		standData.GetEmotions(listEmo);

		// Set emotions
		m_standGirl.AddEmotionList(listEmo);

		// Let the frame display nothing at first
		m_standGirl.GetView().setVisibility(View.INVISIBLE);

		// Add emote to the stand
        ArrayList<OHDataStand.OHDataStandEmote> listEmote = new ArrayList<>();
        standData.GetEmote(listEmote);
        for (OHDataStand.OHDataStandEmote se : listEmote) {
            m_standGirl.AddEmote(se.m_strID, se.m_listPlay, se.m_nX, se.m_nY);
        }

		// Post a play runnable, show us our girl
		m_standGirl.GetView().post(new Runnable() {
			@Override
			public void run() {
				OHDataScene_V1 scene = m_ouheRM.GetCurrentScene();

				for (String strEmote : m_db777.m_listEmote) {
					// Each id in m_db777.m_listEmote must match an emote added above; each of its
					// play entries pairs an emotion name with the id of an animator from the
					// current scene.
					OHStand.OHStandEmote se = m_standGirl.GetEmoteByID(strEmote);
					for (String[] strPlay : se.m_listPlay) {
						OHDataAnimator da = scene.GetAnimatorByID(strPlay[1]);
						m_standGirl.PlayEmotion(strPlay[0], da, se.m_nX, se.m_nY, false);
					}
				}

				// Make sure stand rolls up
				m_standGirl.GetView().setScaleX(m_db777.m_rStandScale);
				// With pivot Y at 0 the stand scales from its top edge, so its scaled top sits at
				// translationY, which the rise below depends on.
				m_standGirl.GetView().setPivotY(0);
				m_standGirl.GetView().setScaleY(m_db777.m_rStandScale);

				// Make sure it centers
				float tx = (m_fHost.getWidth() - m_standGirl.GetView().getWidth() * m_db777.m_rStandScale) / 2F;
				m_standGirl.GetView().setTranslationX(tx);

				// Move the stand upward
				float ty = m_fHost.getHeight();
				m_standGirl.GetView().setTranslationY(ty);

				// Rises from the host bottom to the host height minus the scaled height, so the
				// scaled bottom lands on the host bottom; host height 1200, view height 1000 and
				// scale 0.8 end at 1200 - 800 = 400.
				ObjectAnimator oaUp = ObjectAnimator.ofFloat(
						m_standGirl.GetView(),
						"translationY",
						m_fHost.getHeight() - m_standGirl.GetView().getHeight() * m_db777.m_rStandScale
				);
				oaUp.setDuration(5000L);
				oaUp.setInterpolator(new DecelerateInterpolator());

				m_standGirl.GetView().setVisibility(View.VISIBLE);

				HSAnimator.Play(oaUp, new HSAnimatorEvent() {
					@Override
					public int Next() {
						// Play text
						String[] listText = m_db777.m_strText.split("\n");
						HSHtmlTextView.SetHtmlText(m_tvContent, listText[0]);
						m_tvContent.setVisibility(View.VISIBLE);
						m_standGirl.GetView().setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View view, MotionEvent motionEvent) {
								// Pressing the stand hides the text box so the stand can be seen;
								// releasing shows the box again.
								if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
									// Hide this
									m_tvContent.setVisibility(View.INVISIBLE);
									return true;
								} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
									m_tvContent.setVisibility(View.VISIBLE);
									return view.performClick();
								}
								return false;
							}
						});
						m_tvContent.setOnClickListener(new View.OnClickListener() {
							// Page index for this listener; it starts at 0 because page 0 is
							// already shown.
							protected int m_nCurrent = 0;
							@Override
							public void onClick(View view) {
								m_nCurrent++;
								// With three pages, the first and second clicks show pages 1 and
								// 2, and the third click finishes the activity.
								if (m_nCurrent >= listText.length) {
									// No more
									m_avHost.finish();
								} else {
									HSHtmlTextView.SetHtmlText(m_tvContent, listText[m_nCurrent]);
								}
							}
						});
						return super.Next();
					}
				});
			}
		});

		FrameLayout.LayoutParams flpLeft = new FrameLayout.LayoutParams(nGirlWidth, FrameLayout.LayoutParams.MATCH_PARENT);
		m_fl777Host.addView(poLeft, flpLeft);
		FrameLayout.LayoutParams flpRight = new FrameLayout.LayoutParams(nGirlWidth * 2, FrameLayout.LayoutParams.MATCH_PARENT);
		m_fl777Host.addView(poRight, flpRight);

		// Set translation for animtion
		ObjectAnimator objectAnimatorLeft = ObjectAnimator.ofFloat(poLeft, "translationX", 0, m_fHost.getWidth() - nGirlWidth);
		objectAnimatorLeft.setRepeatMode(ValueAnimator.REVERSE);
		objectAnimatorLeft.setRepeatCount(ValueAnimator.INFINITE);
		objectAnimatorLeft.setDuration(5000);
		objectAnimatorLeft.setInterpolator(new LinearInterpolator());
		objectAnimatorLeft.start();
		ObjectAnimator objectAnimatorRight = ObjectAnimator.ofFloat(poRight, "translationX", m_fHost.getWidth() - nGirlWidth, 0);
		objectAnimatorRight.setRepeatMode(ValueAnimator.REVERSE);
		objectAnimatorRight.setRepeatCount(ValueAnimator.INFINITE);
		objectAnimatorRight.setDuration(5000);
		objectAnimatorRight.setInterpolator(new DecelerateInterpolator(0.9f));
		objectAnimatorRight.start();

		// Set the text it self
		m_tvContent = new TextView(m_avHost);
		int nPadding = ViewUtils.getPXbyDP(m_avHost, 10);
		m_tvContent.setPadding(nPadding, nPadding, nPadding, nPadding);
		m_tvContent.setMinLines(4);
		m_tvContent.setMaxLines(8);
		m_tvContent.setLineSpacing(0, 1.15f);
		m_tvContent.setBackgroundResource(R.drawable.bk_gray_trans_roundcorner);
		m_tvContent.setTextColor(Color.WHITE);
		m_tvContent.setTextSize(18);
		m_tvContent.setVisibility(View.INVISIBLE);
		m_tvContent.setText("");

		RelativeLayout poContainer = new RelativeLayout(m_avHost);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.setMargins(nPadding, nPadding, nPadding, nPadding);
		// Anchors the text box to the bottom of a full-size container, inset by 10 dp on each
		// side.
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		poContainer.addView(m_tvContent, rlp);
		// Add order sets stacking in m_fHost: the sweeping panels first, then the stand, then the
		// text container on top.
		m_fHost.addView(m_fl777Host, flpRight);
		m_standGirl.AddToViewGroup(m_fHost);
		m_fHost.addView(poContainer);
        return 0;
    }

	/**
	 * Builds the three reels and starts them. It must run after Init and after m_fHost is laid
	 * out, because all sizes come from its width and height.
	 */
	public void run() {
		// Add the LinearLayout it self
		m_ll777 = new LinearLayout(m_avHost);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		m_fHost.addView(m_rlHost, llParams);
		m_rlHost.addView(m_ll777, llParams);
		m_ll777.setOrientation(LinearLayout.VERTICAL);

		// Each row gets weight 1, so the three rows split m_ll777's height evenly.
		llParams.weight = 1;
		FrameLayout fl_1 = new FrameLayout(m_avHost);
		FrameLayout fl_2 = new FrameLayout(m_avHost);
		FrameLayout fl_3 = new FrameLayout(m_avHost);

		m_ll777.addView(fl_1, llParams);
		m_ll777.addView(fl_2, llParams);
		m_ll777.addView(fl_3, llParams);

		m_ll_0 = CreateHORIZONTAL(fl_1);
		m_ll_1 = CreateHORIZONTAL(fl_2);
		m_ll_2 = CreateHORIZONTAL(fl_3);

		// Shifts each strip left by half a cell, the same start offset Roll animates from; a width
		// of 900 gives 600 px cells and a -300 px shift.
		m_ll_0.setTranslationX(-m_fHost.getWidth() / 3);
		m_ll_1.setTranslationX(-m_fHost.getWidth() / 3);
		m_ll_2.setTranslationX(-m_fHost.getWidth() / 3);

		final int[] listResult = new int[3];
		final int[] listSpeed = new int[3];

		// Speeds are drawn from 0 to 6 until neighbouring reels differ; reels 0 and 2 may still
		// match, and after 1000 tries the last draw is kept.
		for (int i = 0; i < 1000; i++) {
			for (int j = 0; j < 3; j++) {
				listSpeed[j] = new Random().nextInt(7);
			}
			if (listSpeed[0] == listSpeed[1]
					|| listSpeed[1] == listSpeed[2]) {
				continue;
			} else {
				break;
			}
		}

		if (false == m_db777.m_bWin) {
			// Fail, issue a roll, may win, may not.
			for (int i = 0; i < 1000; i++) {
				for (int j = 0; j < 3; j++) {
					// Values 7, 8 and 9 of nextInt(10) pick the 777 item, a 3 in 10 chance per
					// reel; any other value picks an item evenly.
					int nChance = new Random().nextInt(10);
					if(nChance > 6) {
						listResult[j] = m_db777.m_n777;
					} else {
						listResult[j] = new Random().nextInt(m_db777.m_listItem.size());
					}
				}
				// A losing roll is redrawn while all three reels match, for up to 1000 tries.
				if (listResult[0] == listResult[1]
						&& listResult[1] == listResult[2]) {
					continue;
				} else {
					break;
				}
			}
		} else {
			// Win, set all to the 777 item
			for (int j = 0; j < 3; j++) {
				listResult[j] = m_db777.m_n777;
			}
		}

		// Posted, so each Roll runs on a later UI-thread pass after run has added all three
		// strips.
		m_ll_0.post(new Runnable() {
			@Override
			public void run() {
				Roll(m_ll_0, listSpeed[0], listResult[0]);
			}
		});
		m_ll_1.post(new Runnable() {
			@Override
			public void run() {
				Roll(m_ll_1, listSpeed[1], listResult[1]);
			}
		});
		m_ll_2.post(new Runnable() {
			@Override
			public void run() {
				Roll(m_ll_2, listSpeed[2], listResult[2]);
			}
		});
	}

	/**
	 * Scrolls one strip with nSpeed + 1 linear passes, then a decelerating final pass that stops
	 * with the result cell centred, and queues a flash for that cell. nResult indexes
	 * m_db777.m_listItem.
	 */
	protected int Roll(ViewGroup vgHost, int nSpeed, int nResult) {
		CustomLog.v("OUHE_777", "%d, %d", nSpeed, nResult);
		// Final position: the result offset by the number of items per box minus one.
		int nFlagPos = m_db777.m_listItem.size() - 1;
		// The stop cell is child nFinalPos + 1 = nResult + size, which is item nResult in the
		// second copy of the list; with 5 items and result 2 that is child 7.
		int nFinalPos = nResult + nFlagPos;

		ViewGroup poFinal = (ViewGroup) vgHost.getChildAt(nFinalPos + 1);
		RelativeLayout rlCover = new RelativeLayout(m_avHost);
		// Integer.MAX_VALUE is 0x7FFFFFFF, half-transparent white; the cover starts at alpha 0 and
		// shows only during the flash.
		rlCover.setBackgroundColor(Integer.MAX_VALUE);
		rlCover.setAlpha(0);
		poFinal.addView(rlCover, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		// Size > cell width, so make it 2/3;
		int nCellWidth = m_fHost.getWidth() * 2/3;

		AnimatorSet as = new AnimatorSet();
		ArrayList<Animator> listAM = new ArrayList<>();
		// First round, calculate the animation
		OHFloatAnimator oai = new OHFloatAnimator();
		// Travel per pass, taken as HSGeometry.Distance between the offset of the width minus size
		// + 2 cells and -W/3; each pass below starts at -W/3 and moves that many pixels left.
		int nTotalPx = HSGeometry.Distance(m_fHost.getWidth() - (m_db777.m_listItem.size() + 2) * nCellWidth, -m_fHost.getWidth() / 3);
		int nDuration = 0;
		// Each pass runs 300 ms longer than the one before. nSpeed 3 gives i = 7 to 10 and
		// durations of 2100, 2400, 2700 and 3000 ms, while nSpeed 0 gives a single 3000 ms pass.
		// nDuration is always 3000 after the loop.
		for (int i = 10-nSpeed; i <= 10; i++) {
			nDuration = 300 * i;
			// From
			oai.Init(
					"translationX",
					-m_fHost.getWidth()/3,
					-m_fHost.getWidth()/3 - nTotalPx
			);

			ObjectAnimator objectAnimator = oai.GetOA(vgHost);
			objectAnimator.setRepeatCount(0);
			objectAnimator.setRepeatMode(ObjectAnimator.RESTART);

			objectAnimator.setInterpolator(new LinearInterpolator());
			objectAnimator.setDuration(nDuration);

			listAM.add(objectAnimator);
		}

		// Final Round
		int nST = -m_fHost.getWidth()/3;
		// This end offset centres child nFinalPos + 1. With width 900, 600 px cells, 5 items and
		// result 2, nET = -450 - 3600 = -4050, which puts child 7 between 4200 - 4050 = 150 and
		// 750.
		int nET = -m_fHost.getWidth()/2 - nCellWidth * (nFinalPos);
		// Scales the last pass's 3000 ms by the final distance over nTotalPx, giving a linear time
		// at the same speed. DecelerateInterpolator(1) starts at twice its average speed, so
		// doubling that time makes the final pass begin at the last pass's speed.
		int nTBack = (nDuration * HSGeometry.Distance(nST, nET)) / nTotalPx;

		oai.Init(
				"translationX",
				-m_fHost.getWidth()/3,
				-m_fHost.getWidth()/2 - nCellWidth * (nFinalPos)
		);

		ObjectAnimator objectAnimator = oai.GetOA(vgHost);
		objectAnimator.setInterpolator(new DecelerateInterpolator(1));
		objectAnimator.setDuration(nTBack * 2);
		listAM.add(objectAnimator);

		// Add animator to finish list
		ObjectAnimator oaFinalFlash = ObjectAnimator.ofFloat(rlCover, "alpha", 1.0f, 0.0f);
		oaFinalFlash.setDuration(500L);
		// Seven 500 ms fades from opaque to clear, played later by FinishWin together with the
		// other reels' flashes.
		oaFinalFlash.setRepeatCount(6);
		m_listAMFinish.add(oaFinalFlash);

		as.playSequentially(listAM);
		as.addListener(this);

		as.start();
		return 0;
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		m_nDone++;
		if (m_nDone > 2) {
			if (m_db777.m_bWin) {
				FinishWin();
			} else {
				FinishLose();
			}
		}
	}

	/**
	 * Flashes all three result cells together, then Show777Girl shows the win scene.
	 */
	protected int FinishWin() {
		AnimatorSet asFinish = new AnimatorSet();
		asFinish.playTogether(m_listAMFinish);

		HSAnimator.Play(asFinish, new HSAnimatorEvent() {
			@Override
			public int Next() {
				Show777Girl();
				return 0;
			}
		});

		return 0;
	}

	/**
	 * Slides m_rlHost down by its own height over 1.5 s, then finishes the activity.
	 */
	protected int DownAndFinish() {
		OHFloatAnimator oai = new OHFloatAnimator();
		oai.Init("translationY", 0, m_rlHost.getHeight());
		ObjectAnimator oa = oai.GetOA(m_rlHost);
		oa.setInterpolator(new DecelerateInterpolator());
		oa.setDuration(1500L);
		HSAnimator.Play(oa, new HSAnimatorEvent() {
			@Override
			public int Next() {
				m_avHost.finish();
				return 0;
			}
		});

		return 0;
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	/**
	 * Shakes the reels and then runs DownAndFinish. m_listLoseBK must not be empty, because
	 * Random.nextInt throws on a bound of 0.
	 */
	protected int FinishLose() {
		AnimatorSet as = new AnimatorSet();
		OHFloatAnimator oai = new OHFloatAnimator();
		oai.Init("translationY", 0, -20, 0);
		ObjectAnimator oa = oai.GetOA(m_rlHost);
		// Eight repeats after the first run give nine 100 ms runs along the 0, -20, 0 path.
		oa.setRepeatCount(8);
		oa.setInterpolator(new CycleInterpolator(1));
		oa.setDuration(100L);

		ImageView ivBK = new ImageView(m_avHost);
		ivBK.setImageBitmap(OHBitmapUtil.Load(m_db777.m_listLoseBK[new Random().nextInt(m_db777.m_listLoseBK.length)]));
		ivBK.setAlpha(0.5f);
		ivBK.setScaleType(ImageView.ScaleType.FIT_XY);

		final RelativeLayout rlGray = new RelativeLayout(m_avHost);
		rlGray.setBackgroundColor(0x2FFFFFFF);
		rlGray.addView(ivBK, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The overlay with a random lose image appears 500 ms in, partway through the shake.
		rlGray.setVisibility(View.INVISIBLE);
		m_rlHost.addView(rlGray);

		rlGray.postDelayed(new Runnable() {
			@Override
			public void run() {
				rlGray.setVisibility(View.VISIBLE);
			}
		}, 500L);

		HSAnimator.Play(oa, new HSAnimatorEvent() {
			@Override
			public int Next() {
				DownAndFinish();
				return 0;
			}
		});

		return 0;
	}

	/**
	 * Cell background for items whose m_strBK is empty or a colour; loaded by Init from
	 * m_strDefaultBK.
	 */
	protected Bitmap    m_bmpDefaultBK;

	/**
	 * Holds the two sweeping background panels of the win scene.
	 */
	protected FrameLayout 	m_fl777Host;

	protected OHStand 		m_standGirl;

	/**
	 * Win-scene text box, created in Show777Girl and used by its posted runnable and listeners.
	 */
	protected TextView 		m_tvContent;
}
