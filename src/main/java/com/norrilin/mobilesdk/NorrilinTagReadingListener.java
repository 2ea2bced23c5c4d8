/*
 * Success hands over the parsed chip details with two bitmaps; failure hands over only a message
 * text.
 */
package com.norrilin.mobilesdk;

import android.graphics.Bitmap;

/**
 * Hears the end of an e-passport chip read: the chip's details with its face and displayed
 * images, or the reason the read failed.
 */
public interface NorrilinTagReadingListener {

    void tagReadSucceeded(NorrilinNFCCardDetails cardDetails, Bitmap faceImage, Bitmap signatureImage);

    void tagReadFailed(String message);
}
