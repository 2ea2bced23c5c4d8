/*
 * Shows a camera preview and captures a single picture on tap. Once the surface exists, the first
 * click shows the hold-steady text, disables further clicks and calls focusAndCapture. Focusing
 * ends in onAutoFocus, which calls takePicture; the JPEG callback onPictureTaken then stops the
 * preview and passes the bytes and picture size to the PictureTakenListener. layoutPreview picks
 * sizes through the base-class helpers and, when startPreview fails, retries with that size
 * removed from the list.
 */
package com.norrilin.mobilesdk.detect;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;

import com.norrilin.mobilesdk.util.Utils;
import com.android.zcardcapture.ViewBracketsView;

/**
 * A simple wrapper around a Camera and a SurfaceView that renders a preview of the Camera
 * to the surface and takes a picture when tapped.
 */
@SuppressWarnings("deprecation")
public class CameraPreviewManual extends CameraPreviewBase implements Camera.PictureCallback {
    private static final String TAG = CameraPreviewManual.class.getName();

    public CameraPreviewManual(Activity activity, int cameraIndex, ViewBracketsView overlay, LayoutMode layoutMode,
                               Intent intent, int resizeWidth, int resizeHeight, PictureTakenListener pictureTakenListener) {
        // The intent must carry extras holding a "cardType" int; if getExtras() returns null, this
        // line throws.
        super(activity, layoutMode, cameraIndex, intent.getExtras().getInt("cardType"),
                resizeWidth, resizeHeight, pictureTakenListener);
        manualMode = true; // Set mode variant
        setClickable(true);
    }

    /**
     * Runs a one-shot autofocus before capture when it can, and takes the picture at once if a
     * RuntimeException occurs.
     */
    private void focusAndCapture() {
        try {
            if (hasAutoFocus) {
                camera.cancelAutoFocus();
                if (camera.getParameters() != null && camera.getParameters().getSupportedFocusModes() != null) {
                    if (camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        Camera.Parameters params = camera.getParameters();
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        // After switching to FOCUS_MODE_AUTO, autoFocus is posted 100 ms later on
                        // the calling thread's looper; if that delayed call throws, it also falls
                        // back to takePicture.
                        camera.setParameters(params);
                        // Short delay before focusing
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    camera.autoFocus(CameraPreviewManual.this);
                                } catch (RuntimeException e) {
                                    takePicture();
                                }
                            }
                        }, 100);
                    } else {
                        // When auto mode is not listed, autoFocus runs with whatever focus mode is
                        // already set.
                        camera.autoFocus(this);
                    }
                } else {
                    camera.autoFocus(this);
                }
            } else {
                // hasAutoFocus is false when the device lacks the feature or
                // configureCameraParameters found no preferred focus mode.
                takePicture();
            }
        } catch (RuntimeException e) {
            // Focusing failed, take the picture directly
            takePicture();
        }
    }

    /**
     * Requests only the JPEG callback; any exception is discarded, so a failed request produces no
     * onPictureTaken call.
     */
    public void takePicture() {
        try {
            camera.takePicture(null, null, null, this);
            camera.cancelAutoFocus();
        } catch (Exception ignored) {
        }
    }

    // Take the picture once focusing finishes
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Takes the picture whether or not focusing succeeded.
        takePicture();
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        // The preview stays stopped after capture; nothing here restarts it.
        camera.stopPreview();

        // Width and height come from the camera's current parameters, so they match the size set
        // in configureCameraParameters, including any halving.
        int width = camera.getParameters().getPictureSize().width;
        int height = camera.getParameters().getPictureSize().height;
        pictureTakenListener.processPictureTaken(bytes, width, height, camera.getParameters().getPictureFormat());
    }

    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);

        // The listener is installed only once the surface exists, so taps before that do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CameraCardDetectActivityBase) activity).setHoldSteadyTextVisibility(View.VISIBLE);

                // Since we are relying on autofocus, prevent it from being called multiple times
                setClickable(false);
                // Removing the listener limits capture to one per surface; the next surfaceCreated
                // installs it again.
                setOnClickListener(null);

                if (camera != null) {
                    focusAndCapture();
                }
            }
        });
    }

    /**
     * When a pass resizes the view, it returns early with layoutPending still true. The following
     * surfaceChanged then skips size selection and goes straight to configuring and starting the
     * preview with the sizes already chosen.
     */
    protected void layoutPreview(int w, int h) {
        if (camera == null) {
            return;
        }

        camera.stopPreview();
        // Adjust preview and rotation/mirror etc
        Camera.Parameters parameters = camera.getParameters();

        boolean portrait = isPortrait();

        if (!layoutPending) {
            // Find size
            previewSize = chooseOptimalPreviewSize(portrait, w, h);

            // Pick picture size
            pictureSize = choosePictureSize(previewSize);
            // Adjust local surface size
            layoutPending = adjustSurfaceLayout(previewSize, portrait, w, h);

            // At depth 1 a resize waits for the next surfaceChanged; during a retry (depth 2 or
            // more) the code carries on with the new sizes immediately.
            if (layoutPending && layoutDepth <= 1) {
                return;
            }
        }
        configureCameraParameters(parameters, portrait);

        // When we actually get to preview, ignore layout
        layoutPending = false;

        try {
            camera.startPreview();
        } catch (Exception e) {
            Utils.logMessage(TAG, "Failed to start preview: " + e.getMessage());
            // Drop the failing size and try again with the remaining ones
            supportedPreviewSizes.remove(previewSize);
            // The failing size is dropped from the shared list and layout reruns through
            // surfaceChanged, which raises layoutDepth. This repeats until a size starts or the
            // list is empty.
            previewSize = null;

            if (supportedPreviewSizes.size() > 0) {
                surfaceChanged(null, 0, w, h);
            } else {
                Utils.logMessage(TAG, "Gave up starting preview");
            }
            return;
        }
        // Fires only after startPreview has succeeded.
        if (this.previewReadyCallback != null) {
            this.previewReadyCallback.onPreviewReady();
        }
    }
}
