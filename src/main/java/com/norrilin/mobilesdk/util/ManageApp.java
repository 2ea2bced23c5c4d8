/*
 * Application subclass that keeps a static reference to itself and converts a JSON array of
 * numbers into bytes. onCreate replaces the eagerly built instance with the one the platform
 * creates, so getInstance returns the running application only once onCreate has run.
 */
package com.norrilin.mobilesdk.util;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageApp extends Application {

    private static final String tag = ManageApp.class.getName();
    private static ManageApp instance = new ManageApp();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static ManageApp getInstance() {
        if (instance == null) {
            instance = new ManageApp();
        }
        return instance;
    }

    /**
     * Each element is read as an int and narrowed to a byte, so 255 becomes -1 and 256 becomes 0.
     * Returns null when path is missing or not an array; if a later element is not a number, the
     * partly filled array is returned with the remaining entries zero.
     */
    public byte[] jsonArrayToBytes(JSONObject jb, String path) {

        byte[] arr = null;
        try {
            JSONArray asArr = jb.getJSONArray(path);
            arr = new byte[asArr.length()];

            for (int i = 0; i < asArr.length(); i++) {
                arr[i] = (byte) asArr.getInt(i);
            }

        } catch (JSONException je) {
            Utils.logMessage(tag, je.getMessage());
        }
        return arr;
    }
}
