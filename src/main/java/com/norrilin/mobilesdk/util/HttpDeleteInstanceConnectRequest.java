/*
 * Sends an authenticated HTTP DELETE for one document on a worker thread and hands the outcome to
 * a listener on the main thread. doInBackground builds the URL from the base URL and document id,
 * sends it with basic credentials, and leaves a status in resultCode, which onPostExecute passes
 * on with the returned string. That string is the response body, a fixed no-network token, or an
 * exception message.
 */
package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.Formatter;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The Class HttpDeleteInstanceConnectRequest.
 */
public class HttpDeleteInstanceConnectRequest extends AsyncTask <String, String, String>{

    private static final String logTag = HttpDeleteInstanceConnectRequest.class.getName();
    public NetworkListener listener;
    private Context context;
    private String userName = "";
    private String password = "";
    private String baseUrl = "";
    private String documentId;
    /**
     * Stays 200 unless a failure path overwrites it; AsyncTask runs onPostExecute after
     * doInBackground returns, so the listener sees the final value.
     */
    private int resultCode = 200;

    /**
     * Instantiates a new delete instance request task.
     *
     * @param context    the context
     * @param userName the user name
     * @param password the password
     * @param documentId the document id
     */
    public HttpDeleteInstanceConnectRequest(Context context, String userName, String password, String documentId){
        this.context = context;
        this.userName = userName;
        this.password = password;
        this.documentId = documentId;
    }

    /**
     * Runs on a worker thread and sends a DELETE for the document, returning the body as-is. A
     * non-2xx status ends with resultCode 4, so a refused delete is not reported as done.
     */
    @Override
    protected String doInBackground(String... args) {

        if (!Utils.isNetworkAvailable(context)) {
            // Code 0 means no request was sent, unlike code 4, which covers every failure after
            // this point.
            resultCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        OkHttpClient client = new OkHttpClient();

        Formatter f = new Formatter();
        try {
            // With base URL B and document id 42 the target is B/Document/42.
            String url = baseUrl+"/Document/"+documentId;

            //Add user credentials into header
            String userCredentials = Credentials.basic(userName, password);
            Request request = new Request.Builder()
                    .header("Authorization", userCredentials)
                    .addHeader("Accept", "application/json")
                    .url(url)
                    .delete()
                    .build();

            // This blocking call is allowed here because doInBackground runs off the main thread.
            Response response = client.newCall(request).execute();

            if (!response.isSuccessful()){
                Utils.logMessage(logTag, "Unexpected code " + response);
                // Closing releases the connection before the throw lands in the IOException
                // handler below.
                response.close();
                throw new IOException("Unexpected code " + response);
            }
            // Any 2xx body is read whole and returned with code 200, even when empty.
            return response.body().string();
        } catch (ProtocolException e) {
            // ProtocolException is an IOException subtype, and every handler here does the same
            // thing.
            Utils.logMessage(logTag, "failed: " + e.getMessage());
            resultCode = 4;
            return e.getMessage();
        } catch (IOException e) {
            Utils.logMessage(logTag, "failed: " + e.getMessage());
            resultCode = 4;
            return e.getMessage();
        } catch (ParseException e) {
            Utils.logMessage(logTag, "failed: " + e.getMessage());
            resultCode = 4;
            return e.getMessage();
        } catch (Exception e) {
            Utils.logMessage(logTag, "failed: " + e.getMessage());
            resultCode = 4;
            return e.getMessage();
        } finally {
            f.close();
        }
    }

    @Override
    protected void onPostExecute(String response){
        super.onPostExecute(response);
        // With no listener set, the result is dropped without notice.
        if(listener != null) {
            listener.onResult(response, resultCode);
        }
    }

    public void setListener(NetworkListener listener){
        this.listener = listener;
    }

    /**
     * doInBackground reads this, so it must be set before execute.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

}
