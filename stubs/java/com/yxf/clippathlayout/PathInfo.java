// Stand-in for ClipPathLayout's PathInfo (com.yxf.clippathlayout; not served by any registry): ties a
// PathGenerator to a child of a ClipPathFrameLayout, which then clips that child's drawing (apply flag 1)
// and its touches (apply flag 2) to the path: inside it (clip type 0) or outside it (clip type 1).
// Anti-aliased clipping is not done.
package com.yxf.clippathlayout;

import android.graphics.Path;
import android.view.View;

import com.yxf.clippathlayout.impl.ClipPathFrameLayout;
import com.yxf.clippathlayout.pathgenerator.PathGenerator;

public class PathInfo {

    public static final int APPLY_FLAG_DRAW = 1;
    public static final int APPLY_FLAG_TOUCH = 2;
    public static final int CLIP_TYPE_IN = 0;
    public static final int CLIP_TYPE_OUT = 1;

    private final PathGenerator generator;
    private final View view;
    private final int applyFlag;
    private final int clipType;
    private Path path;

    private PathInfo(Builder b) {
        generator = b.generator;
        view = b.view;
        applyFlag = b.applyFlag;
        clipType = b.clipType;
    }

    public View getView() {
        return view;
    }

    public boolean applies(int flag) {
        return (applyFlag & flag) != 0;
    }

    public int getClipType() {
        return clipType;
    }

    /** The path for the view's current size. */
    public Path getPath() {
        path = generator.generatePath(path, view, view.getWidth(), view.getHeight());
        return path;
    }

    /** The view must already be a child of a ClipPathFrameLayout. */
    public void apply() {
        if (!(view.getParent() instanceof ClipPathFrameLayout)) {
            throw new IllegalStateException("the view's parent is not a ClipPathFrameLayout");
        }
        ((ClipPathFrameLayout) view.getParent()).apply(this);
    }

    public static class Builder {
        private final PathGenerator generator;
        private final View view;
        private int applyFlag = APPLY_FLAG_DRAW | APPLY_FLAG_TOUCH;
        private int clipType = CLIP_TYPE_IN;

        public Builder(PathGenerator generator, View view) {
            this.generator = generator;
            this.view = view;
        }

        public Builder setApplyFlag(int flag) {
            applyFlag = flag;
            return this;
        }

        public Builder setClipType(int type) {
            clipType = type;
            return this;
        }

        public Builder setAntiAlias(boolean antiAlias) {
            return this;
        }

        public PathInfo create() {
            return new PathInfo(this);
        }
    }
}
