/*
 * Holds the two card-side bitmaps as plain mutable fields: each setter replaces the stored
 * reference and each getter returns it as stored, null until that side is set.
 */
package com.zalleno.mobileapp.model;

import android.graphics.Bitmap;

/**
 * The front and back images of the card being scanned.
 */
public class ScanActivityModel {

    private Bitmap frontSideCardImage;
    private Bitmap backSideCardImage;

    public Bitmap getFrontSideCardImage() {
        return frontSideCardImage;
    }

    public void setFrontSideCardImage(Bitmap frontSideCardImage) {
        this.frontSideCardImage = frontSideCardImage;
    }

    public Bitmap getBackSideCardImage() {
        return backSideCardImage;
    }

    public void setBackSideCardImage(Bitmap backSideCardImage) {
        this.backSideCardImage = backSideCardImage;
    }
}
