/*
 * Renders the camera preview into a SurfaceView and holds the size selection and parameter logic
 * that capture screens share. The surface callbacks drive everything. surfaceCreated takes the
 * camera from AppContext and reads its supported sizes. surfaceChanged wraps each layoutPreview
 * call in the layoutDepth counter. surfaceDestroyed hands the camera back to AppContext for
 * release. configureCameraParameters reads previewSize and pictureSize, so a subclass's
 * layoutPreview must choose both (via chooseOptimalPreviewSize and choosePictureSize) before
 * calling it. Fields are protected so subclasses share the camera, size lists and layout flags
 * directly.
 */
package com.norrilin.mobilesdk.detect;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.util.Utils;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public abstract class CameraPreviewBase extends SurfaceView implements SurfaceHolder.Callback,
        Camera.AutoFocusCallback, Camera.PreviewCallback, ComponentCallbacks {

    /**
     * Decides which scale adjustSurfaceLayout keeps: the filling one (NoBlank) or the fitting one
     * (FitToParent).
     */
    protected LayoutMode layoutMode;
    /**
     * Stays null until setOnPreviewReady is called; while null, no readiness notification is sent.
     */
    protected PreviewReadyCallback previewReadyCallback = null;
    protected Activity activity;
    /**
     * Obtained from AppContext in surfaceCreated and released through AppContext in
     * surfaceDestroyed, so this view does not own its lifecycle; null when no camera was
     * available.
     */
    protected Camera camera;
    /**
     * Snapshot taken in surfaceCreated; used here only to read the supported size lists.
     */
    protected Camera.Parameters cameraParameters;
    /**
     * Filled in surfaceCreated; a subclass removes sizes that fail to start, so the list can
     * shrink over the preview's life.
     */
    protected List<Camera.Size> supportedPreviewSizes;
    protected List<Camera.Size> supportedPictureSizes;
    protected SurfaceHolder surfaceHolder;
    protected int cameraIndex;
    protected int cardType;
    /**
     * Chosen during layout; must be set before configureCameraParameters runs.
     */
    protected Camera.Size previewSize;
    /**
     * Chosen during layout; configureCameraParameters may halve its fields in place.
     */
    protected Camera.Size pictureSize;
    protected int unusedX = 0;
    protected int unusedY = 0;
    protected int resizeWidth;
    protected int resizeHeight;
    /**
     * Set to true by the manual-capture subclass.
     */
    protected boolean manualMode;
    /**
     * Starts from the device's autofocus feature flag in surfaceCreated; cleared by
     * configureCameraParameters when none of its preferred focus modes is supported.
     */
    protected boolean hasAutoFocus;

    /**
     * Set by chooseOptimalPreviewSize; when true, adjustSurfaceLayout sizes the view to the full
     * available area instead of the scaled preview size.
     */
    protected boolean sizeAdjusted;

    /**
     * -1 means no centre is recorded, so adjustSurfaceLayout leaves the margins alone; any value
     * of zero or more recentres the view on (centerX, centerY).
     */
    protected int centerX = -1;
    protected int centerY;
    /**
     * Nesting depth of surfaceChanged calls: 1 for a call from the system, 2 or more when a retry
     * calls surfaceChanged from inside layoutPreview.
     */
    protected int layoutDepth = 0;
    protected PictureTakenListener pictureTakenListener;
    /**
     * True after a layout pass has resized the view and is waiting for the next surfaceChanged to
     * configure and start the preview; cleared when the surface is destroyed.
     */
    protected boolean layoutPending = false;

    // Construct the camera preview object
    public CameraPreviewBase(Activity activity, LayoutMode layoutMode, int cameraIndex, int cardType,
                             int resizeWidth, int resizeHeight, PictureTakenListener pictureTakenListener) {
        // No camera work happens here; the camera is fetched only once the surface exists and
        // surfaceCreated runs.
        super(activity);
        this.activity = activity;
        this.layoutMode = layoutMode;
        this.cameraIndex = cameraIndex;
        this.cardType = cardType;

        setResizeWidth(resizeWidth);
        setResizeHeight(resizeHeight);

        this.pictureTakenListener = pictureTakenListener;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * Called with the surface's new width and height each time surfaceChanged fires;
     * implementations pick sizes, resize the view and start the preview.
     */
    protected abstract void layoutPreview(int w, int h);

    @Override
    public void onLowMemory() {
        // Only logs; no memory is freed here.
        Log.d("LOW", "MEMORY");
    }

    /**
     * Picks the supported preview size whose aspect ratio is closest to the surface, preferring
     * larger sizes on ties. In portrait a 1080x1920 surface is treated as 1920x1080, giving a
     * target ratio of about 1.78.
     */
    protected Camera.Size chooseOptimalPreviewSize(boolean portrait, int w, int h) {
        Utils.logMessage("CameraPreviewBase", "surfaceChanged(boolean" + portrait + "int width " + w + "int height " + w + ")");
        // Find size

        if (portrait) {
            // Swap w / h just for calculating optimal size
            int swap = w;
            //noinspection SuspiciousNameCombination
            w = h;
            h = swap;
        }

        float targetRatio = (float) w / (float) h;
        // The list must be non-empty, because get(0) throws on an empty list. Since ratioDiff
        // starts at Float.MAX_VALUE, the first entry always becomes the candidate in the first
        // pass.
        Camera.Size optimalSize = supportedPreviewSizes.get(0);
        float ratioDiff = Float.MAX_VALUE;
        // A tie on ratio moves to the new size only when it is at least as large in both
        // dimensions. With target 1.78 and sizes 640x480, 1280x720, 1920x1080: 640x480 is taken
        // first (diff 0.44), 1280x720 replaces it (diff 0), and 1920x1080 ties but is larger, so
        // it wins.
        for (Camera.Size size : supportedPreviewSizes) {
            float ratio = (float) size.width / size.height;
            float diff = Math.abs(targetRatio - ratio);
            // Look for largest size that matches the ratio
            if (diff < ratioDiff || (diff == ratioDiff && size.width >= optimalSize.width && size.height >= optimalSize.height)) {
                optimalSize = size;
                ratioDiff = diff;
            }
        }

        // From here on adjustSurfaceLayout uses the full available area rather than the scaled
        // size.
        sizeAdjusted = true;

        // Second pass: in list order, any size at least as large as the current pick whose ratio
        // is within 0.01 of the target replaces it, so a bigger, almost-matching size can win over
        // an exact match.
        for (Camera.Size size : supportedPreviewSizes) {
            if (size.width >= optimalSize.width && size.height >= optimalSize.height) {
                // Check if really close
                if (Math.abs(targetRatio - (float) size.width / (float) size.height) < .01) {
                    optimalSize = size;
                }
            }
        }

        return optimalSize;
    }

    /**
     * Does nothing when no camera is held.
     */
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        Utils.logMessage("CameraPreviewBase", "setOneShotPreviewCallback(PreviewCallback" + callback + ")");
        if (camera == null) {
            return;
        }

        camera.setOneShotPreviewCallback(callback);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Utils.logMessage("CameraPreviewBase", "surfaceChanged(SurfaceHolder" + holder + "int format " + format + "int width " + w + "int height " + h + ")");
        // The counter lets layoutPreview tell a system call (depth 1) from a recursive retry
        // (depth 2 or more).
        layoutDepth++;
        layoutPreview(w, h);
        layoutDepth--;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Utils.logMessage("CameraPreviewBase", "surfaceCreated(SurfaceHolder" + holder + ")");
        try {
            // A null camera leaves the size lists and parameters unset, so subclasses must check
            // camera before using them.
            camera = AppContext.getInstance().getCamera();
            if (camera != null) {
                cameraParameters = camera.getParameters();
                supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
                supportedPictureSizes = cameraParameters.getSupportedPictureSizes();
                hasAutoFocus = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
                // Registers this view as the per-frame preview callback, so frames arrive in
                // onPreviewFrame.
                camera.setPreviewCallback(this);
                camera.setPreviewDisplay(surfaceHolder);
            }

        } catch (IOException e) {
            Utils.logMessage("CameraPreviewBase", e.getMessage());
            // setPreviewDisplay is the step that throws IOException; on failure the camera is
            // released through AppContext.
            AppContext.getInstance().releaseCamera();
        }
    }

    public Camera.Size getPreviewSize() {
        return (previewSize);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Utils.logMessage("CameraPreviewBase", "public void surfaceDestroyed(SurfaceHolder holder)");
        // Clearing the flag makes the next surface start a fresh size selection instead of
        // resuming a pending layout.
        layoutPending = false;

        // Release the camera together with the surface.
        AppContext.getInstance().releaseCamera();
    }

    /**
     * Returns the first supported picture size unchanged when it is 1500 or more in either
     * dimension; otherwise it scans for a larger one.
     */
    protected Camera.Size choosePictureSize(Camera.Size previewSize) {
        Utils.logMessage("CameraPreviewBase", "surfaceChanged(Camera.Size" + previewSize + ")");
        int previewW = previewSize.width;
        int previewH = previewSize.height;

        // With sizes 1280x960, 2592x1944 and 1600x1200, the first is below 1500 in both
        // dimensions. 2592x1944 replaces it because it is larger in both, and 1600x1200 does not,
        // so 2592x1944 is returned. The list must be non-empty.
        Camera.Size optimalPicture = supportedPictureSizes.get(0);
        // Only search further when the first size is below 1500 in both dimensions
        if (optimalPicture.width < 1500 && optimalPicture.height < 1500) {
            for (Camera.Size size : supportedPictureSizes) {
                // Pick the largest size
                if (optimalPicture == null || (size.width >= optimalPicture.width && size.height >= optimalPicture.height)) {
                    optimalPicture = size;
                }
            }
        }
        return (optimalPicture);
    }

    /**
     * Resizes this view to the preview area and returns true only when the width or height
     * actually changed; the caller treats true as a pending layout. In portrait the preview
     * dimensions are swapped first.
     */
    protected boolean adjustSurfaceLayout(Camera.Size previewSize, boolean portrait, int availableWidth, int availableHeight) {
        Utils.logMessage("CameraPreviewBase", "adjustSurfaceLayoutSize(Camera.Size" + previewSize + "boolean portrait " + portrait + ", int availableWidth " + availableWidth + ", int availableHeight " + availableHeight + ")");
        float newX, newY;
        if (portrait) {
            // Swap everything for portrait
            newX = previewSize.height;
            newY = previewSize.width;
        } else {
            newX = previewSize.width;
            newY = previewSize.height;
        }

        // Example: a 1920x1080 preview in portrait becomes 1080x1920; with 1080x2000 available,
        // scaleX is 1.0 and scaleY about 1.04.
        float scaleX = availableWidth / newX;
        float scaleY = availableHeight / newY;

        // Scale to fill
        float scale = scaleY < scaleX ? scaleX : scaleY;

        // NoBlank keeps the larger scale so the view covers the area (1125x2000 in the example);
        // FitToParent takes the smaller so the whole preview fits (1080x1920).
        if (layoutMode == LayoutMode.FitToParent) {
            scale = (scaleY < scaleX ? scaleY : scaleX); // Scale to fit
        }

        // The view must sit in a RelativeLayout; any other layout params type makes this cast
        // throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) this.getLayoutParams());

        int newWidth = (int) (newX * scale);
        int newHeight = (int) (newY * scale);
        // Once chooseOptimalPreviewSize has run, sizeAdjusted is true and the scaled size is
        // replaced by the full available size.
        if (sizeAdjusted) {
            newWidth = availableWidth;
            newHeight = availableHeight;
        }

        if (newWidth != this.getWidth() || newHeight != this.getHeight()) {
            layoutParams.height = newHeight;
            layoutParams.width = newWidth;
            // If we've already been positioned, center over the earlier position
            // by adjusting left and top margins by half the size
            if (centerX >= 0) {
                // The margins shift by half the new size so the view's centre stays at (centerX,
                // centerY): a 1080-wide view with centerX 540 gets a leftMargin of 0.
                layoutParams.topMargin = centerY - (newHeight / 2);
                layoutParams.leftMargin = centerX - (newWidth / 2);
            }

            this.setLayoutParams(layoutParams);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the display rotation, focus mode, JPEG quality and the chosen preview and picture
     * sizes, then applies them with setParameters. previewSize and pictureSize must be set, and
     * camera must be non-null, before this is called.
     */
    protected void configureCameraParameters(Camera.Parameters parameters, boolean portrait) {
        Utils.logMessage("CameraPreviewBase", "adjustSurfaceLayoutSize(Camera.Parameters" + parameters + "boolean portrait " + portrait + ")");
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = 0;
        // Two specific device models map screen rotation 0 to 0, 90 to 270, 180 to 180 and 270 to
        // 90 degrees, that is (360 minus the screen rotation) mod 360.
        if (Build.MODEL.equals("GT-P5100")) {
            switch (display.getRotation()) {
                case Surface.ROTATION_0:
                    rotation = 0;
                    break;
                case Surface.ROTATION_90:
                    rotation = 270;
                    break;
                case Surface.ROTATION_180:
                    rotation = 180;
                    break;
                case Surface.ROTATION_270:
                    rotation = 90;
                    break;
            }
        } else if (Build.MODEL.equals("Nexus 10")) {
            switch (display.getRotation()) {
                case Surface.ROTATION_0:
                    rotation = 0;
                    break;
                case Surface.ROTATION_90:
                    rotation = 270;
                    break;
                case Surface.ROTATION_180:
                    rotation = 180;
                    break;
                case Surface.ROTATION_270:
                    rotation = 90;
                    break;
            }
        } else {
            // All other devices map 0 to 90, 90 to 0, 180 to 270 and 270 to 180 degrees, that is
            // (450 minus the screen rotation) mod 360.
            switch (display.getRotation()) {
                case Surface.ROTATION_0:
                    rotation = 90;
                    break;
                case Surface.ROTATION_90:
                    rotation = 0;
                    break;
                case Surface.ROTATION_180:
                    rotation = 270;
                    break;
                case Surface.ROTATION_270:
                    rotation = 180;
                    break;
            }
        }
        camera.setDisplayOrientation(rotation);

        //  Set the preferred autofocus mode
        if (camera != null && camera.getParameters() != null && camera.getParameters().getSupportedFocusModes() != null && camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            // The preference order is continuous video, then continuous picture, then auto. Each
            // check reads the camera's current supported modes, not the parameters passed in.
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (camera != null && camera.getParameters() != null && camera.getParameters().getSupportedFocusModes() != null && camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (camera != null && camera.getParameters() != null && camera.getParameters().getSupportedFocusModes() != null && camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else {
            // When none of the three modes is supported, hasAutoFocus is cleared so the capture
            // code skips autofocus.
            hasAutoFocus = false; // Prevent it from trying to use it
        }

        // 100 is the highest JPEG quality setting.
        parameters.setJpegQuality(100);

        parameters.setPreviewSize(previewSize.width, previewSize.height);
        // Halve large picture sizes on devices flagged by Utils
        if (pictureSize.width >= 3000 && Utils.isNexus9Or10()) {
            // Example: a 4000x3000 picture size becomes 2000x1500. The halving writes into the
            // pictureSize object itself, so setPictureSize receives the smaller values.
            pictureSize.width = pictureSize.width / 2;
            pictureSize.height = pictureSize.height / 2;
        }
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        camera.setParameters(parameters);
    }

    /**
     * Any orientation other than portrait, including undefined, returns false.
     */
    protected boolean isPortrait() {
        Utils.logMessage("CameraPreviewBase", "isPortrait()");
        return (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Empty; this view does not react to configuration changes here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Empty in the base; the manual subclass overrides it to take the picture.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    /**
     * Empty in the base, though it receives every preview frame because surfaceCreated registers
     * this view as the preview callback.
     */
    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
    }

    /**
     * Stores the callback that layoutPreview invokes after startPreview succeeds.
     */
    protected void setOnPreviewReady(PreviewReadyCallback callback) {
        previewReadyCallback = callback;
    }

    protected void setResizeHeight(int resizeHeight) {
        this.resizeHeight = resizeHeight;
    }

    protected void setResizeWidth(int resizeWidth) {
        this.resizeWidth = resizeWidth;
    }

    /**
     * Chooses which of the two scales adjustSurfaceLayout keeps.
     */
    public enum LayoutMode {
        FitToParent, // Allow regular padding
        NoBlank // Preview scaled to fill the screen, entire phone covered
    }

    public interface PreviewReadyCallback {
        /**
         * Called when the preview has been laid out and started
         */
        void onPreviewReady();
    }
}
