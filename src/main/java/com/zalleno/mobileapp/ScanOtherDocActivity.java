/*
 * Uploads one captured document page for a customer. startSdk's licence check opens the manual
 * camera, and the crop arrives in onCardCropped. There it is compressed to JPEG, Base64-encoded
 * and sent through the customer service together with the intent's customer and document details.
 * The request runs on the IO scheduler and its result on the main thread. Every outcome, success
 * or failure, ends in showOutcome, which shows a toast and closes the screen.
 */
package com.zalleno.mobileapp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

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
public class ScanOtherDocActivity extends SdkScanActivity {
    private static final int ANY_DOCUMENT_TYPE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The document description serves as both the screen title and the upload's description.
        setTitle(getIntent().getStringExtra("documentdescription"));
        startSdk();
    }

    @Override
    protected void showCamera() {
        // Manual capture with the region held in DataContext.
        controller.showManualCameraInterface(this, ANY_DOCUMENT_TYPE, DataContext.getInstance().getCardRegion(), false);
    }

    @Override
    protected void onCardCropped(Bitmap bitmap) {
        // A null crop ends the screen without an upload.
        if (bitmap == null) {
            showOutcome("Unable to crop document.");
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 75 JPEG; Base64 then grows it by a third, e.g. 300,000 bytes become 400,000
        // characters.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);

        HashMap<String, String> headers = NetworkUtils.getHeaders();
        String securityToken = Preferences.getSecurityToken(getApplicationContext());
        // The bearer header is added only when the stored token is non-empty; otherwise the
        // request goes with the common headers alone.
        if (securityToken != null && !TextUtils.isEmpty(securityToken)) {
            headers.put("Authorization", "Bearer " + securityToken);
        }
        AddDocumentRequest addDocumentRequest = new AddDocumentRequest();
        // parseInt throws NumberFormatException when the customerid extra is missing or not
        // numeric.
        addDocumentRequest.setCustomerId(Integer.parseInt(getIntent().getStringExtra("customerid")));
        addDocumentRequest.setDealerId(Preferences.getDealerId(this));
        addDocumentRequest.setUserId(Preferences.getUserId(this));
        addDocumentRequest.setDescription(getIntent().getStringExtra("documentdescription"));
        addDocumentRequest.setDocumentType(getIntent().getStringExtra("documenttype"));
        addDocumentRequest.setDocumentBase64String(Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));
        // subscribeOn moves the call to the IO pool, and observeOn brings both callbacks back to
        // the main thread, where the toast and finish run.
        Api.getCustomerService()
                .addDocument(headers, addDocumentRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSuccess<AddDocumentResponse>() {
                    @Override
                    public void accept(AddDocumentResponse documentResponse) throws Throwable {
                        // A failed response shows the server's error message, or the generic text
                        // when there is none.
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
        // The application context keeps the toast showing after this activity has finished.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        finish();
    }
}
