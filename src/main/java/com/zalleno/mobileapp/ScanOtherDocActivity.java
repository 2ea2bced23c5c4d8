package com.zalleno.mobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norrilin.mobilesdk.Card;
import com.norrilin.mobilesdk.CardCroppingListener;
import com.norrilin.mobilesdk.LicenseDetails;
import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.NorrilinErrorListener;
import com.norrilin.mobilesdk.WebServiceListener;
import com.zalleno.mobileapp.network.Preferences;
import com.zalleno.mobileapp.network.core.Api;
import com.zalleno.mobileapp.network.core.ApiFail;
import com.zalleno.mobileapp.network.core.ApiSuccess;
import com.zalleno.mobileapp.network.core.HttpErrorResponse;
import com.zalleno.mobileapp.network.requestPOJO.AddDocumentRequest;
import com.zalleno.mobileapp.network.responsepojo.AddDocumentResponse;
import com.zalleno.mobileapp.util.DataContext;
import com.zalleno.mobileapp.util.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Captures one page of a customer's document with the SDK's card camera (any document type) and
 * uploads it, then returns to the documents screen with the outcome shown.
 */
public class ScanOtherDocActivity extends AppCompatActivity implements WebServiceListener, NorrilinErrorListener, CardCroppingListener {
    private static final String TAG = "ScanOtherDocActivity";
    private static final int ANY_DOCUMENT_TYPE = 4;

    private NorrilinAndroidMobileSDKController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = NorrilinAndroidMobileSDKController.getInstance(this);
        controller.setNorrilinErrorListener(this);
        controller.setWebServiceListener(this);
        controller.setCardCroppingListener(this);
        NorrilinAndroidMobileSDKController.getInstance(this, getString(R.string.sdk_license_key));
    }

    @Override
    public void validateLicenseKeyCompleted(LicenseDetails details) {
        showCamera();
    }

    private void showCamera() {
        controller.showManualCameraInterface(this, ANY_DOCUMENT_TYPE, DataContext.getInstance().getCardRegion(), false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showCamera();
        }
    }

    @Override
    public void didFailWithError(int code, String message) {
        Log.e(TAG, "SDK error " + code + ": " + message);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle(getIntent().getStringExtra("documentdescription"))
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> finish())
                .show();
    }

    @Override
    public void onCardCroppingFinish(Bitmap bitmap, int cardType, HashMap<String, Object> attributes) {
        if (bitmap == null) {
            showOutcome("Unable to crop document.");
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);

        HashMap<String, String> headers = NetworkUtils.getHeaders();
        String securityToken = Preferences.getSecurityToken(getApplicationContext());
        if (securityToken != null && !TextUtils.isEmpty(securityToken)) {
            headers.put("Authorization", "Bearer " + securityToken);
        }
        AddDocumentRequest addDocumentRequest = new AddDocumentRequest();
        addDocumentRequest.setCustomerId(Integer.parseInt(getIntent().getStringExtra("customerid")));
        addDocumentRequest.setDealerId(Preferences.getDealerId(this));
        addDocumentRequest.setUserId(Preferences.getUserId(this));
        addDocumentRequest.setDescription(getIntent().getStringExtra("documentdescription"));
        addDocumentRequest.setDocumentType(getIntent().getStringExtra("documenttype"));
        addDocumentRequest.setDocumentBase64String(Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));
        Api.getCustomerService()
                .addDocument(headers, addDocumentRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSuccess<AddDocumentResponse>() {
                    @Override
                    public void accept(AddDocumentResponse documentResponse) throws Throwable {
                        if (documentResponse.isSuccessfull()) {
                            showOutcome("Document uploaded.");
                        } else {
                            showOutcome(documentResponse.getErrorMessage() != null ? documentResponse.getErrorMessage() : getString(R.string.something_went_wrong));
                        }
                    }
                }, new ApiFail() {
                    @Override
                    public void httpStatus(HttpErrorResponse httpErrorResponse) {
                        showOutcome(getString(R.string.something_went_wrong));
                    }

                    @Override
                    public void noNetworkError() {
                        showOutcome(getString(R.string.no_internet_connection));
                    }

                    @Override
                    public void unknownError(Throwable throwable) {
                        showOutcome(getString(R.string.something_went_wrong));
                    }
                });
    }

    private void showOutcome(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onCardCroppingFinish(Bitmap bitmap, boolean mirrored, int cardType, HashMap<String, Object> attributes) {
        onCardCroppingFinish(bitmap, cardType, attributes);
    }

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
    public void onCancelCapture(Bitmap bitmap, HashMap<String, Object> attributes, Bitmap reference) {
        finish();
    }

    @Override
    public void onCardImageCaptured() {
    }
}
