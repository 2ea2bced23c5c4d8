/*
 * Runs a front-camera liveness check. onResume opens a camera, and the surface callbacks then set
 * the preview size and display orientation and feed each NV21 preview frame to a ZFaceLiveCapture
 * detector. Each detected face rectangle is mapped into screen space and drawn on a
 * FaceCaptureView, and its yaw and pitch go into bounded histories. When either history has values
 * on both sides of the thresholds, a worker thread sends the best-scored frame bitmap to the
 * controller's facial listener and finishes the activity. A CountDownTimer reports a timeout,
 * either at once or through a dialog, and the back key reports a cancel. The resultDelivered and
 * captureDone flags are shared by the preview callback, the worker threads and the timer, and they
 * stop a second completion or timeout report.
 */
package com.norrilin.mobilesdk.detect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.util.Utils;
import com.android.zcardcapture.FaceCaptureView;
import com.cssnmobilesdk.R;

import cvlib.zfacelive.ZFaceInfo;
import cvlib.zfacelive.ZFaceLiveCapture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Gets surface lifecycle events through SurfaceHolder.Callback and raw preview frames through
 * Camera.PreviewCallback. onCreate registers the first and onResume and configurePreview register
 * the second, so a frame can only arrive after a camera has been opened.
 */
public class Camera2FacialRecognitionManual extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /* Camera */
    Camera.Parameters cameraParameters;
    /**
     * Null until onResume opens a camera and null again after releaseCamera, so the surface
     * callbacks return early while it is null.
     */
    private Camera camera;
    private SurfaceHolder surfaceHolder;

    private FaceCaptureView faceCaptureView;

    /**
     * Splits the comma-separated "WxH" preview size list in parsePreviewSize.
     */
    private static final Pattern SEPARATOR_PATTERN = Pattern.compile(",");
    /**
     * Set by configurePreview from the display's width and height, swapped in the branches that
     * turn the preview by 90 or 270 degrees. findPreviewSize aims for this size, and
     * convertDisplayRegion scales to it.
     */
    private Point displaySize;

    /**
     * Resolution chosen by findPreviewSize. The detector's frame size is set to it, and it is the
     * source space that convertDisplayRegion scales from.
     */
    private Point previewSize;

    private Context application;
    /**
     * Allocated by configurePreview and handed to the camera as a callback buffer. onPreviewFrame
     * then points it at each incoming frame array.
     */
    private byte[] previewBuffer;

    /**
     * Detector created in onCreate, or in onResume after releaseCamera has released and nulled it.
     */
    private ZFaceLiveCapture faceCapture;
    /* Camera */


    /* Camera Surface */
    private SurfaceView cameraView;
    /**
     * Tells configurePreview whether stopPreview must be called before parameters change. onPause
     * and releaseCamera clear it.
     */
    boolean previewRunning = false;
    /* Camera Surface */


    /* Screen Orientation */
    private int displayRotation = 0;
    private int orientationMode;
    /* Screen Orientation */

    /* Constants */
    public final static String LOGTAG = "FACIAL";
    /* Constants */

    /* Thresholds */
    private float lowThreshold;
    /**
     * resetThresholds sets lowThreshold to 0.17 and highThreshold to 0.22. A yaw or pitch history
     * counts as movement only when it holds values below the first and above the second.
     */
    private float highThreshold;
    /* Thresholds */


    /* Facial recognition timeout */
    private int timeoutSeconds = 20;
    /**
     * The active countdown, or null when none runs. startTimeoutTimer replaces it, and completion,
     * the back key, releaseCamera and the timer's own onTick cancel and null it.
     */
    private CountDownTimer timeoutTimer = null;
    /**
     * True while the timeout dialog is up. onResume and both dialog buttons clear it.
     */
    private boolean timedOut = false;

    /**
     * Runs from the timer's onFinish on the main thread, because the timer is built there. The
     * controller's dialog flag picks the path. With the dialog, the user either accepts, which
     * delivers the timeout on a worker thread and finishes, or retries, which restarts the full
     * countdown. Without it, a bitmap is built at once, and the timeout is delivered with the
     * camera released.
     */
    protected void facialRecognitionTimedOut() {
        // With no controller there is no listener and no dialog flag, so the timeout is dropped
        // and the activity stays open.
        if (NorrilinAndroidMobileSDKController.getInstance() == null)
            return;

            if (NorrilinAndroidMobileSDKController.getInstance().getShowFacialTimeoutErrorDialog() == true) {
                timedOut = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Skips the dialog when the activity is already finishing, since an
                        // AlertDialog needs a live activity window.
                        if (!Camera2FacialRecognitionManual.this.isFinishing()) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Camera2FacialRecognitionManual.this);
                            alertDialog.setMessage("Could not recognize live face.")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            timedOut = false;
                                            dialog.dismiss();

                                            // Decoding and the listener call run off the UI
                                            // thread. stopPreview and finish run right after
                                            // start() on the UI thread and do not wait for it.
                                            Thread th = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A bitmap kept from a best-scored frame is
                                                    // preferred. Only when there is none is the last raw
                                                    // NV21 frame decoded, at the dimensions recorded by
                                                    // onPreviewFrame.
                                                    if (faceBitmap == null && lastFrameData != null && lastFrameData.length > 0) {
                                                        faceBitmap = ImageProcessing.decodeFrame(lastFrameData, previewWidth, previewHeight);

                                                        // displayRotation here is the coordinate rotation
                                                        // chosen in configurePreview, not the raw screen
                                                        // rotation. ROTATION_90, 180 and 270 map to bitmap
                                                        // turns of 270, 90 and 180 degrees.
                                                        if (displayRotation == Surface.ROTATION_90) {
                                                            faceBitmap = ImageProcessing.rotateBitmap(faceBitmap, 270);
                                                        } else if (displayRotation == Surface.ROTATION_180) {
                                                            faceBitmap = ImageProcessing.rotateBitmap(faceBitmap, 90);
                                                        } else if (displayRotation == Surface.ROTATION_270) {
                                                            faceBitmap = ImageProcessing.rotateBitmap(faceBitmap, 180);
                                                        }
                                                    }

                                                    // resultDelivered blocks this report if a worker
                                                    // thread has already delivered completion, and it
                                                    // blocks any later report once this one is set.
                                                    if (NorrilinAndroidMobileSDKController.getInstance() != null
                                                            && NorrilinAndroidMobileSDKController.getInstance().getFacialListener() != null
                                                            && resultDelivered == false) {
                                                        resultDelivered = true;
                                                        AppContext.getInstance().setFacialRecognized(false);
                                                        NorrilinAndroidMobileSDKController.getInstance().getFacialListener().onFacialRecognitionTimedOut(faceBitmap);
                                                    }
                                                }
                                            });

                                            th.start();
                                            if (camera != null) {
                                                camera.stopPreview();
                                            }

                                            finish();
                                        }
                                    })
                                    .setNegativeButton("Try Again", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            timedOut = false;
                                            // Retrying restarts the countdown at the full
                                            // timeoutSeconds. The yaw and pitch histories and
                                            // bestScore carry over, so movement recorded before
                                            // the timeout still counts.
                                            startTimeoutTimer();
                                        }
                                    })
                            ;
                            alertDialog.show();
                        }
                    }
                });

                return;
            } else {

                // Same fallback as the dialog path, but the decode runs right here on the thread
                // running onFinish, before the delivery is posted.
                if (faceBitmap == null && lastFrameData != null && lastFrameData.length > 0) {
                    faceBitmap = ImageProcessing.decodeFrame(lastFrameData, previewWidth, previewHeight);

                    if (displayRotation == Surface.ROTATION_90) {
                        faceBitmap = ImageProcessing.rotateBitmap(faceBitmap, 270);
                    } else if (displayRotation == Surface.ROTATION_180) {
                        faceBitmap = ImageProcessing.rotateBitmap(faceBitmap, 90);
                    } else if (displayRotation == Surface.ROTATION_270) {
                        faceBitmap = ImageProcessing.rotateBitmap(faceBitmap, 180);
                    }
                }

                // Posted to the UI thread so that the listener call, the camera release and finish
                // happen together after the decode.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (NorrilinAndroidMobileSDKController.getInstance() != null
                                && NorrilinAndroidMobileSDKController.getInstance().getFacialListener() != null
                                && resultDelivered == false) {
                            resultDelivered = true;
                            AppContext.getInstance().setFacialRecognized(false);
                            NorrilinAndroidMobileSDKController.getInstance().getFacialListener().onFacialRecognitionTimedOut(faceBitmap);

                            // The camera is released and the activity finished only inside the
                            // delivery guard. If another path set resultDelivered first, that path
                            // does its own cleanup.
                            releaseCamera();

                            finish();
                        }
                    }
                });

            }

    }
    /* Facial recognition timeout */


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Shows a toast naming the current display rotation. This only runs for configuration
        // changes that the activity handles itself.
        super.onConfigurationChanged(newConfig);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();

        switch (rotation) {
            case Surface.ROTATION_0: {
                Toast.makeText(this, "Rotation 0", Toast.LENGTH_SHORT).show();
                break;
            }
            case Surface.ROTATION_90: {
                Toast.makeText(this, "Rotation 90", Toast.LENGTH_SHORT).show();
                break;
            }
            case Surface.ROTATION_180: {
                Toast.makeText(this, "Rotation 180", Toast.LENGTH_SHORT).show();
                break;
            }
            case Surface.ROTATION_270: {
                Toast.makeText(this, "Rotation 270", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }


    /**
     * The screen-size constants rise from small to xlarge, so masking off the other screenLayout
     * bits lets a single comparison decide.
     */
    public static boolean isTabletDevice(Context activityContext) {
        // Large and extra large screens count as tablets
        return (activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Reads the watermark text and four margins from the controller and pins a white TextView to
     * the bottom-right of mainView. Nothing is added without a controller or when the text is
     * null. The margins go to setMargins as raw pixel values.
     */
    public void addWatermark() {

        if (NorrilinAndroidMobileSDKController.getInstance() == null)
            return;

        String text = NorrilinAndroidMobileSDKController.getInstance().getWatermarkText();

        if (text != null) {
            RelativeLayout container = (RelativeLayout) findViewById(R.id.mainView);
            TextView textView = new TextView(container.getContext());
            textView.setTextColor(Color.WHITE);
            textView.setText(text);

            RelativeLayout.LayoutParams relWatermark = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            relWatermark.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relWatermark.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            relWatermark.setMargins(
                    NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginLeft(),
                    NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginTop(),
                    NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginRight(),
                    NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginBottom()
            );
            textView.setLayoutParams(relWatermark);
            container.addView(textView);
        }
    }

    /**
     * Converts between portrait, landscape and inverted display and preview space
     * The Preview is landscape based as obtained from the camera
     * The Display could be portrait, landscape or inverted as the device orientation
     *
     * @param region region to convert
     * @return Rect converted region
     */
    public Rect convertDisplayRegion(cvlib.base.Rect region) {

        // Returned as an empty Rect when the region is all zero, when displayRotation matches no
        // branch, or when an exception stops the mapping.
        Rect result = new Rect();

        try {

            // An all-zero region means no face was found, and the empty Rect makes the overlay
            // draw nothing.
            if (region.x == 0 && region.y == 0 && region.width == 0 && region.height == 0) {
                return result;
            }

            // Each branch scales preview coordinates by the display/preview ratio and may flip an
            // axis, following the coordinate rotation that configurePreview stored. The cast
            // applies to the sum, and the multiply comes before the integer divide. Example for
            // this branch: display y 1080, preview y 720, region x 100, width 200. left = 1080 -
            // 300*1080/720 = 630, and right = 1080 - 100*1080/720 = 930.
            if (this.displayRotation == Surface.ROTATION_90) {

                result.left = displaySize.y - (int) (region.x + region.width) * displaySize.y / previewSize.y;
                result.right = displaySize.y - (int) (region.x) * displaySize.y / previewSize.y;

                result.top = (int) (region.y) * displaySize.y / previewSize.y;
                result.bottom = (int) (region.y + region.height) * displaySize.y / previewSize.y;

            } else if (this.displayRotation == Surface.ROTATION_0) {

                // x scales by the width ratio, and y is flipped against the display height.
                // Example: display y 1920, preview y 1080, y 100, height 300. bottom = 1920 - 177
                // = 1743, and top = 1920 - 711 = 1209.
                result.left = (int) region.x * displaySize.x / previewSize.x;
                result.right = (int) (region.x + region.width) * displaySize.x / previewSize.x;

                result.bottom = displaySize.y - (int) (region.y) * displaySize.y / previewSize.y;
                result.top = displaySize.y - (int) (region.y + region.height) * displaySize.y / previewSize.y;

            } else if (this.displayRotation == Surface.ROTATION_270) {

                // Both axes scale without any flip.
                result.left = (int) region.x * displaySize.x / previewSize.x;
                result.right = (int) (region.x + region.width) * displaySize.x / previewSize.x;
                result.bottom = (int) (region.y + region.height) * displaySize.y / previewSize.y;
                result.top = (int) (region.y) * displaySize.y / previewSize.y;

            } else if (this.displayRotation == Surface.ROTATION_180) {

                // Mirrors the horizontal span against displaySize.y and scales the vertical span,
                // using the same formulas as the ROTATION_90 branch.
                result.left = displaySize.y - (int) (region.x + region.width) * displaySize.y / previewSize.y;
                result.right = displaySize.y - (int) (region.x) * displaySize.y / previewSize.y;
                result.top = (int) (region.y) * displaySize.y / previewSize.y;
                result.bottom = (int) (region.y + region.height) * displaySize.y / previewSize.y;
            }
        } catch (Exception e) {
            // A null size or a zero preview dimension ends up here. The Rect is returned with
            // whatever fields were already set.
            Utils.logMessage(LOGTAG, e.getMessage());
        }


        return result;
    }


    /* Frame Buffer */
    private byte[] lastFrameData;
    /* Frame Buffer */

    /* Display Bitmap */
    private Bitmap faceBitmap;

    /* Display Bitmap */

    private boolean resultDelivered;
    /* Face Motion Algorithm Variables */

    private ArrayList<Float> yawHistory;
    /**
     * yawHistory and pitchHistory are created lazily by recordFaceScores and hold at most
     * historySize values each.
     */
    private ArrayList<Float> pitchHistory;


    /**
     * Cap on each history list. resetThresholds sets it to 100.
     */
    private int historySize = 100;
    /**
     * Highest yaw plus pitch seen so far. It starts at the float default 0.0, so a frame only
     * replaces faceBitmap on this path when that sum is above zero.
     */
    private float bestScore;


    /* Callback Methods */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must run before setContentView, or the platform throws. The window
        // flags are set before the layout for the same reason.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Locks the activity to portrait, though configurePreview still has cases for all four
        // rotations.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.norrilin__face_capture);
        cameraView = (SurfaceView) findViewById(R.id.CameraView);
        faceCaptureView = (FaceCaptureView) findViewById(R.id.faceCapture_view);
        faceCaptureView.setVisibility(View.VISIBLE);
        Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.norrilin__fade_in);
        faceCaptureView.startAnimation(animFadeIn);
        // releaseCamera releases the detector; onResume makes a new one after it.
        faceCapture = new ZFaceLiveCapture();

        application = this.getApplication();

        // Registers this activity for surface events. surfaceCreated and surfaceChanged are where
        // the preview gets configured.
        surfaceHolder = cameraView.getHolder();
        surfaceHolder.addCallback(this);
        // The push-buffer surface type only matters on older platforms, where camera preview
        // surfaces required it. Newer platforms ignore it.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Sets the history cap and the thresholds before any frame can arrive.
        resetThresholds();
        // Needs the layout already inflated, since it looks up mainView.
        addWatermark();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera stays open across a pause and is only released in onStop. Clearing
        // captureDone lets frames be processed again after a resume.
        previewRunning = false;

        captureDone = false;
    }

    /**
     * Sets up parameters, orientation and others
     */
    @Override
    public void onResume() {
        super.onResume();

        // Resets the per-session flags so a resumed activity can deliver a fresh result.
        timedOut = false;

        captureDone = false;

        processing = false;

        AppContext.getInstance().setFacialRecognized(false);

        resultDelivered = false;

        // Null here after onStop ran releaseCamera, so returning from the stopped state gets a new
        // detector.
        if (faceCapture == null) {
            faceCapture = new ZFaceLiveCapture();
        }

        // Search for the front facing camera
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop stops at the first front-facing camera and only opens it when no camera is
        // already held, as after a pause without a stop. If that open fails, the loop still
        // breaks, and the fallback below takes over.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                try {
                    if (camera == null) {

                        Log.d("FACIAL", "Trying to open camera :" + cameraId);
                        camera = Camera.open(cameraId);

                    }


                } catch (RuntimeException e) {
                    Log.d("FACIAL", e.getMessage());
                    e.printStackTrace();
                }
                break;
            }

        }

        // With no id, Camera.open opens the first back-facing camera. It returns null when there
        // is none, and the checks below allow for that.
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                Log.d("FACIAL", "Second Attempt :" + e.getMessage());
                e.printStackTrace();
            }
        }

        // Frames start flowing now through the plain preview callback. surfaceCreated then
        // attaches the holder and reconfigures the size and orientation.
        if (camera != null) {
            camera.setPreviewCallback(this);
            camera.startPreview();
        }

        previewRunning = true;

        // The timeout comes from the controller, or defaults to 20 seconds when there is none.
        if (NorrilinAndroidMobileSDKController.getInstance() != null) {
            timeoutSeconds = NorrilinAndroidMobileSDKController.getInstance().getFacialRecognitionTimeoutInSeconds();
        } else {
            timeoutSeconds = 20;
        }

        // Any older timer is cancelled inside startTimeoutTimer, so a resume never leaves two
        // countdowns running.
        startTimeoutTimer();

    }

    @Override
    protected void onStop() {
        // Camera, timer and detector are freed here rather than in onPause, so a brief pause keeps
        // the camera open.
        super.onStop();

        releaseCamera();

    }
    /* Callback Methods */


    /* Surface View Methods */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Reapplies orientation and preview size on every surface change, once a camera exists.
        if (camera == null)
            return;
        configurePreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // With no camera opened in onResume there is no preview to set up.
        if (camera == null)
            return;
        try {

            // Takes the parameter snapshot that configurePreview edits and writes back. This must
            // run before configurePreview, and the surface contract calls surfaceCreated before
            // surfaceChanged.
            camera.setPreviewDisplay(holder);
            cameraParameters = camera.getParameters();
            camera.startPreview();
            previewRunning = true;

            configurePreview();
        } catch (IOException e) {
            Utils.logMessage(LOGTAG, e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
    /* Surface View Methods */


    @Override
    public void onBackPressed() {
        // The timer is cancelled first so its onFinish cannot report a timeout after the cancel
        // has been reported.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        // Callers that started this activity for a result get RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED, null);

        if (NorrilinAndroidMobileSDKController.getInstance() != null
                && NorrilinAndroidMobileSDKController.getInstance().getFacialListener() != null) {
            // The cancel reaches the listener whether or not another result was delivered before.
            AppContext.getInstance().setFacialRecognized(false);
            NorrilinAndroidMobileSDKController.getInstance().getFacialListener().onFacialRecognitionCanceled();
        }
        finish();
    }


    /**
     * Checks whether the screen diagonal is at least 8 inches
     *
     * @return true if large screen
     */
    private boolean isLargeScreen() {
        // The diagonal in inches is sqrt((w/dpi)^2 + (h/dpi)^2), using the bucketed densityDpi.
        // Example: 1200x1920 at 240 dpi gives 5 and 8 inches and a diagonal of about 9.43, so the
        // result is true.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        double x = Math.pow((double) metrics.widthPixels / metrics.densityDpi, 2);
        double y = Math.pow((double) metrics.heightPixels / metrics.densityDpi, 2);
        double screenInches = Math.sqrt(x + y);
        return (screenInches >= 8.0);
    }

    /**
     * Detects a horizontal head movement: the recorded yaw values fall both below
     * the low and above the high threshold
     *
     * @return true if movement detected
     */
    private boolean hasHorizontalMovement() {

        // No history, or a single sample, cannot show a swing to both sides. Values from 0.17 to
        // 0.22 inclusive count as neither low nor high. Example: {0.10, 0.19, 0.25} is true, and
        // {0.10, 0.20} is false.
        if (yawHistory == null) {
            return false;
        }

        if (yawHistory.size() <= 1) {
            return false;
        }

        boolean foundLow = false;
        boolean foundHigh = false;

        for (int i = 0; i < yawHistory.size(); i++) {

            if (yawHistory.get(i) < lowThreshold) {
                foundLow = true;
            } else {
                if (yawHistory.get(i) > highThreshold) {
                    foundHigh = true;
                }
            }
        }

        return (foundHigh == true) && (foundLow == true);
    }

    /**
     * Detects a vertical head movement: the recorded pitch values fall both below
     * the low and above the high threshold
     *
     * @return true if movement detected
     */
    private boolean hasVerticalMovement() {

        // Same rule as hasHorizontalMovement, applied to the pitch history.
        if (pitchHistory == null) {
            return false;
        }

        if (pitchHistory.size() <= 1) {
            return false;
        }

        boolean foundLow = false;
        boolean foundHigh = false;

        for (int i = 0; i < pitchHistory.size(); i++) {
            if (pitchHistory.get(i) < lowThreshold) {
                foundLow = true;
            } else {
                if (pitchHistory.get(i) > highThreshold) {
                    foundHigh = true;
                }
            }
        }

        return (foundHigh == true) && (foundLow == true);
    }

    /* Facial Recognition Timeout
     * Sets a timeout in seconds
     * */

    private void startTimeoutTimer() {
        // Cancelling first ensures at most one countdown can reach onFinish.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        // The duration in milliseconds is an int product, so 20 seconds gives 20000. A 100 ms tick
        // lets a delivered result stop the timer within a tenth of a second.
        timeoutTimer = new CountDownTimer(timeoutSeconds * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (resultDelivered) {
                    cancel();
                    timeoutTimer = null;
                }
            }

            // Checks again, because a result can be delivered between the last tick and the
            // finish.
            public void onFinish() {
                if (!resultDelivered) {
                    facialRecognitionTimedOut();
                }
            }
        };

        timeoutTimer.start();
    }

    /* Facial Recognition Timeout */


    /**
     * Configures the preview according to the display orientation
     */
    private void configurePreview() {
        // The preview is stopped before its size and parameters change, because the preview size
        // cannot change while the preview runs.
        if (previewRunning) {
            camera.stopPreview();
        }

        // Detect the activity's screen dimensions
        Display display = getWindowManager().getDefaultDisplay();
        // This local shadows the field. It holds the raw screen rotation, while the field gets the
        // coordinate rotation that convertDisplayRegion, the detector and the bitmap turns use.
        int displayRotation = display.getRotation();
        boolean largeScreen = isLargeScreen();

        // Detects problematic devices
        if (Utils.isProblematicDevice()) {

            if (displayRotation == Surface.ROTATION_0) {
                this.orientationMode = Surface.ROTATION_0;
                camera.setDisplayOrientation(90);

                this.displayRotation = Surface.ROTATION_90;
                this.displaySize = new Point(display.getHeight(), display.getWidth());
            } else if (displayRotation == Surface.ROTATION_90) {
                this.displayRotation = Surface.ROTATION_0;
                this.orientationMode = Surface.ROTATION_90; // We are in landscape
                camera.setDisplayOrientation(180);

                this.displaySize = new Point(display.getWidth(), display.getHeight());
            } else if (displayRotation == Surface.ROTATION_180) {
                this.orientationMode = Surface.ROTATION_0;
                camera.setDisplayOrientation(270);

                this.displaySize = new Point(display.getHeight(), display.getWidth());
                this.displayRotation = Surface.ROTATION_180;
            } else if (displayRotation == Surface.ROTATION_270) {
                this.orientationMode = Surface.ROTATION_0;
                camera.setDisplayOrientation(0);
                this.displayRotation = Surface.ROTATION_180;
                this.displaySize = new Point(display.getWidth(), display.getHeight());
            } else {
                camera.setDisplayOrientation(90);

                this.displayRotation = Surface.ROTATION_90;
            }
        } // End of problematic devices
        else if (largeScreen == true) // Tablet or TV
        {

            // On large screens at ROTATION_0, the preview is not turned, the coordinates use
            // ROTATION_270, and displaySize is left unswapped.
            if (displayRotation == Surface.ROTATION_0) {
                this.orientationMode = Surface.ROTATION_90;
                camera.setDisplayOrientation(0); // Rotate the preview

                this.displaySize = new Point(display.getWidth(), display.getHeight());
                this.displayRotation = Surface.ROTATION_270; // Rotate coordinates
            } else if (displayRotation == Surface.ROTATION_90) {
                this.orientationMode = Surface.ROTATION_0;
                camera.setDisplayOrientation(270); // Rotate the preview
                this.displaySize = new Point(display.getHeight(), display.getWidth());
                this.displayRotation = Surface.ROTATION_90; // Rotate coordinates
            } else if (displayRotation == Surface.ROTATION_270) {
                orientationMode = Surface.ROTATION_0;
                camera.setDisplayOrientation(90); // Rotate the preview
                this.displaySize = new Point(display.getWidth(), display.getHeight());
                this.displayRotation = Surface.ROTATION_180; // Rotate coordinates
            } else {
                this.displayRotation = Surface.ROTATION_0;
            }
        } // End of Tablet and TV
        else {// Regular phones

            // Normal phones turn the preview 90 degrees and swap displaySize so the landscape
            // frames fill a portrait screen. Devices caught by either Utils check turn it 270
            // degrees and use ROTATION_180 coordinates instead.
            if (displayRotation == Surface.ROTATION_0) {
                this.orientationMode = Surface.ROTATION_0;

                if (Utils.hasLimitedBackCamera(this) || Utils.isMotorolaShamu()) {
                    camera.setDisplayOrientation(270); // Rotate the preview
                    this.displayRotation = Surface.ROTATION_180;
                } else {
                    camera.setDisplayOrientation(90); // Rotate the preview
                    this.displayRotation = Surface.ROTATION_90;
                }

                this.displaySize = new Point(display.getHeight(), display.getWidth());

            } else if (displayRotation == Surface.ROTATION_90) {
                // In landscape, displaySize keeps its width and height, and the Utils check picks
                // between a 180 and a 0 degree preview turn.
                this.orientationMode = Surface.ROTATION_90;

                if (Utils.hasLimitedBackCamera(this)) {
                    camera.setDisplayOrientation(180);
                    this.displayRotation = Surface.ROTATION_0;
                } else {
                    camera.setDisplayOrientation(0); // Rotate the preview
                    this.displayRotation = Surface.ROTATION_270;
                }

                this.displaySize = new Point(display.getWidth(), display.getHeight());
            } else if (displayRotation == Surface.ROTATION_270) {
                this.orientationMode = Surface.ROTATION_180;

                if (Utils.hasLimitedBackCamera(this)) {
                    camera.setDisplayOrientation(0);
                    this.displayRotation = Surface.ROTATION_270;
                } else {
                    camera.setDisplayOrientation(180);
                    this.displayRotation = Surface.ROTATION_0;
                }

                this.displaySize = new Point(display.getWidth(), display.getHeight());

            } else if (displayRotation == Surface.ROTATION_180) {

                // At ROTATION_180, only the preview turn and the coordinate rotation change here.
                if (Utils.hasLimitedBackCamera(this)) {
                    camera.setDisplayOrientation(180);
                    this.displayRotation = Surface.ROTATION_90;
                } else {
                    camera.setDisplayOrientation(0); // Rotate the preview
                    this.displayRotation = Surface.ROTATION_180;
                }

            }
        } // End of regular Phones


        // Camera surface set up begins
        this.previewSize = findPreviewSize(cameraParameters, displaySize);
        faceCapture.setFrameSize(previewSize.x, previewSize.y);
        try {
            cameraParameters.setPreviewSize(previewSize.x, previewSize.y);

            // Continuous-video focus is chosen only when the camera lists it. Otherwise the
            // current focus mode stays.
            List<String> focusModes = cameraParameters.getSupportedFocusModes();

            if (focusModes != null) {
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
            }

            // Make sure auto exposure is not locked
            if (cameraParameters != null) {
                // Clearing the auto-exposure lock where supported lets exposure keep adjusting
                // while the user moves.
                if (cameraParameters.isAutoExposureLockSupported()) {
                    cameraParameters.setAutoExposureLock(false);
                }
            }

            // Any exception from here on is logged, leaving the preview unconfigured.
            camera.setParameters(cameraParameters);
            camera.setPreviewDisplay(surfaceHolder);

            // Sized at width*height*3 bytes. NV21 needs 1.5 bytes per pixel, so for 640x480 the
            // buffer is 921600 bytes against a 460800-byte frame.
            previewBuffer = new byte[cameraParameters.getPreviewSize().width * cameraParameters.getPreviewSize().height * 3];
            camera.addCallbackBuffer(previewBuffer);
            camera.setPreviewCallbackWithBuffer(this);

            previewRunning = true;


            // Start processing frames
            camera.setPreviewCallback(this);
            camera.startPreview();

        } // end of try
        catch (Exception e) {
            Utils.logMessage(LOGTAG, e.getMessage());
        }
    }

    private void releaseCamera() {
        // The preview is stopped and the callback cleared before release, so no frame reaches a
        // released camera or detector. An exception in the camera step skips the timer and
        // detector cleanup below and is only logged.
        try {

            if (camera != null) {
                camera.lock();
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                previewRunning = false;
                camera = null;
            }

            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            previewBuffer = null;

            if (faceCapture != null) {
                faceCapture.release();
                faceCapture = null;
            }
        } catch (Exception e) {
            Log.d("FACIAL", e.getMessage());
        }
    }

    /**
     * Once true, onPreviewFrame ignores frames. The first worker thread to see movement sets it
     * under the activity's monitor. onPause and onResume clear it.
     */
    private boolean captureDone = false;
    private boolean processing = false;
    /**
     * Read from the camera on every frame, so the timeout paths can decode lastFrameData at the
     * right size.
     */
    private int previewWidth, previewHeight;

    @Override
    public void onPreviewFrame(byte[] data, final Camera camera) {
        // After a capture, further frames are dropped until onPause or onResume resets the flag.
        if (captureDone == true)
            return;

        processing = true;

        ZFaceInfo faceInfo = null;

        try {
            previewBuffer = data;
            // The sizes are read from the live parameters rather than from previewSize, so they
            // match the frame that arrived.
            previewHeight = camera.getParameters().getPreviewSize().height;
            previewWidth = camera.getParameters().getPreviewSize().width;

            lastFrameData = data;

            // The detector gets the coordinate rotation that configurePreview chose, not the raw
            // screen rotation.
            faceCapture.setRotation(displayRotation);

            // Preview frames default to NV21. Detection runs on the thread that opened the camera,
            // which here is the main thread, so the overlay updates below can touch views.
            faceInfo = faceCapture.detectFace(data, ImageFormat.NV21);

            // Mapped before the faceDetected check. A region that is all zero comes back as an
            // empty Rect.
            Rect r = convertDisplayRegion(faceInfo.faceRect);


            final ZFaceInfo face = faceInfo;
            if (face.faceDetected == true) {
                // The histories are updated on this thread before the worker starts, so the
                // worker's movement check already includes this frame.
                recordFaceScores(face);

                // One worker is started per frame with a face, and workers can overlap. That is
                // why captureDone is tested and set under a lock.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Score is yaw plus pitch. Example: yaw 0.2 and pitch 0.1 give 0.3,
                            // which beats a bestScore of 0.25, so this frame is decoded and
                            // becomes faceBitmap.
                            if (face.yaw + face.pitch > bestScore) {
                                bestScore = face.yaw + face.pitch;
                                faceBitmap = ImageProcessing.decodeFrame(lastFrameData, previewWidth, previewHeight);

                                if (displayRotation == Surface.ROTATION_90) {
                                    faceBitmap = ImageProcessing.rotateBitmap(faceBitmap, 270);
                                } else if (displayRotation == Surface.ROTATION_180) {
                                    faceBitmap = ImageProcessing.rotateBitmap(faceBitmap, 90);
                                } else if (displayRotation == Surface.ROTATION_270) {
                                    faceBitmap = ImageProcessing.rotateBitmap(faceBitmap, 180);
                                }

                            }

                            if (isMovementDetected() == true) {

                                boolean first;
                                // Test-and-set under the activity's monitor, so only one worker
                                // goes on to deliver completion even when several see movement.
                                synchronized (Camera2FacialRecognitionManual.this) {
                                    first = captureDone == false;
                                    captureDone = true;
                                }
                                if (first) {
                                    faceCapture.stopCapture();

                                    try {
                                        if (NorrilinAndroidMobileSDKController.getInstance() != null
                                                && NorrilinAndroidMobileSDKController.getInstance().getFacialListener() != null) {
                                            // resultDelivered is set before the timer is
                                            // cancelled, so a tick or finish racing on the main
                                            // thread will not report a timeout. The local copy
                                            // keeps onTick's nulling of the field from breaking
                                            // the cancel.
                                            AppContext.getInstance().setFacialRecognized(true);
                                            resultDelivered = true;
                                            CountDownTimer timer = timeoutTimer;
                                            if (timer != null) {
                                                timer.cancel();
                                                timeoutTimer = null;
                                            }
                                            NorrilinAndroidMobileSDKController.getInstance().getFacialListener().onFacialRecognitionCompleted(faceBitmap);
                                        }
                                    } catch (Exception e) {
                                        Utils.logMessage(LOGTAG, e.getMessage());
                                    } finally {
                                        // Runs even when the listener throws or no controller
                                        // exists, so a detected movement always stops the preview
                                        // and finishes.
                                        Camera2FacialRecognitionManual.this.camera.stopPreview();
                                        processing = false;

                                        finish();
                                    }
                                }
                            }

                        } catch (Exception e) {
                            Utils.logMessage(LOGTAG, e.getMessage());
                        }
                    }
                });
                // Raised priority helps the worker keep up with the frame rate while it decodes
                // bitmaps.
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();


                // Draws the mapped face box on the overlay for every frame that has a face.
                faceCaptureView.setFrame(r);
                faceCaptureView.refresh();
            } else {
                // A zero Rect clears any box left from an earlier frame.
                r = new Rect(0, 0, 0, 0);
                faceCaptureView.setFrame(r);
                faceCaptureView.refresh();
            }
        } catch (Exception e) {
            Utils.logMessage(LOGTAG, e.getMessage());
        }
    }


    /* Face Detection Methods */
    private static Point findPreviewSize(Camera.Parameters cp, Point point) {
        String previewSizeValueString;

        // Reads the raw "preview-size-values" parameter, falling back to "preview-size-value".
        // When both are missing or blank, it builds the same "WxH,WxH" list from
        // getSupportedPreviewSizes.
        previewSizeValueString = cp.get("preview-size-values");

        if (previewSizeValueString == null) {
            previewSizeValueString = cp.get("preview-size-value");
        }

        if (previewSizeValueString == null || previewSizeValueString.trim().equalsIgnoreCase("")) {
            List<Camera.Size> preview = cp.getSupportedPreviewSizes();
            if (preview != null && preview.size() > 0) {
                for (int i = 0; i < preview.size(); i++) {
                    Camera.Size size = preview.get(i);
                    String s = size.width + "x" + size.height;
                    // The first entry replaces a null or blank string, and later entries are
                    // appended after a comma.
                    if (i == 0 || previewSizeValueString == null) {
                        previewSizeValueString = s;
                    } else {
                        previewSizeValueString += ("," + s);
                    }
                }
            }
        }

        Point result = null;
        // Only null when the camera reports sizes through neither the raw parameters nor the
        // supported list.
        if (previewSizeValueString == null) {
            result = null;
        } else {

            // Supported preview sizes of the display's proportion are tried before the closest listed
            // size.
            List<Camera.Size> previewSizes = cp.getSupportedPreviewSizes();

            // A smaller size with a close aspect ratio wins. Only when there is none does the
            // closest listed size apply.
            result = findProportionalSize(previewSizes, point.x, point.y);

            if (result == null) {
                result = parsePreviewSize(previewSizeValueString, point);
            }
        }


        // Last resort: the display size rounded down to a multiple of 8 by the shifts, so 1917
        // becomes 1912 and 1080 stays 1080.
        if (result == null) {
            result = new Point(point.x >> 3 << 3, point.y >> 3 << 3);
        }

        return result;
    }

    /**
     * Picks the listed size with the smallest |x - X| + |y - Y| from the target, and stops at an
     * exact match. Ties keep the earlier entry, and entries with no 'x' or a non-number are logged
     * and skipped. Example: target 1920x1080 with "1280x720,1920x1088" gives 1000 and 8, so
     * 1920x1088 wins. Returns null when no positive size parsed.
     */
    private static Point parsePreviewSize(CharSequence previewSizeValueString, Point point) {
        int bestX = 0;
        int bestY = 0;
        int diff = Integer.MAX_VALUE;
        String[] split = SEPARATOR_PATTERN.split(previewSizeValueString);
        int length = split.length;

        for (int i = 0; i < length; ++i) {
            String e = split[i];
            e = e.trim();
            int index = e.indexOf('x');
            if (index < 0) {
                Log.w("FACIAL", "Bad preview-size: " + e);
            } else {


                try {

                    int x = Integer.parseInt(e.substring(0, index));
                    int y = Integer.parseInt(e.substring(index + 1));
                    int newDiff = Math.abs(x - point.x) + Math.abs(y - point.y);
                    if (newDiff == 0) {
                        bestX = x;
                        bestY = y;
                        break;
                    }

                    if (newDiff < diff) {
                        bestX = x;
                        bestY = y;
                        diff = newDiff;
                    }
                } catch (NumberFormatException ex) {
                    Log.w("FACIAL", "Bad preview-size: " + e);
                }
            }
        }

        if (bestX > 0 && bestY > 0) {
            return new Point(bestX, bestY);
        } else {
            return null;
        }
    }

    /**
     * Returns null for h==0, a null list, or when no smaller listed size qualifies, so the
     * preview-list parsing then picks the closest listed size.
     */
    private static Point findProportionalSize(List<Camera.Size> sizes, int w, int h) {

        // A zero height would make the aspect ratio undefined.
        if (h == 0) {
            return null;
        }

        float aspectRatio = (float) w / (float) h;

        // Starts as the target size itself. If it is unchanged at the end, nothing qualified.
        Point point = new Point(w, h);

        if (sizes == null) {
            return null;
        }

        float bestDifference = 100.0f;
        for (Camera.Size size : sizes) {

            // Only sizes strictly smaller than the target in both width and height are candidates.
            if (size.width >= w) {
                continue;
            }

            if (size.height >= h) {
                continue;
            }

            float ratio = (float) size.width / size.height;


            float diff = Math.abs(aspectRatio - ratio);

            // The starting difference of 100 accepts the first candidate of any ratio. After that,
            // a candidate must match or beat the best ratio difference so far.
            if (diff > bestDifference) {
                continue;
            }

            // A candidate must also have less area than the current pick, so with equal ratios the
            // choice keeps shrinking, and list order matters.
            if (size.width * size.height >= point.x * point.y) {
                continue;
            }

            // Sizes below 600x400 never qualify. Example: target 1920x1080 with [1280x720,
            // 640x480]. 1280x720 has ratio difference 0 and is picked; 640x480 differs by 0.444
            // and is skipped.
            if (size.width >= 600 && size.height >= 400) {
                point = new Point(size.width, size.height);
                bestDifference = diff;
            }
        }

        return point.x == w && point.y == h ? null : point;
    }

    private boolean isMovementDetected() {
        // A swing on either axis is enough for completion.
        return hasHorizontalMovement() || hasVerticalMovement();
    }
    /* Face Detection Methods */

    /**
     * Records face information
     *
     * @param face The result of face identification selected for the lowest and highest thresholds
     */
    private void recordFaceScores(ZFaceInfo face) {

        // Created on the first detected face and kept across resumes.
        if (yawHistory == null)
            yawHistory = new ArrayList<Float>();

        // Appends until the cap is reached. After that, each new value goes in at index 0 and the
        // element at the end is dropped. The movement checks only test which values are present,
        // so the order does not affect them.
        if (yawHistory.size() < historySize) {
            yawHistory.add(face.yaw);
        } else {
            yawHistory.add(0, face.yaw);
            yawHistory.remove(yawHistory.size() - 1);
        }

        if (pitchHistory == null)
            pitchHistory = new ArrayList<Float>();

        if (pitchHistory.size() < historySize) {
            pitchHistory.add(face.pitch);
        } else {
            pitchHistory.add(0, face.pitch);
            pitchHistory.remove(pitchHistory.size() - 1);
        }

    }

    /**
     * Called from onCreate, so a fresh activity starts with a cap of 100 and thresholds of 0.17
     * and 0.22.
     */
    private void resetThresholds() {
        historySize = 100;
        lowThreshold = 0.17f;
        highThreshold = 0.22f;
    }


}
