/*
 * Custom view that draws a red circle of radius 15 under the finger while it is pressed: touch
 * events record the position and request redraws, and onDraw paints only while the pressed flag is
 * set.
 */
package com.nortavia.surface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DemoView extends View
{
	Paint m_paint = new Paint();
	public float currentX = 40;
	public float currentY = 50;
	
	protected boolean m_bTouch = false;
	
	public DemoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (m_bTouch){
			//设置红色
			m_paint.setColor(Color.RED);
			//绘制小圆
			canvas.drawCircle(currentX , currentY , 15 , m_paint);		
		}
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Move events leave the flag unchanged, so they update the position only between a down
		// and an up.
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			m_bTouch = true;
		}else if (event.getAction() == MotionEvent.ACTION_UP){
			// Clearing the flag before redrawing makes the circle disappear when the finger lifts.
			m_bTouch = false;
			this.invalidate();
		}

		//当m_bTouch为true时，不断获取该图层上触及的点的坐标，并重绘
		if (m_bTouch) {
			// 获取触及点的X坐标
			currentX = event.getX();
			// 获取触及点的Y坐标
			currentY = event.getY();

			this.invalidate();
		}
		
		//返回true，表明处理方法已经处理了该事件
		return true;
	}
	
}
