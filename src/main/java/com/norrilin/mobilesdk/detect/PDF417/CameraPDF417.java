/*
 * Runs a camera preview in an activity and decodes PDF417 from its frames. onPreviewFrame hands
 * one frame at a time to a background thread, and the result comes back to the UI thread, where it
 * ends the capture if scanning is still on. Four flags coordinate this: scanning gates frames and
 * goes with a main-thread timeout, decoding keeps one frame in flight, done blocks any restart
 * after a result or a cancel, and waitingForInitialMessage holds scanning back until a tap. The
 * camera is taken in onStart and released in onStop, and crops run as an asynchronous task that
 * answers through a BarcodeCroppingListener.
 */
package com.norrilin.mobilesdk.detect.PDF417;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;
import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.detect.CameraCardDetectActivityBase;
import com.norrilin.mobilesdk.task.CroppingTaskPDF417;
import com.norrilin.mobilesdk.util.Utils;

import cvlib.zcard.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The barcode capture screen that showCameraInterfacePDF417 starts. It reads the PDF417 barcode
 * from the camera's preview frames with zxing, one frame at a time on a worker thread.
 * <ul>
 * <li>A read barcode: the final message, then (with canCropBarcode) the frame's crop and grades to
 * onCardCroppingFinish, then the text to onPDF417Finish; the screen closes.</li>
 * <li>No barcode within SCAN_TIMEOUT_MILLIS: scanning pauses and the controller's PDF417 listener
 * hears onPdf417Captured; the screen stays for the caller to resume or finish it.</li>
 * <li>Back: onCancelCapture (cropped with canCropBarcodeOnCancel); the screen closes.</li>
 * </ul>
 * The timeout and the cancel hand on the crop of the last frame (null when not cropped), its
 * grades and the last frame itself.
 */
@SuppressWarnings("deprecation")
public class CameraPDF417 extends CameraCardDetectActivityBase implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Log tag for failures while setting up the preview.
     */
    private static final String TAG = CameraPDF417.class.getName();

    /**
     * How long the camera looks for a barcode before it reports that none was read.
     */
    private static final long SCAN_TIMEOUT_MILLIS = 20000;

    /**
     * Decode hints shared by every frame. TRY_HARDER has zxing spend more effort per frame. The
     * map is filled once in the static block and is only read after that, from the worker threads.
     */
    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /**
     * Taken from AppContext in onStart and cleared in onStop; surfaceChanged returns early while
     * it is null.
     */
    private Camera camera;
    /**
     * From the intent, default false: whether a read barcode and a timeout crop the frame before
     * they report.
     */
    private boolean canCropBarcode;
    /**
     * From the intent, default false: whether Back crops the last frame before onCancelCapture.
     */
    private boolean canCropBarcodeOnCancel;

    /**
     * True while frames are decoded and the timeout is pending. resumeScanning sets it and
     * pauseScanning clears it.
     */
    private boolean scanning = false;
    /**
     * True while a worker thread decodes a frame, so later frames are dropped; it is cleared in
     * the runOnUiThread block once the worker reports.
     */
    private boolean decoding = false;
    /**
     * Set once a barcode is read or the user cancels; nothing restarts scanning after that.
     */
    private boolean done = false;
    /**
     * With "stopScanning", scanning waits until the user taps the initial message away.
     */
    private boolean waitingForInitialMessage = false;

    /**
     * The newest frame that passed the gates in onPreviewFrame, with its size. The timeout and
     * Back build their bitmap and crop from it.
     */
    private byte[] lastFrame;
    private int frameWidth;
    private int frameHeight;

    private TextView messageText;
    private ImageView messageImage;

    /**
     * Main-looper handler, so scanTimedOut runs on the UI thread, where the other flag changes are
     * made.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            scanTimedOut();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        canCropBarcode = intent.getBooleanExtra("canCropBarcode", false);
        canCropBarcodeOnCancel = intent.getBooleanExtra("canCropBarcodeOnCancel", false);

        setUpScreen(intent.getBooleanExtra("showStatusBar", false), intent.getBooleanExtra("showActionBar", false));
        SurfaceView cameraView = new SurfaceView(this);
        // The surface's callbacks start the preview in surfaceChanged once the surface exists.
        cameraView.getHolder().addCallback(this);
        addFullScreen(cameraView);
        addFullScreen(makeBrackets(ID_ASPECT_RATIO, true));

        // The picture of a barcode the caller gave setPdf417BarcodeImageDrawable, as a guide.
        Drawable barcodeImage = Utils.getBarcodeImage();
        if (barcodeImage != null) {
            ImageView guide = new ImageView(this);
            guide.setImageDrawable(barcodeImage);
            mainView.addView(guide, centred());
        }

        // Both message views start hidden. They are added after the guide and centred on the same
        // point, so they are drawn over it when shown.
        messageImage = new ImageView(this);
        messageImage.setVisibility(View.GONE);
        mainView.addView(messageImage, centred());
        messageText = new TextView(this);
        messageText.setTextColor(Color.WHITE);
        messageText.setTextSize(20);
        messageText.setPadding(30, 30, 30, 30);
        messageText.setVisibility(View.GONE);
        mainView.addView(messageText, centred());

        // WATERMARK defaults to true and FLASHLIGHT to false.
        addOverlays(intent.getBooleanExtra("WATERMARK", true), intent.getBooleanExtra("FLASHLIGHT", false));

        NorrilinAndroidMobileSDKController controller = NorrilinAndroidMobileSDKController.getInstance();
        // The message is shown only when the intent asks for it and a controller instance exists.
        // Otherwise nothing waits, and onResume starts scanning.
        if (intent.getBooleanExtra("SHOWINITIALMESSAGE", false) && controller != null) {
            showMessage(controller.getInitialMessage(), "initialMessage",
                    controller.getInitialDescriptor() == null ? null : controller.getInitialDescriptor().getResourceId());
            // This is set in onCreate, before onResume runs, so onResume skips resumeScanning and
            // the tap listener starts scanning instead.
            waitingForInitialMessage = intent.getBooleanExtra("stopScanning", false);
            View.OnClickListener dismiss = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageText.setVisibility(View.GONE);
                    messageImage.setVisibility(View.GONE);
                    // Every tap hides the message, but only the first tap while waiting resumes
                    // scanning.
                    if (waitingForInitialMessage) {
                        waitingForInitialMessage = false;
                        resumeScanning();
                    }
                }
            };
            messageText.setOnClickListener(dismiss);
            messageImage.setOnClickListener(dismiss);
        }
    }

    private static RelativeLayout.LayoutParams centred() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    /**
     * Shows a message as the controller holds it: its drawable, and its text on the background
     * colour of the red, green, blue and alpha values set with it.
     */
    private void showMessage(Map message, String textKey, Integer resourceId) {
        // Both views are hidden first, so nothing of an earlier message stays visible when the new
        // one lacks a drawable or text.
        messageText.setVisibility(View.GONE);
        messageImage.setVisibility(View.GONE);
        if (resourceId != null) {
            messageImage.setImageResource(resourceId);
            messageImage.setVisibility(View.VISIBLE);
        }
        // Text shows only when the map has a non-null value under textKey; it is displayed through
        // toString.
        if (message != null && message.get(textKey) != null) {
            messageText.setText(message.get(textKey).toString());
            messageText.setBackgroundColor(Color.argb(colour(message, "backgroundColorAlpha"), colour(message, "backgroundColorRed"),
                    colour(message, "backgroundColorGreen"), colour(message, "backgroundColorBlue")));
            messageText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads one colour channel from the message map. A missing or non-Integer value counts as 0,
     * so with no alpha set the text background is fully transparent.
     */
    private static int colour(Map message, String key) {
        Object value = message.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /**
     * The camera is held while the screen is visible; its preview starts when the surface is
     * there (surfaceChanged).
     */
    @Override
    protected void onStart() {
        super.onStart();
        camera = AppContext.getInstance().getCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen still waiting for the initial tap does not start scanning here; resumeScanning
        // itself ignores a finished screen.
        if (!waitingForInitialMessage) {
            resumeScanning();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The elapsed time is not kept, so the next resumeScanning starts a full new timeout.
        pauseScanning();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppContext.getInstance().releaseCamera();
        // Cleared so that a surfaceChanged after the release does nothing.
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * Runs after every surface creation and change: the largest preview size the camera offers (the
     * more pixels, the smaller the barcode's modules may be), continuous focus where there is one,
     * and the preview turned to the display.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        try {
            // The preview is stopped before the display and the parameters change; it starts again
            // at the end of the try.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size largest = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                // Compares areas, e.g. 1920x1080 (2,073,600 pixels) beats 1280x960 (1,228,800).
                if (largest == null || size.width * size.height > largest.width * largest.height) {
                    largest = size;
                }
            }
            // An empty size list leaves the camera's current preview size.
            if (largest != null) {
                parameters.setPreviewSize(largest.width, largest.height);
            }
            // Continuous-picture focus is preferred, then auto; with neither, the focus mode is
            // left unchanged.
            if (parameters.getSupportedFocusModes() != null) {
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
            camera.setParameters(parameters);
            // ROTATION_0 turns the preview 90 degrees, ROTATION_90 0, ROTATION_180 270, ROTATION_270 180.
            camera.setDisplayOrientation((450 - 90 * getWindowManager().getDefaultDisplay().getRotation()) % 360);
            // Frames reach onPreviewFrame only from here on; the callback is set again on every
            // surface change.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Utils.logMessage(TAG, e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Keeps the newest frame for the timeout and cancel, and reads a barcode from it when no other
     * frame is being read.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames are dropped while paused, while another frame decodes, or when empty. Dropped
        // frames never replace lastFrame.
        if (!scanning || decoding || data == null) {
            return;
        }
        // The size is read from the current parameters for each frame, since surfaceChanged can
        // change it.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        lastFrame = data;
        frameWidth = width;
        frameHeight = height;
        // Set before the thread starts, so the frames after this one are dropped until its result
        // is back.
        decoding = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = readBarcode(data, width, height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        decoding = false;
                        // A result that arrives after pauseScanning (timeout, Back or onPause) is
                        // thrown away.
                        if (text != null && scanning) {
                            barcodeRead(text, data, width, height);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The PDF417 barcode's text in an NV21 frame (its brightness plane), or null when none is read.
     */
    private static String readBarcode(byte[] frame, int width, int height) {
        // The whole frame is the luminance source. In NV21 the first width*height bytes are
        // brightness, e.g. 1920x1080 gives 2,073,600 bytes, and the chroma bytes after them are
        // not read.
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false)));
            return new PDF417Reader().decode(bitmap, HINTS).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        }
    }

    private void barcodeRead(final String text, byte[] frame, int width, int height) {
        // Pausing first stops any further result or timeout, and done keeps Back and
        // resumeScanning from restarting anything.
        pauseScanning();
        done = true;
        NorrilinAndroidMobileSDKController controller = NorrilinAndroidMobileSDKController.getInstance();
        showMessage(controller.getFinalMessage(), "finalMessage",
                controller.getFinalDescriptor() == null ? null : controller.getFinalDescriptor().getResourceId());
        // With cropping, the text goes out only from the crop's callback, so onCardCroppingFinish
        // always comes before onPDF417Finish.
        if (canCropBarcode) {
            crop(frame, width, height, new BarcodeCroppingListener() {
                @Override
                public void onCroppingBarcodeSideFinished(Bitmap croppedBitmap, HashMap<String, Object> resultData) {
                    // The crop is reported with card type 0.
                    NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCardCroppingFinish(croppedBitmap, 0, resultData);
                    barcodeDelivered(text);
                }
            });
        } else {
            barcodeDelivered(text);
        }
    }

    private void barcodeDelivered(String text) {
        // The last step of every read barcode, with or without a crop.
        NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onPDF417Finish(text);
        finish();
    }

    private void scanTimedOut() {
        // done stays false, so the listener, which gets this activity, may call resumeScanning for
        // another period or finish the screen.
        pauseScanning();
        final Bitmap frame = lastFrameBitmap();
        // With no frame seen yet there is nothing to crop: the listener gets a null crop, an empty
        // map and a null frame.
        if (canCropBarcode && frame != null) {
            crop(lastFrame, frameWidth, frameHeight, new BarcodeCroppingListener() {
                @Override
                public void onCroppingBarcodeSideFinished(Bitmap croppedBitmap, HashMap<String, Object> resultData) {
                    NorrilinAndroidMobileSDKController.getInstance().getPDF417Listener().onPdf417Captured(CameraPDF417.this, croppedBitmap, resultData, frame);
                }
            });
        } else {
            NorrilinAndroidMobileSDKController.getInstance().getPDF417Listener().onPdf417Captured(this, null, new HashMap<String, Object>(), frame);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored once a barcode is read or a cancel is under way, so a slow crop can't
        // report twice.
        if (done) {
            return;
        }
        pauseScanning();
        // Keeps a later resumeScanning, for example from onResume, from restarting while the crop
        // runs.
        done = true;
        final Bitmap frame = lastFrameBitmap();
        if (canCropBarcodeOnCancel && frame != null) {
            crop(lastFrame, frameWidth, frameHeight, new BarcodeCroppingListener() {
                @Override
                public void onCroppingBarcodeSideFinished(Bitmap croppedBitmap, HashMap<String, Object> resultData) {
                    NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCancelCapture(croppedBitmap, resultData, frame);
                    finish();
                }
            });
        } else {
            NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCancelCapture(null, new HashMap<String, Object>(), frame);
            finish();
        }
    }

    private Bitmap lastFrameBitmap() {
        // Null until the first accepted frame.
        return lastFrame == null ? null : Converter.yuvToBitmap(lastFrame, frameWidth, frameHeight);
    }

    /**
     * Crops the card out of a frame with the barcode side's cropping task, at the width the
     * controller holds (0 keeps the crop's own size).
     */
    private void crop(byte[] frame, int width, int height, BarcodeCroppingListener listener) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The YUV frame goes through a bitmap into a JPEG at quality 100, which is what the
        // cropping task takes.
        Converter.yuvToBitmap(frame, width, height).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        // THREAD_POOL_EXECUTOR runs the crop in parallel instead of behind other tasks on
        // AsyncTask's serial executor.
        new CroppingTaskPDF417(listener, this, true, jpeg.toByteArray(), NorrilinAndroidMobileSDKController.getInstance().getWidth())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void pauseScanning() {
        // It may be called any number of times. Dropping the pending timeout means a paused screen
        // never times out.
        scanning = false;
        handler.removeCallbacks(timeout);
    }

    /**
     * Scans again with a fresh timeout; after a read barcode or a cancel it does nothing.
     */
    public void resumeScanning() {
        if (done) {
            return;
        }
        scanning = true;
        // Removing before posting keeps a single timeout pending, e.g. a tap after onResume
        // restarts the full 20 seconds instead of adding a second timer.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, SCAN_TIMEOUT_MILLIS);
    }
}
