// Stand-in for zxing-android-embedded's IntentIntegrator (not served by any registry), which opens the camera
// scanner, a device. initiateScan starts the scanner screen for a result (request code REQUEST_CODE); no
// screen in this build answers it: the camera is the host's part. The scan result comes back to the
// activity's onActivityResult as an Intent with "SCAN_RESULT" and "SCAN_RESULT_FORMAT".
package com.google.zxing.integration.android;

import android.app.Activity;
import android.content.Intent;

import java.util.Collection;
import java.util.Collections;

public class IntentIntegrator {

    public static final int REQUEST_CODE = 0x0000c0de;
    public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    public static final Collection<String> QR_CODE_TYPES = Collections.singletonList("QR_CODE");

    private final Activity activity;
    private String prompt;
    private int cameraId = -1;
    private boolean orientationLocked = true;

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
        Intent it = new Intent(SCAN_ACTION).putExtra("PROMPT_MESSAGE", prompt).putExtra("SCAN_CAMERA_ID", cameraId)
                .putExtra("SCAN_ORIENTATION_LOCKED", orientationLocked)
                .putExtra("SCAN_FORMATS", String.join(",", desiredBarcodeFormats));
        activity.startActivityForResult(it, REQUEST_CODE);
    }
}
