// Stand-in for ClipPathLayout's ClipPathFrameLayout (com.yxf.clippathlayout; not served by any registry): a
// FrameLayout that clips the children given a PathInfo to their paths, when drawing and when a touch starts.
package com.yxf.clippathlayout.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.yxf.clippathlayout.PathInfo;

import java.util.HashMap;
import java.util.Map;

public class ClipPathFrameLayout extends FrameLayout {

    private final Map<View, PathInfo> infos = new HashMap<>();

    public ClipPathFrameLayout(Context context) {
        super(context);
    }

    public void apply(PathInfo info) {
        infos.put(info.getView(), info);
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        PathInfo info = infos.get(child);
        if (info == null || !info.applies(PathInfo.APPLY_FLAG_DRAW)) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int save = canvas.save();
        Path p = new Path(info.getPath());
        p.offset(child.getLeft(), child.getTop());
        if (info.getClipType() == PathInfo.CLIP_TYPE_IN) {
            canvas.clipPath(p);
        } else {
            canvas.clipOutPath(p);
        }
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        return result;
    }

    // A touch that starts where a clipped child is cut away reaches neither that child nor the others.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (PathInfo info : infos.values()) {
                View child = info.getView();
                int x = (int) ev.getX() - child.getLeft();
                int y = (int) ev.getY() - child.getTop();
                if (child.getParent() != this || !info.applies(PathInfo.APPLY_FLAG_TOUCH)
                        || x < 0 || y < 0 || x >= child.getWidth() || y >= child.getHeight()) {
                    continue;
                }
                Region region = new Region();
                region.setPath(info.getPath(), new Region(0, 0, child.getWidth(), child.getHeight()));
                if (region.contains(x, y) != (info.getClipType() == PathInfo.CLIP_TYPE_IN)) {
                    return false;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
