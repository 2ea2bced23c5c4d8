/*
 * Two static helpers: one stamps a token expiry half an hour past the device clock, and the other
 * shows a long toast.
 */
package com.zalleno.mobileapp.util;

import android.content.Context;
import android.widget.Toast;

public class Util {

    /** How long a service token is taken to be valid after it is issued. */
    private static final long TOKEN_LIFETIME_MS = 30 * 60 * 1000L;

    /** The epoch-ms time at which a token issued now expires. */
    public static long getExpiryTimeStamp() {
        // For example, at a clock reading of 1,000,000 ms the result is 1,000,000 + 1,800,000 =
        // 2,800,000 ms.
        return System.currentTimeMillis() + TOKEN_LIFETIME_MS;
    }

    public static void showToastMsg(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
