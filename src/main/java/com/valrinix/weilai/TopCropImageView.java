/*
 * Scales an ImageView's drawable through its image matrix so it fills the padded area without
 * centring. The top-left corner stays fixed, and the overflow on the right or bottom is cropped
 * away.
 */
package com.valrinix.weilai;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import i.x_2;

public class TopCropImageView extends x_2 {
    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The MATRIX scale type is what makes the matrix set in cropToFit take effect.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public final void cropToFit() {
        Drawable d = getDrawable();
        if (d == null) return;

        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (vw <= 0 || vh <= 0) return;

        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // Drawables with no intrinsic size report -1, so they return here and leave the previous
        // matrix in place.
        if (dw <= 0 || dh <= 0) return;

        // Taller case: 200x400 into a 300x300 view scales by 1.5 to 300x600, so 300 px overflow
        // the bottom.
        Matrix m = new Matrix();
        float scale;

        // Ratio above the view's ratio means relatively wider: scale by height, e.g. 400x200 into a
        // 300x300 view gives 1.5, so content overflows to the right.
        if ((float) dw / dh > (float) vw / vh) {
            // 图片更宽：缩放到填满高度
            scale = (float) vh / dh;
        } else {
            // 图片更高：缩放到填满宽度
            scale = (float) vw / dw;
        }

        // 不做居中，只让左上角对齐
        m.setScale(scale, scale);

        setImageMatrix(m);
    }


    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        cropToFit(); // 布局完成后再交给我们裁切
    }

    @Override
    public final boolean setFrame(int l, int t, int r, int b) {
        // frame 改变前先裁一次
        cropToFit();
        // The call before super.setFrame still sees the old size; the onLayout call recomputes the
        // matrix with the new one.
        return super.setFrame(l, t, r, b);
    }
}
