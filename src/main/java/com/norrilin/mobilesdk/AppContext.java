/*
 * Keeps process-wide state for a capture flow in one shared instance made lazily by getInstance():
 * four TaskState slots set to NEVER_STARTED on creation, an active flag, a facial flag and a back
 * camera. The TaskState accessors are synchronized on the instance, while the camera and boolean
 * accessors are not. getCamera opens the camera once and returns that same object until
 * releaseCamera tears it down and clears the field, after which the next getCamera opens it again.
 */
package com.norrilin.mobilesdk;

import android.hardware.Camera;

public class AppContext {

    private static AppContext instance;

    private Camera camera;

    private boolean active = false;

    private TaskState frontState = null;

    private TaskState backState = null;

    private TaskState faceState = null;

    private TaskState dataState = null;

    private boolean facialRecognized = false;

    private AppContext() {
        frontState = TaskState.NEVER_STARTED;
        backState = TaskState.NEVER_STARTED;
        faceState = TaskState.NEVER_STARTED;
        dataState = TaskState.NEVER_STARTED;
    }

    /**
     * Scans camera indexes in order and returns the first whose facing is back; with no back
     * camera, or no cameras at all, it falls back to 0. Example: front camera at 0 and back at 1
     * gives 1.
     */
    private int findBackCameraId() {
        int cameraId = 0;
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = camIdx;
                break;
            }
        }
        return cameraId;
    }

    public synchronized void setFaceState(TaskState faceState) {
        this.faceState = faceState;
    }

    public synchronized void setFrontState(TaskState frontState) {
        this.frontState = frontState;
    }

    public synchronized TaskState getFrontState() {
        return frontState;
    }

    public static AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public synchronized TaskState getBackState() {
        return backState;
    }

    public synchronized void setDataState(TaskState dataState) {
        this.dataState = dataState;
    }

    public synchronized TaskState getDataState() {
        return dataState;
    }

    public synchronized TaskState getFaceState() {
        return faceState;
    }

    /**
     * Each teardown step has its own try, so a throwing stopPreview or setPreviewCallback does not
     * skip release; the finally clears the field even if release throws, so the next getCamera
     * opens a fresh camera.
     */
    public void releaseCamera() {
        if (this.camera != null) {
            try {
                this.camera.stopPreview();
            } catch (Exception ignored) {
            }
            try {
                this.camera.setPreviewCallback(null);
            } catch (Exception ignored) {
            }
            try {
                this.camera.release();
            } catch (Exception ignored) {
            } finally {
                this.camera = null;
            }
        }
    }

    public synchronized void setBackState(TaskState backState) {
        this.backState = backState;
    }

    /**
     * If Camera.open throws, the exception is swallowed and null is returned, and the next call
     * tries to open again.
     */
    public Camera getCamera() {
        if (this.camera == null) {
            try {
                this.camera = Camera.open(findBackCameraId());
            } catch (Exception ignored) {
            }
        }
        return this.camera;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setFacialRecognized(boolean facialRecognized) {
        this.facialRecognized = facialRecognized;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Returns the flag written by setFacialRecognized.
     */
    public boolean getFaceLivelinessDetection() {
        return this.facialRecognized;
    }
}
