/*
 * Runs a tap-the-beam challenge inside a host ViewGroup. Start fills the holder with a row of
 * three views: a translucent left panel, a gap that acts as the beam, and a translucent right
 * panel. It then animates the left panel's left margin, which slides the beam across the holder.
 * Level sets the beam width, the speed and how it moves. The outcome goes to the IEventBeam
 * listener. Call Init and Advise first, then Start, and then Stop or Cancel.
 */
package com.fenvelix.trick;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvelix.ui.ActivityBase;
import com.hs.util.file.CustomLog;
import com.hs.util.ui.ViewUtils;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FTrickVerticalBeam extends FalloutTrickBase<FTrickVerticalBeam> {
	protected boolean m_bDebug = false;

	protected ActivityBase m_avHost;
	/**
	 * Must be set through Advise before the user taps or Stop runs, because the click handlers and
	 * Stop call it without a null check.
	 */
	protected IEventBeam m_event;

	protected ViewGroup m_vgHoder;
	protected LinearLayout m_llMain;
	protected ValueAnimator m_animator;

	protected enumType m_type = enumType.Line;

	/**
	 * Beam width in pixels, set by Start from the level.
	 */
	protected int m_nWidthBeam = 0;

	public static enum enumType {
		Line, Cycle;
	}

	/**
	 * OnSuccess fires when the beam is tapped, OnError when any other part of the row is tapped,
	 * and OnTimeOut from Stop. Their return values are ignored.
	 */
	public interface IEventBeam {
		int OnSuccess();

		int OnError();

		int OnTimeOut();
	}

	/**
	 * Must run before Start, which uses the host to create views and convert dp, and reuses on
	 * every run the one LinearLayout built here.
	 */
	public int Init(ActivityBase av, ViewGroup vgHoder) {
		m_avHost = av;

		m_vgHoder = vgHoder;
		m_llMain = new LinearLayout(m_avHost);
		return 0;
	}

	public int Advise(IEventBeam event) {
		m_event = event;
		return 0;
	}

	@Override
	public JSONObject DumpToJSONObject() {
		JSONObject jo = super.DumpToJSONObject();
		try {
			jo.put("type", m_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jo;
	}

	@Override
	public int ParseFromJSONObject(JSONObject jo) {
		if (jo == null) {
			return 1;
		}

		// A missing key falls back to Line, while an unknown name makes valueOf throw
		// IllegalArgumentException.
		m_type = FTrickVerticalBeam.enumType.valueOf(jo.optString("type", FTrickVerticalBeam.enumType.Line.toString()));

		return super.ParseFromJSONObject(jo);
	}

	public int Start(int nLevel) {
		CustomLog.v("FTrickVerticalBeam", "Start");

		// Higher levels give a narrower beam: below 3 it is 110 dp, at 3 or 4 it is 90, at 5 or 6
		// it is 70, and from 7 up it is 40. For example, level 5 gives 70 dp converted to pixels.
		if (nLevel < 3)
			m_nWidthBeam = ViewUtils.getPXbyDP(m_avHost, 110.0f);
		else if (nLevel < 5)
			m_nWidthBeam = ViewUtils.getPXbyDP(m_avHost, 90.0f);
		else if (nLevel < 7)
			m_nWidthBeam = ViewUtils.getPXbyDP(m_avHost, 70.0f);
		else
			m_nWidthBeam = ViewUtils.getPXbyDP(m_avHost, 40.0f);

		// Cancelling the previous run fires its cancel callback, which hides the row; the new
		// run's start callback shows it again.
		if (m_animator != null)
			m_animator.cancel();

		// The reused row must leave the holder before addView, because adding a view that still
		// has a parent throws IllegalStateException. Clearing the row keeps children from piling
		// up across runs.
		m_vgHoder.removeAllViews();
		m_llMain.removeAllViews();

		m_vgHoder.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		m_vgHoder.addView(m_llMain, rlp);

		final View viewLeft = new View(m_avHost);
		final View viewRight = new View(m_avHost);
		View viewBeam = new View(m_avHost);

		if (m_bDebug) {
			viewLeft.setBackgroundColor(0x700000FF);
			viewRight.setBackgroundColor(0x7000FF00);
			viewBeam.setBackgroundColor(0x70FF0000);
		} else {
			viewLeft.setBackgroundColor(0x77FFFFFF);
			viewRight.setBackgroundColor(0x77FFFFFF);
		}

		// Needs the holder to be laid out, since getWidth and getHeight return 0 before that. For
		// example, a holder 1000 px wide with a 200 px beam gives a travel of 800.
		final int nWidthTravel = m_vgHoder.getWidth() - m_nWidthBeam;
		final LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(nWidthTravel, m_vgHoder.getHeight());
		m_llMain.addView(viewLeft, lpLeft);
		m_llMain.addView(viewBeam, m_nWidthBeam, m_vgHoder.getHeight());
		// The right panel is as wide as the travel, so even when the left panel is pushed fully
		// off-screen, the beam plus the right panel still reach the holder's right edge.
		m_llMain.addView(viewRight, nWidthTravel, m_vgHoder.getHeight());

		Random r = new Random();

		// Every branch below overwrites this default; for example, level 4 gets 3500 ms.
		int nAnimatePeriod = 1500;

		if (nLevel < 3)
			nAnimatePeriod = 4500;
		else if (nLevel < 5)
			nAnimatePeriod = 3500;
		else if (nLevel < 7)
			nAnimatePeriod = 2500;
		else
			nAnimatePeriod = 1500;

		// Levels 0 and 1 always get the linear sweep; other levels pick the swinging or the linear
		// movement at random.
		boolean bReverse = r.nextBoolean();
		// 来回游走
		if (nLevel < 2) {
			bReverse = false;
		}
		if (bReverse) {
			// Values are tenths of a pixel and are divided by 10 in the update listener.
			// CycleInterpolator(1) maps progress to sin(2πt), which runs from −1 to 1. With a
			// travel of 800 the value is −4000 + 4000·sin(2πt). It starts at −4000 (margin −400,
			// beam centred) and swings between 0 and −8000, so the margin covers 0 to −800.
			m_animator = ValueAnimator.ofInt(-nWidthTravel * 10 / 2, 0);
			m_animator.setDuration(nAnimatePeriod);
			m_animator.setInterpolator(new CycleInterpolator(1.0f));

			m_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				int m_nLeft = 0;

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					m_nLeft = (int) animation.getAnimatedValue() / 10;
					lpLeft.setMargins(m_nLeft, 0, 0, 0);
					viewLeft.setLayoutParams(lpLeft);
				}
			});

			// Reverse mode applies here only above level 3, and then only half the time.
			if (nLevel > 3 && r.nextBoolean())
				m_animator.setRepeatMode(ValueAnimator.REVERSE);

		} else {
			// 线性
			m_animator = ValueAnimator.ofInt(-nWidthTravel * 10, 0);
			m_animator.setDuration(nAnimatePeriod / 2);

			m_animator.setInterpolator(new LinearInterpolator());

			// REVERSE sweeps the beam back. Otherwise each repeat restarts and the beam jumps back
			// to the left edge.
			if (nLevel < 3)
				m_animator.setRepeatMode(ValueAnimator.REVERSE);
			else if (r.nextBoolean())
				m_animator.setRepeatMode(ValueAnimator.REVERSE);
		}

		// Because it repeats forever, the animation stops only through a tap, Stop, Cancel or the
		// next Start.
		m_animator.setRepeatCount(ValueAnimator.INFINITE);

		// A negative left margin shifts the left panel to the left, and the beam and right panel
		// with it. The params are set again so that the row lays itself out anew.
		m_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			int m_nLeft = 0;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				m_nLeft = (int) animation.getAnimatedValue() / 10;
				lpLeft.setMargins(m_nLeft, 0, 0, 0);
				viewLeft.setLayoutParams(lpLeft);
			}
		});

		// Keeps the row visible only while the animation runs; both cancel and end hide it.
		m_animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				CustomLog.v("FTrickVerticalBeam", "onAnimationStart");
				m_llMain.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				CustomLog.v("FTrickVerticalBeam", "onAnimationEnd");
				m_llMain.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				CustomLog.v("FTrickVerticalBeam", "onAnimationCancel");
				m_llMain.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				CustomLog.v("FTrickVerticalBeam", "onAnimationRepeat");
			}
		});

		// 窗口点击

		m_llMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomLog.v("FTrickVerticalBeam", "Click:Error");
				m_animator.cancel();
				m_event.OnError();
			}
		});

		// The side panels have no click listener, so taps on them reach the row's listener and
		// report an error, while the beam takes its own taps and reports success. Both handlers
		// cancel the animation first, which hides the row.
		viewBeam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomLog.v("FTrickVerticalBeam", "Click:Success");
				m_animator.cancel();
				m_event.OnSuccess();
			}
		});

		m_animator.start();

		return 0;
	}

	/**
	 * Returns 1 if Start never ran. Otherwise end() jumps to the final value and fires the end
	 * callback, which hides the row, and then OnTimeOut is reported.
	 */
	public int Stop() {
		CustomLog.v("FTrickVerticalBeam", "Stop");

		if (m_animator == null)
			return 1;

		m_animator.end();

		m_event.OnTimeOut();

		return 0;
	}

	/**
	 * Ends the animation the same way as Stop but reports nothing to the listener; Start must have
	 * run first.
	 */
	public int Cancel() {
		CustomLog.v("FTrickVerticalBeam", "Cancel");

		m_animator.end();

		return 0;
	}

	public int Update() {
		return 0;
	}

}
