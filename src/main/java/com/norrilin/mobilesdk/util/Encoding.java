/*
 * Base64-encodes bytes; NO_WRAP leaves out the line breaks that Base64 otherwise adds every 76
 * characters.
 */
package com.norrilin.mobilesdk.util;

import android.util.Base64;

/**
 * Base64 for the licence key headers, on one line.
 */
public class Encoding {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
