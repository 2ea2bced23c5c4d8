/*
 * The callback receives the barcode camera itself, the frame taken, the coordinates found in it
 * and the scanned image.
 */
package com.norrilin.mobilesdk;

import android.graphics.Bitmap;

import com.norrilin.mobilesdk.detect.PDF417.CameraPDF417;

import java.util.HashMap;

/**
 * Hears the barcode camera when it read no barcode in time.
 */
public interface PDF417Listener {

    void onPdf417Captured(CameraPDF417 barcodeCamera, Bitmap imagebmp, HashMap<String, Object> coordinates, Bitmap scannedResult);
}
