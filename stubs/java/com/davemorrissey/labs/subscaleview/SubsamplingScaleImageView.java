// Stand-in for SubsamplingScaleImageView (com.davemorrissey.labs.subscaleview; not served by any registry):
// an ImageView that decodes the image (scaled down to at most MAX_SIDE pixels a side), turns it by the set
// orientation (or the file's EXIF orientation) and shows it fitted to the view. Pan and zoom settings are
// kept but there are no gestures.
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class SubsamplingScaleImageView extends ImageView {

    public static final int ORIENTATION_USE_EXIF = -1;
    public static final int PAN_LIMIT_INSIDE = 1;

    private static final int MAX_SIDE = 2048;

    private int orientation = 0;
    private boolean panEnabled = true;
    private int panLimit = PAN_LIMIT_INSIDE;
    private int minimumScaleType = 1;
    private int minimumDpi = 160;

    private Bitmap source;
    private int exifOrientation;
    private Bitmap shown;

    public SubsamplingScaleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public final void setOrientation(int orientation) {
        if (orientation != ORIENTATION_USE_EXIF && orientation != 0 && orientation != 90 && orientation != 180 && orientation != 270) {
            throw new IllegalArgumentException("Invalid orientation: " + orientation);
        }
        this.orientation = orientation;
        show();
    }

    public final void setPanEnabled(boolean panEnabled) {
        this.panEnabled = panEnabled;
    }

    public final void setPanLimit(int panLimit) {
        this.panLimit = panLimit;
    }

    public final void setMinimumScaleType(int scaleType) {
        this.minimumScaleType = scaleType;
    }

    public final void setMinimumDpi(int dpi) {
        this.minimumDpi = dpi;
    }

    public final void setImage(ImageSource imageSource) {
        if (imageSource == null) {
            throw new NullPointerException("imageSource must not be null");
        }
        if (source != null) {
            setImageDrawable(null);
            if (shown != null && shown != source) {
                shown.recycle();
            }
            source.recycle();
        }
        source = decode(imageSource.getUri());
        shown = null;
        exifOrientation = exif(imageSource.getUri());
        show();
    }

    private void show() {
        if (source == null) {
            return;
        }
        int degrees = orientation == ORIENTATION_USE_EXIF ? exifOrientation : orientation;
        Bitmap next = source;
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            next = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
        }
        Bitmap old = shown;
        shown = next;
        setImageBitmap(shown);
        if (old != null && old != source && old != shown) {
            old.recycle();
        }
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = open(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int sample = 1;
            while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            try (InputStream in = open(uri)) {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private InputStream open(Uri uri) throws java.io.IOException {
        if ("file".equals(uri.getScheme())) {
            return new java.io.FileInputStream(uri.getPath());
        }
        return getContext().getContentResolver().openInputStream(uri);
    }

    private static int exif(Uri uri) {
        if (!"file".equals(uri.getScheme())) {
            return 0;
        }
        try {
            int o = new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (o == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (o == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (o == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
