/*
 * Collects a mobile number for a customer, sends it with the stored dealer identity in a JSON POST
 * that asks the server to text a pre-qualification code, and then moves on to the document screen.
 * The customer id, phone number and cobuyer flag come in as intent extras in getValues. They are
 * kept in fields so the send button, the skip button and the success dialog can pass them on. The
 * send click builds the body on the main thread and hands the URL and body to an AsyncTask. That
 * task runs readJSONFeed in the background, then parses the reply and shows a success or error
 * dialog. The options menu opens other screens, or logs out through an Rx call that clears stored
 * preferences and returns to login whatever the server answers.
 */
package com.zalleno.mobileapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalleno.mobileapp.network.Preferences;
import com.zalleno.mobileapp.network.core.Api;
import com.zalleno.mobileapp.network.core.ApiFail;
import com.zalleno.mobileapp.network.core.ApiSuccess;
import com.zalleno.mobileapp.network.core.HttpErrorResponse;
import com.zalleno.mobileapp.network.requestPOJO.LogoutRequest;
import com.zalleno.mobileapp.network.responsepojo.BaseResponse;
import com.zalleno.mobileapp.util.NetworkUtils;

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
import org.json.JSONObject;

public class TextPreQualificationActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private Button btnTextPreQualification;
    private Button btnSkip;
    private EditText edtMobileNumber;
    /**
     * Set only from the launch extras, so it stays null when the activity is started without
     * extras; it is then sent and forwarded as null.
     */
    private String customerId;
    private String mobileNumber;
    /**
     * Bundle.getInt gives 0 when the key is absent. Only the skip button forwards this value.
     */
    private int cobuyer;
    /**
     * Dialog used by the logout flow's show and hide helpers; the send task keeps its own separate
     * dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first because setupToolbar, setListeners and getValues all dereference
        // the view fields it assigns. getValues runs last so its prefill writes into an already
        // bound EditText.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_pre_qualification);
        initView();
        setupToolbar();
        setListeners();
        getValues();
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        btnTextPreQualification = (Button) findViewById(R.id.btnTextPreQualification);
        btnSkip = (Button) findViewById(R.id.btnSkip);
        edtMobileNumber = (EditText) findViewById(R.id.edtMobileNumber);
        // The overflow icon can be null, so it is tinted white only when present.
        if (mToolbar.getOverflowIcon() != null) {
            mToolbar.getOverflowIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void setListeners() {
        btnTextPreQualification.setOnClickListener(v -> {
            Log.e("Sam", "btnTextPreQualification click");
            // Only empty or whitespace-only input is rejected. Any other text passes unchecked and
            // is sent untrimmed as phoneNumber.
            if (edtMobileNumber.getText().toString() == null || edtMobileNumber.getText().toString().trim().isEmpty()) {
                Toast.makeText(getBaseContext(), "Please enter valid mobile number.", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Dealer id, email and user name are read from Preferences on each click, so the
                // request always carries whatever account is stored at that moment.
                int dealerId = Preferences.getDealerId(getApplicationContext());
                String email = Preferences.getEmail(getApplicationContext());
                String userName = Preferences.getUserName(getApplicationContext());
                String url = "https://www.lender.example/api/external/SendQRCodeToCandidate";
                JSONObject object = new JSONObject();
                object.put("zallenoDealerId", dealerId);
                object.put("zallenoEmail", email);
                object.put("sendByEmailOrText", true);
                object.put("zallenoCustomerId", customerId);
                object.put("phoneNumber", edtMobileNumber.getText().toString());
                object.put("clientSource", "mobile");
                object.put("zallenoUserName", userName);
                Log.e("URL", "SEND_QR_CODE_URL " + url);
                // The URL and JSON body reach doInBackground as params[0] and params[1]; each
                // click starts a new task.
                new CallSendTextPreQualificationTask().execute(new String[]{url, object.toString()});
            } catch (Exception ex) {
                Log.e("Sam", String.valueOf(ex.getLocalizedMessage()));
            }
        });

        // Skips sending and forwards the customer id and cobuyer flag exactly as they were
        // received at launch.
        btnSkip.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), OtherDocActivity.class);
            intent.putExtra("customerid", customerId);
            intent.putExtra("cobuyer", cobuyer);
            startActivity(intent);

        });
    }

    /**
     * When the intent has no extras, customerId and mobileNumber stay null and cobuyer stays 0.
     * The phone field is prefilled only when a non-empty number was passed in.
     */
    void getValues() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            customerId = extras.getString("customerid");
            mobileNumber = extras.getString("mobileNumber");
            cobuyer = extras.getInt("cobuyer");
            if (mobileNumber != null && !mobileNumber.isEmpty()) {
                edtMobileNumber.setText(mobileNumber);
            }
        }

    }


    /**
     * Called from the task's background thread. For a 200 reply it returns the body with its lines
     * joined without separators; for any other status, or any exception, it returns an empty
     * string. For example, a 500 reply logs and returns "", which the JSON parse in onPostExecute
     * rejects, and the user then sees the generic error.
     */
    public String readJSONFeed(String URL, String postString) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(URL);

        try {
            StringEntity se = new StringEntity(postString);
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            httpPost.setEntity(se);
            httpPost.setHeader("X-ApiToken", "YOUR_API_TOKEN");

            HttpResponse response = client.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                // InputStreamReader without a charset argument decodes with the platform default
                // charset.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream));
                String line;
                // readLine drops line terminators, so "{\n \"success\": true\n}" becomes "{
                // \"success\": true}". That is still valid JSON, because JSON strings cannot
                // contain raw newlines.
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
     * The parameter shadows the field, and the task passes in the field's value. OK opens the
     * document screen with that id and a fixed cobuyer value of 0.
     */
    public void onTaskSuccess(final String customerId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(TextPreQualificationActivity.this, R.style.AlertDialogCustom));
        builder.setTitle("SUCCESS");
        builder.setMessage("Send Text Pre Qualification successfully.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(getApplicationContext(), OtherDocActivity.class);
                intent.putExtra("customerid", customerId);
                intent.putExtra("cobuyer", 0);
                startActivity(intent);
            }


        });

        builder.show();
    }


    /**
     * The OK button only dismisses the dialog, so the user stays on this screen with the number
     * still entered and can resend.
     */
    public void onTaskFailed(String errorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(TextPreQualificationActivity.this, R.style.AlertDialogCustom));
        builder.setTitle("ERROR");

        builder.setMessage(errorMsg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.show();

    }

    /**
     * An inner, non-static class, so it can call the activity's readJSONFeed, onTaskSuccess and
     * onTaskFailed and read customerId directly.
     */
    public class CallSendTextPreQualificationTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(TextPreQualificationActivity.this, R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Sending Pre Qualification Text...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return readJSONFeed(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String json) {
            // The dialog is dismissed before parsing so it disappears on every path, including
            // parse failures.
            progressDialog.dismiss();
            try {
                JSONObject jsonResponse = new JSONObject(json);
                // getString and getBoolean throw when their key is missing. A reply without
                // errorMessage therefore lands in the catch block even when success is true, and
                // an empty body from readJSONFeed ends up there as well.
                final String errorMessage = jsonResponse.getString("errorMessage");
                if (jsonResponse.getBoolean("success")) {
                    // onPostExecute runs on the main thread, so this Handler posts to the main
                    // looper. The success dialog is shown after the current callback returns.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            onTaskSuccess(customerId);
                        }
                    });
                } else {
                    onTaskFailed(errorMessage);
                }
            } catch (Exception ex) {
                onTaskFailed("Error uploading customer.  Please try again.");
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Each menu case starts a screen with an action code and a cobuyer flag; only the doc cobuyer
     * item sets the flag to 1. Unmatched item ids still return true, so the event is consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;

        switch (id) {
            case R.id.action_home:
                startActivityAfterCleanup(MainActivity.class);
                return true;
            case R.id.action_scan_customer:
                intent = new Intent(TextPreQualificationActivity.this, ScanLicActivity.class);
                intent.putExtra("action", 1);
                intent.putExtra("cobuyer", 0);
                startActivity(intent);
                return true;
            case R.id.action_scan_cobuyer:
                intent = new Intent(TextPreQualificationActivity.this, CusLookupActivity.class);
                intent.putExtra("action", 1);
                intent.putExtra("cobuyer", 0);
                startActivity(intent);
                return true;
            case R.id.action_manual_customer:
                intent = new Intent(TextPreQualificationActivity.this, CustomerActivity.class);
                intent.putExtra("action", 2);
                intent.putExtra("cobuyer", 0);
                startActivity(intent);
                return true;
            case R.id.action_manual_cobuyer:
                intent = new Intent(TextPreQualificationActivity.this, CusLookupActivity.class);
                intent.putExtra("action", 2);
                intent.putExtra("cobuyer", 0);
                startActivity(intent);
                return true;
            case R.id.action_logout:
                logoutUser();
                return true;
            case R.id.action_doc_customer:
                intent = new Intent(TextPreQualificationActivity.this, CusLookupActivity.class);
                intent.putExtra("action", 3);
                intent.putExtra("cobuyer", 0);
                startActivity(intent);
                return true;
            case R.id.action_doc_cobuyer:
                intent = new Intent(TextPreQualificationActivity.this, CusLookupActivity.class);
                intent.putExtra("action", 3);
                intent.putExtra("cobuyer", 1);
                startActivity(intent);
                return true;
        }

        return true;
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the back stack, every
     * activity above it is finished instead of a new copy being stacked.
     */
    private void startActivityAfterCleanup(Class<?> cls) {
        Intent intent = new Intent(getApplicationContext(), cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    /**
     * The Bearer header is added only when a non-empty token is stored. The request runs on the io
     * scheduler and its callbacks run on the main thread. Each of the four outcomes (success, HTTP
     * error, no network, unknown error) hides the dialog and clears the local session, so the user
     * is always logged out on the device.
     */
    private void logoutUser() {
        HashMap<String, String> headerMap = NetworkUtils.getHeaders();
        String securityToken = Preferences.getSecurityToken(getApplicationContext());
        if (securityToken != null && !TextUtils.isEmpty(securityToken)) {
            headerMap.put("Authorization", "Bearer " + securityToken);
        }
        String userName = Preferences.getUserName(TextPreQualificationActivity.this);
        LogoutRequest logoutRequest = new LogoutRequest();
        logoutRequest.setUsername(userName);
        showProgressDialog(null, null);
        Api.getLoginService().logout(headerMap, logoutRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSuccess<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse baseResponse) throws Throwable {
                        hideProgressDialog(null);
                        clearPreferenceAndNavigateUser();
                    }
                }, new ApiFail() {
                    @Override
                    public void httpStatus(HttpErrorResponse errorResponse) {
                        hideProgressDialog(null);
                        Log.e("Sam", errorResponse.getError());
                        clearPreferenceAndNavigateUser();
                    }

                    @Override
                    public void noNetworkError() {
                        hideProgressDialog(null);
                        Log.e("Sam", "noNetworkError");
                        clearPreferenceAndNavigateUser();
                    }

                    @Override
                    public void unknownError(Throwable throwable) {
                        hideProgressDialog(null);
                        Log.e("Sam", String.valueOf(throwable.getMessage()));
                        clearPreferenceAndNavigateUser();
                    }
                });
    }

    /**
     * Falls back to a default message when none is given, and disables the passed view while
     * waiting; logout passes null for both.
     */
    private void showProgressDialog(View view, String message) {
        if (message == null) {
            message = "Please wait...";
        }
        if (view != null) {
            view.setEnabled(false);
        }
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.show();
    }
    /**
     * The null check covers a hide request arriving when no dialog was ever shown; the view is
     * re-enabled only if one is given.
     */
    private void hideProgressDialog(View view) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (view != null) {
            view.setEnabled(true);
        }


    }
    /**
     * Clears the default SharedPreferences, where apply updates memory at once and writes to disk
     * asynchronously, then the app's own Preferences store. CLEAR_TASK together with NEW_TASK
     * finishes the whole current task, so Back cannot return to a logged-in screen.
     */
    private void clearPreferenceAndNavigateUser() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.clear();
        editor.apply();
        Preferences.deletePreferences(this);
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
