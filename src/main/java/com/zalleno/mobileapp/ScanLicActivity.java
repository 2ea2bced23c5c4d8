/*
 * Runs a two-sided licence capture across asynchronous SDK callbacks. Choosing a region leads to
 * startSdk, whose licence check lands in validateLicenseKeyCompleted; that resets the capture
 * state and opens the front camera, and each crop then moves backSide forward. The back crop and
 * the barcode can arrive in either order, so whichever comes second calls processLicence, guarded
 * by backCaptured and barcode. The outcome returns through onActivityResult or
 * processImageServiceCompleted, and both end in showCustomer.
 */
package com.zalleno.mobileapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.lanvetec.library.ScanResultActivity;
import com.lanvetec.library.api.ApiURL;
import com.norrilin.mobilesdk.Card;
import com.norrilin.mobilesdk.DriversLicenseCard;
import com.norrilin.mobilesdk.LicenseDetails;
import com.norrilin.mobilesdk.ProcessImageRequestOptions;
import com.zalleno.mobileapp.model.ScanActivityModel;
import com.zalleno.mobileapp.network.Preferences;
import com.zalleno.mobileapp.util.DataContext;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Scans a driver's license: the region from RegionList, the SDK's licence check, the front with the
 * card camera, the back with the barcode camera (USA and Canada) or the card camera (other regions),
 * then the ID check (scanner type 1, with a barcode) or the SDK's server processing, and the prefilled
 * CustomerActivity.
 */
public class ScanLicActivity extends SdkScanActivity {
    private static final int REQUEST_REGION = 1;
    private static final int REQUEST_ID_CHECK = 2;

    /**
     * Region code read from DataContext once RegionList returns; it also goes to the camera and to
     * the processing options.
     */
    private int region;
    /**
     * False for the front capture and true once the front crop arrives; showCamera passes it on.
     */
    private boolean backSide;
    /**
     * Set when the back crop arrives, so a barcode that comes later knows it can start processing.
     */
    private boolean backCaptured;
    /**
     * The PDF417 text once read, or null. processLicence waits for it where a barcode is expected.
     */
    private String barcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("License scan");
        // Clears any card left from an earlier scan.
        DataContext.getInstance().setProcessedLicenseCard(null);
        startActivityForResult(new Intent(this, RegionList.class), REQUEST_REGION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGION) {
            // This runs whatever the result code, so leaving RegionList without a choice still
            // starts the SDK with the region DataContext holds.
            region = DataContext.getInstance().getCardRegion();
            startSdk();
            // Called after startSdk because controller is only assigned there.
            controller.setCropBarcode(true);
        } else if (requestCode == REQUEST_ID_CHECK) {
            // Success is the string "1" in the success extra; anything else, including missing
            // data, ends the screen with a toast.
            if (data != null && "1".equals(data.getStringExtra("success"))) {
                showCustomer(data.getStringExtra("data"));
            } else {
                Toast.makeText(this, "The ID check of this license failed.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void validateLicenseKeyCompleted(LicenseDetails details) {
        // Each licence check restarts the capture from the front and discards any earlier barcode.
        backSide = false;
        backCaptured = false;
        barcode = null;
        super.validateLicenseKeyCompleted(details);
    }

    @Override
    protected void showCamera() {
        // backSide tells the SDK camera which side comes next.
        controller.showCameraInterface(this, 0, region, backSide);
    }

    @Override
    protected void onCardCropped(Bitmap bitmap) {
        ScanActivityModel model = DataContext.getInstance().getMainActivityModel();
        if (!backSide) {
            model.setFrontSideCardImage(bitmap);
            backSide = true;
            // The camera opens again straight away for the back.
            showCamera();
        } else {
            model.setBackSideCardImage(bitmap);
            backCaptured = true;
            // Only USA and Canada licences carry a PDF417 barcode on the back.
            if (barcode != null || (region != 0 && region != 1)) {
                processLicence();
            }
        }
    }

    @Override
    public void onPDF417Finish(String pdf417Data) {
        // Kept even when the back crop has not arrived yet; the later back crop then starts
        // processing.
        barcode = pdf417Data;
        if (backCaptured) {
            processLicence();
        }
    }

    private void processLicence() {
        ScanActivityModel model = DataContext.getInstance().getMainActivityModel();
        // The ID-check path needs both scanner type 1 and a barcode. Otherwise the two images, and
        // the barcode if any, go to the SDK's processing.
        if (Preferences.getScannerType(this) == 1 && barcode != null) {
            // The host is written into a static field of ApiURL before that screen starts.
            ApiURL.BASE_URL_ID_CHECK = getString(R.string.id_check_host);
            Intent intent = new Intent(this, ScanResultActivity.class);
            intent.putExtra("locationID", getString(R.string.id_check_location_id));
            intent.putExtra("appID", getString(R.string.id_check_app_id));
            // The barcode text goes as UTF-8 bytes.
            intent.putExtra("scanData", barcode.getBytes(StandardCharsets.UTF_8));
            startActivityForResult(intent, REQUEST_ID_CHECK);
        } else {
            ProcessImageRequestOptions options = ProcessImageRequestOptions.getInstance();
            options.iRegion = region;
            // The result arrives in processImageServiceCompleted.
            controller.callProcessImageServices(model.getFrontSideCardImage(), model.getBackSideCardImage(), barcode, this, options);
        }
    }

    @Override
    public void processImageServiceCompleted(Card card) {
        // The cast expects the SDK to return a DriversLicenseCard for a licence request.
        DataContext.getInstance().setProcessedLicenseCard((DriversLicenseCard) card);
        showCustomer(null);
    }

    private void showCustomer(String icData) {
        Intent intent = new Intent(this, CustomerActivity.class);
        intent.putExtra("fromScan", true);
        // The customer id and add-to-existing flag are passed on from the intent that opened this
        // screen.
        intent.putExtra("customerid", getIntent().getStringExtra("customerid"));
        intent.putExtra("addtoexisting", getIntent().getStringExtra("addtoexisting"));
        if (icData != null) {
            intent.putExtra("icData", icData);
        }
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from CustomerActivity skips
        // the scan.
        finish();
    }

    @Override
    public void onBarcodeTimeOut(Bitmap bitmap, HashMap<String, Object> attributes, Bitmap pdf417Image) {
        // A timeout starts another scan period, so the barcode camera keeps trying until a read or
        // a cancel.
        controller.resumeScanningBarcodeCamera();
    }
}
