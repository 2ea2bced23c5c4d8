/*
 * Base for the scan screens: a subclass calls startSdk and implements showCamera and
 * onCardCropped, and this class routes the SDK's callbacks to them. The licence check and a
 * granted permission both lead to showCamera, and both crop callbacks lead to onCardCropped. An
 * error or a cancel closes the screen. The other SDK callbacks do nothing unless a subclass
 * overrides them.
 */
package com.zalleno.mobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AppCompatActivity;

import com.norrilin.mobilesdk.Card;
import com.norrilin.mobilesdk.CardCroppingListener;
import com.norrilin.mobilesdk.LicenseDetails;
import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.NorrilinErrorListener;
import com.norrilin.mobilesdk.WebServiceListener;

import java.util.HashMap;

/**
 * What the app's scan screens share: they hear the ID-scanning SDK, check the app's SDK licence key,
 * open the SDK's camera once the key passes (again after the camera permission is granted), show the
 * SDK's errors under the screen's title, and close when a capture is cancelled.
 */
public abstract class SdkScanActivity extends AppCompatActivity implements WebServiceListener, NorrilinErrorListener, CardCroppingListener {
    private static final String TAG = "SdkScanActivity";

    /**
     * Assigned in startSdk and null before it, so subclasses may use it only after calling
     * startSdk.
     */
    protected NorrilinAndroidMobileSDKController controller;

    /** Sets this screen's listeners on the SDK and sends the app's licence key for its check. */
    protected void startSdk() {
        // The listeners are set first, so the result of the check started below reaches this
        // screen's callbacks.
        controller = NorrilinAndroidMobileSDKController.getInstance(this);
        controller.setNorrilinErrorListener(this);
        controller.setWebServiceListener(this);
        controller.setCardCroppingListener(this);
        NorrilinAndroidMobileSDKController.getInstance(this, getString(R.string.sdk_license_key));
    }

    /** Opens the SDK camera for what is to be captured next; the SDK checks the licence again first. */
    protected abstract void showCamera();

    /** A capture's crop, null when the SDK could not crop it. */
    protected abstract void onCardCropped(Bitmap bitmap);

    @Override
    public void validateLicenseKeyCompleted(LicenseDetails details) {
        showCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result counts, and the request code is not checked, so any granted
        // request reopens the camera.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showCamera();
        }
    }

    @Override
    public void didFailWithError(int code, String message) {
        // The error goes to the log as well as to a dialog.
        Log.e(TAG, "SDK error " + code + ": " + message);
        // The dialog's only button closes the screen.
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle(getTitle())
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> finish())
                .show();
    }

    @Override
    public void onCardCroppingFinish(Bitmap bitmap, int cardType, HashMap<String, Object> attributes) {
        // Both overloads lead here; the mirrored flag, card type and attributes are dropped.
        onCardCropped(bitmap);
    }

    @Override
    public void onCardCroppingFinish(Bitmap bitmap, boolean mirrored, int cardType, HashMap<String, Object> attributes) {
        onCardCropped(bitmap);
    }

    @Override
    public void onCancelCapture(Bitmap bitmap, HashMap<String, Object> attributes, Bitmap reference) {
        // Any cancel closes the screen; the partial crop and the reference frame are ignored.
        finish();
    }

    /**
     * Empty defaults; subclasses override the ones they need, as ScanLicActivity does for
     * onPDF417Finish and onBarcodeTimeOut.
     */
    @Override
    public void processImageServiceCompleted(Card card) {
    }

    @Override
    public void onCardCroppingStart(Activity activity) {
    }

    @Override
    public void onOriginalCapture(Bitmap bitmap) {
    }

    @Override
    public void onPDF417Finish(String pdf417Data) {
    }

    @Override
    public void onBarcodeTimeOut(Bitmap bitmap, HashMap<String, Object> attributes, Bitmap pdf417Image) {
    }

    @Override
    public void onCardImageCaptured() {
    }
}
