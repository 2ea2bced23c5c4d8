/*
 * Every accessor opens the same private preferences file afresh, through the context that
 * ScanResultActivity holds, so that context must be in place before any of them runs. Setters use
 * apply, which updates the in-memory copy at once and writes to disk in the background, so a get
 * right after a set already sees the new value.
 */
package com.lanvetec.library;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's stored values (API key, licence flag, device name, user info), kept in its own
 * SharedPreferences file through the application context that ScanResultActivity saves.
 */
public class Utility {
	private static final String PREFERENCES = "IDCheckPreferences";
	private static final String API_KEY = "ApiKey";
	private static final String LICENSE_KEY_ID_CHECK = "LicenseKeyIDCheck";
	private static final String DEVICE_NAME = "DeviceName";

	private static SharedPreferences preferences() {
		return ScanResultActivity.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** Returns the stored API key, or "" when none is stored. */
	public static String getApiKey() {
		return preferences().getString(API_KEY, "");
	}

	/**
	 * Passing null removes the key, so the next getApiKey returns "".
	 */
	public static void setApiKey(String apiKey) {
		preferences().edit().putString(API_KEY, apiKey).apply();
	}

	/** Stored as text, "true" or "false". */
	public static void setLicenseKeyIDCheck(String licenseKeyIDCheck) {
		preferences().edit().putString(LICENSE_KEY_ID_CHECK, licenseKeyIDCheck).apply();
	}

	/** Returns the stored device name, or "" before one is generated. */
	public static String getDeviceName() {
		return preferences().getString(DEVICE_NAME, "");
	}

	/**
	 * The same null rule holds here: null clears the name, and getDeviceName falls back to "".
	 */
	public static void setDeviceName(String deviceName) {
		preferences().edit().putString(DEVICE_NAME, deviceName).apply();
	}

	/** Returns the user info stored under the key ("username", "password"), or null. */
	public static String getUserInfo(String key) {
		return preferences().getString(key, null);
	}

	/**
	 * Values are stored as they are given, so there is nothing to decode: the stored text comes
	 * back unchanged, and null as "".
	 */
	public static String decodeString(String value) {
		return value == null ? "" : value;
	}
}
