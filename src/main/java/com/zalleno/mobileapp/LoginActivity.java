/*
 * Runs the login screen. Each button press sends the user name and password to the login service
 * over RxJava and saves the returned token and account data through Preferences. The reply's
 * confirmed value picks the next step: 2 with the send-message flag leads to a one-time-code
 * dialog and then ConfirmOTPActivity; 1 starts a valid-documents request and a dealer-settings
 * request, and the settings request ends by opening MainActivity; other values clear stored data
 * and show an error. Every Rx request disables the login button under the shared progressDialog
 * until its callback dismisses it. A second path built on AsyncTask and Apache HttpClient chains
 * gateway login, dealer settings and a jump to MainActivity through the onTask...NewLogin and
 * onTaskSuccessDealerSetting callbacks.
 */
package com.zalleno.mobileapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.zalleno.mobileapp.network.Preferences;
import com.zalleno.mobileapp.network.core.Api;
import com.zalleno.mobileapp.network.core.ApiFail;
import com.zalleno.mobileapp.network.core.ApiSuccess;
import com.zalleno.mobileapp.network.core.HttpErrorResponse;
import com.zalleno.mobileapp.network.requestPOJO.AuthorizedDocumentRequest;
import com.zalleno.mobileapp.network.requestPOJO.LoginRequest;
import com.zalleno.mobileapp.network.requestPOJO.SendOTPRequest;
import com.zalleno.mobileapp.network.responsepojo.AuthorizedDocumentResponse;
import com.zalleno.mobileapp.network.responsepojo.DealerProduct;
import com.zalleno.mobileapp.network.responsepojo.DealerSettingsResponse;
import com.zalleno.mobileapp.network.responsepojo.LoginResponse;
import com.zalleno.mobileapp.network.responsepojo.SendOTPResponse;
import com.zalleno.mobileapp.util.NetworkUtils;
import com.zalleno.mobileapp.util.Util;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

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

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    /**
     * These four fields are filled by LoginActivity$$ViewBinder during ButterKnife.bind, so they
     * are non-null only after onCreate has bound them.
     */
    EditText _emailText;
    EditText _passwordText;
    Button _loginButton;

    TextView txtVersion;

    /**
     * Holds only the most recent dialog made by showProgressDialog. hideProgressDialog dismisses
     * whatever this points to, so each show must be paired with one hide before the next show.
     */
    private ProgressDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // bind must come after setContentView, because the binder looks the views up in the
        // inflated layout. Before that, findRequiredView cannot find them.
        ButterKnife.bind(this);

        // Must follow bind, since showAppVersion writes to txtVersion, which is null until then.
        showAppVersion();

        // Each press reruns the whole flow. While a request is in flight, showProgressDialog keeps
        // the button disabled, which blocks repeat presses.
        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    void showAppVersion() {
        // The label is a literal, so it changes only when this line is edited.
        txtVersion.setText("v3.09");
    }

    /**
     * This is the entry point from the button. It only logs and delegates, so input handling and
     * the network call both start in validate.
     */
    public void login() {
        android.util.Log.d(TAG, "Login");
        validate();
    }

    public void onTaskSuccess() {
        finish();
    }

    /**
     * Maps a failure code and the lockout details to a user message, wipes stored login data and
     * shows the message as a toast. For codes -2, -3, -4 and -6, three tests pick the text:
     * allowedAttemptsLeft equal to "0" wins first, then a non-empty resetLink, then the fallback.
     * For example, (-4, "0", any link) gives the locked-account text. A code not listed, such as
     * -1, keeps the generic credentials message.
     */
    public void onTaskFailed(int invalidAttempts, String allowedAttemptsLeft, String resetLink) {
        String msg = "Please confirm your credentials and that they are valid.";
        switch (invalidAttempts) {

            // User locked out
            case -2:
                // allowedAttemptsLeft is compared as a string, so "0" matches, but null or "00"
                // fall through to the resetLink test.
                if ("0".equals(allowedAttemptsLeft))
                    msg = "Login failed.  Account is now locked out. Please contact account manager.";
                else if (resetLink.length() > 0)
                    msg = "Login failed.  Account is locked out.  Please check email for a reset link.";
                else
                    msg = "Login failed.  Account is locked out.  Please contact local admin/manager to set up an email.";
                break;

            // Invalid password with number for remaining attempts
            case -4:
                if ("0".equals(allowedAttemptsLeft))
                    msg = "Login failed.  Maximum number of invalid tries exceeded.  Account is now locked. Please contact account manager.";
                else if (resetLink.length() > 0)
                    msg = "Login failed.  Maximum number of invalid tries exceeded.  Account is now locked out.  Please check email for a reset link.";
                else
                    msg = "Login failed.  Maximum number of invalid tries exceeded.  Account is now locked.  Please contact local admin/manager to set up an email.";
                break;

            // Invalid IP address
            case -5:
                // Code -5 ignores allowedAttemptsLeft and resetLink, and its text is fixed.
                msg = "Login failed.  Invalid IP Address for this store.  Your ip is ( then code for their ip address here)";
                break;

            // Too many days since last log on.
            case -3:
                if ("0".equals(allowedAttemptsLeft))
                    msg = "Login failed. It has been more than 30 days since last log on.  Account is now locked out. Please contact account manager.";
                else if (resetLink.length() > 0)
                    msg = "Login failed.  It has been more than 30 days since last log on.  Account is now locked out.  Please check email for password reset link.";
                else
                    msg = "Login failed.  It has been more than 30 days since last log on.  Account is now locked out. Please contact local admin/manager to set up an email.";
                break;

            // Password has expired.
            case -6:
                if ("0".equals(allowedAttemptsLeft))
                    msg = "Login failed.  Please contact local admin/manager.";
                else if (resetLink.length() > 0) {
                    //TODO get link, create confirmation button on dialog, open link.
                    msg = "Login failed.\n" +
                            "Last password reset date greater than dealer specified reset.  Please check email for a reset link.";
                } else
                    msg = "Login failed.  Last password reset date greater than dealer specified reset.  Please contact local admin/manager to set up an email.";
                break;
        }

        // Both the default SharedPreferences and the Preferences store are cleared, so a failed
        // login leaves none of the previous session's stored data behind.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor ed = sharedPref.edit();

        // clear() removes every key in the default preferences file, including DOCUMENTS,
        // SECURITYTOKEN and TOTALSOLUTION written elsewhere in this class. apply() then writes in
        // the background without blocking the UI thread.
        ed.clear();
        ed.apply();
        Preferences.deletePreferences(getApplicationContext());

        Toast toast = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Makes a blocking POST of requestString as a JSON body to URL and returns the response body
     * with its line breaks removed. A non-200 status or any exception is only logged and yields an
     * empty string, so an empty result is the only failure signal. It must run off the main
     * thread, which ValidDocsTask.doInBackground does.
     */
    public String readJSONFeed(String URL, String requestString) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(URL);
        try {
            StringEntity params = new StringEntity(requestString);
            // The content type is set on the entity, because a StringEntity is sent as text/plain
            // otherwise.
            params.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httpPost.setEntity(params);
            HttpResponse response = httpClient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // readLine strips line terminators, so a multi-line JSON reply is joined into one
                // line, which the JSON parsers still accept.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                // This close is reached only when every line was read without an exception.
                inputStream.close();
            } else {
                android.util.Log.d("JSON", "Failed to download file");
            }
        } catch (Exception e) {
            android.util.Log.d("readJSONFeed", String.valueOf(e.getLocalizedMessage()));
        }
        return stringBuilder.toString();
    }

    /**
     * Disables the button so a second press cannot start a parallel request, then shows an
     * indeterminate dialog with the given message. A null message becomes "Authenticating...".
     * Every caller must later call hideProgressDialog with the same button, or the button stays
     * disabled.
     */
    private void showProgressDialog(Button button, String message) {
        if (message == null) {
            message = "Authenticating...";
        }
        button.setEnabled(false);
        progressDialog = new ProgressDialog(LoginActivity.this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Must follow showProgressDialog, because progressDialog is null before the first show and
     * dismiss would then throw.
     */
    private void hideProgressDialog(Button button) {
        progressDialog.dismiss();
        button.setEnabled(true);
    }

    /**
     * Sends the credentials as a LoginRequest and routes the reply. subscribeOn(io) runs the call
     * in the background, and observeOn(mainThread) brings the callbacks back so they may touch
     * views and dialogs. On a successful reply, the token, a device-side expiry timestamp and the
     * credentials are saved before confirmed is checked. That lets sendOTP and getDealerSettings
     * read the token from Preferences afterwards.
     */
    private void loginNewAPIWithRetrofit(String userName, String password) {
        // Unlike sendOTP and the settings calls, this method adds no bearer token to these
        // headers.
        final HashMap<String, String> headers = NetworkUtils.getHeaders();
        final JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("Username", userName);
            requestBody.put("ClientSecret", password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoginRequest loginRequest = new LoginRequest();

        loginRequest.setUsername(userName);

        loginRequest.setClientSecret(password);


        showProgressDialog(_loginButton, "Authenticating...");
        Api.getLoginService().login(headers, loginRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSuccess<LoginResponse>() {
                               @Override
                               public void accept(LoginResponse loginResponse) throws Throwable {
                                   Log.e("Niv", loginResponse.toString());
                                   // The dialog is dismissed before any branch, so
                                   // getDealerSettings can open its own dialog on the same field
                                   // without two being shown at once.
                                   hideProgressDialog(_loginButton);
                                   if (loginResponse.isSuccessfull()) {
                                       // The expiry is computed from the device clock when the
                                       // reply arrives, not read from the response.
                                       long tokenExpireTimestamp = Util.getExpiryTimeStamp();

                                       Preferences.setSecurityToken(LoginActivity.this, loginResponse.getSecurityToken());
                                       Preferences.setTokenExpiryTimestamp(LoginActivity.this, tokenExpireTimestamp);
                                       Preferences.setEmail(LoginActivity.this, loginResponse.getEmail());
                                       Preferences.setUserName(LoginActivity.this, userName);
                                       Preferences.setPassword(LoginActivity.this, password);


                                       // The order of tests matters. A value of 2 opens the OTP
                                       // dialog only when getSendMessage() is true; otherwise it
                                       // skips the next two tests and reaches the final else,
                                       // which clears stored data and shows an error. Confirmed 1
                                       // is the only value that finishes the login in this method.
                                       if (loginResponse.getConfirmed() == 2 && loginResponse.getSendMessage()) {
                                           showSendSMSConfirmationDialog(loginResponse);
                                       } else if (loginResponse.getConfirmed() == 1) {
                                           // Only this branch records the logged-in state and the
                                           // account's field requirements; the OTP branch does not
                                           // store them here.
                                           Preferences.setIsLoggedIn(LoginActivity.this, loginResponse.getConfirmed());
                                           Preferences.setUserId(LoginActivity.this, loginResponse.getUserId());
                                           Preferences.setDealerId(LoginActivity.this, loginResponse.getDealerId());
                                           Preferences.setUserType(LoginActivity.this, loginResponse.getUserType());
                                           Preferences.setEmailRequired(LoginActivity.this, loginResponse.getEmailRequired());
                                           Preferences.setWorkPhoneRequired(LoginActivity.this, loginResponse.getWorkPhoneRequired());
                                           Preferences.setHomePhoneRequired(LoginActivity.this, loginResponse.getHomePhoneRequired());
                                           Preferences.setMobilePhoneRequired(LoginActivity.this, loginResponse.getMobilePhoneRequired());
                                           Preferences.setStockRequired(LoginActivity.this, loginResponse.getStockRequired());
                                           Preferences.setNewUsedRequired(LoginActivity.this, loginResponse.getNewUsedRequired());
                                           Preferences.setScannerType(LoginActivity.this, loginResponse.getScannerType());

                                           JSONObject validDocumentsBody = new JSONObject();
                                           try {
                                               validDocumentsBody.put("username", userName);
                                               validDocumentsBody.put("password", password);
                                               validDocumentsBody.put("userid", loginResponse.getUserId());
                                           } catch (JSONException e) {
                                               e.printStackTrace();
                                           }
                                           Log.e("URL", "VALID_DOCUMENT_URL https://docs.portal.example/PhoneServices/Services/webservices.asmx/ValidDocuments2");
                                           // ValidDocsTask receives the URL, the JSON body and the
                                           // confirmed value, but doInBackground reads only the
                                           // first two. It runs alongside getDealerSettings, so
                                           // MainActivity may open before DOCUMENTS is saved.
                                           new ValidDocsTask().execute("https://docs.portal.example/PhoneServices/Services/webservices.asmx/ValidDocuments2", validDocumentsBody.toString(), Integer.toString(loginResponse.getConfirmed()));

                                           getDealerSettings();
                                       } else if (loginResponse.getConfirmed() <= 0) {
                                           //TODO handle various error cases.
                                           String errorMessage = getString(R.string.something_went_wrong);
                                           if (loginResponse.getErrorMessage() != null) {
                                               errorMessage = loginResponse.getErrorMessage();
                                           }
                                           // The login is rejected here, so the token, credentials
                                           // and expiry saved above are removed again.
                                           Preferences.deletePreferences(getApplicationContext());
                                           Toast toast = Toast.makeText(getBaseContext(), errorMessage,
                                                   Toast.LENGTH_LONG);
                                           toast.show();
                                       } else {
                                           String errorMessage = getString(R.string.something_went_wrong);
                                           if (loginResponse.getErrorMessage() != null) {
                                               errorMessage = loginResponse.getErrorMessage();
                                           }
                                           Preferences.deletePreferences(getApplicationContext());
                                           // Confirmed values above 1 other than the OTP case end
                                           // here, for example 2 with getSendMessage() false, or
                                           // 3.
                                           Util.showToastMsg(LoginActivity.this, errorMessage);
                                       }
                                   } else {
                                       // The service reported failure and nothing was stored, so
                                       // unlike the confirmed branches no preferences are deleted.
                                       String errorMessage = getString(R.string.something_went_wrong);
                                       if (loginResponse.getErrorMessage() != null) {
                                           errorMessage = loginResponse.getErrorMessage();
                                       }
                                       Util.showToastMsg(LoginActivity.this, errorMessage);
                                   }
                               }
                           }, new ApiFail() {
                               @Override
                               public void httpStatus(HttpErrorResponse errorResponse) {
                                   // Every failure callback re-enables the button through
                                   // hideProgressDialog, so the user can press it again to retry.
                                   hideProgressDialog(_loginButton);
                                   Log.e("Niv", errorResponse.getError());
                                   Util.showToastMsg(LoginActivity.this, getString(R.string.something_went_wrong));
                               }

                               @Override
                               public void noNetworkError() {
                                   hideProgressDialog(_loginButton);
                                   Log.e("Niv", "noNetworkError");
                                   Toast toast = Toast.makeText(LoginActivity.this, R.string.no_internet_connection,
                                           Toast.LENGTH_SHORT);
                                   toast.show();
                                   Util.showToastMsg(LoginActivity.this, getString(R.string.no_internet_connection));
                               }

                               @Override
                               public void unknownError(Throwable t) {
                                   hideProgressDialog(_loginButton);
                                   Log.e("Niv", String.valueOf(t.getMessage()));
                                   Util.showToastMsg(LoginActivity.this, getString(R.string.something_went_wrong));
                               }

                           }

                );
    }

    /**
     * Chooses the one-time-code channels from the two verification flags and asks the user to
     * confirm. Both verified sends to phone and email, and one verified sends only to that one.
     * Neither verified gives a "Login Failed" title and sends nothing. For example, getIsVerified
     * true with getIsVerifiedEmail false sets phone only and shows phone_otp_msg. The dialog
     * cannot be cancelled, so OK is the only way out.
     */
    private void showSendSMSConfirmationDialog(LoginResponse loginResponse) {
        SendOTPRequest sendOTPRequest = new SendOTPRequest();
        sendOTPRequest.setUsername(loginResponse.getUserName());

        String message;
        String title = "Login OTP";
        if (loginResponse.getIsVerified() && loginResponse.getIsVerifiedEmail()) {
            message = getString(R.string.email_and_phone_otp_msg);
            sendOTPRequest.setSendOtpToPhone(true);
            sendOTPRequest.setSendOtpToEmail(true);
        } else if (loginResponse.getIsVerified()) {
            message = getString(R.string.phone_otp_msg);
            sendOTPRequest.setSendOtpToPhone(true);
            sendOTPRequest.setSendOtpToEmail(false);
        } else if (loginResponse.getIsVerifiedEmail()) {
            message = getString(R.string.email_otp_msg);
            sendOTPRequest.setSendOtpToEmail(true);
            sendOTPRequest.setSendOtpToPhone(false);
        } else {
            message = getString(R.string.email_and_phone_not_verified);
            sendOTPRequest.setSendOtpToEmail(false);
            sendOTPRequest.setSendOtpToPhone(false);
            title = "Login Failed";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("OK", (dialog, which) -> {
            // With neither channel set, OK just closes the dialog and the user stays on the login
            // screen.
            if (sendOTPRequest.getSendOtpToPhone() || sendOTPRequest.getSendOtpToEmail())
                sendOTP(loginResponse, sendOTPRequest);
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Posts the prepared SendOTPRequest, using the token saved during login as a bearer header. On
     * success it opens ConfirmOTPActivity with the login response and a label saying where the
     * code went.
     */
    private void sendOTP(LoginResponse loginResponse, SendOTPRequest sendOTPRequest) {


        final HashMap<String, String> headers = NetworkUtils.getHeaders();
        String accessKey = Preferences.getSecurityToken(getApplicationContext());
        showProgressDialog(_loginButton, "Sending OTP...");
        // With no stored token, the request goes out with only the base headers.
        if (accessKey != null && !TextUtils.isEmpty(accessKey)) {
            headers.put("Authorization", "Bearer " + accessKey);
        }

        Api.getLoginService().sendOTP(headers, sendOTPRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSuccess<SendOTPResponse>() {
                               @Override
                               public void accept(SendOTPResponse response) throws Throwable {
                                   hideProgressDialog(_loginButton);
                                   if (response.isSuccessfull()) {

                                       // Builds the destination label from the same flags the
                                       // dialog set. Both flags give "<phone> and <email>", phone
                                       // only gives the number, email only gives the address, and
                                       // anything else gives an empty string. For example, phone P
                                       // and email E with both flags set give "P and E".
                                       String source = sendOTPRequest.getSendOtpToPhone() && sendOTPRequest.getSendOtpToEmail() ? loginResponse.getPhoneNumber() + " and " + loginResponse.getEmail() : sendOTPRequest.getSendOtpToPhone() ? loginResponse.getPhoneNumber() : sendOTPRequest.getSendOtpToEmail() ? loginResponse.getEmail() : "";
                                       Intent intent = new Intent(LoginActivity.this, ConfirmOTPActivity.class);
                                       intent.putExtra("source", source);
                                       // putExtra only takes a Serializable or Parcelable object
                                       // here, so LoginResponse must be one of them for this to
                                       // compile.
                                       intent.putExtra("loginResponse", loginResponse);
                                       startActivity(intent);
                                   } else {
                                       String errorMessage = getString(R.string.something_went_wrong);
                                       if (response.getErrorMessage() != null) {
                                           errorMessage = response.getErrorMessage();
                                       }
                                       Util.showToastMsg(LoginActivity.this, errorMessage);
                                   }
                               }
                           }, new ApiFail() {
                               @Override
                               public void httpStatus(HttpErrorResponse errorResponse) {
                                   hideProgressDialog(_loginButton);
                                   Log.e("Niv", errorResponse.getError());
                                   Util.showToastMsg(LoginActivity.this, getString(R.string.something_went_wrong));
                               }

                               @Override
                               public void noNetworkError() {
                                   hideProgressDialog(_loginButton);
                                   Log.e("Niv", "noNetworkError");
                                   Util.showToastMsg(LoginActivity.this, getString(R.string.no_internet_connection));
                               }

                               @Override
                               public void unknownError(Throwable t) {
                                   hideProgressDialog(_loginButton);
                                   Log.e("Niv", String.valueOf(t.getMessage()));
                                   Util.showToastMsg(LoginActivity.this, getString(R.string.something_went_wrong));

                               }
                           }

                );


    }

    /**
     * Fetches the dealer's authorized documents using the dealer id and token stored at login, so
     * the confirmed-login branch must have run first. Success stores the response and sets the
     * flag to true. Every failure path, including an unsuccessful reply, sets it to false, so an
     * earlier true cannot survive a failed fetch.
     */
    private void getAuthorizedDocuments()
    {
        AuthorizedDocumentRequest authorizedDocumentRequest=new AuthorizedDocumentRequest();
        authorizedDocumentRequest.setDealerId(Preferences.getDealerId(getApplicationContext()));

        final HashMap<String, String> headers = NetworkUtils.getHeaders();
        String accessKey = Preferences.getSecurityToken(getApplicationContext());
        showProgressDialog(_loginButton, "Authenticating...");
        if (accessKey != null && !TextUtils.isEmpty(accessKey)) {
            headers.put("Authorization", "Bearer " + accessKey);
        }

        Api.getLoginService().getAuthorizedDocuments(headers, authorizedDocumentRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSuccess<AuthorizedDocumentResponse>() {
                               @Override
                               public void accept(AuthorizedDocumentResponse authorizedDocumentResponse) throws Throwable {

                                   hideProgressDialog(_loginButton);
                                   Log.e("Niv", authorizedDocumentResponse.toString());
                                   if (authorizedDocumentResponse.isSuccessfull()) {
                                       Preferences.setHasAuthorizedDocument(getApplicationContext(), true);
                                       Preferences.setAuthorizedDocuments(getApplicationContext(), authorizedDocumentResponse);
                                   } else {
                                       Preferences.setHasAuthorizedDocument(getApplicationContext(), false);
                                       String errorMessage = getString(R.string.something_went_wrong);
                                       if (authorizedDocumentResponse.getErrorMessage() != null) {
                                           errorMessage = authorizedDocumentResponse.getErrorMessage();
                                       }
                                       Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                                   }
                               }
                           }, new ApiFail() {
                               @Override
                               public void httpStatus(HttpErrorResponse errorResponse) {
                                   Preferences.setHasAuthorizedDocument(getApplicationContext(), false);
                                   hideProgressDialog(_loginButton);
                                   Log.e("Niv", errorResponse.getError());
                                   Toast.makeText(LoginActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                               }

                               @Override
                               public void noNetworkError() {
                                   Preferences.setHasAuthorizedDocument(getApplicationContext(), false);
                                   hideProgressDialog(_loginButton);
                                   Log.e("Niv", "noNetworkError");
                                   Toast.makeText(LoginActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                               }

                               @Override
                               public void unknownError(Throwable t) {
                                   Preferences.setHasAuthorizedDocument(getApplicationContext(), false);
                                   hideProgressDialog(_loginButton);
                                   Log.e("Niv", String.valueOf(t.getMessage()));
                                   Toast.makeText(LoginActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                               }
                           }

                );
    }

    /**
     * Loads dealer settings with the same request type and bearer header as
     * getAuthorizedDocuments, saves them and derives the TotalSolution flag. It then opens
     * MainActivity in every outcome: a successful reply, an error reply or a transport failure.
     * hasNewDealerSettings ends true only after a successful reply.
     */
    private void getDealerSettings()
    {
        AuthorizedDocumentRequest authorizedDocumentRequest=new AuthorizedDocumentRequest();
        authorizedDocumentRequest.setDealerId(Preferences.getDealerId(getApplicationContext()));

        final HashMap<String, String> headers = NetworkUtils.getHeaders();
        String accessKey = Preferences.getSecurityToken(getApplicationContext());
        showProgressDialog(_loginButton, "Authenticating...");
        if (accessKey != null && !TextUtils.isEmpty(accessKey)) {
            headers.put("Authorization", "Bearer " + accessKey);
        }

        Api.getLoginService().getDealerSettings(headers, authorizedDocumentRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSuccess<DealerSettingsResponse>() {
                               @Override
                               public void accept(DealerSettingsResponse dealerSettingsResponse) {

                                   // The dialog is dismissed before any branch, since every branch
                                   // below ends by leaving this screen.
                                   hideProgressDialog(_loginButton);
                                   Log.e("Niv", dealerSettingsResponse.toString());
                                   if (dealerSettingsResponse.isSuccessfull()) {
                                       Preferences.setHasNewDealerSettings(getApplicationContext(), true);
                                       Preferences.setDealerSettings(getApplicationContext(), dealerSettingsResponse);

                                       List<DealerProduct> dealerProductList=dealerSettingsResponse.getDealerProducts();
                                       // With a null or empty product list, the TotalSolution
                                       // preference is not written, so whatever value was stored
                                       // before is kept.
                                       if(dealerProductList!=null && dealerProductList.size()>0)
                                       {
                                           // Two passes set the flag. The first sets it if any
                                           // product is TotalSolution, and the second clears it if
                                           // FeatureDisableCreditDriverPrequalFromMobile appears
                                           // anywhere; both comparisons ignore case. For example,
                                           // [TotalSolution,
                                           // FeatureDisableCreditDriverPrequalFromMobile] gives
                                           // false, while [TotalSolution] alone gives true.
                                           boolean isTotalSolution = false;
                                           for (int i = 0; i < dealerProductList.size(); i++) {
                                               DealerProduct dealerProduct = dealerProductList.get(i);
                                               // Only the entry is null-checked, so
                                               // getProductName() must return non-null for
                                               // equalsIgnoreCase to be called on it.
                                               if (dealerProduct != null && dealerProduct.getProductName().equalsIgnoreCase("TotalSolution")) {
                                                   isTotalSolution = true;
                                               }
                                           }

                                           // The disable feature overrides the TotalSolution product
                                           for (int i = 0; i < dealerProductList.size(); i++) {
                                               DealerProduct dealerProduct = dealerProductList.get(i);
                                               if (dealerProduct != null && dealerProduct.getProductName().equalsIgnoreCase("FeatureDisableCreditDriverPrequalFromMobile")) {
                                                   isTotalSolution = false;
                                               }
                                           }
                                           Preferences.setTotalSolution(getApplicationContext(), isTotalSolution);
                                       }



                                   } else {
                                       Preferences.setHasNewDealerSettings(getApplicationContext(), false);
                                       String errorMessage = getString(R.string.something_went_wrong);
                                       if (dealerSettingsResponse.getErrorMessage() != null) {
                                           errorMessage = dealerSettingsResponse.getErrorMessage();
                                       }
                                       Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                                   }
                                   // Reached after both branches of a received reply, so an
                                   // unsuccessful settings reply still continues to MainActivity.
                                   startActivityAfterCleanup(MainActivity.class);
                               }
                           }, new ApiFail() {
                               @Override
                               public void httpStatus(HttpErrorResponse errorResponse) {
                                   // The failure paths end the same way as the success path: the
                                   // flag is set false and MainActivity still opens, so a settings
                                   // error does not keep the user on this screen.
                                   Preferences.setHasNewDealerSettings(getApplicationContext(), false);
                                   hideProgressDialog(_loginButton);
                                   Log.e("Niv", errorResponse.getError());
                                   Toast.makeText(LoginActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                                   startActivityAfterCleanup(MainActivity.class);
                               }

                               @Override
                               public void noNetworkError() {
                                   Preferences.setHasNewDealerSettings(getApplicationContext(), false);
                                   hideProgressDialog(_loginButton);
                                   Log.e("Niv", "noNetworkError");
                                   Toast.makeText(LoginActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                                   startActivityAfterCleanup(MainActivity.class);
                               }

                               @Override
                               public void unknownError(Throwable t) {
                                   Preferences.setHasNewDealerSettings(getApplicationContext(), false);
                                   hideProgressDialog(_loginButton);
                                   Log.e("Niv", String.valueOf(t.getMessage()));
                                   Toast.makeText(LoginActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                                   startActivityAfterCleanup(MainActivity.class);
                               }
                           }

                );
    }

    /**
     * Reads both fields, marks an empty one with an inline error and clears the error on a filled
     * one. It then calls loginNewAPIWithRetrofit whether or not either field was empty.
     */
    public void validate() {


        String userName = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        /*
        TODO any checks we want done on the user name?
        Lets just require them for now, set up a specific limitation later.
         */
        if (userName.isEmpty()) {
            _emailText.setError("enter a valid user name");
        } else {
            // setError(null) removes an error message left by an earlier attempt.
            _emailText.setError(null);
        }
        if (password.isEmpty()) {
            _passwordText.setError("enter a valid password");
        } else {
            _passwordText.setError(null);
        }

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("username", userName);
            requestBody.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loginNewAPIWithRetrofit(userName, password);

    }


    /**
     * Starts the AsyncTask path. CallNewLoginTask posts the credentials under the Username and
     * ClientSecret keys to the gateway login endpoint, and its result goes to
     * onTaskSuccessNewLogin. If building the JSON throws, the user is sent straight to
     * MainActivity.
     */
    private void callNewLoginAPI() {
        String userName = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("Username", userName);
            requestBody.put("ClientSecret", password);
            Log.e("URL", "GATEWAY LOGIN_URL https://api.gateway.example/GatewayService/Authentication/Login");
            new CallNewLoginTask().execute("https://api.gateway.example/GatewayService/Authentication/Login", requestBody.toString());
        } catch (Exception e) {
            e.printStackTrace();
            startActivityAfterCleanup(MainActivity.class);
        }


    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of cls in this task to the front and
     * finishes everything above it; otherwise a new one is started. This call does not finish the
     * current activity.
     */
    private void startActivityAfterCleanup(Class<?> cls) {
        Intent intent = new Intent(getApplicationContext(), cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    // Back navigation is disabled on the login screen.
    @Override
    public void onBackPressed() {

    }

    /**
     * Parses the gateway login reply and continues only when isSuccessfull reads as the string
     * "true". optString turns a JSON boolean true into "true" and a missing key into "". On
     * success it stores the token and email under SECURITYTOKEN and EMAIL and starts
     * CallDealerSettingTask. Any other status stops there. Text that cannot be parsed, including
     * the empty string readJSONFeedLogin returns on failure, goes to onTaskFailedNewLogin.
     */
    public void onTaskSuccessNewLogin(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            String status = obj.optString("isSuccessfull");
            if ("true".equals(status)) {
                String token = obj.optString("securityToken"); //Getting security Token
                String email = obj.optString("email"); //Getting email
                String dealerId = obj.optString("dealerId");//Getting dealerId

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor ed = sharedPref.edit();
                ed.putString("SECURITYTOKEN", token);
                ed.putString("EMAIL", email);
                ed.apply();

                //========================Get Dealer Setting================================

                JSONObject requestBody = new JSONObject();

                try {

                    requestBody.put("DealerId", dealerId);


                } catch (JSONException e) {

                    e.printStackTrace();

                }
                Log.e("URL", "DEALER_SETTING_URL https://api.gateway.example/GatewayService/Dealer/GetDealerSettings");
                // The arguments are positional: URL, token, then body, in the order
                // CallDealerSettingTask.doInBackground passes them to readJSONFeedDealerSetting.
                new CallDealerSettingTask().execute("https://api.gateway.example/GatewayService/Dealer/GetDealerSettings", token, requestBody.toString());

            }

        } catch (JSONException e) {
            onTaskFailedNewLogin();
        }

    }


    /**
     * Called both on errors and as the last step of onTaskSuccessDealerSetting, so every outcome
     * of the AsyncTask path lands in MainActivity.
     */
    public void onTaskFailedNewLogin() {
        startActivityAfterCleanup(MainActivity.class);
    }


    /**
     * Uses the same blocking POST and read loop as readJSONFeed, but the JSON content-type and
     * accept headers are set on the request itself. Each call also adds a new random UniqueId plus
     * the access-key and application headers. It returns an empty string on a non-200 status or an
     * exception.
     */
    public String readJSONFeedLogin(String URL, String requestString) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(URL);
        try {

            StringEntity params = new StringEntity(requestString);

            httpPost.setEntity(params);
            httpPost.setHeader("UniqueId", UUID.randomUUID().toString());
            httpPost.setHeader("API-Access-Key", "YOUR_API_ACCESS_KEY");
            httpPost.setHeader("ApplicationId", "Android");
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("accept", "application/json");


            HttpResponse response = httpClient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                inputStream.close();
            } else {
                android.util.Log.d("JSON", "Failed to download file");
            }
        } catch (Exception e) {
            android.util.Log.d("readJSONFeed", String.valueOf(e.getLocalizedMessage()));
        }
        return stringBuilder.toString();
    }


    /**
     * Works like readJSONFeedLogin, with one added bearer Authorization header built from
     * securitytoken. An empty token still sends the header, with nothing after "Bearer ".
     */
    public String readJSONFeedDealerSetting(String URL, String securitytoken, String requestString) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(URL);
        try {

            StringEntity params = new StringEntity(requestString);

            httpPost.setEntity(params);
            httpPost.setHeader("Authorization", "Bearer " + securitytoken);
            httpPost.setHeader("UniqueId", UUID.randomUUID().toString());
            httpPost.setHeader("API-Access-Key", "YOUR_API_ACCESS_KEY");
            httpPost.setHeader("ApplicationId", "Android");
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("accept", "application/json");


            HttpResponse response = httpClient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                inputStream.close();
            } else {
                android.util.Log.d("JSON", "Failed to download file");
            }
        } catch (Exception e) {
            android.util.Log.d("readJSONFeed", String.valueOf(e.getLocalizedMessage()));
        }
        return stringBuilder.toString();
    }

    /**
     * Sets TOTALSOLUTION to true in the default preferences when any dealerProducts entry is named
     * TotalSolution, ignoring case, and stops at the first match. It never writes false, so an
     * earlier true stays until onTaskFailed clears the file. Whatever the reply, it ends at
     * onTaskFailedNewLogin, which opens MainActivity.
     */
    public void onTaskSuccessDealerSetting(String result) {

        try {
            JSONObject obj = new JSONObject(result);
            boolean status = obj.optBoolean("isSuccessfull");
            if (status == true) {

                if (obj.has("dealerProducts")) {
                    JSONArray jsonArray = (JSONArray) obj.get("dealerProducts");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject productObj = jsonArray.getJSONObject(i);
                            if (productObj != null) {
                                // getString throws JSONException when productName is missing. That
                                // ends the loop and goes to the catch, which still reaches
                                // MainActivity.
                                String productName = productObj.getString("productName");
                                if (productName.equalsIgnoreCase("TotalSolution")) {
                                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    SharedPreferences.Editor ed = sharedPref.edit();
                                    ed.putBoolean("TOTALSOLUTION", true);
                                    ed.apply();
                                    break;

                                }
                            }

                        }
                    }

                }

            }
            onTaskFailedNewLogin();
        } catch (JSONException e) {
            e.printStackTrace();
            onTaskFailedNewLogin();
        }
    }


    /**
     * Fetches the valid-documents list in the background. When the reply parses as a JSON array,
     * it stores the array's text under DOCUMENTS and sets the valid-document flag. It only
     * disables the button and shows no dialog.
     */
    public class ValidDocsTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;


        @Override

        protected void onPreExecute() {

            _loginButton.setEnabled(false);

        }

        @Override

        protected String doInBackground(String... arg0) {

            // arg0 must hold the URL and then the body.
            return readJSONFeed(arg0[0], arg0[1]);

        }

        private void startActivityAfterCleanup(Class<?> cls) {
            Intent intent = new Intent(getApplicationContext(), cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }


        @Override

        protected void onPostExecute(String result) {
            // The button is re-enabled before parsing, so it is usable again even when the reply
            // cannot be read.
            _loginButton.setEnabled(true);

            // re-enable button, no longer loading
            try {

                // An empty reply from readJSONFeed, or a JSON object instead of an array, throws
                // here and is only logged, leaving DOCUMENTS and the flag unchanged.
                JSONArray json = new JSONArray(result);

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor ed = sharedPref.edit();
                ed.putString("DOCUMENTS", json.toString());
                // The flag is written through Preferences while DOCUMENTS goes through this
                // editor; both writes happen only after the array has parsed.
                Preferences.setHasValidDocument(getApplicationContext(), true);


                ed.apply();


                new Handler().post(new Runnable() {

                    @Override

                    public void run() {
                    }

                });

            } catch (Exception e) {

                Log.d("ValidDocsTask", String.valueOf(e.getLocalizedMessage()));

            }

        }

    }

    /**
     * Runs readJSONFeedDealerSetting off the main thread with a dialog of its own, then hands the
     * raw reply to onTaskSuccessDealerSetting. This dialog is the task's own field, separate from
     * the activity's progressDialog, so hideProgressDialog does not affect it.
     */
    public class CallDealerSettingTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;


        @Override

        protected void onPreExecute() {

            _loginButton.setEnabled(false);
            progressDialog = new ProgressDialog(LoginActivity.this, R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Authenticating...");
            progressDialog.show();


        }

        @Override

        protected String doInBackground(String... arg0) {

            return readJSONFeedDealerSetting(arg0[0], arg0[1], arg0[2]);

        }


        @Override

        protected void onPostExecute(final String result) {
            progressDialog.dismiss();
            _loginButton.setEnabled(true);

            try {


                // onPostExecute runs on the main thread, so this Handler posts the parse to the
                // main looper to run after this method returns. Exceptions thrown inside run() are
                // not caught by this try, but onTaskSuccessDealerSetting catches its own
                // JSONException.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        onTaskSuccessDealerSetting(result);
                    }
                });

            } catch (Exception e) {

                onTaskFailedNewLogin();
            }

        }

    }


    /**
     * Has the same shape as CallDealerSettingTask, for the gateway login. It disables the button
     * and shows its own dialog, then posts the URL and body through readJSONFeedLogin. The reply
     * is passed to onTaskSuccessNewLogin on the main thread.
     */
    public class CallNewLoginTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;


        @Override

        protected void onPreExecute() {

            _loginButton.setEnabled(false);
            progressDialog = new ProgressDialog(LoginActivity.this, R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Authenticating...");
            progressDialog.show();


        }

        @Override

        protected String doInBackground(String... arg0) {

            return readJSONFeedLogin(arg0[0], arg0[1]);

        }


        @Override

        protected void onPostExecute(final String result) {
            progressDialog.dismiss();
            _loginButton.setEnabled(true);

            // re-enable button, no longer loading

            try {


                // The dialog is dismissed before onTaskSuccessNewLogin runs, so
                // CallDealerSettingTask can show its own dialog without two being visible at once.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        onTaskSuccessNewLogin(result);
                    }
                });

            } catch (Exception e) {

                onTaskFailedNewLogin();
            }

        }

    }

}
