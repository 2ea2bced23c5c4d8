/*
 * Crops a card from a JPEG by way of a temporary file, either for the front or for a barcode side.
 * doInBackground writes the bytes to a fixed file in the app's private directory and decodes an
 * original bitmap from the same bytes. cropFromTempPhoto then decodes the file, segments it with
 * ZCard, scales the crop and grades sharpness and glare. onPostExecute rotates the crop on one
 * device model, then either reports through the base-class helpers with both types set to 0 or,
 * for a barcode side, hands the crop and grades to the BarcodeCroppingListener.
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
import com.norrilin.mobilesdk.detect.PDF417.BarcodeCroppingListener;
import com.norrilin.mobilesdk.util.Utils;

import cvlib.imagemetrics.ImageMetrics;
import cvlib.zcard.ZCard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CroppingTaskPDF417 extends CroppingTaskBase {

    // To be provided by initializer
    private boolean isBarcodeSide = false;
    private static final String TAG = CroppingTaskPDF417.class.getName();
    private BarcodeCroppingListener barcodeListener = null;

    /**
     * Front-side form: with no barcode listener, results go only through the controller's
     * listeners.
     */
    public CroppingTaskPDF417(Activity activity, byte[] jpegBytes, int width)
    {
        this.activity = activity;
        this.isBarcodeSide = false;
        this.originalBytes = jpegBytes;
        this.targetWidth = width;
        this.barcodeListener  = null;
    }

    @Override
    protected Void doInBackground(String... params) {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        // The file is written first. The original is decoded from the bytes whether or not the
        // write succeeded, and the bytes are dropped afterwards.
        boolean success = savePhotoToTemp(this.originalBytes);
        if(originalBytes != null)
            originalBitmap = BitmapFactory.decodeByteArray(originalBytes, 0, originalBytes.length);
        this.originalBytes = null;
        // A failed write skips cropping, so onPostExecute receives a null croppedBitmap.
        if(success) {
            cropFromTempPhoto(this.targetWidth);
            return null;
        }
        else
        {
            if (croppedBitmap != null)
                croppedBitmap.recycle();
            croppedBitmap = null;
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        if(Utils.getMemoryInfo(activity).lowMemory){
            Log.d("Memory", "low memory to process the image");
        }
        // The barcode side does not signal a start, and later it neither finishes the activity nor
        // clears the active flag.
        if(!isBarcodeSide)
            notifyCroppingStarted(activity);
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // On one device model matched by Build.MODEL, the crop is rotated by an angle that depends
        // on the display rotation; for example, ROTATION_90 gives 270. documentType is not set in
        // this class, so it keeps its default of 0.
        if (croppedBitmap != null && Build.MODEL.equalsIgnoreCase("Nexus 5X")) {
            if (!(documentType == 2)) {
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
            }
        }
        if(!isBarcodeSide) {
            if(!NorrilinAndroidMobileSDKController.getInstance().canCaptureOriginalImage())
            {
                if(originalBitmap != null)
                {
                    originalBitmap.recycle();
                    originalBitmap = null;
                }
            }
            // Both types are passed as 0, so the type check passes and the mirrored overload
            // receives mirrored, which stays false here. The crop callback fires before the
            // original-capture callback.
            notifyCardCropped(this.activity, croppedBitmap, this.mirrored, 0, 0, resultData);
            notifyOriginalCaptured(this.activity, originalBitmap);
            originalBitmap = null;
        }
        else{
            // The barcode path does not pass on the original bitmap and does not recycle it.
            if(barcodeListener != null)
                barcodeListener.onCroppingBarcodeSideFinished(croppedBitmap, this.resultData);
        }
        croppedBitmap = null;
    }

    //saves original photo (byte array) as a temporary file (jpeg format)
    protected boolean savePhotoToTemp(byte[] data) {
        // Returns true only after the whole array has been written. Any old file of the same name
        // is removed first, and an IOException is logged and gives false.
        boolean ret = false;
        FileOutputStream outStream = null;
        // Same folder and file name that cropFromTempPhoto reads and then deletes.
        File tempFolder = activity.getDir("NorrilinMobileSDK", Context.MODE_PRIVATE);
        File file = new File(tempFolder, "NorrilinTempPhoto.jpg");
        if (file.exists()) {
            file.delete();
        }
        try {
            outStream = new FileOutputStream(file);
            outStream.write(data);
            ret = true;
        } catch (IOException e) {
            Utils.logMessage(TAG, "Exception while saving the photo ..");
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                    outStream.flush();
                } catch (IOException e2) {
                }
            }
        }
        return ret;
    }

    //crops the photo that was saved in the temp folder previously
    private void cropFromTempPhoto(int pWidth)
    {
        System.gc();
        FileInputStream is = null;
        croppedBitmap = null;
        ZCard segmentor = null;

        try
        {
            segmentor = new ZCard();
            segmentor.a();
            File tempFolder = activity.getDir("NorrilinMobileSDK", Context.MODE_PRIVATE);
            File file = new File(tempFolder, "NorrilinTempPhoto.jpg");
            try{
                is = new FileInputStream(file);
            }
            catch (FileNotFoundException e){
            }

            Bitmap bitmap = BitmapFactory.decodeStream(is);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width*height];
            int[] output = null;

            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            int result = segmentor.a(pixels, width, height);
            // Unlike the manual task, detection here changes neither cardType nor documentType,
            // and the crop is not passed through ImageProcessing.
            if(result == 1) {
                output = segmentor.a(pWidth);
                width = segmentor.d();
                height = segmentor.c();
                if ((output != null) && (width != 0) && (height != 0)) {
                    croppedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    croppedBitmap.setPixels(output, 0, width, 0, 0, width, height);
                }
                if (pWidth != 0) {
                    // Keeps the aspect ratio: width 1000 and height 630 with pWidth 2024 give
                    // 2024x1275.
                    croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, pWidth, (int) (pWidth / (((float) width) / (float) height)), false);
                }
            }
            // Grading runs only when a crop bitmap exists, with the base-class thresholds and the
            // same four resultData keys.
            if(croppedBitmap != null) {

                ImageMetrics imageMetrics = new ImageMetrics();
                sharpnessGrade = imageMetrics.e(croppedBitmap);
                glareGrade = imageMetrics.b(croppedBitmap);
                if(sharpnessGrade >= this.sharpnessThreshold)
                    isSharp = true;
                else isSharp = false;

                if(glareGrade< this.glareThreshold) {
                    hasGlare = true;
                }
                else {
                    hasGlare = false;
                }
                resultData.put("SHARPNESS_GRADE", sharpnessGrade);
                resultData.put("IS_SHARP", isSharp);
                resultData.put("GLARE_GRADE", glareGrade);
                resultData.put("HAS_GLARE", hasGlare);
            }

        }
        catch(OutOfMemoryError e) {
            // Out-of-memory becomes error 8; any other exception is only logged, and croppedBitmap
            // keeps whatever it held.
            if (NorrilinAndroidMobileSDKController.getInstance().getNorrilinErrorListener() != null)
                NorrilinAndroidMobileSDKController.getInstance().getNorrilinErrorListener().didFailWithError(8, e.getLocalizedMessage());
        }
        catch(Exception e) {
            Utils.logMessage(TAG, e.getMessage());
        }
        finally {
            try {
                // Deletes the temp file whether or not cropping succeeded, then closes the stream
                // if one was opened.
                File tempFolder = activity.getDir("NorrilinMobileSDK", Context.MODE_PRIVATE);
                File file = new File(tempFolder, "NorrilinTempPhoto.jpg");
                file.delete();
                if (is != null) {
                    is.close();
                }
            } catch (IOException e2) {
            }
        }

        // Here e is called after the try statement rather than inside finally.
        if(segmentor != null)
            segmentor.e();
    }


    /**
     * Barcode-side form: with isBarcodeSide true, onPreExecute skips the start signal and results
     * go to the given listener.
     */
    public CroppingTaskPDF417( BarcodeCroppingListener listener, Activity activity, boolean isBarcodeSide, byte[] jpegBytes, int pWidth)
    {
        this.originalBytes = jpegBytes;
        this.activity = activity;
        this.isBarcodeSide = isBarcodeSide;
        this.targetWidth = pWidth;
        this.barcodeListener = listener;
    }

}
