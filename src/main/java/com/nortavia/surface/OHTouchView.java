/*
 * A touch overlay that draws a ring at the finger while it moves. It passes every touch event to
 * registered ICtrl listeners and then to a gesture detector. Init hides the view. The gesture
 * callbacks take no action and report events as unhandled.
 */
package com.nortavia.surface;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class OHTouchView extends View implements GestureDetector.OnGestureListener
{
	protected Bitmap     m_bmp;
	
	protected  float    m_floatCurentX = 0, m_floatCurentY = 0;
	protected Paint m_paint = new Paint();
	protected boolean   m_bTouch = false;
	/**
	 * Listeners run in the order Advise added them; their return values are ignored.
	 */
	protected ArrayList<ICtrl> m_listEvent = new ArrayList<OHTouchView.ICtrl>();
	public interface ICtrl                  {public int onTouchEvent(MotionEvent event);}
	protected GestureDetector m_GD;

	public OHTouchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_GD = new GestureDetector(context, this);
	}
	
	public int Init()
	{
		setVisibility(View.GONE);
		return 0;
	}
	
	public int Advise(ICtrl event)
	{
		m_listEvent.add(event);
		return 0;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (m_bTouch)
		{	
			// A semi-transparent outline of radius 18 around a fill of radius 15, centred on the
			// last move point.
			m_paint.setColor(0xaa3399ff);
			m_paint.setStyle(Paint.Style.STROKE);
			m_paint.setStrokeWidth(3);
		    //画圆   
			canvas.drawCircle(m_floatCurentX, m_floatCurentY, 18, m_paint);
			
			m_paint.setColor(0x7799ccff);
			m_paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(m_floatCurentX, m_floatCurentY, 15, m_paint);
		}
	}
	
	//events
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			// DOWN only raises the flag; the position is updated and a redraw asked for only on
			// MOVE, and UP redraws to remove the ring.
			m_bTouch = true;
		} 
		else if (event.getAction() == MotionEvent.ACTION_UP) 
		{
			m_bTouch = false;
			invalidate();
		} 
		else if (event.getAction() == MotionEvent.ACTION_MOVE) 
		{
			if (m_bTouch)
			{
				m_floatCurentX = event.getX();
				m_floatCurentY = event.getY();
				invalidate();
			}
		}
		for (ICtrl iCtrl : m_listEvent)
		{
			iCtrl.onTouchEvent(event);
		}
		m_GD.onTouchEvent(event);
		// Reports the event as not consumed after every listener has seen it.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		new AnimatorSet();
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

}
