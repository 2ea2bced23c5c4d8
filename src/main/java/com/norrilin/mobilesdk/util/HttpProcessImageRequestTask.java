/*
 * Runs on a background thread to upload one or two card photos to the URL passed as the first
 * argument, sometimes with a barcode text file. It then hands the response text and a status code
 * to a listener on the main thread. doInBackground compresses each bitmap to JPEG, stamps a
 * resolution into its header bytes and writes it to the app cache directory. It then picks a
 * request body layout from imageType, barcodeMode, frontOnly and which bitmaps and barcode text
 * are present. resultCode is set in doInBackground and read in onPostExecute: 200 with the body
 * text, 0 with no network, 4 on I/O or HTTP failure, 5 on timeout.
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

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpProcessImageRequestTask extends AsyncTask<String, String, String> {

    private static final String tag = HttpProcessImageRequestTask.class.getName();
    private OkHttpClient httpClient;
    protected NetworkListener listener;
    private Context context;
    private Bitmap frontBitmap;
    private Bitmap backBitmap;
    /**
     * Only read when imageType is 0: modes 0 and 1 take one branch of the body selection, every
     * other value takes the other.
     */
    private int barcodeMode;
    /**
     * May be overwritten in doInBackground with the text NA in double quotes when it is null or
     * empty, so a reused task keeps the placeholder.
     */
    private String barcodeString;
    private String licenseKey;
    private int imageType;
    /**
     * Consulted only for imageType 0 with a barcodeMode other than 0 or 1 and no back bitmap; then
     * the front JPEG alone is posted with no barcode file.
     */
    private boolean frontOnly;
    /**
     * Stays 200 unless a failure path in doInBackground replaces it with 0, 4 or 5.
     */
    private int resultCode = 200;

    public HttpProcessImageRequestTask(Context context, Bitmap frontBitmap, Bitmap backBitmap, boolean frontOnly,
                                       int imageType, int barcodeMode, String licenseKey, String barcodeString) {
        this.httpClient = new OkHttpClient();
        this.context = context;
        this.frontBitmap = frontBitmap;
        this.backBitmap = backBitmap;
        this.imageType = imageType;
        this.barcodeMode = barcodeMode;
        this.barcodeString = barcodeString;
        this.licenseKey = licenseKey;
        this.frontOnly = frontOnly;
    }

    /**
     * Overwrites the density bytes of a JPEG in place and returns the same array. Dots per inch
     * are chosen from imageType and the width the SDK controller reports: 370 or 600 for type 0 at
     * widths 1250 or 2024, 444 for type 1 at width 1500, and 300 otherwise. Arrays of 17 bytes or
     * fewer are returned untouched, such as the empty array produced when a bitmap is null,
     * because indices 13 to 17 are written.
     */
    private static byte[] setJpegResolution(byte[] data, int imageType) {
        if (data != null && data.length > 17) {
            int resolution = 300;
            int width = NorrilinAndroidMobileSDKController.getInstance().getWidth();
            if(imageType == 0){
                if(width == 1250)
                    resolution = 370;
                else if(width == 2024)
                    resolution = 600;
            }else if(imageType == 1){
                if(width == 1500)
                    resolution = 444;
            }
            // JFIF header: density unit (dots per inch), then X and Y density
            data[13] = 1;
            // Density is stored high byte first: 370 becomes 370 >> 8 = 1 and 370 & 0xFF = 114;
            // 600 becomes 2 and 88.
            data[14] = (byte) (resolution >> 8);
            data[15] = (byte) (resolution & 0x00FF);
            // The Y density copies the X bytes so both axes carry the same value.
            data[16] = data[14];
            data[17] = data[15];
        }
        return data;
    }

    @Override
    protected String doInBackground(String... uri) {

        String responseString = null;

        // Checked before any file work, so a missing network costs no compression and leaves the
        // cache files as they were.
        if (Utils.isNetworkAvailable(context) == false) {
            resultCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        MediaType png = MediaType.parse("image/png");
        MediaType plainText = MediaType.parse("text/plain");
        ByteArrayOutputStream frontJpegStream = new ByteArrayOutputStream();
        File frontFile;
        byte[] frontByteArray;

        // Quality used for every imageType except 3: 90 when the controller allows AssureID,
        // otherwise 50.
        int qa = 50;
        if(!NorrilinAndroidMobileSDKController.getInstance().isAssureIDAllowed()) {
            qa = 50;
        }else{
            qa = 90;
        }

        try {
            // The cache file name is fixed, so each run reuses it; createNewFile does nothing if
            // it already exists, and FileOutputStream truncates it before writing.
            frontFile = new File(context.getCacheDir(), "frontSideCardPhoto.JPEG");
            frontFile.createNewFile();
            if (frontBitmap != null) {
                // Type 3 ignores qa and uses 75 for the front, while the back uses 100.
                if(this.imageType==3){
                    frontBitmap.compress(Bitmap.CompressFormat.JPEG, 75 , frontJpegStream);
                }else{
                    frontBitmap.compress(Bitmap.CompressFormat.JPEG, qa , frontJpegStream);
                }
            }
            // With a null front bitmap the stream is empty, so a zero-byte file is written and
            // still attached to the request below.
            byte[] frontJpegBytes = frontJpegStream.toByteArray();
            frontByteArray = setJpegResolution(frontJpegBytes, this.imageType);

            //write the bytes in file
            try (FileOutputStream frontStream = new FileOutputStream(frontFile)) {
                frontStream.write(frontByteArray);
            }
        } catch (SocketTimeoutException ste) {
            // SocketTimeoutException is a subclass of IOException, so its catch has to come first
            // to map to code 5 instead of 4.
            Utils.logMessage(tag, "webservice call, request timed out.");
            resultCode = 5;
            return "NorrilinErrorTimedOut";

        } catch (IOException e) {
            Utils.logMessage(tag, "failed: " + e.getMessage());
            resultCode = 4;
            // The message of an IOException can be null, in which case the listener receives null
            // with code 4.
            return e.getMessage();
        }

        // The back side follows the same steps, so backFile always exists for the request
        // bodies built below, even without a back bitmap.
        ByteArrayOutputStream backJpegStream = new ByteArrayOutputStream();
        File backFile;
        byte[] backByteArray;
        try {
            backFile = new File(context.getCacheDir(), "backSideCardPhoto.JPEG");
            backFile.createNewFile();
            if (backBitmap != null) {
                if(this.imageType==3){
                    backBitmap.compress(Bitmap.CompressFormat.JPEG, 100 , backJpegStream);
                }else{
                    backBitmap.compress(Bitmap.CompressFormat.JPEG, qa , backJpegStream);
                }
            }

            byte[] backJpegBytes = backJpegStream.toByteArray();
            backByteArray = setJpegResolution(backJpegBytes, this.imageType);

            //write the bytes in file
            try (FileOutputStream backStream = new FileOutputStream(backFile)) {
                backStream.write(backByteArray);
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

            // Body layout: type 1 sends front and back when a back bitmap exists, else front
            // alone; type 0 follows the barcode rules below; type 3 always sends both files; any
            // other type posts the front JPEG as the raw body, not multipart.
            RequestBody body = null;
            if (this.imageType == 1) {
                if (backBitmap != null) {
                    body = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", "frontSideCardPhoto.JPEG", RequestBody.create(png, frontFile))
                            .addFormDataPart("file2", "backSideCardPhoto.JPEG", RequestBody.create(png, backFile))
                            .build();
                } else {
                    body = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", "frontSideCardPhoto.JPEG", RequestBody.create(png, frontFile))
                    .build();
                }

            } else if (this.imageType == 0) {
                // Both photos are sent only when both bitmaps exist and the barcode text is null
                // or at most 2 characters long. Otherwise the front photo goes with a barcode text
                // file. Example: "AB" with both bitmaps sends two photos; "ABC" sends the front
                // plus the text.
                if(barcodeMode == 0 || barcodeMode == 1){
                    if (frontBitmap != null && backBitmap != null && (barcodeString == null || barcodeString.length() <= 2)) {
                        body = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("file", "frontSideCardPhoto.JPEG", RequestBody.create(png, frontFile))
                                .addFormDataPart("file2", "backSideCardPhoto.JPEG", RequestBody.create(png, backFile))
                                .build();

                    } else {
                        // A one- or two-character barcode reaching this branch (because a bitmap
                        // is missing) is written as is; only null or empty becomes the quoted NA.
                        if (barcodeString == null || barcodeString.isEmpty()) {
                            barcodeString = "\"NA\"";
                        }
                        // In this layout the front part is named photo1.JPEG, not
                        // frontSideCardPhoto.JPEG.
                        File barcodeFile = new File(context.getCacheDir(), "barcodeString.txt");
                        barcodeFile.createNewFile();

                        //write the bytes in file
                        try (FileOutputStream barcodeStream = new FileOutputStream(barcodeFile)) {
                            barcodeStream.write(barcodeString.getBytes());
                        }

                        body = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("file", "photo1.JPEG", RequestBody.create(png, frontFile))
                                .addFormDataPart("file2", "barcodeString.txt", RequestBody.create(plainText, barcodeFile))
                                .build();

                    }
                }else{
                    // Here a back bitmap takes priority over the barcode text; the placeholder is
                    // assigned even when the two-photo body is chosen.
                    if (barcodeString == null || barcodeString.isEmpty()) {
                        barcodeString = "\"NA\"";
                    }
                    if(backBitmap!=null){ // if user has back image
                        body = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("file", "frontSideCardPhoto.JPEG", RequestBody.create(png, frontFile))
                                .addFormDataPart("file2", "backSideCardPhoto.JPEG", RequestBody.create(png, backFile))
                                .build();
                    }else{
                        if(frontOnly){ // if user has a front only card, no barcode reading

                            // A bare file body, so the server receives the JPEG bytes without
                            // multipart framing.
                            body = RequestBody.create(png, frontFile);

                        }else{ // if user does not have back image, only barcode string
                            File barcodeFile = new File(context.getCacheDir(), "barcodeString.txt");
                            barcodeFile.createNewFile();

                            //write the bytes in file
                            try (FileOutputStream barcodeStream = new FileOutputStream(barcodeFile)) {
                                barcodeStream.write(barcodeString.getBytes());
                            }

                            body = new MultipartBody.Builder()
                                    .setType(MultipartBody.FORM)
                                    .addFormDataPart("file", "photo1.JPEG", RequestBody.create(png, frontFile))
                                    .addFormDataPart("file2", "barcodeString.txt", RequestBody.create(plainText, barcodeFile))
                                    .build();
                        }
                    }
                }
            } else if(this.imageType==3){
                body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", "frontSideCardPhoto.JPEG", RequestBody.create(png, frontFile))
                    .addFormDataPart("file2", "backSideCardPhoto.JPEG", RequestBody.create(png, backFile))
                    .build();
            } else {
                body = RequestBody.create(png, frontFile);
            }

            // With no license key the Authorization header carries the literal NA.
            String credential = "NA";

            if(licenseKey!=null){
                credential = "LicenseKey " + Encoding.encode(licenseKey.getBytes());
                // Newlines are removed from the encoded key so the header value stays on one line.
                credential = credential.replaceAll("\n", "");
            }

            // The platform's http.agent system property, prefixed with the app token before the
            // slash.
            String agent = System.getProperty("http.agent");
            agent = "idScanGO/".concat(agent);
            // Only the first argument to execute is used as the target URL.
            Request request = new Request.Builder()
                    .header("Accept","*/*")
                    .addHeader("Authorization", credential )
                    .addHeader("User-Agent", agent)
                    .addHeader("Accept-Encoding", "gzip, deflate")
                    .addHeader("Accept-Language", "es, en, fr, de, ja, nl, it, pt, pt-PT, da, fi, nb, sv, ko, zh-Hans, zh-Hant, ru, pl, tr, uk, ar, hr, cs, el, he, ro, sk, th, id, ms, en-GB, ca, hu, vi, es-MX, en-AU, en-us;q=0.8")
                    .url(uri[0])
                    .post(body)
                    .build();

            // Replaces the client built in the constructor with one that waits 10 s to connect, 15
            // s to write and 30 s to read; exceeding any of these throws SocketTimeoutException,
            // caught below as code 5.
            this.httpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            Response response = httpClient.newCall(request).execute();

            // Any status outside 200–299 but 408 becomes an IOException, so it ends in the catch
            // below with resultCode 4 and the exception message as result.
            if (!response.isSuccessful() && response.code() != 408) {
                Utils.logMessage(tag, "Unexpected code " + response);
                response.close();
                throw new IOException("Unexpected code " + response);
            }

            // Only 200 yields the body text; another 2xx status such as 201 reaches the last
            // branch and returns NorrilinErrorUnknown with code 4.
            if (response.code() == 200) {
                responseString = response.body().string();
            } else if (response.code() == 408) {
                // 408 passes the earlier success check on purpose and is reported as a timeout
                // with code 5.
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
            resultCode = 5;
            return "NorrilinErrorTimedOut";

        } catch (IOException e) {
            Utils.logMessage(tag, "failed: " + e.getMessage());
            resultCode = 4;
            return e.getMessage();
        }

        // Reached only after a 200 response, so it holds that response's body text.
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread after doInBackground; the listener gets the returned text and
        // resultCode, and without a listener the result is dropped.
        super.onPostExecute(result);

        if (listener != null){
            listener.onResult(result, resultCode);
        }
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }
}
