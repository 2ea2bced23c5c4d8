/*
 * Callback through which a barcode-side cropping task hands back its cropped bitmap and a map of
 * result data.
 */
package com.norrilin.mobilesdk.detect.PDF417;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Hears the crop of a barcode side, with its grades.
 */
public interface BarcodeCroppingListener {

    void onCroppingBarcodeSideFinished(Bitmap croppedBitmap, HashMap<String, Object> resultData);
}
