package com.norrilin.mobilesdk.detect;

import android.app.Activity;

/**
 * The card capture screens' base. Only what the preview calls so far; the screen itself comes with
 * the capture screens.
 */
public class CameraCardDetectActivityBase extends Activity {

    public void setHoldSteadyTextVisibility(int visibility) {
    }
}
