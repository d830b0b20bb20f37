/*
 * Touch view that draws a translucent circle under the finger, stops running animations when a
 * touch begins, and passes events to a GestureDetector whose fling callback plays the bk_club
 * layer's registered fling animator in the fling's direction. Init must be called with the
 * resource manager before touches arrive, because onTouchEvent and onFling use the action and
 * layer managers it fetches.
 */
package com.nortavia.surface;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.nortavia.main.OHResourceMgr;
import com.nortavia.scene.OHActionMgr;

/**
 * control of view
 * 
 */
public class OHCtrlView extends View implements GestureDetector.OnGestureListener {

	protected float m_floatCurentX = 0; // x-position
	protected float m_floatCurentY = 0; // y-position
	protected Paint m_paint = new Paint();
	protected boolean m_bTouch = false; // is screen touched
	protected GestureDetector m_GD; // gesture detector
	protected OHResourceMgr m_RM;
	protected OHActionMgr m_AM;
	protected OHLayerMgr m_LM;
	public OHCtrlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_GD = new GestureDetector(context, this); // init
	}
	
	public int Init(OHResourceMgr pRM){
		m_RM = pRM;
		m_AM = m_RM.GetAM();
		m_LM = m_RM.GetLM();
		return 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_bTouch) {
			m_paint.setColor(0x77ffffff);// draw circle
			canvas.drawCircle(m_floatCurentX, m_floatCurentY, 15, m_paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A new touch halts whatever the action manager is playing, so a fling starts from the
		// layer's current position.
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			m_bTouch = true;
			m_AM.Stop(); // stop the current animator
		}
		else if (event.getAction() == MotionEvent.ACTION_UP){
			m_bTouch = false;
			invalidate(); // re-draw
		}
		// Coordinates are tracked only while touched; on ACTION_UP the flag is already false, so
		// the circle disappears at the next draw.
		if (m_bTouch) {
		      m_floatCurentX = event.getX();
		      m_floatCurentY = event.getY();
		      invalidate();
		}
		m_GD.onTouchEvent(event); // transfer event to gesture-detector
		// Returning true keeps the whole gesture stream coming to this view, so the false from
		// onDown does not stop flings from being detected.
		return true;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		AnimatorSet as = new AnimatorSet();
		OHLayer layer = m_LM.GetLayer("bk_club");
		// Zero or positive horizontal velocity selects the right animator.
		if(velocityX <0){// move to left
			as.play(m_AM.GetAnimator("main_bk_fling_left").GetOA(layer.GetView()));
			m_AM.Do(as);
		}
		else{/// move to right
			as.play(m_AM.GetAnimator("main_bk_fling_right").GetOA(layer.GetView()));
			m_AM.Do(as);
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

}
