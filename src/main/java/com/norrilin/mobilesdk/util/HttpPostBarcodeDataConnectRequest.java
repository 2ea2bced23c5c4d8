package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.Formatter;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The Class HttpPostBarcodeDataConnectRequest.
 */
public class HttpPostBarcodeDataConnectRequest extends AsyncTask <String, String, String> {

    private static final String logTag = HttpPostBarcodeDataConnectRequest.class.getName();
    public NetworkListener listener;
    private Context context;

    private String userName = "";
    private String password = "";
    private String baseUrl = "";
    private String documentId;
    private String barcodeData;

    private int resultCode = 200;

    /**
     * Instantiates a new post barcode data request task.
     *
     * @param context    the context
     * @param barcodeData the barcode data
     * @param userName the user name
     * @param password the password
     * @param documentId the document id
     */
    public HttpPostBarcodeDataConnectRequest(Context context, String barcodeData, String userName, String password, String documentId){
        // The process task creates this only when barcodeData is non-blank.
        this.context = context;
        this.userName = userName;
        this.password = password;
        this.documentId = documentId;
        this.barcodeData = barcodeData;
    }

    /**
     * Perform barcode data request.
     *
     * @param args
     */
    @Override
    protected String doInBackground(String... args) {

        if (!Utils.isNetworkAvailable(context)) {
            resultCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        OkHttpClient client = new OkHttpClient();

        // OkHttp encodes the string as UTF-8 because the media type names no charset.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), barcodeData);

        Formatter f = new Formatter();
        try {
            // Here documentId is the instance id from the create step.
            String url = baseUrl+"/Document/"+ documentId +"/Data?type=0";

            //Add user credentials into header
            String authString = Credentials.basic(this.userName, this.password);
            Request request = new Request.Builder()
                    .header("Authorization", authString)
                    .addHeader("Accept", "application/json")
                    .url(url)
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();

            // Non-2xx statuses become an IOException and end in the catch below with code 4, so
            // the process task does not count the barcode as posted. Any 2xx body is returned
            // unchanged with code 200.
            if (!response.isSuccessful()){
                Utils.logMessage(logTag, "Unexpected code " + response);
                response.close();
                throw new IOException("Unexpected code " + response);
            }
            return response.body().string();
        } catch (ProtocolException e) {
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
            // Any other failure gives code 4 with the exception message, which may be null.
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
        // Called on the main thread after doInBackground, and without a listener the result is
        // dropped.
        if(listener != null) {
            listener.onResult(response, resultCode);
        }
    }

    public void setListener(NetworkListener listener){
        this.listener = listener;
    }

    /**
     * Must be set before execute. An empty or scheme-less URL makes the request builder throw,
     * which ends with code 4.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

}
