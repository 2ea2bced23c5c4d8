/*
 * Base activity that gives its subclasses, such as OtherDocActivity, a shared options menu. Most
 * menu entries start a customer screen and pass integer "action" and "cobuyer" extras. The home
 * entry returns to MainActivity, and the logout entry calls the login service's logout on an io
 * thread and handles the result on the main thread. A progress dialog is shown while the call
 * runs. The success branch and every failure branch close that dialog and then call
 * clearPreferenceAndNavigateUser, so local session data is wiped whatever the server answers.
 */
package com.zalleno.mobileapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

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

import java.util.HashMap;

public class MenuActivity extends AppCompatActivity {

    protected int action;
    protected int cobuyer;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();

        // Fills the menu from the menu_main resource; returning true makes the menu appear.
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            // The cases pair action 1 with the scan entries, 2 with the manual entries and 3 with
            // the document entries, and the receiving activity reads these extras.
            case R.id.action_scan_customer:
                Intent intent = new Intent(this, ScanLicActivity.class);
                intent.putExtra("action",1);
                intent.putExtra("cobuyer",0);
                startActivity(intent);
                return true;
            case R.id.action_scan_cobuyer:
                intent = new Intent(this, CusLookupActivity.class);
                intent.putExtra("action",1);
                intent.putExtra("cobuyer",0);
                startActivity(intent);
                return true;
            case R.id.action_doc_customer:
                intent = new Intent(this, CusLookupActivity.class);
                intent.putExtra("action",3);
                intent.putExtra("cobuyer",0);
                startActivity(intent);
                return true;
            case R.id.action_doc_cobuyer:
                intent = new Intent(this, CusLookupActivity.class);
                intent.putExtra("action",3);
                intent.putExtra("cobuyer",1);
                startActivity(intent);
                return true;
            case R.id.action_manual_customer:
                intent = new Intent(this, CustomerActivity.class);
                intent.putExtra("action",2);
                intent.putExtra("cobuyer",0);
                startActivity(intent);
                return true;
            case R.id.action_manual_cobuyer:
                intent = new Intent(this, CusLookupActivity.class);
                intent.putExtra("action",2);
                intent.putExtra("cobuyer",0);
                startActivity(intent);
                return true;
            case R.id.action_logout:
                logoutUser();
                return true;
            case R.id.action_home:
                startActivityAfterCleanup(MainActivity.class);
                return true;
            default:
                break;
        }

        // Returns true even for ids no case matches, so every selection is reported as handled.
        return true;
    }

    private void startActivityAfterCleanup(Class<?> activity) {
        Intent homeIntent = new Intent(getApplicationContext(), activity);
        // With CLEAR_TOP, if the target activity is already in the back stack, the activities
        // above it are finished so the user lands on that instance.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }

    private void logoutUser() {
        HashMap<String,String> headers = NetworkUtils.getHeaders();
        String token = Preferences.getSecurityToken(getApplicationContext());
        // The Bearer header is added only when a non-empty token is stored; otherwise the request
        // goes out with the default headers only.
        if(token != null && !TextUtils.isEmpty(token)) {
            headers.put("Authorization", "Bearer " + token);
        }
        String userName = Preferences.getUserName(this);

        LogoutRequest request = new LogoutRequest();
        request.setUsername(userName);
        // Passing a null message makes showProgressDialog use its default text, and passing a null
        // view means no view is disabled.
        showProgressDialog(null,null);
        (Api.getLoginService().logout(headers,request))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSuccess<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse logoutResponse) throws Throwable {
                        // The dialog is closed before navigation, so it is gone by the time the
                        // login screen starts.
                        hideProgressDialog(null);
                        clearPreferenceAndNavigateUser();
                    }
                }, new ApiFail() {
                    @Override
                    public void httpStatus(HttpErrorResponse httpError) {
                        hideProgressDialog(null);
                        // A server error still ends the local session, the same as a successful
                        // logout.
                        Log.e("Niv",httpError.getError());
                        clearPreferenceAndNavigateUser();
                    }

                    @Override
                    public void noNetworkError() {
                        hideProgressDialog(null);
                        Log.e("Niv","noNetworkError");
                        clearPreferenceAndNavigateUser();
                    }

                    @Override
                    public void unknownError(Throwable e) {
                        hideProgressDialog(null);
                        Log.e("Niv",String.valueOf(e.getMessage()));
                        clearPreferenceAndNavigateUser();
                    }
                });
    }

    /**
     * A null message falls back to "Please wait...". A non-null view is disabled until
     * hideProgressDialog re-enables it.
     */
    private void showProgressDialog(View v, String message) {
        if (message == null) message = "Please wait...";
        if (v != null) {
            v.setEnabled(false);
        }
        // Each call creates a new dialog and overwrites the field, so hideProgressDialog only
        // closes the dialog shown most recently.
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void hideProgressDialog(View v) {
        if(progressDialog != null)
            progressDialog.dismiss();
        if (v != null) {
            v.setEnabled(true);
        }

    }

    /**
     * First clears the default shared preferences, which also hold the DOCUMENTS list that
     * OtherDocActivity reads, and then lets Preferences remove its own stored values.
     */
    private void clearPreferenceAndNavigateUser() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
        Preferences.deletePreferences(this);
        Intent loginScreenIntent = new Intent(getApplicationContext(), LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK starts the login screen in a fresh task with nothing
        // behind it, so back cannot return to the signed-in screens.
        loginScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginScreenIntent);
    }


}
