/*
 * Paints a background bitmap once on a SurfaceView when the surface is created, scaled to the
 * height of a host layout, and resizes itself to the scaled width. It also runs a thread that
 * records the view's size every second until the surface is destroyed or a newer thread replaces
 * it. Prepare supplies the bitmap and setHostLayout the host, and Stop recycles the bitmap.
 */
package com.nortavia.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.nortavia.db.OHDataScene_V1;

public class OHSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	/**
	 * Replaced on every surfaceCreated; run stops once the running thread no longer equals this
	 * field, so an older thread ends after its next wake-up.
	 */
	protected Thread m_threadUpdate = new Thread(this); 
    protected SurfaceHolder m_holder = null;
    protected Bitmap        m_bmpBK;
    /**
     * Cleared by surfaceDestroyed, which ends the update loop.
     */
    protected boolean       m_bUpdate = true;
    protected OHDataScene_V1  m_sceneNow;
    protected int           m_nHeight, m_nWidth;
    protected ViewGroup     m_vg;
    		

    public OHSurfaceView(Context context)
    {
        super(context);
    }

    public OHSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public OHSurfaceView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Needs Prepare and setHostLayout to have run first, since m_bmpBK and m_vg are used here. A
     * fresh update thread is started each time the surface is created.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
		this.m_holder = holder;
        Canvas canvas = holder.lockCanvas();
        
        int nWidth  = m_bmpBK.getWidth();
        int nHeight = m_bmpBK.getHeight();        
        m_vg.getWidth();
        int nHeightNew = m_vg.getHeight();
        
        // scale the background to the height of the host layout
        float fScale = (float)nHeightNew / nHeight;

        // Example: a 1920x1080 background in a 720-high host gives a scale of 0.667 and a width of
        // 1280.
        int nWidthNew = (int)(nWidth * fScale);
        
		Matrix m = new Matrix();
		m.postScale(fScale, fScale);
	    // Clears no flags and turns on anti-aliasing and bitmap filtering for smoother scaled
	    // drawing.
	    PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	    Bitmap bmpBK = Bitmap.createBitmap(m_bmpBK, 0, 0, m_bmpBK.getWidth(), m_bmpBK.getHeight(), m, true);
	    canvas.setDrawFilter(pfd);
		Paint paint = new Paint();
		paint.setDither(true);
        // Scaling the canvas lets the unscaled original, drawn at the origin, fill the new size.
        canvas.scale(fScale, fScale);
        canvas.drawBitmap(m_bmpBK, 0, 0, paint);
        
        holder.unlockCanvasAndPost(canvas);
        bmpBK.recycle();
        this.m_bUpdate = true;

        this.m_threadUpdate = new Thread(this);
        this.m_threadUpdate.start();
        
        // Sizes this view to match the scaled background.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(nWidthNew, nHeightNew);
        setLayoutParams(lp);
        
        TranslateAnimation anim = new TranslateAnimation(0, 5000, 0, 0);
        anim.setDuration(5000);
        m_vg.startAnimation(anim);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    	this.m_holder = holder;
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
    	this.m_holder = null;
    	this.m_bUpdate = false;
    }
    
    public int Prepare(Bitmap bmpBK)
    {
    	m_bmpBK = bmpBK;
    	return 0;
    }
    
    public int Play(OHDataScene_V1 scene)
    {
    	m_sceneNow = scene;
    	return 0;
    }
    
    /**
     * After this call a new Prepare is needed before the surface is created again.
     */
    public int Stop()
    {
    	if (this.m_bmpBK != null)
    	{
    		m_bmpBK.recycle();
    	}
    	this.m_bmpBK = null;
    	return 0;
    }

	public int Update()
	{
        // Called from the update thread, not the UI thread.
        m_nHeight = this.getHeight();
        m_nWidth  = this.getWidth();
		return 0;
	}
	
	public int setHostLayout(ViewGroup vg)
	{
		m_vg = vg;
		return 0;
	}
    

	@Override
	public void run()
	{
		while (true)
		{
			try
			{
				// An interrupt is only logged; the loop keeps running until the checks below break
				// it.
				Thread.sleep(1000);
                
				this.Update();
				
				if (!this.m_bUpdate || Thread.currentThread() != this.m_threadUpdate)
				{
					break;
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

}
