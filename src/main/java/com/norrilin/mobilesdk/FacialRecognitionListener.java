/*
 * Only completion and timeout hand over a face image, and on timeout that image can be null when
 * no frame was kept.
 */
package com.norrilin.mobilesdk;

import android.graphics.Bitmap;

/**
 * Hears the face capture screen: a live face, a timeout (with the best frame, if any) or a cancel.
 */
public interface FacialRecognitionListener {

    void onFacialRecognitionCompleted(Bitmap faceImage);

    void onFacialRecognitionTimedOut(Bitmap faceImage);

    void onFacialRecognitionCanceled();
}
