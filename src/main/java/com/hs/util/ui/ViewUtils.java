/*
 * Static helpers for views and bitmaps. They remove tagged views recursively and convert between
 * dp, sp and pixels using display density. They also render text onto a white bitmap sized from a
 * picture, encode a string as a trimmed black-and-white QR bitmap, and hide the soft keyboard.
 */
package com.hs.util.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewUtils {
	//移除view via its Tag
	public static int RemoveViewByTag(ViewGroup parent, String tag){
		View v;
		for (int i = 0; i < parent.getChildCount(); i++) {
			v = parent.getChildAt(i);
			
			// A null tag never matches; a tag that is not a String throws ClassCastException.
			if (tag.equals((String) v.getTag())) {
				parent.removeViewAt(i);
				// Removing shifts later children down, so the index steps back to test the child
				// that moved into slot i. A matched view goes with its subtree, which is not
				// searched.
				i--;
			}else if (v instanceof ViewGroup) {
				RemoveViewByTag((ViewGroup)v, tag);
			}
		}
		return 0;
	}
	

	//以dp为单位获取指定大小。用于处理UI上的缩放
	public static int getPXbyDP(Context context, float dp)
	{  
	    float scale = context.getResources().getDisplayMetrics().density;  
	    // Adding 0.5 before truncating rounds: 10 dp at density 2.75 gives 27.5+0.5, so 28 px.
	    return (int) (dp * scale + 0.5f);  
	}  
	//以px为单位获取指定大小。用于处理UI上的缩放
	public static int getDPbyPX(Context context, float px)
	{  
	    float scale=context.getResources().getDisplayMetrics().density ;  
	    // 28 px at density 2.75 is 10.18, plus 0.5 truncates to 10 dp.
	    return (int) (px / scale + 0.5f);
	}  
	
	//以sp为单位获取指定大小。用于处理UI上的缩放
	public static int getPXbySP(Context context, float sp)
	{
		
		// applyDimension's result is truncated here, not rounded like the dp helpers.
		return  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());  
	}


	/**
	 * 生成与图片同宽的白底位图，并按行绘制文字
	 */
	public static Bitmap appendTextToPicture(Context context, Bitmap bitmap, String text){
		// 24 dp serves as both font size and line spacing. Only the source bitmap's width and
		// height are used, never its pixels.
		int textHeight = ViewUtils.getPXbyDP(context, 24);

		int nStartX = 0 ;
		int nStartY = 0 + textHeight;

		int nPictureWidth = bitmap.getWidth();
		// The height starts one line taller than the picture, then grows by one line per wrap and
		// once at the end; with empty text the loop is skipped. Example: a 200 px picture,
		// textHeight 48 and one wrap give 248, 296, then 344, and the bitmap is created at
		// 344+48=392.
		int nPictureHeight = bitmap.getHeight() + nStartY;

		Paint paint = new Paint(); //设置画笔
		Typeface font = Typeface.create("宋体", Typeface.BOLD);
		paint.setColor(Color.BLACK);
		paint.setTypeface(font);
		paint.setTextSize(textHeight);
		List<String> lineList = new ArrayList<>();

		int i = 0;
		String lineText = "";
		while (i < text.length()) {
			int nOffset = 0;

			// 此类字符按两个一组读取
			if ( Character.getType(text.charAt(i)) == Character.OTHER_LETTER ){
				if ( i+1 < text.length() ){
					lineText += text.substring(i, i+2);
				} else {
					lineText += text.substring(i, i+1);
				}
				nOffset = 2;
			}
			else{
				lineText += text.substring(i, i+1);
				nOffset = 1;
			}

			float measureText = paint.measureText(lineText);
			// A line is closed once its measured width passes the picture width, and it is stored
			// including the characters just appended.
			if (measureText > nPictureWidth) {//超出当前行宽
				lineList.add(lineText);
				nPictureHeight += textHeight;
				lineText = "";
			}

			i += nOffset;
			if (i >= text.length()) {
				if (!lineText.isEmpty()) {
					lineList.add(lineText);
				}
				nPictureHeight += textHeight;
				break;
			}
		}

		Bitmap croppedBitmap = Bitmap.createBitmap(nPictureWidth, nPictureHeight + textHeight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(croppedBitmap);
		canvas.drawColor(Color.WHITE);

		// drawText treats y as the baseline, so the first line starts one text height down to stay
		// inside the bitmap.
		nStartY = 0 + textHeight;
		for (String str : lineList) {
			canvas.drawText(str, nStartX, nStartY, paint);
			nStartY += textHeight;
		}
		return croppedBitmap;
	}


	public static Bitmap GetQR(String strText){
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Margin 0 removes the quiet zone the encoder would otherwise add.
		hints.put(EncodeHintType.MARGIN, 0); // 边框距,值可以改，可以试下。

		QRCodeWriter writer = new QRCodeWriter();
		try {
			// The encoder scales modules to fit 512x512 and pads the rest. getEnclosingRectangle
			// returns left, top, width and height of the set bits, which the copy below uses to
			// crop that padding.
			BitMatrix bitMatrix = writer.encode(strText, BarcodeFormat.QR_CODE, 512, 512, hints);
			int[] rec = bitMatrix.getEnclosingRectangle();
			int resWidth = rec[2] + 1;
			int resHeight = rec[3] + 1;
			// 裁掉二维码四周的空白
			BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
			resMatrix.clear();

			for (int i = 0; i < resWidth; i++) {
				for (int j = 0; j < resHeight; j++) {
					if (bitMatrix.get(i + rec[0], j + rec[1]))
						resMatrix.set(i, j);
				}
			}
			int mWidth  = resMatrix.getWidth();
			int mHeight = resMatrix.getHeight();
			int[] data = new int[mWidth * mHeight];
			for (int y = 0; y < mHeight; y++) {
				for (int x = 0; x < mWidth; x++) {
					// Set modules become 0x00000000, which RGB_565 stores as black since it has no
					// alpha; unset modules become white. The output size depends on the module
					// scale, not a fixed 512.
					if (resMatrix.get(x, y))
						data[y * mWidth + x] = 0x00000000;
					else
						data[y * mWidth + x] = 0xffffffff;
				}
			}

			return Bitmap.createBitmap(data, 0, mWidth, mWidth, mHeight, Bitmap.Config.RGB_565);
		}
		catch (WriterException e) {
			// Encoding failures, such as text too long for a QR code, return null, so callers must
			// check.
			e.printStackTrace();
			return null;
		}
	}

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity pActivity) {
        // 获取InputMethodManager
        InputMethodManager inputManager = (InputMethodManager) pActivity
                .getSystemService(pActivity.INPUT_METHOD_SERVICE);
        // Each check exits quietly: no active input method, no focused view, or a focused view not
        // attached to a window means there is nothing to hide.
        if (inputManager.isActive()) {
            if (pActivity.getCurrentFocus() != null) {
                if (pActivity.getCurrentFocus().getWindowToken() != null) {
                    // 如果键盘显示，则隐藏键盘
                    inputManager
                            .hideSoftInputFromWindow(pActivity.getCurrentFocus()
                                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

}
