/*
 * Uploads one card side as a JPEG to a document resource and reports the response text and a
 * status code to a listener on the main thread. Requests use HTTP Basic credentials. The bitmap is
 * compressed at quality 90 and given a header resolution. It is then written to a cache file named
 * by side and posted to a URL built from baseUrl, documentId and side. setBaseUrl has to be called
 * before execute, since doInBackground reads baseUrl to form the URL. Success here means HTTP 201.
 */
package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUploadImageConnectRequestTask extends AsyncTask<String, String, String> {

    private static final String tag = HttpUploadImageConnectRequestTask.class.getName();
    private OkHttpClient httpClient;
    protected NetworkListener listener;
    private Context context;
    private Bitmap bitmap;
    private int side = 0;
    private int cardType;
    private String username;
    private String password;
    private String documentId;
    private String baseUrl;
    /**
     * Replaced by 0, 4 or 5 on failure paths in doInBackground.
     */
    private int resultCode = 200; // assume successful
    private String fileName = "CardPhoto";

    public HttpUploadImageConnectRequestTask(Context context, Bitmap bitmap, int side, int cardType,
                                             String documentId, String username, String password) {
        this.httpClient = new OkHttpClient();
        this.context = context;
        this.cardType = cardType;
        this.bitmap = bitmap;
        this.side = side;
        this.username = username;
        this.password = password;
        this.documentId = documentId;
        // Side 1 gives CardPhoto1.jpeg, so each side has its own cache file and a repeat upload of
        // the same side overwrites it.
        fileName = fileName + side +".jpeg";
    }

    /**
     * Same density stamping as the processing task, keyed on cardType; cardType 1 at width 1500
     * writes 444 as bytes 1 and 188. Arrays of 17 bytes or fewer are returned unchanged.
     */
    private static byte[] setJpegResolution(byte[] data, int cardType) {
        if (data != null && data.length > 17) {
            int resolution = 300;
            int width = NorrilinAndroidMobileSDKController.getInstance().getWidth();
            if(cardType == 0){
                if(width == 1250)
                    resolution = 370;
                else if(width == 2024)
                    resolution = 600;
            }else if(cardType == 1){
                if(width == 1500)
                    resolution = 444;
            }
            // JFIF header: density unit (dots per inch), then X and Y density
            data[13] = 1;
            data[14] = (byte) (resolution >> 8);
            data[15] = (byte) (resolution & 0x00FF);
            data[16] = data[14];
            data[17] = data[15];
        }
        return data;
    }

    @Override
    protected String doInBackground(String... uri) {

        String responseString = null;

        if (Utils.isNetworkAvailable(context) == false) {
            resultCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        MediaType jpeg = MediaType.parse("image/jpeg");
        ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
        File imageFile;
        byte[] byteArray;
        try {
            imageFile = new File(context.getCacheDir(), fileName);
            imageFile.createNewFile();
            // A null bitmap leaves the stream empty, so a zero-byte file is still uploaded.
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpegStream);
            }
            byte[] jpegBytes = jpegStream.toByteArray();
            byteArray = setJpegResolution(jpegBytes, cardType);

            //write the bytes in file
            try (FileOutputStream stream = new FileOutputStream(imageFile)) {
                stream.write(byteArray);
            }

        } catch (SocketTimeoutException ste) {
            Utils.logMessage(tag, "webservice call, request timed out.");
            resultCode = 5;
            return "NorrilinErrorTimedOut";

        } catch (IOException e) {
            Utils.logMessage(tag, "failed: " + e.getMessage());
            resultCode = 4;
            return e.getMessage();
        }

        try {

            RequestBody body = RequestBody.create(jpeg, imageFile);

            // OkHttp builds a Basic Authorization value from username and password.
            String basicAuth = Credentials.basic(username, password);

            Request request = new Request.Builder()
                    .header("Accept","application/json")
                    .header("Authorization", basicAuth)
                    .url(baseUrl + "/Document/" + documentId + "/Image?side=" + side + "&light=0")
                    .post(body)
                    .build();

            // A fresh client with 10 s connect, 15 s write and 30 s read timeouts replaces the one
            // from the constructor; a timeout arrives as SocketTimeoutException.
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // Statuses outside 2xx, other than 408, are turned into an IOException and end with
            // code 4 and the exception message.
            Response response = httpClient.newCall(request).execute();

            // Statuses outside 200–299 but 408 become an IOException and end with resultCode 4.
            if (!response.isSuccessful() && response.code() != 408) {
                Utils.logMessage(tag, "Unexpected code " + response);
                response.close();
                throw new IOException("Unexpected code " + response);
            }

            // A plain 200 does not count as success here: it falls to the last branch and returns
            // NorrilinErrorUnknown with code 4.
            if (response.code() == 201) { // Created
                responseString = response.body().string();
            } else if (response.code() == 408) {
                response.close();
                Utils.logMessage(tag, "webservice call, request timed out.");
                resultCode = 5;
                return "NorrilinErrorTimedOut";
            } else {
                response.close();
                Utils.logMessage(tag, "failed: " + response.toString());
                resultCode = 4;
                return "NorrilinErrorUnknown";
            }
        } catch (SocketTimeoutException ste) {
            Utils.logMessage(tag, "webservice call, request timed out.");
            // Caught before IOException because it is a subclass, so timeouts map to 5.
            resultCode = 5;
            return "NorrilinErrorTimedOut";

        } catch (IOException e) {
            Utils.logMessage(tag, "failed: " + e.getMessage());
            resultCode = 4;
            return e.getMessage();
        }

        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);


        // Runs on the main thread; without a listener the result is dropped.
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
}
