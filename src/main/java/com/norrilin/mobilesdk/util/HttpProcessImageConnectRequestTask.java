package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.net.HttpURLConnection;

/**
 * The Class HttpProcessImageConnectRequestTask.
 */
public class HttpProcessImageConnectRequestTask {

    //Log tag.
    private static final String logTag = HttpProcessImageConnectRequestTask.class.getName();

    //Response code default.
    private int resultCode = HttpURLConnection.HTTP_OK;
    //Has barcode.
    private boolean hasBarcode = false;
    //Front image uploaded flag.
    private boolean frontUploaded = false;
    //Back image uploaded flag.
    private boolean backUploaded = false;
    //Barcode posted flag.
    private boolean barcodePosted = false;
    //Front and back images available flag.
    private boolean hasBothImages = false;
    //Base URL.
    private String baseUrl;
    //Context.
    private Context context;
    //Network listener
    protected NetworkListener listener;
    //Front image bitmap.
    private Bitmap frontImage;
    //Back image bitmap.
    private Bitmap backImage;
    //Instance id
    private String instanceId;
    //Barcode data.
    private String barcodeData;
    //User name.
    private String userName;
    //Password.
    private String password;
    //Subscription id.
    private String subscriptionId;
    //Image mode.
    private int imageMode;

    /**
     * Instantiates a new Process image connect request task.
     *
     * @param context    the context
     * @param frontImage the front image
     * @param backImage  the back image
     * @param barcodeData the barcode data
     * @param imageMode  the image mode
     * @param userName the user name
     * @param password the password
     * @param subscriptionId the subscription id
     */
    public HttpProcessImageConnectRequestTask(Context context, Bitmap frontImage, Bitmap backImage, String barcodeData, int imageMode, String userName, String password, String subscriptionId){
        // hasBarcode and hasBothImages are fixed here and decide which steps must finish before
        // image data is requested.
        this.context = context;
        this.frontImage = frontImage;
        this.backImage = backImage;
        this.imageMode = imageMode;
        this.barcodeData = barcodeData;
        this.userName = userName;
        this.password = password;
        this.subscriptionId = subscriptionId;
        //Check for barcode.
        this.hasBarcode = isNonBlank(barcodeData);
        //Check if there are both front and back images.
        if(frontImage != null && backImage != null)
            this.hasBothImages = true;
    }

    /**
     * Check if string is not blank.
     *
     * @param str the input string
     * @return true if string is not blank
     */
    private boolean isNonBlank(String str) {
        // Whitespace counts as blank, so "  " gives false.
        return str != null && !str.trim().equalsIgnoreCase("");
    }

    /**
     * Handle instance id.
     *
     * @param response the response
     * @param resultCode the result code
     */
    private void onInstanceCreated(String response, int resultCode){

        // Callbacks arrive through onPostExecute on the main thread. The upload flags are
        // therefore set and read on one thread, and the completion checks do not race.
        Utils.logMessage(logTag, "code: " + resultCode);

        // A failed create step ends the run, and the outer listener is never called.
        if(resultCode != HttpURLConnection.HTTP_OK)
            return;

        if(response == null)
            return;

        // Strips one pair of surrounding quotes, e.g. the body "abc", quotes included, becomes
        // abc.
        if(response.startsWith("\""))
            response = response.substring(1);
        if(response.endsWith("\"") && response.length() > 1)
            response = response.substring(0, response.length() - 1);
        instanceId = response;

        Utils.logMessage(logTag, "InstanceID: " + instanceId);

        // An empty or blank id ends the run without any upload.
        if(instanceId == null || instanceId.trim().equalsIgnoreCase("")){
            return;
        } else {
            // The front upload and the barcode post run in parallel, and the back upload waits for
            // the front one to succeed; without a front image the back upload starts at once.
            if(frontImage != null){
                HttpUploadImageConnectRequestTask frontImageConnectTask = new HttpUploadImageConnectRequestTask(context, frontImage, 0, imageMode, instanceId, userName, password);
                frontImageConnectTask.setBaseUrl(baseUrl);
                frontImageConnectTask.setListener(new NetworkListener() {
                    @Override
                    public void onResult(String response, int resultCode) {
                        onFrontImageUploaded(response, resultCode);
                    }
                });
                // THREAD_POOL_EXECUTOR lets this run alongside the barcode post instead of queuing
                // behind it on the serial default executor.
                frontImageConnectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                uploadBackImage();
            }

            if(hasBarcode){
                HttpPostBarcodeDataConnectRequest postBarcodeDataConnectRequest = new HttpPostBarcodeDataConnectRequest(context, barcodeData, userName, password, instanceId);
                postBarcodeDataConnectRequest.setBaseUrl(baseUrl);
                postBarcodeDataConnectRequest.setListener(new NetworkListener() {
                    @Override
                    public void onResult(String response, int resultCode) {
                        onBarcodePosted(response, resultCode);
                    }
                });
                postBarcodeDataConnectRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

    }

    /**
     * Handle front image upload.
     *
     * @param response the response
     * @param resultCode the result code
     */
    private void onFrontImageUploaded(String response, int resultCode){

        // A failed front upload ends the run without notifying the listener.
        if(resultCode != HttpURLConnection.HTTP_OK)
            return;

        frontUploaded = true;

        if(backImage != null){
            uploadBackImage();
        }else{
            // With no back image, image data is requested now unless a barcode post is still
            // pending, in which case onBarcodePosted makes the request.
            if(!hasBarcode){
                requestImageData();
            }else if(barcodePosted) {
                requestImageData();
            }
        }
    }

    /**
     * Upload the back of the document.
     */
    private void uploadBackImage(){
        HttpUploadImageConnectRequestTask backImageConnectTask = new HttpUploadImageConnectRequestTask(context, backImage, 1, imageMode, instanceId, userName, password);
        backImageConnectTask.setBaseUrl(baseUrl);
        backImageConnectTask.setListener(new NetworkListener() {
            @Override
            public void onResult(String response, int resultCode) {
                onBackImageUploaded(response, resultCode);
            }
        });
        backImageConnectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Handle back image upload.
     *
     * @param response the response
     * @param resultCode the result code
     */
    private void onBackImageUploaded(String response, int resultCode){

        if(resultCode != HttpURLConnection.HTTP_OK)
            return;

        backUploaded = true;

        // Image data is requested by whichever of the back upload and the barcode post finishes
        // last.
        if(!hasBothImages){

            if(!hasBarcode){
                requestImageData();
            }else if(barcodePosted){
                requestImageData();
            }
        }else if(frontUploaded){
            if(!hasBarcode){
                requestImageData();
            }else if(barcodePosted){
                requestImageData();
            }
        }

    }

    /**
     * Close request process.
     *
     * @param response the response
     * @param resultCode the result code
     */
    private void onFinished(String response, int resultCode){

        // Failures of the image data request reach no listener. this.resultCode is always 200
        // here, since process changes it only on paths that start no request.
        if(resultCode != HttpURLConnection.HTTP_OK)
            return;

        //Deliver result code to the result listener.
        if(listener != null) {
            listener.onResult(response, this.resultCode);
        }
    }

    /**
     * Perform instance id request.
     *
     * @return the result string
     */
    public String process() {

        // Without network nothing is sent and the listener is not called, and the error key is
        // returned directly.
        if (!Utils.isNetworkAvailable(context)) {
            resultCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        // With nothing to upload it returns null and sends no request.
        if(frontImage == null && backImage == null)
            return null;

        try {
            //Start instance request.
            HttpGetConnectInstanceRequestTask getInstanceId = new HttpGetConnectInstanceRequestTask(context, imageMode, userName, password, subscriptionId);
            getInstanceId.setBaseUrl(baseUrl);
            getInstanceId.setListener(new NetworkListener() {
                @Override
                public void onResult(String response, int resultCode) {
                    onInstanceCreated(response, resultCode);
                }
            });
            getInstanceId.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // null here means the chain started, and the result arrives later through the
            // listener.
            return null;
        } catch (Exception e) {
            Utils.logMessage(logTag, "failed: " + e.getMessage());
            resultCode = 4;
            return e.getMessage();
        }
    }

    /**
     * Finish on barcode posted.
     *
     * @param response
     * @param resultCode
     */
    private void onBarcodePosted(String response, int resultCode){

        if(resultCode != HttpURLConnection.HTTP_OK)
            return;

        barcodePosted = true;

        // With one image the single upload must be done, and with both images both must be done.
        if(!hasBothImages){

            if((frontUploaded || backUploaded)){
                requestImageData();
            }
        }else if(frontUploaded && backUploaded){
            requestImageData();
        }
    }

    /**
     * Request image data after other requests are finished.
     */
    private void requestImageData(){
        //Request image data.
        HttpGetImageDataConnectRequest getImageDataConnectTask = new HttpGetImageDataConnectRequest(context, instanceId, userName, password);
        // When every step succeeds only the last one to finish calls this, so image data is
        // requested once per run.
        getImageDataConnectTask.setBaseUrl(baseUrl);
        getImageDataConnectTask.setListener(new NetworkListener() {
            @Override
            public void onResult(String response, int resultCode) {
                onFinished(response, resultCode);
            }
        });
        getImageDataConnectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
        this.baseUrl = baseUrl;
    }
}
