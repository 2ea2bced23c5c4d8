/*
 * Base for the background tasks that turn a captured card image into a cropped bitmap and report
 * it. Subclasses fill the protected input fields in their constructors, compute originalBitmap,
 * croppedBitmap and the quality grades off the main thread, then call the static notify helpers
 * from onPostExecute. notifyCroppingStarted marks the AppContext active, and the finishing helpers
 * set the face state to FINISHED, finish the capture activity and clear the active flag. Listeners
 * are looked up on the controller singleton at each call.
 */
package com.norrilin.mobilesdk.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.TaskState;

import java.util.HashMap;

public abstract class CroppingTaskBase extends AsyncTask<String, Void, Void>{
    protected Activity activity;
    protected byte[] imageBytes;
    protected byte[] originalBytes;
    protected int targetWidth;
    protected int documentType;
    protected boolean mirrored;

 // To be filled and stored in completion handler
    protected Bitmap originalBitmap = null;
    protected Bitmap croppedBitmap = null;
    /**
     * Grades start at 0 and the flags at false, and these defaults stand when no crop bitmap is
     * produced.
     */
    protected float sharpnessGrade = 0f;
    protected boolean isSharp = false;
    protected float glareGrade = 0f;
    protected boolean hasGlare = false;
    protected HashMap<String, Object> resultData = new HashMap<String, Object>();

    /**
     * A crop counts as sharp when its grade is at least 0.3; for example, 0.25 gives isSharp
     * false.
     */
    protected float sharpnessThreshold = 0.3f;
    /**
     * Glare works the other way round: a grade below 0.88, for example 0.80, sets hasGlare true.
     */
    protected float glareThreshold = 0.88f;

    /**
     * Runs on the UI thread. It rejects a bad crop or a wrong document type through the error
     * listener, and otherwise passes the bitmap to the cropping listener. A null croppedBitmap
     * skips the size check and can still reach the listener.
     */
    protected static void notifyCardCropped(final Activity activity, final Bitmap croppedBitmap, final Boolean mirrored, final int documentType, final int cardType, final HashMap<String, Object> resultData)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppContext.getInstance().setFaceState(TaskState.FINISHED);
                // The activity is finished before any listener runs, on the error paths as well.
                activity.finish();
                if (croppedBitmap != null) {
                    if (!CroppingTaskBase.isValidCrop(croppedBitmap.getWidth(), croppedBitmap.getHeight(), cardType)) {
                        if (NorrilinAndroidMobileSDKController.getInstance().getNorrilinErrorListener() != null)
                            NorrilinAndroidMobileSDKController.getInstance().getNorrilinErrorListener().didFailWithError(8, "Unable to crop document.");
                        AppContext.getInstance().setActive(false);
                        return;
                    }
                }
                // document types: 0 = ID, 1 = medical card, 2 = passport, 4 = any type
                if (!NorrilinAndroidMobileSDKController.getInstance().isAssureIDWS())
                    if (documentType != cardType && documentType != 4 && !(documentType == 1 && cardType == 0)) {
                        if (NorrilinAndroidMobileSDKController.getInstance().getNorrilinErrorListener() != null)
                            NorrilinAndroidMobileSDKController.getInstance().getNorrilinErrorListener().didFailWithError(16, (documentType == 2 && cardType == 0) ? "Incorrect document type scanned. Passport was expected,but ID was scanned." : ((documentType == 0 && cardType == 2) ? "Incorrect document type scanned. ID was expected, but Passport was scanned." : ((documentType == 1 && cardType == 2) ? "Incorrect document type scanned. Medical Card was expected,but Passport was scanned." : "Incorrect document type scanned.")));
                        AppContext.getInstance().setActive(false);
                        return;
                    }
                if (NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null) {
                    // Only documentType 0 uses the overload that carries the mirrored flag.
                    if(documentType == 0)
                        NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCardCroppingFinish(croppedBitmap, mirrored, cardType, resultData);
                    else
                        NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCardCroppingFinish(croppedBitmap, cardType, resultData);
                }
                // Each of the three exits clears the active flag that notifyCroppingStarted set.
                AppContext.getInstance().setActive(false);
            }});
    }

    protected static void notifyOriginalCaptured(final Activity activity, final Bitmap originalBitmap)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppContext.getInstance().setFaceState(TaskState.FINISHED);
                activity.finish();
                if (NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null) {
                    NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onOriginalCapture(originalBitmap);
                }
                AppContext.getInstance().setActive(false);
            }});
    }

    protected static void notifyCroppingStarted(final Activity activity)
    {
        // Set on the calling thread before posting, so the flag is already true when the start
        // callback runs.
        AppContext.getInstance().setActive(true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null) {
                    NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCardCroppingStart(activity);
                }
            }
        });
    }

    /**
     * Returns true for every input, so the size check in notifyCardCropped never rejects a crop.
     */
    protected static boolean isValidCrop(float width, float height, int cardType) {
            return true;
    }
}
