package com.norrilin.mobilesdk.detect;

/**
 * The manual card capture screen that showManualCameraInterface starts. Only the class so far; the
 * screen itself comes with the capture screens.
 */
public class Camera2CardDetectManual extends CameraCardDetectActivityBase {
}
