/*
 * The capture screens fetch this listener from the controller and report their progress through
 * it.
 */
package com.norrilin.mobilesdk;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Hears the card capture screens: the start of a crop, the original picture, the crop with its
 * grades, the barcode text, the barcode timeout and the cancel.
 */
public interface CardCroppingListener {

    void onCardCroppingStart(Activity activity);

    void onOriginalCapture(Bitmap bitmap);

    void onPDF417Finish(String pdf417Data);

    void onCardCroppingFinish(Bitmap bitmap, int cardType, HashMap<String, Object> attributes);

    void onCardCroppingFinish(Bitmap bitmap, boolean mirrored, int cardType, HashMap<String, Object> attributes);

    void onBarcodeTimeOut(Bitmap bitmap, HashMap<String, Object> attributes, Bitmap pdf417Image);

    /**
     * The manual screen's back press calls this with null bitmaps and an empty map, so an
     * implementation must accept nulls here.
     */
    void onCancelCapture(Bitmap bitmap, HashMap<String, Object> attributes, Bitmap reference);

    /**
     * The manual screen calls this as soon as the picture arrives, before cropping starts.
     */
    void onCardImageCaptured();
}
