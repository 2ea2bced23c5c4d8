/*
 * Crops a card from an in-memory JPEG on a background thread and reports the result through the
 * base-class helpers. onPreExecute signals the start. doInBackground runs decodeAndCrop, which
 * decodes the bytes, feeds the pixels to a ZCard segmentor, scales and grades the crop, and may
 * replace the document type with the detected one. onPostExecute turns the crop to landscape,
 * notifies the listeners and drops its references. cardType starts equal to the requested type and
 * is overwritten on detection, so the type check in notifyCardCropped compares the values left by
 * decodeAndCrop.
 */
package com.norrilin.mobilesdk.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.detect.ImageProcessing;
import com.norrilin.mobilesdk.util.Utils;

import cvlib.imagemetrics.ImageMetrics;
import cvlib.zcard.ZCard;

public class CroppingTaskManual extends CroppingTaskBase {

    private static final String TAG = CroppingTaskManual.class.getName();
    private int cardType = 0;
    private int cropMargin = 17;
    /**
     * Read once at construction; when true, decodeAndCrop takes the output width and documentType
     * from the detected card.
     */
    private boolean assureIDMode = false;
    private int cropX;
    private int cropY;

    public CroppingTaskManual(Activity activity, byte[] jpegBytes, int width, int x, int y, int type, boolean mirrored, int margin) {
        this.activity = activity;
        this.imageBytes = jpegBytes;
        this.targetWidth = width;
        this.documentType = type;
        // If detection never succeeds, cardType keeps the requested type, so the later type check
        // compares that type with itself.
        this.cardType  = type;
        this.mirrored = mirrored;
        this.cropX = x;
        this.cropY = y;
        this.cropMargin = margin;
        assureIDMode = NorrilinAndroidMobileSDKController.getInstance().isAssureIDWS();
    }

    @Override
    protected Void doInBackground(String... params) {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        decodeAndCrop(this.targetWidth);
        return null;
    }

    @Override
    protected void onPreExecute() {
        if(Utils.getMemoryInfo(activity).lowMemory){
            Log.d("Memory", "low memory to process the image");
        }
        notifyCroppingStarted(activity);
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // Unless the controller allows capturing the original, it is recycled here and
        // notifyOriginalCaptured hands the listener null.
        if(!NorrilinAndroidMobileSDKController.getInstance().canCaptureOriginalImage())
        {
            if(originalBitmap != null)
            {
                originalBitmap.recycle();
                originalBitmap = null;
            }
        }
        // On one device model matched by Build.MODEL, the original is turned 180 degrees while it
        // is still kept, and so is the crop unless the document is a passport.
        if (originalBitmap != null && Build.MODEL.equalsIgnoreCase("Nexus 5X")) {
            Matrix matrix = new Matrix();
            matrix.postRotate(180);
            if(croppedBitmap != null && !(documentType == 2)) {
                croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, true);
            }
            if(originalBitmap != null) {
                originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
            }
        }

        // On that same model, a non-passport crop is then rotated by an angle that depends on the
        // display rotation; for example, ROTATION_0 gives 180 and ROTATION_90 gives 270.
        if (croppedBitmap != null && Build.MODEL.equalsIgnoreCase("Nexus 5X") && !(documentType == 2)) {
            int currentOrientation;
            WindowManager mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            currentOrientation = mWindowManager.getDefaultDisplay().getRotation();
            int angle = 0;
            switch (currentOrientation) {
                case Surface.ROTATION_0:
                    angle = 180;
                    break;
                case Surface.ROTATION_90:
                    angle = 270;
                    break;
                case Surface.ROTATION_180:
                    angle = 0;
                    break;
                default:
                    angle = 90;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, true);

        } else if (croppedBitmap != null && croppedBitmap.getHeight() >  croppedBitmap.getWidth()) {
            int currentOrientation;
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            currentOrientation = wm.getDefaultDisplay().getRotation();
            int angle = 0;
            switch (currentOrientation) {
                case Surface.ROTATION_0:
                    angle = 270;
                    break;
                case Surface.ROTATION_90:
                    angle = 180;
                    break;
                case Surface.ROTATION_180:
                    angle = 90;
                    break;
                default:
                    angle = 0;
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, true);
        }



        // onPostExecute runs on the UI thread, where runOnUiThread runs its action at once, so the
        // original-capture callback fires before the crop callback. Both callbacks finish the
        // activity and clear the active flag.
        notifyOriginalCaptured(this.activity, originalBitmap);
        notifyCardCropped(this.activity, croppedBitmap, this.mirrored, this.documentType, this.cardType, this.resultData);

        // Only this task's references are cleared; the bitmaps handed to the listeners are not
        // recycled.
        if (croppedBitmap != null) {
            croppedBitmap = null;
        }
        if (originalBitmap != null) {
            originalBitmap = null;
        }

        if (imageBytes != null) {
            imageBytes = null;
        }
        if (originalBytes != null) {
            originalBytes = null;
        }
    }

    //decodes jpeg bytes and calls SDK cropping method
    //converts byte[] to int[]
    //saves cropped image
    private void decodeAndCrop(int pWidth)
    {
        int[] output = null;
        int width = 0;
        int height = 0;
        croppedBitmap = null;
        ZCard segmentor = null;
        try
        {
            // A new segmentor is made per call, and once it exists the finally block calls e on
            // it.
            segmentor = new ZCard();
            segmentor.a();
            // imageBytes is released right after decoding. The pixel array below is a full copy of
            // width*height ints.
            originalBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            imageBytes = null;
            width = originalBitmap.getWidth();
            height = originalBitmap.getHeight();

            int[] pixels = new int[width * height];

            originalBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            // The original can be recycled at this point because segmentation reads only the pixel
            // copy taken above.
            if(!NorrilinAndroidMobileSDKController.getInstance().canCaptureOriginalImage())
            {
                if (originalBitmap != null) {
                    originalBitmap.recycle();
                    originalBitmap = null;
                }
            }

            // Only a result of 1 leads to a crop; any other result clears the bitmaps and byte
            // arrays and leaves croppedBitmap null.
            int result = segmentor.a(pixels, width, height);

            if (result == 1) {
                // In this branch cardType is set only to 2 or 0, depending on whether b reports a
                // passport.
                if(segmentor.b() == ZCard.CardType.passport)
                    cardType = 2;
                else
                    cardType = 0;

                // When assureIDMode is set or any type was requested, the detected type and a
                // fixed width replace the request. For example, a passport gives documentType 2
                // and pWidth 1478, so the later type check passes.
                if (assureIDMode || this.documentType == 4) {
                    if(segmentor.b() == ZCard.CardType.passport) {
                        pWidth = 1478;
                        documentType = 2;
                    }
                    else {
                        pWidth = 2024;
                        documentType = 0;
                    }
                }

                output = segmentor.a(pWidth);
                width = segmentor.d();
                height = segmentor.c();
                // The values read from d and c serve as the width and height of the pixel array,
                // and all of them must be non-zero to build the bitmap.
                if (output != null && width != 0 && height != 0) {
                    croppedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    croppedBitmap.setPixels(output, 0, width, 0, 0, width, height);
                }
                // Scales to pWidth while keeping the segmented aspect ratio; for example, 1000x630
                // with pWidth 2024 becomes 2024x1275 after truncation. A pWidth of 0 keeps the
                // native size.
                if (pWidth != 0 && croppedBitmap != null) {
                    croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, pWidth, (int) (pWidth / (((float) width) / height)), false);
                }

                if (croppedBitmap != null) {
                    // Grades are measured on the scaled crop, before the JPEG resolution step.
                    ImageMetrics imageMetrics = new ImageMetrics();
                    sharpnessGrade = imageMetrics.e(croppedBitmap);
                    glareGrade = imageMetrics.b(croppedBitmap);
                    if (sharpnessGrade >= this.sharpnessThreshold)
                        isSharp = true;
                    else isSharp = false;

                    if (glareGrade < this.glareThreshold) {
                        hasGlare = true;
                    } else {
                        hasGlare = false;
                    }
                    resultData.put("SHARPNESS_GRADE", sharpnessGrade);
                    resultData.put("IS_SHARP", isSharp);
                    resultData.put("GLARE_GRADE", glareGrade);
                    resultData.put("HAS_GLARE", hasGlare);
                }

                if (croppedBitmap != null) {
                    // The bitmap returned by ImageProcessing replaces the crop, using documentType
                    // as it stands after any replacement above.
                    croppedBitmap = ImageProcessing.setJpegResolution(croppedBitmap, documentType);
                }

            }
            else
            {
                if(croppedBitmap != null) {
                    croppedBitmap.recycle();
                    croppedBitmap = null;
                }
                if(!NorrilinAndroidMobileSDKController.getInstance().canCaptureOriginalImage())
                {
                    if(originalBitmap != null)
                    {
                        originalBitmap.recycle();
                        originalBitmap = null;
                    }
                }
                if(imageBytes != null) {
                    imageBytes = null;
                }
                if (originalBytes != null) {
                    originalBytes = null;
                }
            }
        }
        catch (OutOfMemoryError e)
        {
            // Out-of-memory is reported as error 8 with its message, while other exceptions are
            // only logged. In both cases onPostExecute still runs and notifies, possibly with a
            // null crop.
            if(NorrilinAndroidMobileSDKController.getInstance().getNorrilinErrorListener() != null)
                NorrilinAndroidMobileSDKController.getInstance().getNorrilinErrorListener().didFailWithError(8, e.getLocalizedMessage());
        }
        catch(Exception e){
            Utils.logMessage(TAG, e.getMessage());
        }
        finally {
            if(segmentor != null)
                segmentor.e();
        }
    }
}
