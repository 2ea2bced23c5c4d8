/*
 * Collects a customer's details on a form, prefilled from a scanned license, from a server lookup
 * or from both, then validates them and uploads them. A tap on the upload button runs
 * createCustomer, which checks required fields and the license expiry. uploadCustomer then either
 * posts directly or, when a license image exists, logs in, searches for duplicates and lets
 * CusDuplicateActivity pick a match before postCustomer sends the record. Each network step runs
 * in an AsyncTask whose result is handed back on the main thread, and failures surface as dialogs
 * or toasts. The fields license, face and fraudstatus carry scan results from the prefill methods
 * into the upload body. A second path adds the customer through the Rx customer service and then
 * uploads its images as documents, refreshing the service token when it has expired.
 */
package com.zalleno.mobileapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.norrilin.mobilesdk.DriversLicenseCard;
import com.zalleno.mobileapp.model.IDCHeckResult;
import com.zalleno.mobileapp.model.ScanActivityModel;
import com.zalleno.mobileapp.network.Preferences;
import com.zalleno.mobileapp.network.core.Api;
import com.zalleno.mobileapp.network.core.ApiFail;
import com.zalleno.mobileapp.network.core.ApiSuccess;
import com.zalleno.mobileapp.network.core.HttpErrorResponse;
import com.zalleno.mobileapp.network.requestPOJO.AddCustomerRequest;
import com.zalleno.mobileapp.network.requestPOJO.AddDocumentRequest;
import com.zalleno.mobileapp.network.responsepojo.AddCustomerResponse;
import com.zalleno.mobileapp.network.responsepojo.AddDocumentResponse;
import com.zalleno.mobileapp.network.responsepojo.DealerSettingsResponse;
import com.zalleno.mobileapp.network.responsepojo.ServiceTokenResponse;
import com.zalleno.mobileapp.util.DataContext;
import com.zalleno.mobileapp.util.NetworkUtils;
import com.zalleno.mobileapp.util.Util;
import com.google.gson.Gson;

import fr.ganfra.materialspinner.MaterialSpinner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class CustomerActivity extends MenuActivity {
    private static final String TAG = CustomerActivity.class.getSimpleName();
    /**
     * Views are package-visible so CustomerActivity$$ViewBinder can assign them during
     * ButterKnife.bind and null them on unbind; the two spinners are not bound that way and are
     * looked up with findViewById instead.
     */
    Button _customerUploadButton;
    EditText _firstName;
    EditText _middleName;
    EditText _lastName;
    EditText _address;
    EditText _city;
    EditText _state;
    EditText _zip;
    EditText _licenseNumber;
    EditText _dob;
    EditText _doe;
    EditText _homePhone;
    EditText _workPhone;
    EditText _mobilePhone;
    EditText _email;
    EditText _stockNumber;
    MaterialSpinner spinner;
    MaterialSpinner spinnerSources;
    /**
     * Shared by showProgressDialog and hideProgressDialog for the Rx calls. It holds only the most
     * recently shown dialog, so hideProgressDialog dismisses that one, and it throws if no dialog
     * was ever shown.
     */
    private ProgressDialog progressDialog;
    /**
     * Base64 JPEG of the license images, built only by the scan prefill methods. It stays null
     * when no scan ran, and a non-null value is what routes uploadCustomer through the duplicate
     * check.
     */
    private String license;
    /**
     * Base64 face image from the processed license card, set only by setResultFields; it is null
     * when the card has no face bytes.
     */
    private String face;
    /**
     * Sent as fraudstatus in the upload body. It is 0 for a normal scan, while setResultFieldsIT
     * sets 1 or 2 from the ID check process result.
     */
    private String fraudstatus = "0";

    /**
     * Posts the customer JSON built by postCustomer and turns the server's reply into the success
     * or failure dialog. Execute it with the URL first and the JSON body second.
     */
    public class CallUploadCustomerTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute(){
            // This dialog is the task's own field, separate from the activity's progressDialog, so
            // onPostExecute always dismisses the one shown here.
            progressDialog = new ProgressDialog(CustomerActivity.this, R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Uploading customer...");
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... urls) {
            return readJSONFeed(urls[0], urls[1]);
        }
        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // The reply must be an object with error and result keys. A failed request yields an
            // empty string, which JSONObject rejects, so it lands in the catch with the generic
            // message. Example: error 0 with result 42 is a success with id 42. Error 1
            // short-circuits the test and shows the result text itself as the reason. Error 0 with
            // a non-numeric result throws in parseInt and also shows the generic message.
            try {
                JSONObject jObject = new JSONObject(result);
                String error = jObject.getString("error");
                String cus_id = jObject.getString("result");
                if (Integer.parseInt(error)==0 && Integer.parseInt(cus_id)>0) {
                    // Posting to a Handler created on the main thread runs onTaskSuccess after
                    // this callback returns, still on the main thread.
                    new Handler().post(new Runnable(){
                        public void run() {
                            onTaskSuccess(cus_id);
                        }
                    });
                } else {
                    // Something went wrong
                    onTaskFailed(cus_id);
                }
            } catch (Exception e) {
                // Something went wrong
                onTaskFailed("Error uploading customer.  Please try again.");
            }
        }
    }

    /**
     * Shows the confirmation and, only when OK is pressed, re-enables upload and opens the next
     * screen with the new customer id and cobuyer 0. callNewAddCustomerAPI also calls it, with the
     * id from the Rx response.
     */
    public void onTaskSuccess(String cus_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CustomerActivity.this);
        builder.setTitle("SUCCESS");
        builder.setMessage("Customer uploaded correctly.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                _customerUploadButton.setClickable(true);
                // The total-solution preference selects the text pre-qualification screen, which
                // also receives the mobile number typed on this form; otherwise the
                // other-documents screen opens.
                if (Preferences.getTotalSolution(getApplicationContext())){
                    Intent TextPreQualificationIntent = new Intent(getApplicationContext(), TextPreQualificationActivity.class);
                    TextPreQualificationIntent.putExtra("customerid", cus_id);
                    TextPreQualificationIntent.putExtra("cobuyer", 0);
                    TextPreQualificationIntent.putExtra("mobileNumber", _mobilePhone.getText().toString());
                    startActivity(TextPreQualificationIntent);
                } else {
                    Intent OtherDocIntent = new Intent(getApplicationContext(), OtherDocActivity.class);
                    OtherDocIntent.putExtra("customerid", cus_id);
                    OtherDocIntent.putExtra("cobuyer", 0);
                    startActivity(OtherDocIntent);
                }
            }
        });
        builder.show();
    }

    /**
     * Shows the reason in a dialog and re-enables upload right away, unlike onTaskSuccess, so the
     * user can correct the form and retry.
     */
    public void onTaskFailed(String reason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CustomerActivity.this);
        builder.setTitle("ERROR");
        builder.setMessage(reason);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
        _customerUploadButton.setClickable(true);
    }

    /**
     * Posts the JSON body synchronously and returns the response body as one string, so it must
     * run off the main thread, as doInBackground does. A new DefaultHttpClient is created for each
     * call.
     */
    public String readJSONFeed(String URL, String parameters) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(URL);
        try {
            StringEntity stringEntity = new StringEntity(parameters);
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httpPost.setEntity(stringEntity);
            HttpResponse response = client.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // Only a 200 reply is read. Any other status or any exception leaves the builder
            // empty, so callers get an empty string rather than an error.
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream));
                String line;
                // readLine drops line breaks, so a multi-line reply is joined into a single line
                // before parsing.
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
     * Runs readJSONFeedLogin in the background and hands the reply to onTaskSuccessLogin; this is
     * the first step of the duplicate check started by checkForDuplicates.
     */
    public class CallLoginTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute(){
        }
        @Override
        protected String doInBackground(String... urls) {
            return readJSONFeedLogin(urls[0], urls[1]);
        }
        @Override
        protected void onPostExecute(final String result) {
            // Only an exception while posting the runnable reaches this catch; errors inside
            // onTaskSuccessLogin happen later and are handled there.
            try {
                new Handler().post(new Runnable(){
                    public void run() {
                        onTaskSuccessLogin(result);
                    }
                });
            } catch (Exception e) {
                // Something went wrong
                onTaskFailedDuplicates();
            }
        }
    }
    /**
     * Parses the login reply. On success it stores the security token with a new expiry time and
     * starts the duplicate search with that token and the name and address from the form. A reply
     * that cannot be parsed or is not successful shows a retry toast instead.
     */
    public void onTaskSuccessLogin(String result) {
        try {
            JSONObject jObject = new JSONObject(result);
            if (jObject.optString("isSuccessfull")=="true") {
                String token = jObject.optString("securityToken");
                if (token != null && !TextUtils.isEmpty(token)){
                    // calculate the timestamp to forward the expiry time and save it in preference
                    long expiryTimeStamp = Util.getExpiryTimeStamp();
                    // optString returns an empty string for a missing key, so the token and its
                    // expiry timestamp are stored together, and only when the reply carried a
                    // token.
                    Preferences.setSecurityToken(getApplicationContext(), token);
                    Preferences.setTokenExpiryTimestamp(getApplicationContext(), expiryTimeStamp);
                }

                // Duplicate-search body: last name, first name and address from the form, plus the
                // dealer id from preferences.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("LastName", _lastName.getText().toString());
                    obj.put("FirstName", _firstName.getText().toString());
                    obj.put("Address", _address.getText().toString());
                    obj.put("dealerid", Preferences.getDealerId(getApplicationContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("URL", "FIND_DUPLICATES_URL https://gateway.example/GatewayService/Customer/FindDuplicates");
                // CallDuplicatesTask expects the URL, the token and the JSON body in that order,
                // matching readJSONFeedDuplicates.
                new CallDuplicatesTask().execute("https://gateway.example/GatewayService/Customer/FindDuplicates", token, obj.toString());
            } else {
                onTaskFailedLogin();
            }
        } catch (JSONException e) {
            // Something went wrong
            onTaskFailedLogin();
        }
    }
    /**
     * Shown when the login reply cannot be used. Nothing has been posted yet, so the upload button
     * is still clickable.
     */
    public void onTaskFailedLogin() {
        Toast.makeText(getBaseContext(), "Please try your search again.",
                Toast.LENGTH_LONG).show();
    }
    /**
     * Same request-and-read loop as readJSONFeed, but it adds the gateway headers and sets
     * Content-Type as a header instead of on the entity. It returns an empty string on a non-200
     * status or an exception.
     */
    public String readJSONFeedLogin(String URL, String parameters) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(URL);
        try {
            StringEntity stringEntity = new StringEntity(parameters);
            httpPost.setEntity(stringEntity);
            // A fresh random UniqueId is generated for every request.
            httpPost.setHeader("UniqueId",  UUID.randomUUID().toString());
            httpPost.setHeader("API-Access-Key", "YOUR_API_ACCESS_KEY");
            httpPost.setHeader("ApplicationId", "Android");
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("accept", "application/json");
            HttpResponse response = client.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream));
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

    /**
     * Second step of the duplicate check: it sends the search with the bearer token from login and
     * passes the reply to onTaskSuccessDuplicates.
     */
    public class CallDuplicatesTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute(){
        }
        @Override
        protected String doInBackground(String... urls) {
            // Arguments are the URL, the token and the body, in that order.
            return readJSONFeedDuplicates(urls[0], urls[1], urls[2]);
        }
        @Override
        protected void onPostExecute(final String result) {
            try {
                new Handler().post(new Runnable(){
                    public void run() {
                        onTaskSuccessDuplicates(result);
                    }
                });
            } catch (Exception e) {
                // Something went wrong
                onTaskFailedDuplicates();
            }
        }
    }
    /**
     * Expects an object whose customers key holds an array, and forwards that array as a JSON
     * string to CusDuplicateActivity along with action and cobuyer. A missing key or a reply that
     * cannot be parsed shows the retry toast instead.
     */
    public void onTaskSuccessDuplicates(String result) {
        try {
            JSONObject jObject = new JSONObject(result);
            JSONArray jArray = (JSONArray)jObject.get("customers");
            Intent CusDuplicateIntent = new Intent(this, CusDuplicateActivity.class);
            CusDuplicateIntent.putExtra("action", action);
            CusDuplicateIntent.putExtra("cobuyer", cobuyer);
            CusDuplicateIntent.putExtra("customers", jArray.toString());
            // Request code 1 is the code onActivityResult checks before reading the chosen
            // customer and posting.
            startActivityForResult(CusDuplicateIntent, 1);
        } catch (JSONException e) {
            // Something went wrong
            onTaskFailedDuplicates();
        }
    }
    /**
     * Shared failure toast for the duplicate search; CallLoginTask also uses it when posting its
     * result fails.
     */
    public void onTaskFailedDuplicates() {
        Toast.makeText(getBaseContext(), "Please try your search again.",
                Toast.LENGTH_LONG).show();
    }
    /**
     * Like readJSONFeedLogin, plus an Authorization header built from the token passed in. An
     * empty reply on failure sends onTaskSuccessDuplicates into its JSON error path.
     */
    public String readJSONFeedDuplicates(String URL, String token, String parameters) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(URL);
        try {
            StringEntity stringEntity = new StringEntity(parameters);
            httpPost.setEntity(stringEntity);
            httpPost.setHeader("Authorization","Bearer " + token);
            httpPost.setHeader("UniqueId",  UUID.randomUUID().toString());
            httpPost.setHeader("API-Access-Key", "YOUR_API_ACCESS_KEY");
            httpPost.setHeader("ApplicationId", "Android");
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("accept", "application/json");
            HttpResponse response = client.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream));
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

    /**
     * Loads an existing customer for the add-to-existing case started by searchCustomer, then
     * fills the form from the reply.
     */
    public class CallSearchCustomerTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute(){
        }
        @Override
        protected String doInBackground(String... urls) {
            return readJSONFeedC(urls[0], urls[1]);
        }
        @Override
        protected void onPostExecute(final String result) {
            try {
                new Handler().post(new Runnable(){
                    public void run() {
                        onTaskSuccessC(result);
                    }
                });
            } catch (Exception e) {
                // Something went wrong
                onTaskFailedC();
            }
        }
    }
    /**
     * The lookup reply is a JSON array, and only its first object is used. An empty array or a
     * non-array reply throws JSONException and shows a toast with the exception text. Each field
     * is written only when its value is present, not JSON null and not blank after trimming, so
     * blank server values never wipe what a scan already filled in.
     */
    public void onTaskSuccessC(String result) {
        try {
            JSONArray jArray = new JSONArray(result);
            JSONObject jObject = jArray.getJSONObject(0);
            if (!jObject.isNull("firstname") && jObject.optString("firstname").trim().length() > 0) {
                _firstName.setText(jObject.optString("firstname"));
            }
            if (!jObject.isNull("middlename") && jObject.optString("middlename").trim().length() > 0) {
                _middleName.setText(jObject.optString("middlename"));
            }
            if (!jObject.isNull("lastname") && jObject.optString("lastname").trim().length() > 0) {
                _lastName.setText(jObject.optString("lastname"));
            }
            if (!jObject.isNull("address") && jObject.optString("address").trim().length() > 0) {
                _address.setText(jObject.optString("address"));
            }
            if (!jObject.isNull("city") && jObject.optString("city").trim().length() > 0) {
                _city.setText(jObject.optString("city"));
            }
            if (!jObject.isNull("state") && jObject.optString("state").trim().length() > 0) {
                _state.setText(jObject.optString("state"));
            }
            if (!jObject.isNull("zip") && jObject.optString("zip").trim().length() > 0) {
                _zip.setText(jObject.optString("zip"));
            }
            if (!jObject.isNull("licenseNumber") && jObject.optString("licenseNumber").trim().length() > 0) {
                _licenseNumber.setText(jObject.optString("licenseNumber"));
            }
            if (!jObject.isNull("dob") && jObject.optString("dob").trim().length() > 0) {
                _dob.setText(jObject.optString("dob"));
            }
            if (!jObject.isNull("doe") && jObject.optString("doe").trim().length() > 0) {
                _doe.setText(jObject.optString("doe"));
            }
            if (!jObject.isNull("homephone") && jObject.optString("homephone").trim().length() > 0) {
                _homePhone.setText(jObject.optString("homephone"));
            }
            if (!jObject.isNull("workphone") && jObject.optString("workphone").trim().length() > 0) {
                _workPhone.setText(jObject.optString("workphone"));
            }
            if (!jObject.isNull("mobilephone") && jObject.optString("mobilephone").trim().length() > 0) {
                _mobilePhone.setText(jObject.optString("mobilephone"));
            }
            if (!jObject.isNull("email") && jObject.optString("email").trim().length() > 0) {
                _email.setText(jObject.optString("email"));
            }
            // Only the exact value Used changes the new/used spinner, selecting position 2; any
            // other value leaves the current selection as it is.
            if (jObject.optString("newused").equals("Used")) {
                spinner.setSelection(2);
            }
            if (!jObject.isNull("stocknumber") && jObject.optString("stocknumber").trim().length() > 0) {
                _stockNumber.setText(jObject.optString("stocknumber"));
            }
        } catch (JSONException e) {
            // Something went wrong
            Toast.makeText(getApplicationContext(), "Error"+ e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Retry toast shown when posting the lookup result fails.
     */
    public void onTaskFailedC() {
        Toast.makeText(getBaseContext(), "Please try your search again.",
                Toast.LENGTH_LONG).show();
    }
    /**
     * Same as readJSONFeed: it posts JSON with a JSON content type and returns the body of a 200
     * reply, or an empty string.
     */
    public String readJSONFeedC(String URL, String parameters) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(URL);
        try {
            StringEntity stringEntity = new StringEntity(parameters);
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httpPost.setEntity(stringEntity);
            HttpResponse response = client.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream));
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

    /**
     * Builds the lookup body from the stored user and dealer ids plus the customerid extra, which
     * defaults to -1 when absent, then starts the lookup. onCreate is the only caller, and it
     * calls only after checking that the intent has extras.
     */
    public void searchCustomer(){
            JSONObject obj = new JSONObject();
            try {
                int userid = Preferences.getUserId(this);
                int dealerid = Preferences.getDealerId(this);
                obj.put("userid", userid);
                obj.put("dealerid", dealerid);
                // customerid is sent as the string read from the extra, not as a number.
                obj.put("customerid", getIntent().getExtras().getString("customerid","-1"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("URL", "CUS_ID_URL https://portal.example/PhoneServices/Services/webservices.asmx/CusIdLookup");
            new CallSearchCustomerTask().execute("https://portal.example/PhoneServices/Services/webservices.asmx/CusIdLookup", obj.toString());
    }

    /**
     * Binds the views, wires the upload button and fills both spinners, then prefills the form
     * from a scan, from an existing customer, or from both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);
        // Bind views to fields
        ButterKnife.bind(this);
        // ButterKnife.bind has to run before this line; until it does, _customerUploadButton and
        // the other bound fields are null.
        _customerUploadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                createCustomer();
            }
        });
        //Set New/Used Spinner Values
        String[] type = {"New","Used"};
        // New is index 0 and Used is index 1 in this adapter.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, type);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner = (MaterialSpinner) findViewById(R.id.spinner);
        spinner.setAdapter(adapter);

        //Set source
        ArrayAdapter<String> adapterSource = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        // Dealer sources come from the stored dealer settings. When the settings or the sources
        // are absent, the source spinner stays empty and postCustomer then sends an empty source.
        DealerSettingsResponse dealerSettingsResponse = Preferences.getDealerSettings(this);
        if(dealerSettingsResponse != null){
            if (dealerSettingsResponse.getDealerSources() != null) {
                List<String> sources = dealerSettingsResponse.getDealerSources();
                if (sources != null && sources.size() > 0) {
                    for (int i = 0; i < sources.size(); i++) {
                        adapterSource.add(sources.get(i));
                    }
                }
            }
        }
        adapterSource.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSources = (MaterialSpinner) findViewById(R.id.spinnerSources);
        spinnerSources.setAdapter(adapterSource);

        // Without extras nothing is prefilled and the form starts empty.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean fromScan = extras.getBoolean("fromScan", false);
            if(fromScan) {
                //Set result fields
                try {
                    // Scanner type 1 clears the fields and reads the ID check result passed as
                    // icData. Any other type fills from the processed license card, but only when
                    // one exists. Exceptions in this block are printed and the screen still opens.
                    if (Preferences.getScannerType(this) == 1) {
                        setResultFieldsIT();
                    } else {
                        if(DataContext.getInstance().getProcessedLicenseCard()!=null)
                        {
                            setResultFields();
                        }
                    }
                }
                catch (Exception e) { e.printStackTrace();
                }
                // With scanner type 1, a processed license card that is present is also applied,
                // so its values and license image overwrite what setResultFieldsIT wrote. This
                // call sits outside the try, so an exception from it is not caught here.
                if(Preferences.getScannerType(this) == 1 && DataContext.getInstance().getProcessedLicenseCard()!=null) {
                    setResultFields();
                }
            }
            // Adding to an existing customer: load that customer's details
            String fromQuickList = extras.getString("addtoexisting", "0");
            // The lookup answers asynchronously, so its non-blank values arrive after any scanned
            // values set above and overwrite them.
            if (fromQuickList.equals("1")) {
                searchCustomer();
            }
        }
    }

    /**
     * Receives the customer chosen in CusDuplicateActivity and posts the form with that choice.
     * Any result other than RESULT_OK posts nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            if(resultCode == RESULT_OK){
                intent.getData().toString();
                // The defaults -1 and 0 mean a new customer that is not added to an existing one;
                // extras returned by the duplicate screen override them.
                String cusid = "-1";//newly selected
                if (intent.hasExtra("customerid")){
                    cusid = intent.getExtras().getString("customerid","-1");
                }
                String addtoexisting = "0";//newly selected
                if (intent.hasExtra("addtoexisting")){
                    addtoexisting = intent.getExtras().getString("addtoexisting","0");
                }
                // The actual upload happens only here on the duplicate-check path, after the user
                // has made a choice.
                postCustomer(cusid, addtoexisting);
            }
        }
    }

    /**
     * Scales image to the largest size that fits inside maxWidth by maxHeight while keeping its
     * aspect ratio; a non-positive bound returns the image unscaled. Example: 800x400 into 600x600
     * gives ratioBitmap 2.0 and ratioMax 1.0, so the height becomes 600 / 2.0 = 300 and the result
     * is 600x300.
     */
    private static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // A box that is wider than the image fixes the height and derives the width. Example:
            // 400x800 into 600x600 has ratioMax 1.0, which is above 0.5, so the width becomes 600
            // * 0.5 = 300, giving 300x600. Casting to int truncates any fraction.
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float)maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float)maxWidth / ratioBitmap);
            }
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return image;
        } else {
            return image;
        }
    }
    /**
     * Stacks two bitmaps vertically into a new one as wide as bmp1 and twice its height, using
     * bmp1's config. bmp1 is drawn at the top unscaled, and bmp2 is fitted into bmp1's size and
     * drawn below it from the left edge.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap combineBitmap = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight() + bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(combineBitmap);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        // Example: a 1000x600 front and a 1200x800 back give a 1000x1200 canvas. The back scales
        // to 900x600, so a 100-pixel strip on the right of the lower half is left unpainted.
        Bitmap resizedBmp2 = resize(bmp2, bmp1.getWidth(), bmp1.getHeight());
        canvas.drawBitmap(resizedBmp2, 0, bmp1.getHeight(), null);
        return combineBitmap;
    }
    /**
     * Fills the form from the processed license card in DataContext and sets face, fraudstatus 0
     * and license. Callers check that a processed card exists, and dlCard is used here without a
     * null check.
     */
    private void setResultFields()
    {
        DriversLicenseCard dlCard = DataContext.getInstance().getProcessedLicenseCard();
        DataContext.getInstance().getProcessedFacialData();

        _firstName.setText(dlCard.getNameFirst(),EditText.BufferType.EDITABLE);
        _middleName.setText(dlCard.getNameMiddle(),EditText.BufferType.EDITABLE);
        _lastName.setText(dlCard.getNameLast(),EditText.BufferType.EDITABLE);
        _address.setText(dlCard.getAddress(),EditText.BufferType.EDITABLE);
        _city.setText(dlCard.getCity(),EditText.BufferType.EDITABLE);
        _state.setText(dlCard.getState(),EditText.BufferType.EDITABLE);
        _zip.setText(dlCard.getZip(), EditText.BufferType.EDITABLE);
        _licenseNumber.setText(dlCard.getLicense(),EditText.BufferType.EDITABLE);
        _dob.setText(dlCard.getDateOfBirth4(),EditText.BufferType.EDITABLE);
        _doe.setText(dlCard.getExpirationDate4(),EditText.BufferType.EDITABLE);
        // Base64.DEFAULT wraps its output into lines, so the face and license strings contain line
        // breaks.
        face = dlCard.getFaceImageByteArray() == null ? null : Base64.encodeToString(dlCard.getFaceImageByteArray(), Base64.DEFAULT);
        fraudstatus = "0";

        byte[] byteArray;
        ByteArrayOutputStream stream;
        Bitmap bm;
        ScanActivityModel scanActivityModel = DataContext.getInstance().getMainActivityModel();
        // Preferred license image: the front and back stacked by overlay and saved as JPEG at
        // quality 75.
        try {
            bm = overlay(scanActivityModel.getFrontSideCardImage(), scanActivityModel.getBackSideCardImage());
            stream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            byteArray = stream.toByteArray();
            license = Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch (Exception e){
            // If the stacked image cannot be built, for example when the model or a side image is
            // null, the card's reformatted image is used instead at quality 30.
            stream = new ByteArrayOutputStream();
            dlCard.getReformatImage().compress(Bitmap.CompressFormat.JPEG, 30, stream);
            byteArray = stream.toByteArray();
            license = Base64.encodeToString(byteArray, Base64.DEFAULT);
        }
    }

    /**
     * Prefills from the ID check result passed in the icData extra. It clears the ten scanned
     * fields, maps the process result to fraudstatus, fills the fields only on status 0 and
     * rebuilds the license image. face is never set here.
     */
    private void setResultFieldsIT()
    {
        // Each field is cleared in its own try, so a failure on one field does not skip the rest.
        try {
            _firstName.setText("", EditText.BufferType.EDITABLE);
        } catch (Exception e){}
        try {
            _middleName.setText("", EditText.BufferType.EDITABLE);
        } catch (Exception e){}
        try {
            _lastName.setText("", EditText.BufferType.EDITABLE);
        } catch (Exception e){}
        try {
            _address.setText("", EditText.BufferType.EDITABLE);
        } catch (Exception e){}
        try {
            _city.setText("", EditText.BufferType.EDITABLE);
        } catch (Exception e){}
        try {
            _state.setText("", EditText.BufferType.EDITABLE);
        } catch (Exception e){}
        try {
            _zip.setText("", EditText.BufferType.EDITABLE);
        } catch (Exception e){}
        try {
            _licenseNumber.setText("", EditText.BufferType.EDITABLE);
        } catch (Exception e){}
        try {
            _dob.setText("", EditText.BufferType.EDITABLE);
        } catch (Exception e){}
        try {
            _doe.setText("", EditText.BufferType.EDITABLE);
        } catch (Exception e){}

        // Without icData the fields stay cleared and fraudstatus keeps its current value. Any
        // failure while parsing is caught by the outer catch and only logged.
        if (getIntent().hasExtra("icData")) {
            try {
                String json = getIntent().getStringExtra("icData");
                Gson gson = new Gson();
                IDCHeckResult idCheckResult = gson.fromJson(json, IDCHeckResult.class);
                String processResult = idCheckResult.getIDCheckProcessResult().getProcessResult();
                // Barcode Extraction Unsuccessful maps to 1, DocumentUnknown maps to 2, and every
                // other result maps to 0. A null process result throws here and ends in the outer
                // catch.
                switch (processResult) {
                    case "Barcode Extraction Unsuccessful":
                        fraudstatus = "1";
                        break;
                    case "DocumentUnknown":
                        fraudstatus = "2";
                        break;
                    default:
                        fraudstatus = "0";
                        break;
                }
                // On status 0 each field is filled in its own try, because any step of a getter
                // chain may be null. The other statuses show an alert asking the user to enter the
                // name by hand.
                if (fraudstatus == "0") {
                    try {
                        _firstName.setText(idCheckResult.getName().getFirstName(), EditText.BufferType.EDITABLE);
                    } catch (Exception e) {
                    }
                    try {
                        _middleName.setText(idCheckResult.getName().getMiddleName(), EditText.BufferType.EDITABLE);
                    } catch (Exception e) {
                    }
                    try {
                        _lastName.setText(idCheckResult.getName().getLastName(), EditText.BufferType.EDITABLE);
                    } catch (Exception e) {
                    }

                    try {
                        _address.setText(idCheckResult.getMailingAddress().getAddress1(), EditText.BufferType.EDITABLE);
                    } catch (Exception e) {
                    }
                    try {
                        _city.setText(idCheckResult.getMailingAddress().getCity(), EditText.BufferType.EDITABLE);
                    } catch (Exception e) {
                    }
                    try {
                        _state.setText(idCheckResult.getMailingAddress().getState(), EditText.BufferType.EDITABLE);
                    } catch (Exception e) {
                    }
                    try {
                        _zip.setText(idCheckResult.getMailingAddress().getPostalCode(), EditText.BufferType.EDITABLE);
                    } catch (Exception e) {
                    }

                    try {
                        _licenseNumber.setText(idCheckResult.getIDNumber().getDLIDNumberRaw(), EditText.BufferType.EDITABLE);
                    } catch (Exception e) {
                    }
                    try {
                        _dob.setText(idCheckResult.getDateOfBirth(), EditText.BufferType.EDITABLE);
                    } catch (Exception e) {
                    }
                    try {
                        _doe.setText(idCheckResult.getExpirationDate(), EditText.BufferType.EDITABLE);
                    } catch (Exception e) {
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("ERROR");
                    builder.setMessage("Could not process license.  Please manually add customer's first and last name.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }

                byte[] byteArray;
                ByteArrayOutputStream stream;
                Bitmap bm;
                ScanActivityModel scanActivityModel = DataContext.getInstance().getMainActivityModel();
                // The license image is built as in setResultFields but with no fallback: if
                // stacking fails, license keeps its earlier value and the error is only logged.
                try {
                    bm = overlay(scanActivityModel.getFrontSideCardImage(), scanActivityModel.getBackSideCardImage());
                    stream = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                    byteArray = stream.toByteArray();
                    license = Base64.encodeToString(byteArray, Base64.DEFAULT);
                } catch (Exception e) {
                Log.d("readJSONFeed", String.valueOf(e.getLocalizedMessage()));
                }
            } catch (Exception e) {
            Log.d("readJSONFeed", String.valueOf(e.getLocalizedMessage()));
            }
        }
    }

    /**
     * Sends the form fields, the stored credentials and user id, the scan results, the chosen
     * customer id and the spinner choices to the upload endpoint through CallUploadCustomerTask.
     */
    public void postCustomer(String cusid, String addtoexisting) {
        // Blocks repeat taps from here until onTaskFailed, or the OK button in onTaskSuccess,
        // makes the button clickable again.
        _customerUploadButton.setClickable(false);
        JSONObject customer_details = new JSONObject();
        try {
            String username = Preferences.getUserName(this);
            String userpassword = Preferences.getPassword(this);
            int userid = Preferences.getUserId(this);
            // The stored user name and password are sent in the body alongside the form fields.
            customer_details.put("username", username);
            customer_details.put("password", userpassword);
            customer_details.put("userid", userid);
            customer_details.put("firstname", _firstName.getText().toString());
            customer_details.put("middlename", _middleName.getText().toString());
            customer_details.put("lastname", _lastName.getText().toString());
            customer_details.put("address", _address.getText().toString());
            customer_details.put("city", _city.getText().toString());
            customer_details.put("state", _state.getText().toString());
            customer_details.put("zip", _zip.getText().toString());
            customer_details.put("licensenumber", _licenseNumber.getText().toString());
            customer_details.put("dob", _dob.getText().toString());
            customer_details.put("doe", _doe.getText().toString());
            // Missing scan images are sent as JSON null rather than left out.
            if(license!=null) {
                customer_details.put("license", license);
            } else {
                customer_details.put("license", JSONObject.NULL);
            }
            if(face!=null) {
                customer_details.put("face", face);
            } else {
                customer_details.put("face", JSONObject.NULL);
            }
            customer_details.put("homephone", _homePhone.getText().toString());
            customer_details.put("workphone", _workPhone.getText().toString());
            customer_details.put("mobilephone", _mobilePhone.getText().toString());
            customer_details.put("email", _email.getText().toString());
            if (cusid == "-1"){
                String cusid2 = getIntent().getExtras().getString("customerid","-1");
                if (cusid2.equals("-1")){
                    customer_details.put("customerid", JSONObject.NULL);
                } else {
                    customer_details.put("customerid", cusid2);
                }
            } else {
                customer_details.put("customerid", cusid);
            }
            customer_details.put("stocknumber", _stockNumber.getText().toString());
            customer_details.put("fraudstatus", this.fraudstatus);
            // The spinners are looked up again here. A spinner with nothing selected sends an
            // empty string.
            spinner = (MaterialSpinner) findViewById(R.id.spinner);
            if (spinner.getSelectedItem() != null) {
                customer_details.put("newused", spinner.getSelectedItem().toString());
            } else {
                customer_details.put("newused", "");
            }
            if (addtoexisting == "0") {
                String addtoexisting2 = getIntent().getExtras().getString("addtoexisting","0");
                if (addtoexisting2.equals("1")) {
                    customer_details.put("addtoexisting", "1");
                } else {
                    customer_details.put("addtoexisting", JSONObject.NULL);
                }
            } else {
                customer_details.put("addtoexisting", "1");
            }
            spinnerSources = (MaterialSpinner) findViewById(R.id.spinnerSources);
            if (spinnerSources.getSelectedItem() != null) {
                customer_details.put("source", spinnerSources.getSelectedItem().toString());
            } else {
                customer_details.put("source", "");
            }
            if(license!=null) {
                customer_details.put("license", license);
            } else {
                customer_details.put("license", JSONObject.NULL);
            }
            if(face!=null) {
                customer_details.put("face", face);
            } else {
                customer_details.put("face", JSONObject.NULL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("URL", "PHONE_UPLOAD_URL https://portal.example/PhoneServices/Services/webservices.asmx/PhoneUpload7");
        new CallUploadCustomerTask().execute("https://portal.example/PhoneServices/Services/webservices.asmx/PhoneUpload7", customer_details.toString());
    }

    /**
     * Logs in to the gateway with the stored user name as Username and the stored password as
     * ClientSecret; CallLoginTask then drives the duplicate search from the reply.
     */
    public void checkForDuplicates(){
        //LOGIN
        JSONObject login_details = new JSONObject();
        try {
            String username = Preferences.getUserName(this);
            String userpassword = Preferences.getPassword(this);
            login_details.put("Username", username);
            login_details.put("ClientSecret", userpassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("URL", "LOGIN_URL https://gateway.example/GatewayService/Authentication/Login");
        new CallLoginTask().execute("https://gateway.example/GatewayService/Authentication/Login", login_details.toString());
    }

    /**
     * A license image exists only after a scan, so in that case the duplicate check runs first and
     * posting waits for the choice made in CusDuplicateActivity. Without one, the form is posted
     * at once as a new customer.
     */
    public void uploadCustomer() {
            //upload
            if(license!=null) {
                checkForDuplicates();
            } else {
                postCustomer("-1", "0");
            }
    }

    /**
     * Runs on the upload tap. It collects every validation error into one message and, only when
     * there are none, checks the expiry date before uploading.
     */
    public void createCustomer() {
        boolean reqEmail = Preferences.getEmailRequired(this);
        // Email rules: when email is required it must match the pattern, so an empty field also
        // fails; when it is optional it is checked only if something was typed. Both branches add
        // the same message, so at most one email error appears.
        String errors = "";
        //Email
        if (reqEmail && !validate(_email.getText().toString())) {
            errors += " Email address is missing or invalid. \n";
        } else if(_email.getText().length()>0 && !validate(_email.getText().toString())) {
            errors += " Email address is missing or invalid. \n";
        }
        //Work Phone
        boolean reqWorkPhone = Preferences.getWorkPhoneRequired(this);
        // The phone and stock checks only test for an empty field, and only when the matching
        // preference requires it; the content itself is not validated.
        if (reqWorkPhone) {
            if(_workPhone.getText().toString().length() == 0) {
                errors += " Work Phone is missing or invalid. \n";
            }
        }
        //Home Phone
        boolean reqHomePhone = Preferences.getHomePhoneRequired(this);
        if (reqHomePhone) {
            if(_homePhone.getText().toString().length() == 0) {
                errors += " Home Phone is missing or invalid. \n";
            }
        }
        //Mobile Phone
        boolean reqMobilePhone = Preferences.getMobilePhoneRequired(this);
        if (reqMobilePhone) {
            if(_mobilePhone.getText().toString().length() == 0) {
                errors += " Mobile Phone is missing or invalid. \n";
            }
        }
        //Stock
        boolean reqStock = Preferences.getStockRequired(this);
        if (reqStock) {
            if(_stockNumber.getText().toString().length() == 0) {
                errors += " Stock Number is missing or invalid. \n";
            }
        }
        // Any error shows all the messages in one dialog and stops here, so nothing is sent.
        if (errors.length() == 0) {
            if (_doe.getText().toString().length() > 0) {
                // A date that fails to parse lands in the catch below, which only prints the stack
                // trace, so nothing is uploaded and no message is shown.
                try {
                    // Today as a Date at midnight, made by formatting LocalDate.now as yyyy-MM-dd
                    // and parsing it back, so the comparison ignores the time of day.
                    Date tday = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(LocalDate.now().toString());
                    Date date = null;
                    // Slash dates are read as month/day/year and dash dates as month-day-year.
                    // Text with neither separator leaves date null, and the upload goes ahead
                    // without an expiry check.
                    if (_doe.getText().toString().contains("/")) {
                        date = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).parse(_doe.getText().toString());
                    } else if (_doe.getText().toString().contains("-")) {
                        date = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH).parse(_doe.getText().toString());
                    }
                    // Only a date before today counts as expired. An expiry equal to today
                    // compares as 0 and uploads directly, while an earlier one asks whether to
                    // upload anyway or cancel.
                    if (date != null && date.compareTo(tday) < 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Info");
                        builder.setMessage("License appears to be expired.");
                        builder.setPositiveButton("Upload Anyway", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                uploadCustomer();
                            }
                        });
                        builder.setNegativeButton("Cancel Upload", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    } else {
                        uploadCustomer();
                    }
                } catch (Exception e) {
                    // Something went wrong
                    e.printStackTrace();
                }
            } else {
                uploadCustomer();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ERROR");
            builder.setMessage(errors);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }

    /**
     * Case-insensitive and anchored at both ends, it requires a final label of 2 to 6 letters
     * after the last dot, so a final label of 7 or more letters fails.
     */
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    /**
     * find behaves as a full match here because the pattern is anchored. The only caller passes
     * getText().toString(), so the string is never null.
     */
    public static boolean validate(String emailStr) {
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX .matcher(emailStr);
        return matcher.find();
    }

    /**
     * Adds the customer through the Rx customer service with the stored bearer token, then uploads
     * the license and face images as documents for the returned id. The request runs on the io
     * scheduler and every callback runs on the main thread, so views and dialogs can be touched
     * directly.
     */
    private void callNewAddCustomerAPI(AddCustomerRequest addCustomerRequest) {
        HashMap<String, String> headers = NetworkUtils.getHeaders();
        String securityToken = Preferences.getSecurityToken(getApplicationContext());
        if (securityToken != null && !TextUtils.isEmpty(securityToken)){
            headers.put("Authorization", "Bearer " + securityToken);
        }
        showProgressDialog("Uploading customer...");
        Api.getCustomerService()
                .addCustomer(headers, addCustomerRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSuccess<AddCustomerResponse>() {
                    @Override
                    public void accept(AddCustomerResponse addCustomerResponse) throws Throwable {
                        hideProgressDialog();
                        // The button is re-enabled before the response is checked, so it becomes
                        // clickable again whether the add succeeded or not.
                        _customerUploadButton.setClickable(true);
                        if (addCustomerResponse.isSuccessfull()) {
                            // Each image is uploaded only when present. If the service token has
                            // expired, getServiceToken refreshes it first and uploads the document
                            // once the new token arrives.
                            if(license!=null) {
                                // check if there is a expired service token
                                if (NetworkUtils.checkServiceTokenExpired(getApplicationContext())) {

                                    getServiceToken(getApplicationContext(), null, true,
                                            addCustomerResponse.getCustomerId(), license, "LicenseImage");
                                } else {
                                    addDocumentAPI(addCustomerResponse.getCustomerId(), license, "LicenseImage");
                                }
                            }
                            if(face!=null) {
                                if (NetworkUtils.checkServiceTokenExpired(getApplicationContext())) {
                                    getServiceToken(getApplicationContext(), null, true,
                                            addCustomerResponse.getCustomerId(), face, "FaceImage");
                                } else {
                                    addDocumentAPI(addCustomerResponse.getCustomerId(), face, "FaceImage");
                                }
                            }
                            // The success dialog appears right away, without waiting for the
                            // document uploads started above.
                            onTaskSuccess("" + addCustomerResponse.getCustomerId());
                        } else {
                            String unexpectedError = getString(R.string.something_went_wrong);
                            String toastString = (addCustomerResponse.getErrorMessage() != null) ? addCustomerResponse.getErrorMessage() : unexpectedError;
                            Toast.makeText(CustomerActivity.this, toastString, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new ApiFail() {
                    // Every failure path hides the progress dialog, re-enables upload and shows a
                    // toast; the HTTP error text is only logged.
                    @Override
                    public void httpStatus(HttpErrorResponse httpErrorResponse) {
                        hideProgressDialog();
                        _customerUploadButton.setClickable(true);
                        Log.e("Alex", httpErrorResponse.getError());
                        Toast.makeText(CustomerActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void noNetworkError() {
                        hideProgressDialog();
                        _customerUploadButton.setClickable(true);
                        Log.e("Alex", "noNetworkError");
                        Toast.makeText(CustomerActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void unknownError(Throwable throwable) {
                        hideProgressDialog();
                        _customerUploadButton.setClickable(true);
                        Log.e("Alex", String.valueOf(throwable.getMessage()));
                        throwable.printStackTrace();
                        Toast.makeText(CustomerActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Uploads one base64 image as a document of the given type for customerId, with the stored
     * user and dealer ids and the bearer token when one is stored. A success only logs, while a
     * rejected upload shows the server's error message or a generic one.
     */
    private void addDocumentAPI(int customerId, String base64Str, String documentType) {
        HashMap<String, String> headers = NetworkUtils.getHeaders();
        String securityToken = Preferences.getSecurityToken(getApplicationContext());
        if (securityToken != null && !TextUtils.isEmpty(securityToken)){
            headers.put("Authorization", "Bearer " + securityToken);
        }
        Log.e("Alex", "Document uniqueId " + headers.get("UniqueId"));
        int userid = Preferences.getUserId(this);
        int dealerid = Preferences.getDealerId(this);
        AddDocumentRequest addDocumentRequest = new AddDocumentRequest();
        addDocumentRequest.setDocumentType(documentType);
        addDocumentRequest.setDocumentBase64String(base64Str);
        addDocumentRequest.setDealerId(dealerid);
        addDocumentRequest.setCustomerId(customerId);
        addDocumentRequest.setUserId(userid);
        showProgressDialog("Uploading Document...");
        Api.getCustomerService()
                .addDocument(headers, addDocumentRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSuccess<AddDocumentResponse>(){

                    @Override
                    public void accept(AddDocumentResponse documentResponse) throws Throwable {
                        hideProgressDialog();
                        if (documentResponse.isSuccessfull()) {
                            Log.e("Alex", "Document uploaded successfully");
                            Log.e("Alex", "documentResponse.getUniqueId() " + documentResponse.getUniqueId());
                        } else {
                            String unexpectedError = getString(R.string.something_went_wrong);
                            String toastString = (documentResponse.getErrorMessage() != null) ? documentResponse.getErrorMessage() : unexpectedError;
                            Toast.makeText(CustomerActivity.this, toastString, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new ApiFail() {
                    // Transport failures hide the dialog, re-enable upload and show a toast; the
                    // success callback above never touches the button.
                    @Override
                    public void httpStatus(HttpErrorResponse httpErrorResponse) {
                        hideProgressDialog();
                        _customerUploadButton.setClickable(true);
                        Log.e("Alex", httpErrorResponse.getError());
                        Toast.makeText(CustomerActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void noNetworkError() {
                        hideProgressDialog();
                        _customerUploadButton.setClickable(true);
                        Log.e("Alex", "noNetworkError");
                        Toast.makeText(CustomerActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void unknownError(Throwable throwable) {
                        hideProgressDialog();
                        _customerUploadButton.setClickable(true);
                        Log.e("Alex", String.valueOf(throwable.getMessage()));
                        throwable.printStackTrace();
                        Toast.makeText(CustomerActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Creates and shows a new indeterminate dialog on each call and keeps it in progressDialog for
     * hideProgressDialog.
     */
    private void showProgressDialog(String message){
        progressDialog = new ProgressDialog(CustomerActivity.this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void hideProgressDialog(){
        progressDialog.dismiss();
    }

    /**
     * Asks the login service for a new service token, using the current bearer token and an empty
     * body, and stores it. It then resumes the interrupted work: a document upload when
     * isDocumentUploadServiceCall is set and customerID is positive, otherwise
     * callNewAddCustomerAPI with addCustomerRequest.
     */
    public void getServiceToken(Context mContext, AddCustomerRequest addCustomerRequest, boolean isDocumentUploadServiceCall,
                                int customerID, String base64Str, String documentType) {
        HashMap<String, String> headers = NetworkUtils.getHeaders();
        String securityToken = Preferences.getSecurityToken(getApplicationContext());
        if (securityToken != null && !TextUtils.isEmpty(securityToken)){
            headers.put("Authorization", "Bearer " + securityToken);
        }
        showProgressDialog("Uploading customer...");
        Api.getLoginService()
                .getServiceToken(headers, new HashMap<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSuccess<ServiceTokenResponse>() {
                    @Override
                    public void accept(ServiceTokenResponse serviceTokenResponse) throws Throwable {
                        hideProgressDialog();
                        if (serviceTokenResponse.isSuccessfull()) {
                            // new token obtained
                            Preferences.setSecurityToken(mContext, serviceTokenResponse.getSecurityToken());
                            // A document call with a customerID of 0 or less falls through to the
                            // add-customer branch.
                            if(isDocumentUploadServiceCall && customerID > 0) {
                                addDocumentAPI(customerID, base64Str, documentType);
                            } else {
                                callNewAddCustomerAPI(addCustomerRequest);
                            }
                        } else {
                            String unexpectedError = getString(R.string.something_went_wrong);
                            String toastString = (serviceTokenResponse.getErrorMessage() != null) ? serviceTokenResponse.getErrorMessage() : unexpectedError;
                            Toast.makeText(CustomerActivity.this, toastString, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new ApiFail() {
                    // Failures show a toast through mContext and, unlike the other Rx calls, leave
                    // the upload button as it is; the pending document is not uploaded.
                    @Override
                    public void httpStatus(HttpErrorResponse httpErrorResponse) {
                        hideProgressDialog();
                        Log.e("Alex", httpErrorResponse.getError());
                        Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void noNetworkError() {
                        hideProgressDialog();
                        Log.e("Alex", "noNetworkError");
                        Toast.makeText(mContext, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void unknownError(Throwable throwable) {
                        hideProgressDialog();
                        Log.e("Alex", String.valueOf(throwable.getMessage()));
                        Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                });

    }

}
