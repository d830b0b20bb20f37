/*
 * Widens the text view's measured width by two pixels, keeps its measured height, and sets a fully
 * transparent shadow so the shadow itself draws nothing visible.
 */
package com.valrinix.ui;

import android.content.Context;
import android.util.AttributeSet;

import i.q0_2;

/**
 * 只负责把“被裁掉的像素”算回来，不画任何东西。
 */
public class NoClipTextView extends q0_2 {

    // 构造方法
    public NoClipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShadowLayer(1.5f, 0f, 0f, 0x00000000);
        setIncludeFontPadding(true);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A. 原始宽度共扩 2 px
        final int extra = 2;
        int desiredW = getMeasuredWidth() + extra;

        // B. 高度不变
        int desiredH = getMeasuredHeight();

        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);
        // The widened size is set without checking the measure spec, so an EXACTLY 100 px width
        // still measures as 102.
        setMeasuredDimension(desiredW, desiredH);
    }

}
