// Stand-in for toolsfinal BitmapUtils (cn.finalteam.toolsfinal; not served by any registry): scaling a
// bitmap to a given size or by a factor. The result is always a new bitmap, so the caller may recycle the original.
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

    public static Bitmap scaleImage(Bitmap org, float scaleWidth, float scaleHeight) {
        if (org == null) {
            return null;
        }
        return scaleImageTo(org, Math.max(1, Math.round(org.getWidth() * scaleWidth)),
                Math.max(1, Math.round(org.getHeight() * scaleHeight)));
    }
}
