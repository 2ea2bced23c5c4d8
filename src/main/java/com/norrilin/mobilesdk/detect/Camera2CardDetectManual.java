/*
 * onCreate reads the capture settings from the starting intent and stacks the screen from the
 * bottom up: preview, brackets, overlays. The screen is left through the back press or through the
 * crop task, and both report to the controller's card-cropping listener.
 */
package com.norrilin.mobilesdk.detect;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.TaskState;
import com.norrilin.mobilesdk.task.CroppingTaskManual;
import com.android.zcardcapture.ViewBracketsView;

import java.util.HashMap;

/**
 * The manual card capture screen that showManualCameraInterface starts. The user taps the preview
 * to take the picture; the picture is cropped by CroppingTaskManual, which reports the crop, its
 * grades or the error through the controller's listeners and closes this screen.
 */
public class Camera2CardDetectManual extends CameraCardDetectActivityBase implements PictureTakenListener {

    /**
     * Margin handed to the cropping task, as the task has it by default.
     */
    private static final int CROP_MARGIN = 17;

    /**
     * Read once in onCreate from the intent, default 0; a value of 2 picks the passport bracket
     * shape and any other value the ID shape.
     */
    private int cardType;
    /**
     * Width from the intent, default 0, handed both to the preview and to the crop task.
     */
    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        cardType = intent.getIntExtra("cardType", 0);
        width = intent.getIntExtra("width", 0);

        setUpScreen(intent.getBooleanExtra("showStatusBar", false), intent.getBooleanExtra("showActionBar", false));
        ViewBracketsView brackets = makeBrackets(cardType == 2 ? PASSPORT_ASPECT_RATIO : ID_ASPECT_RATIO,
                intent.getBooleanExtra("canShowBrackets", false));
        // The preview is added before the brackets so that they draw over it. When makeBrackets
        // returned null, the preview receives null and addFullScreen skips the brackets.
        addFullScreen(new CameraPreviewManual(this, 0, brackets, CameraPreviewBase.LayoutMode.NoBlank, intent,
                width, intent.getIntExtra("height", 0), this));
        addFullScreen(brackets);
        // Added last so that the text, watermark and flashlight sit above everything; the
        // watermark is shown unless the intent turns it off.
        addOverlays(intent.getBooleanExtra("showWatermark", true), intent.getBooleanExtra("FLASHLIGHT", false));
    }

    /**
     * The picture is in: the caller hears that it was captured, then the crop runs at the width the
     * controller holds (0 keeps the crop's own size). The manual camera never mirrors.
     */
    @Override
    public void processPictureTaken(byte[] data, int width, int height, int format) {
        NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCardImageCaptured();
        // The incoming width, height and format go unused: the crop gets the raw data, the intent
        // width and the card type. The thread pool runs it beside other AsyncTasks instead of
        // queuing it behind them.
        new CroppingTaskManual(this, data, this.width, 0, 0, cardType, false, CROP_MARGIN)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        // The shared face state is marked FINISHED before the cancel is reported.
        AppContext.getInstance().setFaceState(TaskState.FINISHED);
        if (NorrilinAndroidMobileSDKController.getInstance() != null) {
            // No image exists yet, so the cancel carries null bitmaps and an empty map.
            NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCancelCapture(null, new HashMap<String, Object>(), null);
        }
        finish();
    }
}
