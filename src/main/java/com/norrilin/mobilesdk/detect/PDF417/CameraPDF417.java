package com.norrilin.mobilesdk.detect.PDF417;

import android.app.Activity;

/**
 * The barcode capture screen that showCameraInterfacePDF417 starts. Only what the controller calls
 * so far; the screen itself comes with the capture screens.
 */
public class CameraPDF417 extends Activity {

    public void pauseScanning() {
    }

    public void resumeScanning() {
    }
}
