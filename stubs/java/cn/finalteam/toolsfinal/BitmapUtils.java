// Stand-in for toolsfinal BitmapUtils (cn.finalteam.toolsfinal; not served by any registry): scaling a
// bitmap to a given size. The result is always a new bitmap, so the caller may recycle the original.
package cn.finalteam.toolsfinal;

import android.graphics.Bitmap;

public class BitmapUtils {

    public static Bitmap scaleImageTo(Bitmap org, int newWidth, int newHeight) {
        if (org == null) {
            return null;
        }
        if (org.getWidth() == newWidth && org.getHeight() == newHeight) {
            return org.copy(org.getConfig() != null ? org.getConfig() : Bitmap.Config.ARGB_8888, org.isMutable());
        }
        return Bitmap.createScaledBitmap(org, newWidth, newHeight, true);
    }
}
