package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The Class HttpGetImageDataConnectRequest.
 */
public class HttpGetImageDataConnectRequest extends AsyncTask <String, String, String> {
    //Logger.
    private static final String logTag = HttpGetImageDataConnectRequest.class.getName();

    //Result code.
    private int resultCode = 200;
    //Base url.
    private String baseUrl;
    //Network listener.
    protected NetworkListener listener;
    //The application context.
    private Context context;
    //The document Id.
    private String documentId;
    //User name.
    private String userName;
    //Password.
    private String password;
    //Http client.
    private OkHttpClient client;

    /**
     * Instantiates a new Get image data connect request task.
     *
     * @param context    the context
     * @param documentId the document id
     * @param userName the user name
     * @param password the password
     */
    public HttpGetImageDataConnectRequest(Context context, String documentId, String userName, String password){
        // Replaced in doInBackground by a client with timeouts, so this instance never sends a
        // request.
        this.client = new OkHttpClient();
        this.context = context;
        this.documentId = documentId;
        this.userName = userName;
        this.password = password;
    }

    /**
     * Perform image data request.
     *
     * @param args
     */
    @Override
    protected String doInBackground(String... args) {

        // With no network no request is made, and the listener gets code 0 and a fixed error key.
        if (!Utils.isNetworkAvailable(context)) {
            resultCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        try {
            // In the processing flow documentId is the instance id returned by the create step.
            String url = baseUrl+"/Document/"+documentId;

            //Add user credentials into header
            String authString = Credentials.basic(this.userName, this.password);
            Request request = new Request.Builder()
                    .header("Accept", "application/json")
                    .header("Authorization", authString)
                    .url(url)
                    .get()
                    .build();

            //Build a client with connect, write and read timeouts.
            client = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(15L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .build();

            //Execute call
            Call call = client.newCall(request);

            //Set response
            Response response = call.execute();

            //Check for response status.
            if (!response.isSuccessful() && response.code() != 408){
                // Non-2xx statuses but 408 become an IOException and end in the catch below with
                // code 4.
                Utils.logMessage(logTag, "Unexpected code " + response);
                response.close();
                throw new IOException("Unexpected code " + response);
            }

            // Only 200 is success, and any other 2xx status gives code 4 and "NorrilinErrorUnknown".
            if(response.code() == 200){
                return response.body().string();
            } else if(response.code() == 408) {
                response.close();
                Utils.logMessage(logTag, "webservice call, request timed out.");
                resultCode = 5;
                return "NorrilinErrorTimedOut";
            } else {
                response.close();
                Utils.logMessage(logTag, "failed: " + response.toString());
                resultCode = 4;
                return "NorrilinErrorUnknown";
            }

        } catch (SocketTimeoutException cte){
            // Must stay above the IOException catch, since SocketTimeoutException is its subclass.
            // Timeouts give code 5.
            Utils.logMessage(logTag, "webservice call, request timed out.");
            resultCode = 5;
            return "NorrilinErrorTimedOut";
        } catch (IOException e) {
            // Other I/O failures give code 4, and the message may be null.
            Utils.logMessage(logTag, "failed: " + e.getMessage());
            resultCode = 4;
            return e.getMessage();
        }
    }

    /**
     * Handle the request result.
     *
     * @param response
     */
    @Override
    protected void onPostExecute(String response){
        super.onPostExecute(response);
        //Deliver the result of the request.
        if(listener != null) {
            // The process task forwards this to its own listener only when the code is 200.
            listener.onResult(response, resultCode);
        }
    }
    /**
     * Set the network listener.
     *
     * @param listener
     */
    public void setListener(NetworkListener listener){
        this.listener = listener;
    }

    /**
     * Set the base url.
     *
     * @param baseUrl
     */
    public void setBaseUrl(String baseUrl) {
        // Must be set before execute, since the URL is built from it in doInBackground.
        this.baseUrl = baseUrl;
    }
}
