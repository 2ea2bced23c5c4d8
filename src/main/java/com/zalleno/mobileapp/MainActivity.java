/*
 * Provides the signed-in home screen for choosing how to capture a buyer or co-buyer, and keeps
 * locally cached server data up to date. On creation it sends users who are not logged in to the
 * login screen. For logged-in users it refreshes the service token, dealer settings and the
 * valid-document list, and only the pieces flagged as missing or expired in Preferences are
 * fetched. A version check is posted through an AsyncTask and can raise an alert. Logout always
 * ends with all stored preferences wiped and a fresh login task, whether or not the server call
 * succeeds.
 */
package com.zalleno.mobileapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.zalleno.mobileapp.network.Preferences;
import com.zalleno.mobileapp.network.core.Api;
import com.zalleno.mobileapp.network.core.ApiFail;
import com.zalleno.mobileapp.network.core.ApiSuccess;
import com.zalleno.mobileapp.network.core.HttpErrorResponse;
import com.zalleno.mobileapp.network.requestPOJO.AuthorizedDocumentRequest;
import com.zalleno.mobileapp.network.requestPOJO.LogoutRequest;
import com.zalleno.mobileapp.network.responsepojo.AuthorizedDocumentResponse;
import com.zalleno.mobileapp.network.responsepojo.BaseResponse;
import com.zalleno.mobileapp.network.responsepojo.DealerProduct;
import com.zalleno.mobileapp.network.responsepojo.DealerSettingsResponse;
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
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class MainActivity extends MenuActivity {

    /**
     * Endpoint posted to with an empty JSON object "{}" by the version check in onCreate, and its
     * body is read by readJSONFeedC.
     */
    private static final String VERSION_UPDATE_URL = "https://api.mobileapp.example/GatewayService/Authentication/VersionUpdates";
    /**
     * Endpoint that receives the user's credentials and returns the valid-document list, which
     * ValidDocsTask expects as a JSON array.
     */
    private static final String VALID_DOCUMENT_URL = "https://my.mobileapp.example/PhoneServices/Services/webservices.asmx/ValidDocuments2";

    /**
     * Holds the dialog most recently shown by showProgressDialog so that hideProgressDialog can
     * dismiss it; each show replaces the reference.
     */
    private ProgressDialog progressDialog;

    // Invoked on version control task success
    public void onTaskSuccessC (String result){
        try {
            JSONObject jObject = new JSONObject(result);
            String webversion = jObject.optString("version");

            if (!"null".equals(webversion)) {
                // The comparison is numeric, not textual: "3.10" parses to 3.1 and 3.1 > 3.09
                // shows the alert, while "3.09" or "3.0" does not.
                if (Float.parseFloat(webversion) > Float.parseFloat("3.09")) {

                    // Needs an Activity context because the dialog is shown on this screen, so
                    // this must run while the activity's window exists.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("New App Version Available");
                    builder.setMessage(jObject.optString("note"));

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.show();
                }
            }
        } catch (JSONException | NumberFormatException e) {
        }
    }

    /**
     * Reached from CallVersionTask only when posting the success callback itself throws.
     */
    public void onTaskFailedC(){
        Toast.makeText(getBaseContext(), "Please try your search again.",
                Toast.LENGTH_LONG).show();
    }

    /**
     * Blocking POST that must run off the main thread, which is why CallVersionTask calls it from
     * doInBackground. It returns the whole body joined without line separators on HTTP 200. It
     * returns an empty string on any other status or any exception, so callers must treat "" as
     * failure.
     */
    public String readJSONFeedC(String address, String jsonObject) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(address);
        try {
            StringEntity jsonEntity = new StringEntity(jsonObject);
            httpPost.setEntity(jsonEntity);
            // A fresh random UUID per request, so no two calls share the same UniqueId header.
            httpPost.setHeader("UniqueId", UUID.randomUUID().toString());
            httpPost.setHeader("API-Access-Key", "YOUR_API_ACCESS_KEY");
            httpPost.setHeader("ApplicationId", "Android");
            // The Content-Type is set as a request header here, whereas readJSONFeed sets it on
            // the entity instead.
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("accept", "application/json");

            HttpResponse response = client.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                InputStream inputStream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                // Closing the content stream releases the connection; it is skipped if reading
                // throws, and the catch below only logs.
                inputStream.close();
            } else {
                Log.d("JSON", "Failed to download file");
            }
        } catch (Exception e) {
            Log.d("readJSONFeed", String.valueOf(e.getLocalizedMessage()));
        }
        return stringBuilder.toString();
    }

    // Invoke class to control task to allow background execution
    public class CallVersionTask extends AsyncTask<String, Void, String>{

        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params){
            return readJSONFeedC(params[0], params[1]);
        }

        @Override
        protected void onPreExecute(){}

        @Override
        protected void onPostExecute(final String result) {
            try {
                new Handler().post(new Runnable() {
                    public void run() {
                        onTaskSuccessC(result);
                    }
                });
            } catch (Exception e) {
                onTaskFailedC();
            }
        }
    }

    /**
     * Fetches the valid-document list in the background and caches it. It is started from
     * checkOtherAPICallRequired only while the valid-document flag is false.
     */
    public class ValidDocsTask extends AsyncTask<String, Void, String>{

        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params){
            return readJSONFeed(params[0], params[1]);
        }

        private void startActivityAfterCleanup(Class<?> cls) {
            Intent intent = new Intent(getApplicationContext(), cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        @Override
        protected void onPreExecute(){

        }

        @Override
        protected void onPostExecute(final String result) {

            try {
                // Store valid documents results
                JSONArray jsonArray = new JSONArray(result);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                // Stores the array re-serialised under "DOCUMENTS" in the default shared
                // preferences; clearPreferenceAndNavigateUser wipes it on logout.
                editor.putString("DOCUMENTS", jsonArray.toString());
                // The valid-document flag is written through Preferences separately from this
                // editor, so it is set even though the "DOCUMENTS" write is applied one line
                // later.
                Preferences.setHasValidDocument(getApplicationContext(), true);
                editor.apply();

                new Handler().post(new Runnable() {
                    public void run() {

                    }
                });
            } catch (Exception ex) {
                Log.d("ValidDocsTask", String.valueOf(ex.getLocalizedMessage()));
            }
        }
    }

    /**
     * Same blocking POST-and-read contract as readJSONFeedC, with "" for any non-200 status or
     * exception, but without the UniqueId, access-key and application headers. Only the JSON
     * content type is attached, on the entity.
     */
    public String readJSONFeed(String address, String jsonObject) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(address);
        try {
            StringEntity jsonEntity = new StringEntity(jsonObject);
            jsonEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httpPost.setEntity(jsonEntity);
            HttpResponse response = client.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                InputStream inputStream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                inputStream.close();
            } else {
                Log.d("JSON", "Failed to download file");
            }
        } catch (Exception e) {
            Log.d("readJSONFeed", String.valueOf(e.getLocalizedMessage()));
        }
        return stringBuilder.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        int isLoggedIn = Preferences.getIsLoggedIn(this);
        String userName = Preferences.getUserName(this);
        EditText usernameEt = (EditText) findViewById(R.id.username);
        usernameEt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        usernameEt.setText("User: " + userName);
        // Only the stored value 1 counts as logged in; any other value, including a default for a
        // missing key, redirects to LoginActivity.
        if(isLoggedIn == 1) {
            checkOtherAPICallRequired();
        }else{
            // user is not logged in redirect him to Login Activity
            Intent login = new Intent(this, LoginActivity.class);

            // Starting Login Activity
            startActivity(login);
        }
        AppCompatButton btnScan = (AppCompatButton) findViewById(R.id.btn_scan_buyer);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every button passes an "action" extra (1, 2 or 3) and a "cobuyer" extra (0 or 1)
                // that the target activity reads to choose its mode.
                Intent intent = new Intent(getApplicationContext(), ScanLicActivity.class);
                intent.putExtra("action", 1);
                intent.putExtra("cobuyer", 0);
                startActivity(intent);
            }
        });

        AppCompatButton btnManual = (AppCompatButton) findViewById(R.id.btn_manual_buyer);
        btnManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CustomerActivity.class);
                intent.putExtra("action", 2);
                intent.putExtra("cobuyer", 0);
                startActivity(intent);
            }
        });

        AppCompatButton btnDocument = (AppCompatButton) findViewById(R.id.btn_document_buyer);
        btnDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CusLookupActivity.class);
                intent.putExtra("action", 3);
                intent.putExtra("cobuyer", 0);
                startActivity(intent);
            }
        });

        AppCompatButton btnScanCoBuyer = (AppCompatButton) findViewById(R.id.btn_scan_cobuyer);
        btnScanCoBuyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CusLookupActivity.class);
                intent.putExtra("action", 1);
                intent.putExtra("cobuyer", 0);
                startActivity(intent);
            }
        });

        AppCompatButton btnManualCoBuyer = (AppCompatButton) findViewById(R.id.btn_manual_cobuyer);
        btnManualCoBuyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CusLookupActivity.class);
                intent.putExtra("action", 2);
                intent.putExtra("cobuyer", 0);
                startActivity(intent);
            }
        });

        AppCompatButton btnDocumentCoBuyer = (AppCompatButton) findViewById(R.id.btn_document_cobuyer);
        btnDocumentCoBuyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the only button that sends cobuyer 1; all the others send 0.
                Intent intent = new Intent(getApplicationContext(), CusLookupActivity.class);
                intent.putExtra("action", 3);
                intent.putExtra("cobuyer", 1);
                startActivity(intent);
            }
        });

        AppCompatButton btnLogOut = (AppCompatButton) findViewById(R.id.btn_logout);
        btnLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutUser();
            }
        });

        // Run Version Control Check
        Log.e("URL", "VERSION_UPDATE_URL " + VERSION_UPDATE_URL);
        CallVersionTask task = new CallVersionTask();
        // The array order must match CallVersionTask.doInBackground: URL first, request body
        // second.
        task.execute(new String[] {VERSION_UPDATE_URL, "{}"});
    }


    /**
     * Decides which refreshes to start, using flags persisted in Preferences so that completed
     * work is not repeated. When the token is expired and dealer settings are missing, the token
     * is refreshed first and getServiceToken fetches the settings after success, so the settings
     * call carries the new token. Example: expired token with settings present leads to the else
     * branch and nothing is fetched. A valid token with settings missing calls getDealerSettings
     * directly.
     */
    private void checkOtherAPICallRequired (){
        Preferences.getHasAuthorizedDocument(this);
        boolean hasNewDealerSetting = Preferences.getHasNewDealerSettings(this);
        boolean isValidDocument = Preferences.getHasValidDocument(this);
        boolean tokenExpired = NetworkUtils.checkServiceTokenExpired(this);

        if (tokenExpired && !hasNewDealerSetting){
            getServiceToken(this);
        }else {

            if (!hasNewDealerSetting) {
                // Get dealer id and fetch new dealer settings
                getDealerSettings();
            }
        }

        // Independent of the token and settings branch above. The document request goes to a
        // different host, authenticated by credentials in the body rather than a bearer token.
        if (!isValidDocument) {
            // Run task to pull valid permissions
            JSONObject jsonObject = new JSONObject();
            String username = Preferences.getUserName(getApplicationContext());
            String password = Preferences.getPassword(getApplicationContext());
            int userid = Preferences.getUserId(getApplicationContext());

            try {
                jsonObject.put("username", username);
                jsonObject.put("password", password);
                jsonObject.put("userid", userid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("URL", "VALID_DOCUMENT_URL " + VALID_DOCUMENT_URL);
            ValidDocsTask validDocs = new ValidDocsTask();
            // The order of the params array matters: ValidDocsTask reads the URL from index 0 and
            // the body from index 1.
            String[] params = { VALID_DOCUMENT_URL, jsonObject.toString()};
            validDocs.execute(params);
        }
    }


    /**
     * Fetches the authorized documents for the stored dealer id. On success it caches the response
     * and sets the flag true. A response not marked successful and every failure path set the flag
     * false, so a later check will fetch again.
     */
    private void getAuthorizedDocuments(){
        AuthorizedDocumentRequest request = new AuthorizedDocumentRequest();
        request.setDealerId(Preferences.getDealerId(getApplicationContext()));

        HashMap<String, String> headers = NetworkUtils.getHeaders();
        String securityToken = Preferences.getSecurityToken(getApplicationContext());
        // The Authorization header is added only when a non-empty token is stored; otherwise the
        // request goes out with just the base headers from NetworkUtils.
        if (securityToken != null && !TextUtils.isEmpty(securityToken)){
            String auth ="Bearer "+securityToken;
            headers.put("Authorization", auth);
        }

        // The request runs on the IO scheduler and the callbacks run on the main thread, so the
        // Preferences writes below happen on the UI thread.
        Api.getLoginService().getAuthorizedDocuments(headers,request).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSuccess<AuthorizedDocumentResponse>() {
            @Override
            public void accept(AuthorizedDocumentResponse authorizedDocumentResponse) throws Throwable {
                Log.e("Niv",authorizedDocumentResponse.toString());

                if (authorizedDocumentResponse.isSuccessfull()){
                    Preferences.setHasAuthorizedDocument(getApplicationContext(),true);
                    Preferences.setAuthorizedDocuments(getApplicationContext(),authorizedDocumentResponse);

                }else {
                    Preferences.setHasAuthorizedDocument(getApplicationContext(),false);
                }
            }
        }, new ApiFail() {
            @Override
            public void httpStatus(HttpErrorResponse error) {
                Preferences.setHasAuthorizedDocument(getApplicationContext(),false);
                Log.e("Niv",error.getError());
            }

            @Override
            public void noNetworkError() {
                Preferences.setHasAuthorizedDocument(getApplicationContext(),false);
                Log.e("Niv","noNetworkError");
            }

            @Override
            public void unknownError(Throwable t) {
                Preferences.setHasAuthorizedDocument(getApplicationContext(),false);
                Log.e("Niv",String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Fetches dealer settings with the same header rule as getAuthorizedDocuments. On success it
     * caches the response, sets the new-settings flag and derives the TotalSolution preference.
     * Any failure clears the flag, so checkOtherAPICallRequired retries on a later onCreate.
     */
    private void getDealerSettings(){

        AuthorizedDocumentRequest request = new AuthorizedDocumentRequest();
        request.setDealerId(Preferences.getDealerId(getApplicationContext()));

        HashMap<String, String> headers = NetworkUtils.getHeaders();
        String securityToken = Preferences.getSecurityToken(getApplicationContext());
        if (securityToken != null && !TextUtils.isEmpty(securityToken)){
            String auth ="Bearer "+securityToken;
            headers.put("Authorization", auth);
        }

        Api.getLoginService().getDealerSettings(headers,request).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSuccess<DealerSettingsResponse>() {
            @Override
            public void accept(DealerSettingsResponse dealerSettingsResponse) {
                Log.e("Niv",dealerSettingsResponse.toString());

                if (dealerSettingsResponse.isSuccessfull()){
                    Preferences.setHasNewDealerSettings(getApplicationContext(),true);
                    Preferences.setDealerSettings(getApplicationContext(),dealerSettingsResponse);
                    List<DealerProduct> dealerProductList = dealerSettingsResponse.getDealerProducts();
                    // With a null or empty product list, setTotalSolution is not called and the
                    // previously stored value is kept.
                    if (dealerProductList != null && dealerProductList.size() >0 ){
                        boolean TotalSolutionAdded= false;
                        // The first pass turns the flag on if any product is named
                        // "TotalSolution", case-insensitively. The second pass turns it off if any
                        // product is "FeatureDisableCreditDriverPrequalFromMobile". Example:
                        // [TotalSolution] gives true, [totalsolution,
                        // FeatureDisableCreditDriverPrequalFromMobile] gives false, and the order
                        // within the list does not matter.
                        for (int i=0;i<dealerProductList.size();i++) {
                            DealerProduct d = dealerProductList.get(i);
                            if (d != null && d.getProductName().equalsIgnoreCase("TotalSolution")){
                                TotalSolutionAdded = true;
                            }
                        }
                        for (int i=0;i<dealerProductList.size();i++){
                            DealerProduct d = dealerProductList.get(i);
                            if (d != null && d.getProductName().equalsIgnoreCase("FeatureDisableCreditDriverPrequalFromMobile")){
                                TotalSolutionAdded = false;
                            }
                        }
                        Preferences.setTotalSolution(getApplicationContext(),TotalSolutionAdded);
                    }
                }else {
                    Preferences.setHasNewDealerSettings(getApplicationContext(),false);
                }
            }
        }, new ApiFail() {
            @Override
            public void httpStatus(HttpErrorResponse error) {
                Preferences.setHasNewDealerSettings(getApplicationContext(),false);
                Log.e("Niv",error.getError());
            }

            @Override
            public void noNetworkError() {
                Preferences.setHasNewDealerSettings(getApplicationContext(),false);
                Log.e("Niv","noNetworkError");
            }

            @Override
            public void unknownError(Throwable t) {
                Preferences.setHasNewDealerSettings(getApplicationContext(),false);
                Log.e("Niv",String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Requests a new service token with an empty body, sending the current token as a bearer
     * header if one exists. On success it stores the token and a new expiry from
     * Util.getExpiryTimeStamp, then fetches dealer settings if they are still missing. Failures
     * only log, so neither the token nor the settings change until the next onCreate.
     */
    private void getServiceToken(Context mContext) {

        HashMap<String, String> headers = NetworkUtils.getHeaders();
        String securityToken = Preferences.getSecurityToken(getApplicationContext());
        if (securityToken != null && !TextUtils.isEmpty(securityToken)) {
            String auth = "Bearer " + securityToken;
            headers.put("Authorization", auth);
        }

        Api.getLoginService().getServiceToken(headers, new HashMap<>()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSuccess<ServiceTokenResponse>() {
            @Override
            public void accept(ServiceTokenResponse serviceTokenResponse) throws Throwable {
                if (serviceTokenResponse.isSuccessfull()) {
                    long expireTimestamp = Util.getExpiryTimeStamp();
                    // The token is saved before getDealerSettings runs, and getDealerSettings
                    // reads the token from Preferences when it is called, so it picks up this new
                    // value.
                    Preferences.setSecurityToken(mContext, serviceTokenResponse.getSecurityToken());
                    Preferences.setTokenExpiryTimestamp(mContext, expireTimestamp);
                    Preferences.getHasAuthorizedDocument(mContext);
                    boolean hasNewDealerSetting = Preferences.getHasNewDealerSettings(mContext);

                    if (!hasNewDealerSetting) {
                        // Get dealer id and fetch new dealer settings
                        getDealerSettings();
                    }
                }
            }
        }, new ApiFail() {
            @Override
            public void httpStatus(HttpErrorResponse error) {
                Log.e("Niv", error.getError());
            }

            @Override
            public void noNetworkError() {
                Log.e("Niv", "noNetworkError");
            }

            @Override
            public void unknownError(Throwable t) {
                Log.e("Niv", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Sends the stored username to the logout endpoint with a blocking progress dialog. Success
     * and all three failure callbacks hide the dialog and then clear local state. The user is
     * therefore always signed out locally, even with no network.
     */
    private void logoutUser() {

        HashMap<String, String> headers = NetworkUtils.getHeaders();
        String securityToken = Preferences.getSecurityToken(getApplicationContext());
        if (securityToken != null && !TextUtils.isEmpty(securityToken)){
            String auth ="Bearer "+securityToken;
            headers.put("Authorization", auth);
        }

        String userName = Preferences.getUserName(this);
        LogoutRequest request = new LogoutRequest();
        request.setUsername(userName);
        // Passing null for both arguments disables no view and uses the default "Please wait..."
        // text.
        showProgressDialog(null, null);

        Api.getLoginService().logout(headers,request).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSuccess<BaseResponse>() {
            @Override
            public void accept(BaseResponse resp) throws Throwable {
                hideProgressDialog(null);
                clearPreferenceAndNavigateUser();
            }
        }, new ApiFail() {
            @Override
            public void httpStatus(HttpErrorResponse error) {
                hideProgressDialog(null);
                Log.e("Niv",error.getError());
                clearPreferenceAndNavigateUser();
            }

            @Override
            public void noNetworkError() {
                hideProgressDialog(null);
                Log.e("Niv","noNetworkError");
                clearPreferenceAndNavigateUser();
            }

            @Override
            public void unknownError(Throwable t) {
                hideProgressDialog(null);
                Log.e("Niv",String.valueOf(t.getMessage()));
                clearPreferenceAndNavigateUser();
            }
        });
    }

    /**
     * Creates a new indeterminate dialog on each call and overwrites the field. A second call
     * before hideProgressDialog leaves the earlier dialog without a reference. A non-null view is
     * disabled until hideProgressDialog re-enables it.
     */
    private void showProgressDialog(View view, String text){
        if (text == null) {
            text = "Please wait...";
        }

        if (view != null){
            view.setEnabled(false);
        }
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    /**
     * Safe to call before any dialog was shown because of the null check; it re-enables the view
     * only if one is passed.
     */
    private void hideProgressDialog(View view) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (view != null){
            view.setEnabled(true);
        }
    }

    /**
     * Wipes the default shared preferences, which holds the cached "DOCUMENTS", and everything
     * Preferences manages. The next login therefore starts with all refresh flags unset and
     * checkOtherAPICallRequired fetches everything again.
     */
    private  void clearPreferenceAndNavigateUser(){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();

        Preferences.deletePreferences(this);

        Intent login = new Intent(getApplicationContext(), LoginActivity.class);
        // Closing all the Activities
        login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);

        // Starting Login Activity
        startActivity(login);
    }

}
