// Stand-in for ClipPathLayout's PathGenerator (com.yxf.clippathlayout; not served by any registry): makes the
// clip path of a view, in the view's own coordinates, for its current size.
package com.yxf.clippathlayout.pathgenerator;

import android.graphics.Path;
import android.view.View;

public interface PathGenerator {

    /** old is the path made last time (null the first time), to be reset and reused. */
    Path generatePath(Path old, View view, int width, int height);
}
