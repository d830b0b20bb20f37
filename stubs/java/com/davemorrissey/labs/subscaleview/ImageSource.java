// Stand-in for SubsamplingScaleImageView's ImageSource (not served by any registry): an image given by Uri;
// a plain path is taken as a file.
package com.davemorrissey.labs.subscaleview;

import android.net.Uri;

public final class ImageSource {

    private final Uri uri;

    private ImageSource(Uri uri) {
        this.uri = uri;
    }

    public static ImageSource uri(String uri) {
        if (uri == null) {
            throw new NullPointerException("Uri must not be null");
        }
        if (!uri.contains("://")) {
            return new ImageSource(Uri.fromFile(new java.io.File(uri)));
        }
        return new ImageSource(Uri.parse(uri));
    }

    Uri getUri() {
        return uri;
    }
}
