/*
 * Subclasses call setUpScreen first, which sets the window flags and installs an empty black
 * layout. They then add their own full-screen views, then call addOverlays, which puts the
 * hold-steady text, the watermark and the flashlight button on top. The flashlight acts on the
 * shared AppContext camera and keeps its on or off state here, and the hold-steady text can be
 * shown or hidden from outside once setUpScreen has run.
 */
package com.norrilin.mobilesdk.detect;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.util.Utils;
import com.android.zcardcapture.ViewBracketsView;

/**
 * The card capture screens' base: the window as the controller asks for it, a full-screen layout
 * built in code, the brackets, the hold-steady text, the watermark and the flashlight button. The
 * camera is the one AppContext shares.
 */
public class CameraCardDetectActivityBase extends Activity {

    /**
     * Width-to-height ratio of the brackets: the card held upright, ID 53.98 x 85.60 mm, passport
     * page 88 x 125 mm.
     */
    protected static final float ID_ASPECT_RATIO = 53.98f / 85.60f;
    /**
     * These ratios come to about 0.631 for an ID card and 0.704 for a passport page.
     */
    protected static final float PASSPORT_ASPECT_RATIO = 88f / 125f;

    /**
     * The root that every view is added to; children added later draw over earlier ones.
     */
    protected RelativeLayout mainView;
    /**
     * Created in setUpScreen but placed on screen by addOverlays, and it starts invisible.
     */
    private TextView holdSteadyText;
    /**
     * Changes only after the camera has accepted the new flash mode, so the button image follows
     * the last mode the camera accepted.
     */
    private boolean flashlightOn = false;

    /**
     * Must run before anything is added to the screen: the title and status bar can only be
     * dropped before the content view is set.
     */
    protected void setUpScreen(boolean showStatusBar, boolean showActionBar) {
        if (!showActionBar) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (!showStatusBar) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Keeps the display on while the capture screen is shown, whatever the device's sleep
        // timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mainView = new RelativeLayout(this);
        mainView.setBackgroundColor(Color.BLACK);
        // mainView becomes the whole content, and black shows wherever the preview does not cover.
        setContentView(mainView);

        holdSteadyText = new TextView(this);
        holdSteadyText.setText("Hold steady");
        holdSteadyText.setTextColor(Color.WHITE);
        holdSteadyText.setTextSize(24);
        // Stays hidden until a caller shows it through setHoldSteadyTextVisibility.
        holdSteadyText.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds the view filling the screen, over the ones added before; a null view adds nothing.
     */
    protected void addFullScreen(View view) {
        if (view == null) {
            return;
        }
        mainView.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Brackets on phones; on tablets only when the caller allowed them
     * (setCanShowBracketsOnTablet). Null when none are shown.
     */
    protected ViewBracketsView makeBrackets(float aspectRatio, boolean canShowBracketsOnTablet) {
        // A LARGE or XLARGE screen size class counts as a tablet: a NORMAL phone always gets
        // brackets, while a LARGE tablet gets them only when allowed.
        boolean tablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        return !tablet || canShowBracketsOnTablet ? new ViewBracketsView(this, null, aspectRatio) : null;
    }

    /**
     * The hold-steady text in the middle, the watermark at the bottom right and the flashlight
     * button at the top right, each margin as the controller holds it.
     */
    protected void addOverlays(boolean showWatermark, boolean showFlashlight) {
        RelativeLayout.LayoutParams centre = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        centre.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The text is added before the controller check, so it is on screen even when no
        // controller exists.
        mainView.addView(holdSteadyText, centre);

        NorrilinAndroidMobileSDKController controller = NorrilinAndroidMobileSDKController.getInstance();
        // Without a controller there are no margins or watermark text, so the watermark and
        // flashlight are skipped.
        if (controller == null) {
            return;
        }
        // Shown only when the flag is set and the controller has a text.
        if (showWatermark && controller.getWatermarkText() != null) {
            TextView watermark = new TextView(this);
            watermark.setTextColor(Color.WHITE);
            watermark.setText(controller.getWatermarkText());
            RelativeLayout.LayoutParams bottomRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            bottomRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bottomRight.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomRight.setMargins(controller.getWatermarkMarginLeft(), controller.getWatermarkMarginTop(),
                    controller.getWatermarkMarginRight(), controller.getWatermarkMarginBottom());
            mainView.addView(watermark, bottomRight);
        }
        if (showFlashlight) {
            // Declared final so the click listener can redraw this same button.
            final ImageButton flashlight = new ImageButton(this);
            flashlight.setBackgroundColor(Color.TRANSPARENT);
            setFlashlightImage(flashlight);
            flashlight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for the opposite of the current state, then redraws; if the switch
                    // failed, the state is unchanged and so is the image.
                    switchFlashlight(!flashlightOn);
                    setFlashlightImage(flashlight);
                }
            });
            RelativeLayout.LayoutParams topRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            topRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            topRight.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            topRight.setMargins(controller.getFlashlightMarginLeft(), controller.getFlashlightMarginTop(),
                    controller.getFlashlightMarginRight(), controller.getFlashlightMarginBottom());
            mainView.addView(flashlight, topRight);
        }
    }

    /**
     * The controller hands the on and off images over through Utils; without them the button
     * shows the platform's camera icon.
     */
    private void setFlashlightImage(ImageButton flashlight) {
        Drawable image = flashlightOn ? Utils.getFlashlightOnDrawable() : Utils.getFlashlightOffDrawable();
        if (image != null) {
            flashlight.setImageDrawable(image);
        } else {
            flashlight.setImageResource(android.R.drawable.ic_menu_camera);
        }
    }

    private void switchFlashlight(boolean on) {
        Camera camera = AppContext.getInstance().getCamera();
        // Without a shared camera nothing happens and the state stays as it was.
        if (camera == null) {
            return;
        }
        // getParameters and setParameters throw RuntimeException when the camera has been released
        // or rejects the mode; the error is logged and the state kept.
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Torch mode keeps the light on continuously rather than firing it with the picture.
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            flashlightOn = on;
        } catch (RuntimeException e) {
            Utils.logMessage("CameraCardDetectActivityBase", e.getMessage());
        }
    }

    /**
     * setUpScreen must have run first, since the text is created there.
     */
    public void setHoldSteadyTextVisibility(int visibility) {
        holdSteadyText.setVisibility(visibility);
    }
}
