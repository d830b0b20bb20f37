/*
 * Crops a rectangle out of a bitmap and saves the crop as a PNG file, returning 0 on success and 1
 * on failure.
 */
package com.hs.util.graphic;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.hs.util.file.CustomLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 位图操作相关的函数合集
 */
public class HSBitmap{
	/**
	 * 创建一张新图片
	 * @param oSrc
	 * @param oRect
	 * @param oDst
	 * @return
	 */
	public static int CutBitmap(Bitmap oSrc, Rect oRect, File oDst)
	{
		if (null == oSrc) {
			return 1;
		}
		
		// The rectangle must lie inside oSrc; otherwise createBitmap throws before the try block
		// and the exception reaches the caller.
		Bitmap oBitmap = Bitmap.createBitmap(oSrc, oRect.left, oRect.top, oRect.width(), oRect.height());
		
		try {
			FileOutputStream oFOS = new FileOutputStream(oDst);
			// PNG is lossless, so the quality value 100 has no effect.
			oBitmap.compress(Bitmap.CompressFormat.PNG, 100, oFOS);
			oFOS.flush();
			oFOS.close();
		} catch (Exception e) {
			e.printStackTrace();
			CustomLog.e(e.getLocalizedMessage());
			return 1;
		}
		
		oBitmap.recycle();
		return 0;
	}
}
