// Stand-in for the daimajia slider's PagerIndicator (not served by any registry): a row of dots, one per
// slide, the current one highlighted.
package com.daimajia.slider.library.Indicators;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class PagerIndicator extends LinearLayout {

    private static final int SELECTED = 0xFFFFFFFF;
    private static final int UNSELECTED = 0x88FFFFFF;

    public PagerIndicator(Context context) {
        super(context);
        init();
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    // Called by SliderLayout when the slides or the current slide change.
    public void showPosition(int count, int position) {
        float density = getResources().getDisplayMetrics().density;
        int size = Math.max(1, (int) (6 * density));
        int margin = Math.max(1, (int) (3 * density));
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < count) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            addView(dot, lp);
        }
        for (int i = 0; i < count; i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == position ? SELECTED : UNSELECTED);
            getChildAt(i).setBackground(d);
        }
    }
}
