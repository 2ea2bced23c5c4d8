/*
 * Builds the JSON request headers and checks whether the stored service token has expired; both
 * methods are static and share no state.
 */
package com.zalleno.mobileapp.util;

import android.content.Context;

import com.zalleno.mobileapp.network.Preferences;

import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

public class NetworkUtils {

    public static HashMap<String, String> getHeaders() {
        // A new random UUID per call gives each request a distinct UniqueId header.
        String guid = UUID.randomUUID().toString();
        guid = guid.toLowerCase();

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("accept", "application/json");
        headers.put("API-Access-Key", "YOUR_API_ACCESS_KEY");
        headers.put("ApplicationId", "Android");
        headers.put("UniqueId", guid);

        return headers;
    }

    public static boolean checkServiceTokenExpired(Context context) {
        long mesTokenExpiryTimeStamp = Preferences.getTokenExpiryTimestamp(context);
        long curTimeStamp = Calendar.getInstance().getTimeInMillis();
        // Both values are epoch milliseconds, and equality counts as expired: with now 1000 and
        // expiry 1000 this returns true.
        if (curTimeStamp >= mesTokenExpiryTimeStamp) {
            return true;
        } else {
            return false;
        }
    }
}
