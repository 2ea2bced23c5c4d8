package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The Class HttpGetConnectInstanceRequestTask.
 */
public class HttpGetConnectInstanceRequestTask extends AsyncTask <String, String, String> {

    //Logger.
    private static final String logTag = HttpGetConnectInstanceRequestTask.class.getName();

    //Result code.
    private int resultCode = 200;
    //Base URL.
    private String baseUrl;
    //Network listener.
    protected NetworkListener listener;
    //The context.
    private Context context;
    //The user name.
    private String userName;
    //The password.
    private String password;
    //The document mode.
    private int documentMode;
    //The subscription id.
    private String subscriptionId;
    //Http client.
    private OkHttpClient client;

    /**
     * Instantiates a new Get instance connect request task.
     *
     * @param context    the context
     * @param documentMode  the document mode
     * @param userName the user name
     * @param password the password
     * @param subscriptionId the subscription id
     */
    public HttpGetConnectInstanceRequestTask(Context context, int documentMode, String userName, String password, String subscriptionId){
        // This client is replaced in doInBackground by one with timeouts, and only that one sends
        // the request.
        this.client = new OkHttpClient();
        this.context = context;
        this.documentMode = documentMode;
        this.userName = userName;
        this.password = password;
        this.subscriptionId = subscriptionId;
    }

    /**
     * Perform instance request.
     *
     * @param args
     */
    @Override
    protected String doInBackground(String... args) {

        // With no network no request is made, and code 0 and this fixed error key go to the
        // listener.
        if (!Utils.isNetworkAvailable(context)) {
            resultCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }


        try {

            //Document mode 2 expects three cropped images, every other mode one.
            int expected = 1;
            if(documentMode == 2)
                expected = 3;

            //Create request body.
            String instanceRequestBody = "{\"AuthenticationSensitivity\": 0,"
                    + "\"ClassificationMode\": 0,"
                    + "\"Device\": {\"HasContactlessChipReader\": false,"
                    + "\"HasMagneticStripeReader\": false,"
                    + "\"SerialNumber\": \"xxx\","
                    + "\"Type\": {\"Manufacturer\": \"xxx\","
                    + "\"Model\": \"xxx\","
                    + "\"SensorType\": 0}},"
                    + "\"ImageCroppingExpectedSize\": " + expected + ","
                    + "\"ImageCroppingMode\": 0,"
                    + "\"ManualDocumentType\": null,"
                    + "\"ProcessMode\": 0,"
                    + "\"SubscriptionId\": \"" + subscriptionId + "\"}";

            //Setup request body.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), instanceRequestBody);

            //Add user credentials into header
            String authString = Credentials.basic(this.userName, this.password);
            //Setup request
            final Request request = new Request.Builder()
                    .header("Accept", "application/json")
                    .header("Authorization", authString)
                    .url(baseUrl+"/Document/Instance")
                    .post(body)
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
                // Every non-2xx status but 408 becomes an IOException, so the catch below reports
                // code 4 with the "Unexpected code" message.
                Utils.logMessage(logTag, "Unexpected code " + response);
                response.close();
                throw new IOException("Unexpected code " + response);
            }

            // Only 201 counts as success here, and any other 2xx status gives code 4 and
            // "NorrilinErrorUnknown". The body of a 201 is what the process task reads as the
            // instance id.
            if(response.code() == 201){
                return response.body().string();
            } else if(response.code() == 408){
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
            // SocketTimeoutException is an IOException, so this catch must stay above the general
            // one. It maps socket timeouts to code 5.
            Utils.logMessage(logTag, "webservice call, request timed out.");
            resultCode = 5;
            return "NorrilinErrorTimedOut";
        } catch (IOException e) {
            // Remaining I/O failures give code 4, and the returned message may be null.
            Utils.logMessage(logTag, "failed: " + e.getMessage());
            resultCode = 4;
            return e.getMessage();
        }
    }

    /**
     * Handle request result.
     *
     * @param response
     */
    @Override
    protected void onPostExecute(String response){
        super.onPostExecute(response);
        //Deliver the result of the request.
        if(listener != null) {
            // The listener gets the body or error text together with resultCode. The process task
            // continues only when the code is 200.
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
        // Must be set before execute, since the request URL is built from it in doInBackground.
        this.baseUrl = baseUrl;
    }

}
