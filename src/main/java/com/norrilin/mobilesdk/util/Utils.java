/*
 * Static helpers for capture code. They check the device's manufacturer, model and device strings
 * from Build, report network connectivity, scan camera characteristics and take a memory snapshot.
 * Three drawables are held in plain static fields with getters and setters. Each getter returns
 * null until its setter has been called, and the stored value is shared by the whole process.
 */
package com.norrilin.mobilesdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

public class Utils {
    private static final List<String> knownLegacyModels = Arrays.asList("GT-I9300");
    private static final List<String> emptyModelList = Arrays.asList();

    /**
     * Considers only the active network. It returns false when there is none, and true while that
     * network is connected or still connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean isElephoneDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("Elephone");
    }

    /**
     * Upper-cases the trimmed model, then looks for SM-G935 before SM-G930, and requires an
     * accepted character right after the number. For example, "sm-g930f" becomes "SM-G930F" and
     * fails on F, while "SM-G935A" passes.
     */
    public static boolean isSamsungGalaxyS7() {
        String model = Build.MODEL;
        if (model == null)
            return false;
        model = model.trim().toUpperCase();
        if (model.equalsIgnoreCase("")) {
            return false;
        }
        if ((!model.contains("SM-G935") && !model.contains("SM-G930"))) {
            return false;
        }
        int editionIndexS7Edge = model.indexOf("SM-G935");
        // A model string containing both numbers is judged by the SM-G935 suffix alone.
        if (editionIndexS7Edge != -1) {
            return hasModelSuffix(model, "SM-G935");
        }
        int editionIndex = model.indexOf("SM-G930");
        if (editionIndex != -1) {
            return hasModelSuffix(model, "SM-G930");
        }

        return false;
    }

    /**
     * Reads the character right after the last occurrence of modelNumber and returns false when
     * nothing follows it. For "SM-G930R4" the index is 7, the next character is R and "R4"
     * matches. For "SM-G930R" the string ends too early, so the result is false.
     */
    private static boolean hasModelSuffix(String model, String modelNumber) {
        int editionIndex = model.lastIndexOf(modelNumber) + modelNumber.length();
        if (model.length() > editionIndex) {
            String nextChar = model.substring(editionIndex, editionIndex + 1);
            // Accepts a model number followed by A, P, V or R4
            return nextChar.equalsIgnoreCase("A") || nextChar.equalsIgnoreCase("P") ||
                    nextChar.equalsIgnoreCase("V")
                    || (nextChar.equalsIgnoreCase("R") && model.length() > editionIndex + 1 && model.substring(editionIndex, editionIndex + 2).equalsIgnoreCase("R4"));
        }
        return false;
    }

    /**
     * True when either the manufacturer check or the series check below matches.
     */
    public static boolean isProblematicDevice() {
        return isElephoneDevice() || isSonyXperia();
    }

    public static boolean isNexus9Or10() {
        return Build.MODEL.equalsIgnoreCase("Nexus 9") || Build.MODEL.equalsIgnoreCase("Nexus 10");
    }

    public static boolean isMotorolaShamu() {
        return Build.MANUFACTURER.equalsIgnoreCase("motorola") && Build.DEVICE.equalsIgnoreCase("shamu");
    }

    /**
     * Case-insensitive substring checks. The manufacturer must contain the brand string, and
     * either the device name or the model name must contain the series string.
     */
    public static boolean isSonyXperia() {
        return Build.MANUFACTURER.toLowerCase().contains("sony") &&
                (Build.DEVICE.toLowerCase().contains("xperia") || Build.MODEL.toLowerCase().contains("xperia"));
    }

    /**
     * Returns false below Android M and for two named models, and true for one named model.
     * Otherwise it returns true only if some front-facing camera reports FULL hardware level. A
     * CameraAccessException ends the scan with false.
     */
    public static Boolean hasLimitedBackCamera(Activity activity) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.MODEL.equals("Nexus 9") || Build.MODEL.equals("Nexus 5X")){
            return false;
        }
        if(Build.MODEL.equals("Nexus 6P")){
            return true;
        }

        CameraManager cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics;
                characteristics = cameraManager.getCameraCharacteristics(cameraId);
                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Cameras with unknown or non-front facing are skipped. The first front camera at
                // FULL level returns true at once.
                if ((lensFacing != null) && (lensFacing == CameraCharacteristics.LENS_FACING_FRONT)) {
                    Integer level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    if(level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                        return true;
                    }else{
                        // Front cameras below FULL are passed to logMessage, which discards the
                        // text.
                        logMessage("Img", "INFO_SUPPORTED_HARDWARE_LEVEL "+characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
                    }

                }
            }
        } catch (CameraAccessException e) {
        }

        return false;
    }

    public static void logMessage(String tag, String message){
        // Logging is disabled
    }

    private static Drawable barcodeImage;
    private static Drawable flashlightOnDrawable;
    private static Drawable flashlightOffDrawable;

    public static Drawable getFlashlightOffDrawable() {
        return flashlightOffDrawable;
    }

    public static void setFlashlightOffDrawable(Drawable flashlightOffDrawable) {
        Utils.flashlightOffDrawable = flashlightOffDrawable;
    }

    public static Drawable getFlashlightOnDrawable() {
        return flashlightOnDrawable;
    }

    public static void setFlashlightOnDrawable(Drawable flashlightOnDrawable) {
        Utils.flashlightOnDrawable = flashlightOnDrawable;
    }

    public static Drawable getBarcodeImage() {
        return barcodeImage;
    }

    public static void setBarcodeImage(Drawable barcodeImage) {
        Utils.barcodeImage = barcodeImage;
    }

    /**
     * Fills a new MemoryInfo from the ActivityManager. It holds available and total memory and the
     * low-memory flag as they stood at the moment of the call.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInf = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInf);
        return memInf;
    }
}
