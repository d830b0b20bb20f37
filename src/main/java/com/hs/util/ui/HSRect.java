/*
 * Rebuilds a view's rectangle from its RelativeLayout margins and size, so it needs
 * RelativeLayout.LayoutParams; other params throw ClassCastException.
 */
package com.hs.util.ui;

import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

public class HSRect {
    public static Rect GetRectFromRelativeLayout(View view)
    {
        RelativeLayout.LayoutParams pParams = (RelativeLayout.LayoutParams)view.getLayoutParams();

        Rect rect = new Rect();
        rect.left = pParams.leftMargin;
        // Uses the declared width and height, not the measured size: leftMargin 10 with width 100
        // gives left 10, right 110. MATCH_PARENT or WRAP_CONTENT are negative constants, which put
        // right left of left.
        rect.right = rect.left + pParams.width;
        rect.top = pParams.topMargin;
        rect.bottom = rect.top + pParams.height;

        return rect;
    }
}
