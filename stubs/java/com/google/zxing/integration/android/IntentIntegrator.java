// Stand-in for zxing-android-embedded's IntentIntegrator (not served by any registry), which opens the camera
// scanner, a device. This stand-in opens nothing: initiateScan only keeps the request. A scan result comes
// to the activity's onActivityResult as an Intent with "SCAN_RESULT" and "SCAN_RESULT_FORMAT".
package com.google.zxing.integration.android;

import android.app.Activity;

import java.util.Collection;
import java.util.Collections;

public class IntentIntegrator {

    public static final Collection<String> QR_CODE_TYPES = Collections.singletonList("QR_CODE");

    private final Activity activity;
    private String prompt;
    private int cameraId = -1;
    private boolean orientationLocked = true;
    private Collection<String> formats;

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    public IntentIntegrator setPrompt(String prompt) {
        this.prompt = prompt;
        return this;
    }

    public IntentIntegrator setCameraId(int cameraId) {
        this.cameraId = cameraId;
        return this;
    }

    public IntentIntegrator setOrientationLocked(boolean locked) {
        this.orientationLocked = locked;
        return this;
    }

    public final void initiateScan(Collection<String> desiredBarcodeFormats) {
        formats = desiredBarcodeFormats;
    }
}
