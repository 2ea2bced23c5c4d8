/*
 * Collects customer search criteria from a form, asks a server for matching customers, and opens
 * CusResultsActivity with the results. The search button drives one path: searchCustomers builds a
 * JSON body from stored login data and the form, CallSearchCustomerTask posts it on a background
 * thread through readJSONFeed, and onPostExecute sorts the reply into an error dialog or the
 * results screen. A second path fetches a service token, stores it, and then runs the search
 * through the Api layer with RxJava, sharing the progressDialog field through showProgressDialog
 * and hideProgressDialog.
 */
package com.zalleno.mobileapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.zalleno.mobileapp.network.Preferences;
import com.zalleno.mobileapp.network.core.Api;
import com.zalleno.mobileapp.network.core.ApiFail;
import com.zalleno.mobileapp.network.core.ApiSuccess;
import com.zalleno.mobileapp.network.core.HttpErrorResponse;
import com.zalleno.mobileapp.network.requestPOJO.SearchCustomerRequest;
import com.zalleno.mobileapp.network.responsepojo.SearchCustomerResponse;
import com.zalleno.mobileapp.network.responsepojo.ServiceTokenResponse;
import com.zalleno.mobileapp.util.NetworkUtils;
import com.zalleno.mobileapp.util.Util;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class CusLookupActivity extends MenuActivity {

    private static final String TAG = "CustomerLookupActivity";

    EditText _firstName;
    EditText _lastName;
    EditText _licenseNumber;
    EditText _email;
    EditText _phone;
    Button _customerSearchButton;
    /**
     * Used only by the RxJava path; the AsyncTask keeps its own dialog.
     */
    private ProgressDialog progressDialog;

    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cuslookup);
        // Binding fills the form fields and the button, so it must precede the click listener
        // below and any read in searchCustomers.
        ButterKnife.bind(this);
        // The launching intent must supply extras, since getExtras is not null-checked; action and
        // cobuyer are forwarded to the results screen.
        Bundle bundle = getIntent().getExtras();
        action=bundle.getInt("action");
        cobuyer=bundle.getInt("cobuyer");


        _customerSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchCustomers();
            }
        });
    }

    /**
     * Receives the raw response text and hands it to CusResultsActivity under the "customers" key,
     * together with the action and cobuyer values this activity received.
     */
    public void onTaskSuccess(String result) {

        Intent intent = new Intent(CusLookupActivity.this, CusResultsActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("cobuyer", cobuyer);
        intent.putExtra("customers", result);
        startActivity(intent);

    }

    /**
     * Shows the message in a modal alert whose OK button only closes it.
     */
    public void onTaskFailed(String result) {

        AlertDialog.Builder builder = new AlertDialog.Builder(CusLookupActivity.this);
        builder.setTitle("ERROR");
        builder.setMessage(result);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Runs one search request: params[0] is the URL and params[1] the JSON body, as passed by
     * searchCustomers.
     */
    public class CallSearchCustomerTask extends AsyncTask<String, Void, String> {

        /**
         * Shadows the activity's progressDialog field, so hideProgressDialog never dismisses this
         * one; onPostExecute does.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(CusLookupActivity.this, R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Searching...");
            progressDialog.show();

        }

        /**
         * Runs off the main thread, so the blocking HTTP call in readJSONFeed does not stall the
         * UI.
         */
        protected String doInBackground(String... params) {

            return readJSONFeed(params[0], params[1]);
        }

        protected void onPostExecute(final String result) {
            progressDialog.dismiss();
            // readJSONFeed returns an empty string on any non-200 status or exception, so empty
            // text means the request failed.
            if (result.isEmpty()) {
                onTaskFailed("Please try your search again.");
                return;
            }

            // The reply is sorted by its shape. A JSON object with an "error" key shows its
            // "result" text as the error, and a JSON object without that key does nothing.
            // Anything that fails to parse as an object, such as a JSON array of customers, goes
            // to the success path. Any other exception thrown inside the try, such as a missing
            // "result" key, also lands in the catch.
            try {
                JSONObject responseObj = new JSONObject(result);
                if (responseObj.has("error")) {
                    String resultString = responseObj.getString("result");
                    onTaskFailed(resultString);
                }
            } catch (Exception err) {
                // A response that is not a JSON object is treated as the customer list
                Handler handler = new Handler();
                // The Handler is created in onPostExecute, which runs on the main thread, so
                // onTaskSuccess runs there after the current message finishes.
                handler.post(new Runnable() {
                    public void run() {
                        onTaskSuccess(result);
                    }

                });
            }
        }
    }

    /**
     * Posts postString as a JSON body and returns the response body, or an empty string when the
     * status is not 200 or any exception occurs; it blocks, so it must be called off the main
     * thread.
     */
    public String readJSONFeed(String URL, String postString) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(URL);

        try {
            StringEntity entity = new StringEntity(postString);
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httpPost.setEntity(entity);

            HttpResponse response = httpClient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity httpEntity = response.getEntity();
                InputStream inputStream = httpEntity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // readLine strips line endings and none are added back, so a multi-line reply is
                // joined into one line.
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

    /**
     * Gathers stored credentials and ids from Preferences plus the five form fields into one JSON
     * object, then starts CallSearchCustomerTask against the CusLookup2 endpoint.
     */
    public void searchCustomers() {

        JSONObject jsonObject = new JSONObject();
        try {
            String username=Preferences.getUserName(this);
            String password=Preferences.getPassword(this);
            int userid=Preferences.getUserId(this);
            int dealerid=Preferences.getDealerId(this);

            jsonObject.put("username", username);
            jsonObject.put("password", password);
            jsonObject.put("userid", userid);
            jsonObject.put("dealerid", dealerid);
            // cobuyer is sent as a string, while userid and dealerid go as numbers.
            jsonObject.put("cobuyer", String.valueOf(cobuyer));
            jsonObject.put("firstname", _firstName.getText().toString());
            jsonObject.put("lastname", _lastName.getText().toString());
            jsonObject.put("license", _licenseNumber.getText().toString());
            jsonObject.put("email", _email.getText().toString());
            jsonObject.put("phone", _phone.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // BASE_URL ends with a slash, so this appends the method name to the service path.
        String CUS_LOOKUP_URL = BuildConfig.BASE_URL+"CusLookup2";
        Log.e("URL","CUS_LOOKUP_URL "+CUS_LOOKUP_URL);
        new CallSearchCustomerTask().execute(CUS_LOOKUP_URL, jsonObject.toString());

    }

    /**
     * Sends the search through the Api layer, adding a Bearer Authorization header only when a
     * non-empty token is stored. Work is subscribed on the IO scheduler and observed on the main
     * thread so the callbacks can touch the UI. Every callback hides the dialog first. A
     * successful response opens the results screen, and an unsuccessful one shows its own error
     * message or a generic one.
     */
    private void searchCustomerAPI(SearchCustomerRequest searchCustomerRequest) {


        HashMap<String, String> map = NetworkUtils.getHeaders();
        String securityToken = Preferences.getSecurityToken(this.getApplicationContext());
        if (securityToken != null && !TextUtils.isEmpty(securityToken)) {
            map.put("Authorization", "Bearer " + securityToken);
        }

        showProgressDialog();
        Api.getCustomerService().getCustomer(map, searchCustomerRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSuccess<SearchCustomerResponse>() {
                    @Override
                    public void accept(SearchCustomerResponse searchCustomerResponse) throws Throwable {
                        hideProgressDialog();

                        if (searchCustomerResponse.isSuccessfull()) {

                            showNextScreen(searchCustomerResponse);
                        }
                        else {
                            String message = CusLookupActivity.this.getString(R.string.something_went_wrong);
                            if (searchCustomerResponse.getErrorMessage() != null)
                                message = searchCustomerResponse.getErrorMessage();

                            Toast.makeText(CusLookupActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new ApiFail() {
                    @Override
                    public void noNetworkError() {
                        hideProgressDialog();
                        Log.e("Dana", "noNetworkError");
                        Toast.makeText(CusLookupActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void unknownError(Throwable e) {
                        hideProgressDialog();
                        Log.e("Dana", String.valueOf(e.getMessage()));
                        Toast.makeText(CusLookupActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void httpStatus(HttpErrorResponse response) {
                        hideProgressDialog();
                        Log.e("Dana", response.getError());
                        Toast.makeText(CusLookupActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /*TokenValidation - API for getting Token required for the apis' authorization */
    public void getServiceToken(Context mContext, SearchCustomerRequest searchCustomerRequest) {

        // Obtains a fresh service token, sending any stored token as a Bearer header and an empty
        // map as the body. On success it stores the new token with the expiry from
        // Util.getExpiryTimeStamp and only then calls searchCustomerAPI; any failure shows a toast
        // and stops there.
        HashMap<String, String> map = NetworkUtils.getHeaders();
        String securityToken = Preferences.getSecurityToken(this.getApplicationContext());
        if (securityToken != null && !TextUtils.isEmpty(securityToken)) {
            map.put("Authorization", "Bearer " + securityToken);
        }

        // Each callback below dismisses this dialog before searchCustomerAPI shows its own.
        showProgressDialog();
        Api.getLoginService().getServiceToken(map, new HashMap<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSuccess<ServiceTokenResponse>() {
                    @Override
                    public void accept(ServiceTokenResponse serviceTokenResponse) throws Throwable {
                        hideProgressDialog();

                        if (serviceTokenResponse.isSuccessfull()) {

                            long expiryTimestamp = Util.getExpiryTimeStamp();
                            // Saved before the search call, because searchCustomerAPI reads the
                            // token back from Preferences to build its header.
                            Preferences.setSecurityToken(mContext, serviceTokenResponse.getSecurityToken());
                            Preferences.setTokenExpiryTimestamp(mContext, expiryTimestamp);

                            searchCustomerAPI(searchCustomerRequest);
                        } else {
                            String message = CusLookupActivity.this.getString(R.string.something_went_wrong);
                            if (serviceTokenResponse.getErrorMessage() != null)
                                message = serviceTokenResponse.getErrorMessage();

                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new ApiFail() {
                    @Override
                    public void noNetworkError() {
                        hideProgressDialog();
                        Log.e("Dana", "noNetworkError");
                        Toast.makeText(mContext, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void unknownError(Throwable e) {
                        hideProgressDialog();
                        Log.e("Dana", String.valueOf(e.getMessage()));
                        Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void httpStatus(HttpErrorResponse response) {
                        hideProgressDialog();
                        Log.e("Dana", response.getError());
                        Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showNextScreen(SearchCustomerResponse result) {

        Intent intent = new Intent(CusLookupActivity.this, CusResultsActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("cobuyer", cobuyer);
        // Passes the response object under the same "customers" key that onTaskSuccess fills with
        // raw text, so the results screen receives different types depending on the path taken.
        intent.putExtra("customers", result);
        startActivity(intent);
    }

    private void showProgressDialog() {

        // Replaces any earlier reference in the field; hideProgressDialog dismisses whichever
        // dialog was shown last.
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Searching...");
        progressDialog.show();
    }

    private void hideProgressDialog() {

        // The field is null until showProgressDialog first runs, so hiding before then does
        // nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
