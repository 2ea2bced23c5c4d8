/*
 * Fetches the subscriptions resource at baseUrl plus /subscriptions with an HTTP Basic GET and
 * passes the response text and a status code to a listener on the main thread. baseUrl, username
 * and password start as empty strings and are set through the setters before execute. The response
 * body is returned whatever its HTTP status, so resultCode stays 200 unless the network is down
 * (0) or an exception is thrown (4).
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

public class HttpValidateConnectSubscriptionRequestTask extends AsyncTask<String, String, String> {

    private static final String tag = HttpValidateConnectSubscriptionRequestTask.class.getName();

    public NetworkListener listener;
    private Context context;
    private String subscriptionPath = "/subscriptions";

    private String baseUrl = "";
    private String username = "";
    private String password = "";
    private String key = "";
    private int resultCode = 200;

    public HttpValidateConnectSubscriptionRequestTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {

        if (Utils.isNetworkAvailable(context) == false) {
            resultCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        // A new client with OkHttp default timeouts is created for each run.
        OkHttpClient client = new OkHttpClient();
        Formatter formatter = new Formatter();
        try {
            // With baseUrl left empty this is just the path, which OkHttp rejects as a URL; that
            // exception ends in the general catch with code 4.
            String destinationUrl = baseUrl + subscriptionPath;

            String basicAuth = Credentials.basic(username, password);

            Request request = new Request.Builder()
                    .header("Authorization", basicAuth)
                    .addHeader("Accept", "application/json")
                    .url(destinationUrl)
                    .build();

            // The status code is not checked, so an error response body also reaches the listener
            // with code 200.
            Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (ProtocolException pe) {
            // ProtocolException is an IOException subclass, so it must be caught before
            // IOException to reach this handler.
            Utils.logMessage(tag, "failed: " + pe.getMessage());
            resultCode = 4;
            return pe.getMessage();

        } catch (IOException ie) {
            Utils.logMessage(tag, "failed: " + ie.getMessage());
            resultCode = 4;
            return ie.getMessage();

        } catch (ParseException pe1) {
            Utils.logMessage(tag, "failed: " + pe1.getMessage());
            resultCode = 4;
            return pe1.getMessage();

        } catch (Exception e) {
            // Catches runtime exceptions as well, such as an invalid URL; the message may be null.
            Utils.logMessage(tag, "failed: " + e.getMessage());
            resultCode = 4;
            return e.getMessage();
        } finally {
            formatter.close();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (listener != null){
            listener.onResult(result, resultCode);
        }
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
