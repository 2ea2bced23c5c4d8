/*
 * Persists session, user and dealer-configuration values in the application's default
 * SharedPreferences, through static setter/getter pairs keyed by the string constants below.
 * Primitive values go straight to the typed put/get calls. Login, authorized-document and
 * dealer-settings responses are serialized to JSON with Gson on write and parsed back on read.
 * Every setter commits with apply(), so the in-memory store reflects the change at once while the
 * disk write happens in the background. Each getter supplies its own default when a key is absent,
 * and deletePreferences wipes the whole default file.
 */
package com.zalleno.mobileapp.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zalleno.mobileapp.network.responsepojo.AuthorizedDocumentResponse;
import com.zalleno.mobileapp.network.responsepojo.DealerSettingsResponse;
import com.zalleno.mobileapp.network.responsepojo.LoginResponse;
import com.google.gson.Gson;

/**
 * Holds no state of its own: every call looks up the default preferences for the given Context
 * afresh, so any Context of the same application sees the same values.
 */
public class Preferences {

    /*********************************************************************************************************************************************
     * PREFERENCE FILE CONSTANTS
     */

    public static String APP_PREFERENCES = "ZALLENO_PREFERENCES";

    /**
     * Keys are public and non-final. Reassigning one at runtime changes which entry every accessor
     * below reads and writes, and a value stored under the old key is no longer reached.
     */
    public static String DEALER_ID = "DEALERID";
    public static String HAS_DEALER_SETTINGS = "HASDEALERSETTINGS";
    public static String HAS_NEW_DEALER_SETTINGS = "HASNEWDEALERSETTINGS";
    public static String HAS_AUTHORIZED_DOCUMENT = "HASAUTHORIZEDDOCUMENT";
    public static String HAS_VALID_DOCUMENT = "HASVALIDDOCUMENT";
    public static String IS_LOGGED_IN = "ISLOGGEDIN";
    public static String SECURITY_TOKEN = "SECURITYTOKEN";
    public static String TOKEN_EXPIRY_TIMESTAMP = "TOKENEXPIRYTIMESTAMP";
    public static String TOTAL_SOLUTION = "TOTALSOLUTION";
    public static String USER_AUTH = "USER_AUTH";
    public static String USER_ID = "USERID";
    public static String USER_TYPE = "USERTYPE";
    public static String USER_NAME = "USERNAME";
    public static String PASSWORD = "PASSWORD";
    public static String AUTHORIZED_DOCUMENTS = "DOCUMENTS";
    public static String EMAIL = "EMAIL";

    /**
     * Keys for per-field requirement flags and for the dealer settings JSON; each flag reads back
     * false until a setter stores true.
     */
    public static String EMAIL_REQUIRED = "EMAILREQUIRED";
    public static String WORK_PHONE_REQUIRED = "WORKPHONEREQUIRED";
    public static String HOME_PHONE_REQUIRED = "HOMEPHONEREQUIRED";
    public static String MOBILE_PHONE_REQUIRED = "MOBILEPHONEREQUIRED";
    public static String STOCK_REQUIRED = "STOCKREQUIRED";
    public static String NEW_USED_REQUIRED = "NEWUSEDREQUIRED";
    public static String DEALER_SETTINGS = "DEALERSETTINGS";
    public static String SCANNER_TYPE = "SCANNERTYPE";

    /**
     * Serializes the login response to JSON and stores it under USER_AUTH. Gson turns a null
     * argument into the text null, which is non-empty, so that text is stored and getUserAuth
     * later parses it back to null. Any serialization failure is only printed, and the value
     * stored earlier stays in place.
     */
    public static void setUserAuth(Context context, LoginResponse loginResponse) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(loginResponse);

            if (!TextUtils.isEmpty(json)) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(USER_AUTH, json);
                // apply() returns before the disk write finishes, but a getUserAuth call made
                // right after already sees the new JSON because the in-memory map updates
                // immediately.
                editor.apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null in two cases: when nothing is stored, because the empty-string default fails
     * the isEmpty check, or when the stored text cannot be parsed as a LoginResponse. Parse errors
     * are printed, not thrown. Each call builds a new object, so edits to it are not saved until
     * it is passed back to setUserAuth.
     */
    public static LoginResponse getUserAuth(Context context) {
        LoginResponse loginResponse = null;

        try {
            Gson gson = new Gson();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String json = prefs.getString(USER_AUTH, "");

            if (!TextUtils.isEmpty(json)) {
                loginResponse = gson.fromJson(json, LoginResponse.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return loginResponse;
    }

    /**
     * Stores the login state as an int rather than a boolean; getIsLoggedIn answers 0 until
     * something is stored, and again after deletePreferences.
     */
    public static void setIsLoggedIn(Context context, int isLoggedIn) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(IS_LOGGED_IN, isLoggedIn);
        editor.apply();
    }

    /**
     * Unlike the JSON getters, this has no try/catch. If IS_LOGGED_IN ever held a non-int value,
     * getInt would throw ClassCastException to the caller, and the same holds for the other plain
     * typed getters.
     */
    public static int getIsLoggedIn(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(IS_LOGGED_IN, 0);
    }

    public static void setUserId(Context context, int userId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(USER_ID, userId);
        editor.apply();
    }

    /**
     * Returns -1 when no user id has been stored, so an absent id cannot be told apart from a
     * stored value of -1.
     */
    public static int getUserId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(USER_ID, -1);
    }

    public static void setDealerId(Context context, int dealerId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(DEALER_ID, dealerId);
        editor.apply();
    }

    /**
     * Like getUserId, returns -1 when absent; a caller checking for a missing dealer must compare
     * against -1, not 0.
     */
    public static int getDealerId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(DEALER_ID, -1);
    }

    public static void setUserType(Context context, String userType) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_TYPE, userType);
        editor.apply();
    }

    /**
     * An absent user type reads back as an empty string, never null. Storing null through
     * setUserType removes the key, so the next read again yields the empty string.
     */
    public static String getUserType(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(USER_TYPE, "");
    }

    public static void setUserName(Context context, String userName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_NAME, userName);
        editor.apply();
    }

    public static String getUserName(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(USER_NAME, "");
    }

    /**
     * Writes the text as given into the same preferences file as the other values; getPassword
     * returns an empty string when nothing is stored.
     */
    public static void setPassword(Context context, String pwd) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PASSWORD, pwd);
        editor.apply();
    }

    public static String getPassword(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(PASSWORD, "");
    }

    public static void setEmailRequired(Context context, boolean emailRequired) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(EMAIL_REQUIRED, emailRequired);
        editor.apply();
    }

    public static boolean getEmailRequired(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(EMAIL_REQUIRED, false);
    }

    public static void setWorkPhoneRequired(Context context, boolean workPhoneRequired) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(WORK_PHONE_REQUIRED, workPhoneRequired);
        editor.apply();
    }

    public static boolean getWorkPhoneRequired(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(WORK_PHONE_REQUIRED, false);
    }

    public static void setHomePhoneRequired(Context context, boolean homePhoneRequired) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HOME_PHONE_REQUIRED, homePhoneRequired);
        editor.apply();
    }

    public static boolean getHomePhoneRequired(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(HOME_PHONE_REQUIRED, false);
    }

    public static void setMobilePhoneRequired(Context context, boolean mobilePhoneRequired) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(MOBILE_PHONE_REQUIRED, mobilePhoneRequired);
        editor.apply();
    }

    public static boolean getMobilePhoneRequired(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(MOBILE_PHONE_REQUIRED, false);
    }

    public static void setStockRequired(Context context, boolean stockRequired) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(STOCK_REQUIRED, stockRequired);
        editor.apply();
    }

    public static boolean getStockRequired(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(STOCK_REQUIRED, false);
    }

    public static void setNewUsedRequired(Context context, boolean newUsedRequired) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NEW_USED_REQUIRED, newUsedRequired);
        editor.apply();
    }

    public static boolean getNewUsedRequired(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(NEW_USED_REQUIRED, false);
    }

    public static void setScannerType(Context context, int scannerType) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SCANNER_TYPE, scannerType);
        editor.apply();
    }

    /**
     * Returns 0 when no scanner type has been stored; this class gives the numbers no meaning, so
     * callers decide what each value selects.
     */
    public static int getScannerType(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(SCANNER_TYPE, 0);
    }

    public static void setSecurityToken(Context context, String securityToken) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SECURITY_TOKEN, securityToken);
        editor.apply();
    }

    /**
     * Unlike getUserName, this returns null when absent, so callers must null-check the token.
     * setSecurityToken(null) removes the key and so also yields null.
     */
    public static String getSecurityToken(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(SECURITY_TOKEN, null);
    }

    /**
     * Follows the same pattern as setUserAuth, using the AUTHORIZED_DOCUMENTS key, whose stored
     * name is DOCUMENTS. The separate HAS_AUTHORIZED_DOCUMENT flag is not updated here.
     */
    public static void setAuthorizedDocuments(Context context, AuthorizedDocumentResponse authorizedDocumentResponse) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(authorizedDocumentResponse);

            if (!TextUtils.isEmpty(json)) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AUTHORIZED_DOCUMENTS, json);
                editor.apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored or parsing fails, regardless of
     * getHasAuthorizedDocument, which may still report true.
     */
    public static AuthorizedDocumentResponse getAuthorizedDocuments(Context context) {
        AuthorizedDocumentResponse authorizedDocumentResponse = null;

        try {
            Gson gson = new Gson();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String json = prefs.getString(AUTHORIZED_DOCUMENTS, "");

            if (!TextUtils.isEmpty(json)) {
                authorizedDocumentResponse = gson.fromJson(json, AuthorizedDocumentResponse.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return authorizedDocumentResponse;
    }

    /**
     * Stores the dealer settings as JSON under DEALER_SETTINGS; like the other JSON setters, it
     * touches neither HAS_DEALER_SETTINGS nor HAS_NEW_DEALER_SETTINGS.
     */
    public static void setDealerSettings(Context context, DealerSettingsResponse dealerSettingsResponse) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(dealerSettingsResponse);

            if (!TextUtils.isEmpty(json)) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(DEALER_SETTINGS, json);
                editor.apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a fresh DealerSettingsResponse on each call, so every read costs a Gson parse; null
     * means absent or unparseable.
     */
    public static DealerSettingsResponse getDealerSettings(Context context) {
        DealerSettingsResponse dealerSettingsResponse = null;

        try {
            Gson gson = new Gson();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String json = prefs.getString(DEALER_SETTINGS, "");

            if (!TextUtils.isEmpty(json)) {
                dealerSettingsResponse = gson.fromJson(json, DealerSettingsResponse.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dealerSettingsResponse;
    }

    /**
     * Plain boolean under TOTAL_SOLUTION, reading back false when absent.
     */
    public static void setTotalSolution(Context context, boolean totalSolution) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(TOTAL_SOLUTION, totalSolution);
        editor.apply();
    }

    public static boolean getTotalSolution(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(TOTAL_SOLUTION, false);
    }


    /**
     * Stores the expiry as a long exactly as passed; this class never compares it to the clock, so
     * callers decide whether the token has expired.
     */
    public static void setTokenExpiryTimestamp(Context context, long expires) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(TOKEN_EXPIRY_TIMESTAMP, expires);
        editor.apply();
    }

    /**
     * Returns -1 when absent. A check of the form expiry < now therefore treats a missing
     * timestamp as already past; for example, -1 < 1000 is true.
     */
    public static long getTokenExpiryTimestamp(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(TOKEN_EXPIRY_TIMESTAMP, -1);
    }

    /**
     * clear() removes every entry in the default preferences file, not only the keys named here.
     * Login data, flags and cached JSON therefore all reset to their getter defaults: -1, 0,
     * false, an empty string or null.
     */
    public static void deletePreferences(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Flags stand apart from the data they describe: setting HAS_DEALER_SETTINGS does not store or
     * check any DealerSettingsResponse.
     */
    public static void setHasDealerSettings(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HAS_DEALER_SETTINGS, value);
        editor.apply();
    }

    public static boolean getHasDealerSettings(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(HAS_DEALER_SETTINGS, false);
    }

    /**
     * Uses a separate key from HAS_DEALER_SETTINGS; the two flags are stored and read
     * independently, and nothing here makes one imply the other.
     */
    public static void setHasNewDealerSettings(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HAS_NEW_DEALER_SETTINGS, value);
        editor.apply();
    }

    public static boolean getHasNewDealerSettings(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(HAS_NEW_DEALER_SETTINGS, false);
    }

    public static void setHasAuthorizedDocument(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HAS_AUTHORIZED_DOCUMENT, value);
        editor.apply();
    }

    public static boolean getHasAuthorizedDocument(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(HAS_AUTHORIZED_DOCUMENT, false);
    }

    public static void setEmail(Context context, String email) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EMAIL, email);
        editor.apply();
    }

    /**
     * Returns null when absent, like getSecurityToken, rather than an empty string as getUserName
     * does.
     */
    public static String getEmail(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(EMAIL, null);
    }

    /**
     * Another independent boolean; it reads back false until it is set, and again after
     * deletePreferences.
     */
    public static void setHasValidDocument(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HAS_VALID_DOCUMENT, value);
        editor.apply();
    }

    public static boolean getHasValidDocument(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(HAS_VALID_DOCUMENT, false);
    }
}
