/*
 * Converts rectangles from base design units to layer pixels and computes translations for panning
 * a layer inside a smaller view. Init records the layer's layout size, the moving view's measured
 * size and the base size. The Get methods clamp each translation to the range from view size minus
 * layer size up to zero. They return 0.01 wherever the result would be zero or very close to it.
 */
package com.nortavia.surface;

import android.graphics.RectF;
import android.view.View;

public class OHViewUtil
{
	/**
	 * Sizes start at 0.001 so the ratios do not divide by zero before Init.
	 */
	protected float m_rWidthLayer = 0.001f;
	protected float m_rHeightLayer = 0.001f;

	protected float m_rWidthView = 0.001f; 
	protected float m_rHeightView = 0.001f;
	protected float m_rHeightBase = 0.001f;
	protected float m_rWidthBase = 0.001f;
	
	//基层 layer
	public int Init(OHLayer layer)
	{
		return Init(layer.GetView(), null, layer.GetBaseWidth(), layer.GetBaseHeight());
	}

	public int Init(OHLayer layer, View view)
	{
		Init(layer.GetView(), view, layer.GetBaseWidth(), layer.GetBaseHeight());
		return 0;
	}

	public int Init(View vgLayer, View vgMoving, float rWidth, float rHeight)	//move view of layer
	{
		// The layer size comes from its layout params, but the moving view's from its measured
		// size, so that view must already be laid out. A null view keeps the earlier sizes.
		m_rWidthLayer =   vgLayer.getLayoutParams().width;
		m_rHeightLayer =  vgLayer.getLayoutParams().height;
		
		if (vgMoving != null)
		{
			m_rWidthView =    vgMoving.getWidth();
			m_rHeightView =   vgMoving.getHeight();
		}
		m_rHeightBase = rHeight;
		m_rWidthBase = rWidth;
		return 0;
	}
	
	public float GetRight(float oldx, float dx)
	{
		// Example: layer 2000, view 1000, oldx -900 and dx 300 give -1200, clamped to -1000.
		float fX = oldx - dx;
		float fLim = (m_rWidthView - m_rWidthLayer);
		
		if (fX < fLim)
		{
			fX = fLim;
		}
		
		if (Math.abs(fX) < 0.01f)
		{
			fX = 0.01f;
		}
		
		return fX;
	}

	public float GetDown(float oldy, float dy)
	{
		float fY = oldy - dy;
		float fLim = (m_rHeightView - m_rHeightLayer);
		if (Math.abs(fLim) < 0.01f)
		{
			// A limit near zero becomes -0.01, so the lower bound stays just below zero.
			fLim = -0.01f;
		}
		
		if (fY < fLim)
		{
			fY = fLim;
		}
		
		if (Math.abs(fY) < 0.01f)
		{
			fY = 0.01f;
		}
		
		return fY;
	}
	
	public float GetLeft(float oldx, float x)
	{
		float fXX = oldx + x;
		// Any positive result becomes 0.01; GetUp also maps exactly zero to 0.01.
		if (fXX > 0)
		{
			fXX = 0.01f;
		}
		
		return fXX;
	}

	public float GetUp(float oldy, float y)
	{
		float fYY = oldy + y;
		if (fYY >= 0)
		{
			fYY = 0.01f;
		}

		return fYY;
	}
	
	// 顺着 dy 的方向移动
	public float GetTX(float oldx, float dx)
	{
		// Positive dx moves toward the lower bound; otherwise GetLeft receives the magnitude.
		return dx > 0 ? GetRight(oldx, dx) : GetLeft(oldx, -dx);
	}

	public float GetTY(float oldy, float dy)
	{
		return dy > 0 ? GetDown(oldy, dy) : GetUp(oldy, -dy);
	}

	public float GetDXAbsolutely_Center(float oldx)
	{
		// a view as wide as its layer cannot move
		if (m_rWidthLayer == m_rWidthView)
			return 0.01f;
		// Maps a base coordinate to layer pixels and shifts it so the point sits mid-view.
		// Example: base 1000, layer 2000, view 1000 and oldx 800 give -1100, clamped to -1000.
		float fX = - oldx * (m_rWidthLayer / m_rWidthBase) + m_rWidthView / 2;

		float fLim = (m_rWidthView - m_rWidthLayer);
		
		if (fX < fLim)
		{
			fX = fLim;
		}
		else if (fX >= 0)
		{
			fX =  0.01f;
		}
		
		return fX;
	}

	public float GetDYAbsolutely_Center(float oldy)
	{
		// a view as high as its layer cannot move
		if (m_rHeightLayer == m_rHeightView)
			return 0.01f;
		float fY = - oldy * (m_rHeightLayer / m_rHeightBase) + m_rHeightView / 2;

		// The lower bound here is the view height minus the layer height.
		if (fY < -m_rHeightLayer + m_rHeightView)
		{
			fY =   -m_rHeightLayer + m_rHeightView;
		}
		else if (fY >= 0)
		{
			fY = 0.01f;
		}
		
		return fY;
	}
	
	// keeps the rect inside the base size, then scales it to the layer
	public RectF GetScaleFixedRect(RectF rectF)
	{
		RectF rectNew = new RectF(rectF);
		// A rect past the bottom or right edge is shifted back inside with its size kept, then
		// every edge is scaled by layer over base. Example: base height 720, layer 1080, top 700
		// and bottom 800 become 620..720, then 930..1080.
		if (rectF.bottom > m_rHeightBase)
		{
			rectNew.top = m_rHeightBase - rectF.height();
			rectNew.bottom = m_rHeightBase;
		}
		if (rectF.right > m_rWidthBase)
		{
			rectNew.left = m_rWidthBase - rectF.width();
			rectNew.right = m_rWidthBase;
		}
		
		rectNew.left = rectNew.left * (m_rWidthLayer / m_rWidthBase);
		rectNew.top = rectNew.top * (m_rHeightLayer / m_rHeightBase);
		rectNew.right = rectNew.right * (m_rWidthLayer / m_rWidthBase);
		rectNew.bottom = rectNew.bottom * (m_rHeightLayer / m_rHeightBase);
		return rectNew;
	}

	public int Scale(float rScale)
	{
		return 0;
	}
}
