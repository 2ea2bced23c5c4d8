/*
 * Verifies the one-time login code the user received, then saves the login profile and opens
 * MainActivity. The verify button goes through checkValidOTP, then getServiceToken if the stored
 * token has expired, then verifyOTP. On success, verifyOTP writes the profile to Preferences,
 * starts ValidDocsTask, which calls readJSONFeed on a background thread and saves the document
 * list, and calls getDealerSettings, which starts MainActivity whatever the outcome. The resend
 * link builds a SendOTPRequest in showSendSMSConfirmationDialog and sends it through reSendOTP,
 * again going through getServiceToken when needed. The intent extras (source, loginResponse) must
 * be read before any verify or resend, and one shared progressDialog field tracks the activity's
 * busy state.
 */
package com.zalleno.mobileapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.zalleno.customview.OtpEditText;
import com.zalleno.mobileapp.network.Preferences;
import com.zalleno.mobileapp.network.core.Api;
import com.zalleno.mobileapp.network.core.ApiFail;
import com.zalleno.mobileapp.network.core.ApiSuccess;
import com.zalleno.mobileapp.network.core.HttpErrorResponse;
import com.zalleno.mobileapp.network.requestPOJO.AuthorizedDocumentRequest;
import com.zalleno.mobileapp.network.requestPOJO.SendOTPRequest;
import com.zalleno.mobileapp.network.requestPOJO.VerifyOTPRequest;
import com.zalleno.mobileapp.network.responsepojo.AuthorizedDocumentResponse;
import com.zalleno.mobileapp.network.responsepojo.BaseResponse;
import com.zalleno.mobileapp.network.responsepojo.DealerProduct;
import com.zalleno.mobileapp.network.responsepojo.DealerSettingsResponse;
import com.zalleno.mobileapp.network.responsepojo.LoginResponse;
import com.zalleno.mobileapp.network.responsepojo.SendOTPResponse;
import com.zalleno.mobileapp.network.responsepojo.ServiceTokenResponse;
import com.zalleno.mobileapp.util.NetworkUtils;
import com.zalleno.mobileapp.util.Util;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network call here follows one pattern: headers from NetworkUtils, plus a Bearer token when
 * one is stored; the request runs on the io scheduler and the callbacks run on the main thread;
 * each success and failure callback hides the progress dialog before doing anything else.
 */
public class ConfirmOTPActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private Button btnVerify;
    private TextView tvDescription, tvExpired, tvResend;
    private OtpEditText etdOTP;
    /**
     * Holds the activity-level dialog. Each showProgressDialog call replaces this reference, so
     * hideProgressDialog only dismisses the dialog shown most recently. ValidDocsTask keeps its
     * own separate dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Destination text shown in the description. It stays null if the extra is missing, and string
     * concatenation then prints it as "null".
     */
    private String source;
    /**
     * Filled from the "loginResponse" extra. showSendSMSConfirmationDialog checks it for null, but
     * verifyOTP reads it directly, so it must be present before the verify button is pressed. It
     * supplies the username, the profile values copied into Preferences and the resend channel.
     */
    private LoginResponse loginResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_otpactivity);
        initView();
        getExtras();
        setToolbar();
        setText();
        setListeners();
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        btnVerify = (Button) findViewById(R.id.btnVerify);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvExpired = (TextView) findViewById(R.id.tvExpired);
        tvResend = (TextView) findViewById(R.id.tvResend);
        etdOTP = findViewById(R.id.etdOTP);
    }

    private void setToolbar() {
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        // SRC_ATOP tints only the arrow's opaque pixels white and keeps its transparent areas.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Up navigation just closes this screen and returns to whichever activity launched
                // it; nothing is saved.
                finish();
            }
        });
    }

    private void getExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            source = bundle.getString("source");
            // The cast requires the extra to be a LoginResponse; a different serialized type would
            // throw ClassCastException here.
            loginResponse = (LoginResponse) bundle.getSerializable("loginResponse");
        }
    }

    private void setText() {
        // The destination is placed inside HTML markup so that the <b> tag shows it in bold once
        // Html.fromHtml renders it.
        String descriptionString = "A 6 digit one-time code has been sent to <b>" + source + "</b> ";
        tvDescription.setText(Html.fromHtml(descriptionString));
        // The three-minute figure is fixed text; nothing in this class counts down or blocks
        // verification after that time.
        tvExpired.setText(Html.fromHtml("- The one-time Code will expire in <b>3 minutes</b> "));
    }

    private void setListeners() {
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkValidOTP();
            }
        });
        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the typed code first so that a code for the previous send is not
                // submitted after a new one is requested.
                etdOTP.setText("");
                showSendSMSConfirmationDialog();
            }
        });
    }

    private void checkValidOTP() {
        if (etdOTP.getText() != null) {
            String OTPString = etdOTP.getText().toString();
            // Only length is checked here, so "123456" passes and "12345" shows the toast. Turning
            // the text into a number happens later, in verifyOTP.
            if (!TextUtils.isEmpty(OTPString) && (OTPString.length() >= 6)) {
                // Refresh the service token first if it has expired, then verify
                if (NetworkUtils.checkServiceTokenExpired(ConfirmOTPActivity.this)) {
                    // The arguments select the verify path: isResend false, isVerify true, the
                    // typed code and no resend request. getServiceToken calls verifyOTP itself
                    // once the new token is stored.
                    getServiceToken(this, false, true, OTPString, null);
                } else {
                    verifyOTP(OTPString);
                }

            } else {
                Toast.makeText(ConfirmOTPActivity.this, "Please Enter valid OTP", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ConfirmOTPActivity.this, "Please Enter valid OTP", Toast.LENGTH_SHORT).show();
        }
    }

    private void verifyOTP(String OTPString) {
        HashMap<String, String> params = NetworkUtils.getHeaders();
        // The token is read at call time, so after a refresh through getServiceToken this picks up
        // the newly stored token.
        String mToken = Preferences.getSecurityToken(getApplicationContext());
        VerifyOTPRequest verifyOTPRequest = new VerifyOTPRequest();
        // The code travels as an int, so leading zeros are dropped: "012345" is sent as 12345.
        verifyOTPRequest.setOtp(Integer.parseInt(OTPString));
        verifyOTPRequest.setOtpSource("LoginPhone");
        verifyOTPRequest.setUsername(loginResponse.getUserName());

        // Disables the verify button for the duration of the request; every callback below passes
        // btnVerify to hideProgressDialog to enable it again.
        showProgressDialog(btnVerify, "Validating OTP...");
        if ((mToken != null) && !TextUtils.isEmpty(mToken)) {
            params.put("Authorization", "Bearer " + mToken);
        }

        // subscribeOn moves the HTTP call off the main thread, and observeOn returns the callbacks
        // to it, so they can touch views and show toasts.
        Api.getLoginService().verifyOTP(params, verifyOTPRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSuccess<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse verifyResponse) throws Throwable {
                        hideProgressDialog(btnVerify);
                        if (verifyResponse.isSuccessfull()) {
                            // The profile copied from loginResponse is what later screens read
                            // from Preferences; it is written only when the server accepts the
                            // code.
                            Preferences.setIsLoggedIn(getApplicationContext(), 1);
                            Preferences.setUserId(ConfirmOTPActivity.this, loginResponse.getUserId());
                            Preferences.setDealerId(ConfirmOTPActivity.this, loginResponse.getDealerId());
                            Preferences.setUserType(ConfirmOTPActivity.this, loginResponse.getUserType());
                            Preferences.setEmailRequired(ConfirmOTPActivity.this, loginResponse.getEmailRequired());
                            Preferences.setWorkPhoneRequired(ConfirmOTPActivity.this, loginResponse.getWorkPhoneRequired());
                            Preferences.setHomePhoneRequired(ConfirmOTPActivity.this, loginResponse.getHomePhoneRequired());
                            Preferences.setMobilePhoneRequired(ConfirmOTPActivity.this, loginResponse.getMobilePhoneRequired());
                            Preferences.setStockRequired(ConfirmOTPActivity.this, loginResponse.getStockRequired());
                            Preferences.setNewUsedRequired(ConfirmOTPActivity.this, loginResponse.getNewUsedRequired());
                            Preferences.setScannerType(ConfirmOTPActivity.this, loginResponse.getScannerType());

                            // Builds the body for ValidDocsTask from stored credentials and the
                            // user id. The id must be read after setUserId above, otherwise the
                            // previous session's id would be sent.
                            JSONObject jObj = new JSONObject();
                            String username = Preferences.getUserName(getApplicationContext());
                            String password = Preferences.getPassword(getApplicationContext());
                            int userid = Preferences.getUserId(getApplicationContext());

                            try {
                                jObj.put("username", username);
                                jObj.put("password", password);
                                jObj.put("userid", userid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String VALID_DOCUMENT_URL = "https://portal.example/PhoneServices/Services/webservices.asmx/ValidDocuments2";
                            Log.e("URL", "VALID_DOCUMENT_URL " + VALID_DOCUMENT_URL);
                            // Runs at the same time as getDealerSettings, which does not wait for
                            // it, so MainActivity can start before the document list has been
                            // saved.
                            new ValidDocsTask().execute(VALID_DOCUMENT_URL, jObj.toString(), Integer.toString(loginResponse.getConfirmed()));
                            // Every outcome of getDealerSettings starts MainActivity, so this call
                            // is the one that leaves the screen after a successful verification.
                            getDealerSettings();
                        } else {
                            // The server's own error text is preferred; the generic string is used
                            // only when the response carries none.
                            String msg = getString(R.string.something_went_wrong);
                            if (verifyResponse.getErrorMessage() != null) {
                                msg = verifyResponse.getErrorMessage();
                            }
                            Util.showToastMsg(ConfirmOTPActivity.this, msg);
                        }
                    }
                }, new ApiFail() {

                    @Override
                    public void httpStatus(HttpErrorResponse e) {
                        hideProgressDialog(btnVerify);
                        Log.e("Niv", e.getError());
                        Util.showToastMsg(ConfirmOTPActivity.this, getString(R.string.something_went_wrong));
                    }

                    @Override
                    public void noNetworkError() {
                        hideProgressDialog(btnVerify);
                        Log.e("Niv", "noNetworkError");
                        Util.showToastMsg(ConfirmOTPActivity.this, getString(R.string.no_internet_connection));
                    }

                    @Override
                    public void unknownError(Throwable t) {
                        hideProgressDialog(btnVerify);
                        Log.e("Niv", String.valueOf(t.getMessage()));
                        Util.showToastMsg(ConfirmOTPActivity.this, getString(R.string.something_went_wrong));
                    }
                });
    }

    private void showSendSMSConfirmationDialog() {
        // Without a login profile there is no username to resend to, so only a toast is shown.
        if (loginResponse != null) {
            String message = "";
            final SendOTPRequest sendOTPRequest = new SendOTPRequest();
            sendOTPRequest.setUsername(loginResponse.getUserName());
            // Phone takes priority: when both flags are true, the code goes to the phone only.
            // When neither is true, the dialog shows an empty message and the request carries just
            // the username.
            if (loginResponse.getIsVerified()) {
                message = getString(R.string.phone_otp_msg);
                sendOTPRequest.setSendOtpToPhone(true);
                sendOTPRequest.setPhoneNumberToVerify(loginResponse.getPhoneNumber());
                sendOTPRequest.setEmailAddressToVerify(null);
                sendOTPRequest.setSendOtpToEmail(false);
            } else if (loginResponse.getIsVerifiedEmail()) {
                message = getString(R.string.email_otp_msg);
                sendOTPRequest.setEmailAddressToVerify(loginResponse.getEmail());
                sendOTPRequest.setSendOtpToEmail(true);
                sendOTPRequest.setSendOtpToPhone(false);
                sendOTPRequest.setPhoneNumberToVerify(null);
            }

            // ContextThemeWrapper applies the custom dialog style to this builder only, leaving
            // the activity theme unchanged.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
            builder.setTitle("Login OTP");
            builder.setMessage(message);
            // OK is the only button, and the dialog cannot be cancelled, so once it is shown a
            // resend is always requested.
            builder.setPositiveButton("OK", ((dialog, which) -> {
                if (NetworkUtils.checkServiceTokenExpired(this)) {
                    // Same refresh-then-replay path as verification, but with the resend flag and
                    // request set and no code.
                    getServiceToken(this, true, false, null, sendOTPRequest);
                } else {
                    reSendOTP(sendOTPRequest);
                }
            }));
            builder.setCancelable(false);
            builder.show();

        } else {
            Util.showToastMsg(this, getString(R.string.something_went_wrong));
        }
    }

    private void reSendOTP(SendOTPRequest sendOTPRequest) {
        HashMap<String, String> params = NetworkUtils.getHeaders();
        String mToken = Preferences.getSecurityToken(getApplicationContext());
        // Disables the resend link while sending so that repeated taps cannot start parallel
        // requests.
        showProgressDialog(tvResend, "Sending OTP...");
        if ((mToken != null) && !TextUtils.isEmpty(mToken)) {
            params.put("Authorization", "Bearer " + mToken);
        }

        Api.getLoginService().sendOTP(params, sendOTPRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSuccess<SendOTPResponse>() {
                    @Override
                    public void accept(SendOTPResponse sendOTPResponse) throws Throwable {
                        hideProgressDialog(tvResend);
                        if (sendOTPResponse.isSuccessfull()) {
                            String successMessage = "";
                            // The success text comes from the request's channel flags, not from
                            // the response. If neither flag is set, an empty toast is shown.
                            if (sendOTPRequest.getSendOtpToPhone()) {
                                successMessage = "OTP Send successfully to your Phone number please check your message for OTP";
                            } else if (sendOTPRequest.getSendOtpToEmail()) {
                                successMessage = "OTP Send successfully to your email is please check email for OTP";
                            }
                            Util.showToastMsg(ConfirmOTPActivity.this, "" + successMessage);
                        } else {
                            String msg = getString(R.string.something_went_wrong);
                            if (sendOTPResponse.getErrorMessage() != null) {
                                msg = sendOTPResponse.getErrorMessage();
                            }
                            Util.showToastMsg(ConfirmOTPActivity.this, msg);
                        }
                    }
                }, new ApiFail() {

                    @Override
                    public void httpStatus(HttpErrorResponse e) {
                        hideProgressDialog(tvResend);
                        Log.e("Niv", e.getError());
                        Util.showToastMsg(ConfirmOTPActivity.this, getString(R.string.something_went_wrong));
                    }

                    @Override
                    public void noNetworkError() {
                        hideProgressDialog(tvResend);
                        Log.e("Niv", "noNetworkError");
                        Util.showToastMsg(ConfirmOTPActivity.this, getString(R.string.no_internet_connection));
                    }

                    @Override
                    public void unknownError(Throwable t) {
                        hideProgressDialog(tvResend);
                        Log.e("Niv", String.valueOf(t.getMessage()));
                        Util.showToastMsg(ConfirmOTPActivity.this, getString(R.string.something_went_wrong));
                    }
                });
    }

    /**
     * Fetches a fresh service token, using the current (possibly expired) token as Authorization
     * and sending an empty body. It then saves the new token and its expiry and replays the call
     * that was pending. Callers pass one of two argument sets: (true, false, null, request) for
     * resend or (false, true, code, null) for verify.
     */
    public void getServiceToken(Context mContext, boolean isResendOTPAPICall, boolean isVerifyOTPAPICall, String mOTP, SendOTPRequest sendOTPRequest) {
        HashMap<String, String> params = NetworkUtils.getHeaders();
        String mToken = Preferences.getSecurityToken(getApplicationContext());

        if ((mToken != null) && !TextUtils.isEmpty(mToken)) {
            params.put("Authorization", "Bearer " + mToken);
        }
        HashMap<String, String> body = new HashMap<>();
        // A null view means no control is disabled, and a null message falls back to "Please
        // wait...".
        showProgressDialog(null, null);
        Api.getLoginService().getServiceToken(params, body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSuccess<ServiceTokenResponse>() {
                    @Override
                    public void accept(ServiceTokenResponse serviceTokenResponse) throws Throwable {
                        hideProgressDialog(null);
                        if (serviceTokenResponse.isSuccessfull()) {
                            // The expiry is computed locally by Util when the response arrives,
                            // not taken from the response, and
                            // NetworkUtils.checkServiceTokenExpired compares against it later.
                            long timeStamp = Util.getExpiryTimeStamp();
                            Preferences.setSecurityToken(mContext, serviceTokenResponse.getSecurityToken());
                            Preferences.setTokenExpiryTimestamp(mContext, timeStamp);
                            // The two replay checks are independent, so if both flags and both
                            // arguments were supplied, both calls would run.
                            if (isResendOTPAPICall && (sendOTPRequest != null)) {
                                reSendOTP(sendOTPRequest);
                            }
                            if (isVerifyOTPAPICall && (mOTP != null)) {
                                verifyOTP(mOTP);
                            }
                        } else {
                            String msg = getString(R.string.something_went_wrong);
                            if (serviceTokenResponse.getErrorMessage() != null) {
                                msg = serviceTokenResponse.getErrorMessage();
                            }
                            // A failed refresh does not retry and does not replay the pending
                            // call; the user has to press verify or resend again.
                            Util.showToastMsg(mContext, msg);
                        }
                    }
                }, new ApiFail() {

                    @Override
                    public void httpStatus(HttpErrorResponse e) {
                        hideProgressDialog(null);
                        Log.e("Niv", e.getError());
                        Util.showToastMsg(mContext, getString(R.string.something_went_wrong));
                    }

                    @Override
                    public void noNetworkError() {
                        hideProgressDialog(null);
                        Log.e("Niv", "noNetworkError");
                        Util.showToastMsg(mContext, getString(R.string.no_internet_connection));
                    }

                    @Override
                    public void unknownError(Throwable t) {
                        hideProgressDialog(null);
                        Log.e("Niv", String.valueOf(t.getMessage()));
                        Util.showToastMsg(mContext, getString(R.string.something_went_wrong));
                    }
                });
    }


    /**
     * Loads the documents the dealer is authorized for and saves them. Every failure branch sets
     * the has-authorized-document flag to false, so readers of that flag never see a stale true
     * after a failed fetch.
     */
    private void getAuthorizedDocuments() {
        AuthorizedDocumentRequest request = new AuthorizedDocumentRequest();
        request.setDealerId(Preferences.getDealerId(getApplicationContext()));


        HashMap<String, String> params = NetworkUtils.getHeaders();
        String mToken = Preferences.getSecurityToken(getApplicationContext());
        // Disables the verify button and shows the default "Please wait..." text, because no
        // message is passed.
        showProgressDialog(btnVerify, null);
        if ((mToken != null) && !TextUtils.isEmpty(mToken)) {
            params.put("Authorization", "Bearer " + mToken);
        }

        Api.getLoginService().getAuthorizedDocuments(params, request).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSuccess<AuthorizedDocumentResponse>() {
                    @Override
                    public void accept(AuthorizedDocumentResponse authorizedDocumentResponse) throws Throwable {
                        hideProgressDialog(btnVerify);
                        Log.e("Niv", authorizedDocumentResponse.toString());
                        // Both the flag and the full response are stored, so readers can check the
                        // flag before loading the stored response.
                        if (authorizedDocumentResponse.isSuccessfull()) {
                            Preferences.setHasAuthorizedDocument(getApplicationContext(), true);
                            Preferences.setAuthorizedDocuments(getApplicationContext(), authorizedDocumentResponse);


                        } else {
                            Preferences.setHasAuthorizedDocument(getApplicationContext(), false);
                            String msg = getString(R.string.something_went_wrong);
                            if (authorizedDocumentResponse.getErrorMessage() != null) {
                                msg = authorizedDocumentResponse.getErrorMessage();
                            }
                            Toast.makeText(ConfirmOTPActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new ApiFail() {

                    @Override
                    public void httpStatus(HttpErrorResponse e) {
                        Preferences.setHasAuthorizedDocument(getApplicationContext(), false);
                        hideProgressDialog(btnVerify);
                        Log.e("Niv", e.getError());
                        Toast.makeText(ConfirmOTPActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void noNetworkError() {
                        Preferences.setHasAuthorizedDocument(getApplicationContext(), false);
                        hideProgressDialog(btnVerify);
                        Log.e("Niv", "noNetworkError");
                        Toast.makeText(ConfirmOTPActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void unknownError(Throwable t) {
                        Preferences.setHasAuthorizedDocument(getApplicationContext(), false);
                        hideProgressDialog(btnVerify);
                        Log.e("Niv", String.valueOf(t.getMessage()));
                        Toast.makeText(ConfirmOTPActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Fetches the dealer settings, saves them and sets the TotalSolution preference from the
     * dealer's product list, then opens MainActivity. The dealer id comes from Preferences, where
     * verifyOTP has just written it.
     */
    private void getDealerSettings() {
        // The dealer settings request reuses AuthorizedDocumentRequest, since it only needs a
        // dealer id.
        AuthorizedDocumentRequest request = new AuthorizedDocumentRequest();
        request.setDealerId(Preferences.getDealerId(getApplicationContext()));


        HashMap<String, String> params = NetworkUtils.getHeaders();
        String mToken = Preferences.getSecurityToken(getApplicationContext());
        showProgressDialog(btnVerify, null);
        if ((mToken != null) && !TextUtils.isEmpty(mToken)) {
            params.put("Authorization", "Bearer " + mToken);
        }

        Api.getLoginService().getDealerSettings(params, request).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSuccess<DealerSettingsResponse>() {
                    @Override
                    public void accept(DealerSettingsResponse dealerSettingsResponse) {
                        hideProgressDialog(btnVerify);
                        Log.e("Niv", dealerSettingsResponse.toString());
                        if (dealerSettingsResponse.isSuccessfull()) {
                            Preferences.setHasNewDealerSettings(getApplicationContext(), true);
                            Preferences.setDealerSettings(getApplicationContext(), dealerSettingsResponse);

                            List<DealerProduct> dealerProducts = dealerSettingsResponse.getDealerProducts();
                            // When the product list is null or empty, setTotalSolution is not
                            // called at all, so the previously stored value stays in place.
                            if (dealerProducts != null && dealerProducts.size() > 0) {
                                // TotalSolution is enabled unless the prequal feature is disabled for mobile
                                boolean isTotalSolutionProduct = false;
                                // Worked cases: [TotalSolution] gives true; [TotalSolution,
                                // FeatureDisableCreditDriverPrequalFromMobile] gives false;
                                // [FeatureDisableCreditDriverPrequalFromMobile] alone gives false.
                                // Matching ignores case.
                                for (int i = 0; i < dealerProducts.size(); i++) {
                                    DealerProduct dealerProduct = dealerProducts.get(i);
                                    if (dealerProduct != null && dealerProduct.getProductName().equalsIgnoreCase("TotalSolution")) {
                                        isTotalSolutionProduct = true;
                                    }
                                }
                                // This loop runs after the first one, so the disable product wins
                                // wherever it appears in the list.
                                for (int i = 0; i < dealerProducts.size(); i++) {
                                    DealerProduct dealerProduct = dealerProducts.get(i);
                                    if (dealerProduct != null && dealerProduct.getProductName().equalsIgnoreCase("FeatureDisableCreditDriverPrequalFromMobile")) {
                                        isTotalSolutionProduct = false;
                                    }
                                }
                                Preferences.setTotalSolution(getApplicationContext(), isTotalSolutionProduct);
                            }



                        } else {
                            Preferences.setHasNewDealerSettings(getApplicationContext(), false);
                            String msg = getString(R.string.something_went_wrong);
                            if (dealerSettingsResponse.getErrorMessage() != null) {
                                msg = dealerSettingsResponse.getErrorMessage();
                            }
                            Toast.makeText(ConfirmOTPActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                        // Runs after both the success and the error-response branches, so a
                        // rejected settings request still moves on, with the
                        // has-new-dealer-settings flag false.
                        startActivityAfterCleanup(MainActivity.class);
                    }
                }, new ApiFail() {

                    @Override
                    public void httpStatus(HttpErrorResponse e) {
                        // Transport failures also clear the flag and still navigate; only the
                        // toast tells the user something went wrong.
                        Preferences.setHasNewDealerSettings(getApplicationContext(), false);
                        hideProgressDialog(btnVerify);
                        Log.e("Niv", e.getError());
                        Toast.makeText(ConfirmOTPActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        startActivityAfterCleanup(MainActivity.class);
                    }

                    @Override
                    public void noNetworkError() {
                        Preferences.setHasNewDealerSettings(getApplicationContext(), false);
                        hideProgressDialog(btnVerify);
                        Log.e("Niv", "noNetworkError");
                        Toast.makeText(ConfirmOTPActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                        startActivityAfterCleanup(MainActivity.class);
                    }

                    @Override
                    public void unknownError(Throwable t) {
                        Preferences.setHasNewDealerSettings(getApplicationContext(), false);
                        hideProgressDialog(btnVerify);
                        Log.e("Niv", String.valueOf(t.getMessage()));
                        Toast.makeText(ConfirmOTPActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        startActivityAfterCleanup(MainActivity.class);
                    }
                });
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity instance in the
     * task. This activity is not finished here, so if no MainActivity is in the stack, this screen
     * stays below the new one.
     */
    private void startActivityAfterCleanup(Class<?> cls) {
        Intent intent = new Intent(getApplicationContext(), cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * A null msg becomes "Please wait...". A non-null v is disabled until hideProgressDialog is
     * called with the same view.
     */
    private void showProgressDialog(View v, String msg) {
        if (msg == null) {
            msg = "Please wait...";
        }
        if (v != null) {
            v.setEnabled(false);
        }
        // A new dialog is created on every call, and the field then points to it, so only this
        // newest dialog is tracked.
        progressDialog = new ProgressDialog(ConfirmOTPActivity.this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Dismisses whatever dialog the field currently points to and enables v again; both a null
     * field and a null view are tolerated.
     */
    private void hideProgressDialog(View v) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (v != null) {
            v.setEnabled(true);
        }
    }

    /**
     * An inner (non-static) class, so it uses btnVerify and the activity as its context. Its own
     * progressDialog field hides the activity's field, so the activity's hideProgressDialog never
     * closes this dialog.
     */
    public class ValidDocsTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Disables the same button that getDealerSettings toggles; whichever of the two
            // finishes last decides the button's final state.
            btnVerify.setEnabled(false);
            progressDialog = new ProgressDialog(ConfirmOTPActivity.this, R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Authenticating...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // Runs on the AsyncTask worker thread: args[0] is the URL and args[1] is the JSON
            // body, as passed by execute in verifyOTP.
            return readJSONFeed(args[0], args[1]);
        }

        private void startActivityAfterCleanup(Class<?> cls) {
            Intent intent = new Intent(getApplicationContext(), cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            btnVerify.setEnabled(true);

            try {
                // readJSONFeed returns "" on any failure, and new JSONArray("") throws, so the
                // catch below skips storing anything and leaves DOCUMENTS and the valid-document
                // flag as they were. A JSON object instead of an array takes the same path.
                JSONArray jsonDocs = new JSONArray(result);

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                // The parsed array is stored again as a string under "DOCUMENTS" in the default
                // shared preferences; apply writes to disk asynchronously.
                editor.putString("DOCUMENTS", jsonDocs.toString());
                editor.apply();
                // Set only after a response has parsed as an array, so the flag is never true when
                // no document list was stored.
                Preferences.setHasValidDocument(getApplicationContext(), true);
                new Handler().post(new Runnable() {
                    public void run() {
                    }
                });
            } catch (Exception e) {
                // A parse failure is only logged; the user is not told and navigation is not
                // affected.
                Log.d("ValidDocsTask", String.valueOf(e.getLocalizedMessage()));
            }

        }
    }

    /**
     * Makes a blocking POST with a JSON body and returns the response text. It must run off the
     * main thread, because Android rejects network calls made on it, which is why only
     * ValidDocsTask calls it. It returns an empty string for any status other than 200 or for any
     * exception.
     */
    public String readJSONFeed(String URL, String params) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(URL);

        try {


            StringEntity entity = new StringEntity(params);

            // Marks the body as JSON; params is sent exactly as given, without being checked or
            // parsed here.
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            httpPost.setEntity(entity);


            HttpResponse response = client.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // Only exactly 200 is read; for example, 201 or 204 take the else branch and the
            // method returns an empty string.
            if (statusCode == 200) {
                HttpEntity responseEntity = response.getEntity();
                InputStream content = responseEntity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                // readLine drops the line terminators, so lines are joined with no separator. For
                // JSON this is harmless, because valid JSON has no raw newlines inside strings.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                content.close();
            } else {
                Log.d("JSON", "Failed to download file");
            }
        } catch (Exception e) {
            // If an exception occurs partway through reading, the lines already appended are still
            // returned, so the caller can receive truncated text.
            Log.d("readJSONFeed", String.valueOf(e.getLocalizedMessage()));
        }
        return stringBuilder.toString();
    }

}
