/*
 * Provides static bitmap helpers. The Load overloads read images from the OHApplication.S_BASE
 * directory and store each result in one shared static cache, keyed by the name plus the size or
 * crop arguments. Files with the "o1" extension are read through LoadZip. The cropping Load calls
 * the plain Load first, so both the full image and the crop are cached. The pixel helpers copy
 * their input into a mutable ARGB_8888 bitmap, rewrite pixels on the copy and return it. Other
 * helpers composite bitmaps, draw a radial fade or warp an image with a vertex mesh.
 */
package com.nortavia.graphic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.hs.util.file.CustomLog;
import com.hs.util.file.FileManager;
import com.hs.util.file.FileWRHelper;
import com.hs.util.file.HSZip;
import com.nortavia.main.OHApplication;
import com.util.Base64;

import java.io.File;
import java.util.HashMap;

public class OHBitmapUtil
{
	/**
	 * Keys look like "name_w_h" or "name_l_t_w_h". An entry is removed only when it is found
	 * recycled, and the HashMap has no locking.
	 */
	protected static HashMap<String, Bitmap> s_mapCacheBMP = new HashMap<String, Bitmap>();
	public static Bitmap Load(String strName)
	{
		return Load(strName, -1, -1);
	}
	public static Bitmap Load(String strName, int nWidth, int nHeight)
	{
		// For example, Load("a.png", -1, -1) uses the key "a.png_-1_-1", the same key as
		// Load("a.png").
		String strID = String.format("%s_%s_%s", strName, nWidth, nHeight);
		
		File f = FileManager.getFile(OHApplication.S_BASE, strName);
		// The file is checked before the cache, so once the file is gone the call alerts and
		// returns null even when a cached bitmap exists.
		if ( !f.exists() )
		{
			CustomLog.S_BNEEDWRITEFILE = true;
			CustomLog.w("OUHE", "ERROR:%s", f.getAbsolutePath());
			
			OHApplication.GetInstance().GetApp().Alert("加载资源失败: " + strName);
			return null;
		}
		CustomLog.v("OHBitmapUtil", "LOAD: %s", f.getAbsolutePath());
		
		if (s_mapCacheBMP.containsKey(strID))
		{
			Bitmap bmp = s_mapCacheBMP.get(strID);
			
			CustomLog.v("OHBitmapUtil", "Found in Cache : %s", f.getAbsolutePath());
			// A recycled cached bitmap is dropped and decoded again from disk.
			if ( ! bmp.isRecycled() )
			{
				return bmp;
			}
			else
			{
				s_mapCacheBMP.remove(strID);
			}
		}
		
		Bitmap bmp = null;
		
		String[] listParts = FileManager.GetFileNamePart(f.getName());
		// Index 1 of GetFileNamePart is compared with "o1"; any other value is decoded directly at
		// the requested size.
		if (listParts[1].equals("o1"))
		{
			bmp = LoadZip(strName, nWidth, nHeight);
		}
		else
		{
			bmp = FileWRHelper.readSDCardBMP(f, nWidth, nHeight);
		}
		// A failed decode is not cached, so the next call tries again.
		if (bmp == null)
			return null;
		
		CustomLog.v("OHBitmapUtil", "Bmp loaded : %s, [%dx%d]", f.getAbsolutePath(), bmp.getWidth(), bmp.getHeight());
		s_mapCacheBMP.put(strID, bmp);
		return bmp;
	}
	
	public static Bitmap LoadZip(String strName, int nWidth, int nHeight)
	{
		File f = FileManager.getFile(OHApplication.S_BASE, strName);
		String strFileName = FileManager.GetFileNamePart(f.getName())[0];
		
		// Expects the unzip to leave "<base name>.b64_v1" next to the archive. That file is read
		// and deleted, its first 50 characters are skipped and the rest is Base64-decoded into
		// image bytes.
		HSZip.UnZipFile(f.getAbsolutePath(), "jhfkk_ouhe_v1_" + strFileName);
		File fb64Data = new File(f.getParent(), strFileName + ".b64_v1");
		String strB64 = FileWRHelper.readFile(fb64Data);
		fb64Data.delete();
		byte[] arrData = Base64.decode(strB64.substring(50));
		
		Bitmap bmp = FileWRHelper.readStreamBMP(arrData, nWidth, nHeight);
		return bmp;
	}
	
	public static Bitmap Load(String strName, int nRemoveColor)
	{
		Bitmap bmp = Load(strName);
		if (bmp == null)
			return null;
		return GetTransfer(bmp, nRemoveColor);
	}
	
	/**
	 * Sets the alpha flag on the caller's bitmap, then works on a copy. Only pixels that equal
	 * nRemoveColor in all four ARGB bytes become 0x00000000, so the color must carry its alpha
	 * byte, e.g. 0xFFFF00FF.
	 */
	public static Bitmap GetTransfer(Bitmap bmp, int nRemoveColor)
	{
		bmp.setHasAlpha(true);
		Bitmap bmpN = bmp.copy(Bitmap.Config.ARGB_8888, true);
		
		for (int x = 0 ; x < bmpN.getWidth() ; ++ x)
		{
			for (int y = 0 ; y < bmpN.getHeight() ; ++ y)
			{
				if (bmpN.getPixel(x, y) == nRemoveColor)
				{
					bmpN.setPixel(x, y, 0x00000000);
				}
			}
		}
		return bmpN;
	}
	
	public static Bitmap Load(String strName, int nLeft, int nTop, int nWidth, int nHeight, int nRemoveColor)
	{
		Bitmap bmp = Load(strName, nLeft, nTop, nWidth, nHeight);
		if (bmp == null)
			return null;
		
		// A color of 0 means no removal, and the cached crop is returned as is.
		if (nRemoveColor == 0)
			return bmp;
		
		return GetTransfer(bmp, nRemoveColor);
	}
	public static Bitmap Load(String strName, int nLeft, int nTop, int nWidth, int nHeight)
	{
		// Each offset and size combination has its own cache entry, separate from the full image's
		// entry.
		String strID = String.format("%s_%s_%s_%s_%s", strName, nLeft, nTop, nWidth, nHeight);
		
		if (s_mapCacheBMP.containsKey(strID))
		{
			Bitmap bmp = s_mapCacheBMP.get(strID);
			CustomLog.v("OHBitmapUtil", "Found in Cache : %s", strName);
			if ( ! bmp.isRecycled() )
			{
				return bmp;
			}
			else
			{
				s_mapCacheBMP.remove(strID);
			}
		}
		
		Bitmap bmp = Load(strName);
		if (bmp == null)
			return null;
		// -1 means "to the edge": in a 100-pixel-wide image, nLeft 30 with width -1 gives width
		// 70.
		if (nWidth == -1)
			nWidth = bmp.getWidth() - nLeft;
		if (nHeight == -1)
			nHeight = bmp.getHeight() - nTop;
		
		//越界
		if (nLeft + nWidth > bmp.getWidth())
		{
			return null;
		}
		//越界
		if (nTop + nHeight > bmp.getHeight())
		{
			return null;
		}
		
		Bitmap bmpN = Bitmap.createBitmap(bmp, nLeft, nTop, nWidth, nHeight, null, false);
		
		s_mapCacheBMP.put(strID, bmpN);
		return bmpN;
	}
	
	public static Bitmap LoadAlpha(String strName, String strAlpha)
	{
		// The mask is loaded at the base image's size so the two can be read pixel by pixel.
		Bitmap bmp = Load(strName, -1, -1);
		Bitmap bmpAlpha = Load(strAlpha, bmp.getWidth(), bmp.getHeight());
		bmp.setHasAlpha(true);
		Bitmap bmpN = bmp.copy(Bitmap.Config.ARGB_8888, true);
		
		for (int x = 0 ; x < bmpN.getWidth() ; ++ x)
		{
			for (int y = 0 ; y < bmpN.getHeight() ; ++ y)
			{
				int nColor = bmpAlpha.getPixel(x, y);
				// Alpha is the average of the mask's RGB values; (255, 128, 0) gives 127. The base
				// image's RGB is kept.
				int alpha = (Color.red(nColor) + Color.green(nColor) + Color.blue(nColor)) / 3;
				
				int nOriColor = bmp.getPixel(x, y);
				bmpN.setPixel(x, y, Color.argb(alpha & 0xff, Color.red(nOriColor), 
						Color.green(nOriColor), Color.blue(nOriColor)));
			}
		}
		
		return bmpN;
	}
	
	public static Bitmap GetSquare(Bitmap bmp)
	{
		// The side is the smaller dimension, and the square is cut from the top-left corner.
		return GetSquare(bmp, bmp.getHeight() > bmp.getWidth() ? bmp.getWidth() : bmp.getHeight());
	}
	public static Bitmap GetSquare(Bitmap bmp, int nSize)
	{
		return Bitmap.createBitmap(bmp, 0, 0, nSize, nSize, null, false);
	}
	
	public static Bitmap GetSquareAt(Bitmap bmp, int x, int y, int nSizeX, int nSizeY)
	{
		// x and y are tile indices, not pixels: x 2 with nSizeX 32 starts at left 64.
		return Bitmap.createBitmap(bmp, x * nSizeX, y * nSizeY, nSizeX, nSizeY, null, false);
	}
	
	public static Bitmap CombineBitmap(Bitmap SrcBm, Bitmap DstBm, int nX, int nY)
	{
		// The output has DstBm's size. The region of SrcBm at (nX, nY) with DstBm's size is scaled
		// to fill the whole output, and DstBm is then drawn over it at the origin.
		Bitmap bmpNew = Bitmap.createBitmap(DstBm.getWidth(), DstBm.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpNew);
		Rect rectDst = new Rect(0, 0, DstBm.getWidth(), DstBm.getHeight());
		rectDst.offsetTo(nX, nY);
		Rect rectSrc = new Rect(0, 0, DstBm.getWidth(), DstBm.getHeight());
		
		canvas.drawBitmap(SrcBm, rectDst, rectSrc, null);
		canvas.drawBitmap(DstBm, 0, 0, null);
		
		// A save followed at once by restore leaves the canvas state unchanged.
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmpNew;
	}
	public static Bitmap CombineBitmap2(Bitmap SrcBm, Bitmap DstBm, int nX, int nY)
	{
		// Returns null when every DstBm pixel equals 0. Otherwise the output has SrcBm's size,
		// with SrcBm drawn at the origin and DstBm drawn unscaled at (nX, nY).
		boolean bFind = false;
		
		for (int x = 0 ; x < DstBm.getWidth() ; ++ x)
		{
			for (int y = 0 ; y < DstBm.getHeight() ; ++ y)
			{
				if (DstBm.getPixel(x, y) != 0)
				{
					bFind = true;
					break;
				}
			}
		}
		if ( ! bFind )
		{
			return null;
		}
		
		Bitmap bmpNew = Bitmap.createBitmap(SrcBm.getWidth(), SrcBm.getHeight(), 
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpNew);
		
		Rect rectDst = new Rect(0, 0, DstBm.getWidth(), DstBm.getHeight());
		rectDst.offsetTo(nX, nY);
		
		canvas.drawBitmap(SrcBm, 0, 0, null); 
		
		canvas.drawBitmap(
				DstBm, 
				new Rect(0, 0, DstBm.getWidth(), DstBm.getHeight()),
				rectDst,
				null);
		
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmpNew;
	}
	
	/**
	 * Smooths alpha. The alpha of each nonzero pixel becomes the average of its own alpha and that
	 * of up to four edge neighbours, all read from the unchanged source, so earlier changes never
	 * feed later ones. For example, alpha 255 with neighbours 0, 0, 255 and 255 becomes 1020 / 5 =
	 * 204.
	 */
	public static Bitmap FixTrans(Bitmap bmp)
	{
		bmp.setHasAlpha(true);
		Bitmap bmpNew = bmp.copy(Bitmap.Config.ARGB_8888, true);
		
		HashMap<Point, Integer> map = new HashMap<Point, Integer>();
		
		for (int x = 0 ; x < bmpNew.getWidth() ; ++ x)
		{
			for (int y = 0 ; y < bmpNew.getHeight() ; ++ y)
			{
				int nColor = bmp.getPixel(x, y);
				// Pixels equal to 0 keep their value and are never averaged.
				if (nColor == 0)
					continue;
				
				int nA = Color.alpha(nColor);
				int nNum = 1;
				
				if (x > 0)
				{
					nA += Color.alpha(bmp.getPixel(x - 1, y));
					++ nNum;
				}
				if (y > 0)
				{
					nA += Color.alpha(bmp.getPixel(x, y - 1));
					++ nNum;
				}
				if (x < bmp.getWidth() - 1)
				{
					nA += Color.alpha(bmp.getPixel(x + 1, y));
					++ nNum;
				}
				if (y < bmp.getHeight() - 1)
				{
					nA += Color.alpha(bmp.getPixel(x, y + 1));
					++ nNum;
				}
				
				nA = nA / nNum;
				if ( nA != Color.alpha(nColor))
				{
					map.put(new Point(x, y), Color.argb(nA, 
							Color.red(nColor), Color.green(nColor), Color.blue(nColor)));
				}
			}
		}
		
		// Changes are collected first and written afterwards, so only pixels whose alpha actually
		// changed are rewritten.
		for (Point p : map.keySet())
		{
			bmpNew.setPixel(p.x, p.y, map.get(p));
		}
		return bmpNew;
	}
	
	
	/**
	 * Fills every pixel with nColor's RGB and takes the alpha from the loaded image's brightness,
	 * so white becomes opaque and black becomes transparent.
	 */
	public static Bitmap CreateAlpha(String strName, int nColor)
	{
		Bitmap bmp = Load(strName);
		bmp.setHasAlpha(true);
		Bitmap bmpN = bmp.copy(Bitmap.Config.ARGB_8888, true);
		
		for (int x = 0 ; x < bmpN.getWidth() ; ++ x)
		{
			for (int y = 0 ; y < bmpN.getHeight() ; ++ y)
			{
				int nColorAlpha = bmp.getPixel(x, y);
				int alpha = (Color.red(nColorAlpha) + Color.green(nColorAlpha) + Color.blue(nColorAlpha)) / 3;
				bmpN.setPixel(x, y, Color.argb(alpha & 0xff, Color.red(nColor), 
						Color.green(nColor), Color.blue(nColor)));
			}
		}
		
		return bmpN;
	}
	
	/**
	 * 返回圆形Bitmap，颜色是黑色渐变到透明 
	 */
	public static Bitmap DrawBitmap(int nSize)
	{
		int[] listColors =  //自定义颜色数组，共放了两个颜色值  
        { 
            0xFF000000,//黑色  
            0x00000000,//全透明  
        };  
		
		Bitmap bmp = Bitmap.createBitmap(nSize, nSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		
		Paint paint = new Paint();
		GradientDrawable drawable = new GradientDrawable();  
		drawable.setShape(GradientDrawable.RECTANGLE); //在GradientDrawable中有多个形状，我们选择矩形  
        drawable.setColors(listColors);//设置这个矩形的颜色  
        drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // Integer division: nSize 101 gives radius 50.
        drawable.setGradientRadius(nSize / 2);
        drawable.setSize(nSize, nSize);
        
        drawable.setBounds(0, 0, nSize, nSize);//设置这个矩形的范围  
        drawable.draw(canvas);
        
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
        
        return bmp;
	}
	
	public static Bitmap LoadBitmapMesh(Bitmap bitmap, float fX, float fY)
	{
		bitmap.setHasAlpha(true);
		Bitmap bmpNew = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		
		
        // Cells are about 4 pixels wide and high. A 100 x 80 bitmap gives 25 x 20 cells, 26 x 21
        // vertices and COUNT = 1092 floats.
        final int WIDTH = bitmap.getWidth() / 4;
        final int HEIGHT = bitmap.getHeight() / 4;
        final int COUNT = (WIDTH + 1) * (HEIGHT + 1) * 2;

        float[] verts = new float[COUNT];
        float[] orig = new float[COUNT];
        {
        	//更新Mesh固定点
            int index = 0;
            for (int y = 0; y <= HEIGHT; y++) 
            {
                // Maps a row index to a pixel row; the last row lands exactly on the bitmap
                // height.
                float fy = bitmap.getHeight() / (1.0f * HEIGHT) * y;
                for (int x = 0; x <= WIDTH; x++) 
                {
                	//更新固定点的x坐标
                    float fx = bitmap.getWidth() / (1.0f * WIDTH) * x;
                    
                    verts[index * 2 + 0] = orig[index * 2 + 0] = fx;
                    verts[index * 2 + 1] = orig[index * 2 + 1] = fy;
                    ++index;
                }
            }
        }
        
        // k steps over (x, y) pairs. Only vertices closer than 200 pixels to (fX, fY) move.
        for (int k = 0 ; k < COUNT ; k += 2)
        {
        	float x = orig[k+0]-fX;
        	float y = orig[k+1]-fY;
        	
        	float fDist = (float)Math.sqrt(x*x + y*y);
        	
        	if (fDist < 10.0f)
        	{
        		CustomLog.v("OUHE_IDE", "test");
        	}
        	
        	// The vertical lift is 20 * 20^(-d/200), so at distance 100 a vertex rises about 4.47
        	// pixels; for a vertex with nonzero horizontal offset the sideways shift is 4 *
        	// 10^(-d/200), about 1.26 pixels at that distance.
        	if (fDist < 200.0f)
        	{
        		verts[k+0] = (float) (orig[k+0] + (x/x) * (Math.pow(10, - fDist / 200.0f)) * 4.);
            	verts[k+1] = (float) (orig[k+1] - (Math.pow(20, - fDist / 200.0f)) * 20.);
        	}
        }

        Canvas canvas = new Canvas(bmpNew);
        // The mesh is drawn onto a copy that already holds the image, so areas the warp leaves
        // uncovered keep the original pixels.
        canvas.drawBitmapMesh(bitmap, WIDTH, HEIGHT, verts, 0, null, 0, null);
        
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		
		return bmpNew;
	}
}
