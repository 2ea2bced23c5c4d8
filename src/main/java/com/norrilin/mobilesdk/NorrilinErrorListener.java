/*
 * A single callback carries every failure as a numeric code with its text.
 */
package com.norrilin.mobilesdk;

/**
 * Hears the SDK's failures: the error code and its message.
 */
public interface NorrilinErrorListener {

    void didFailWithError(int code, String message);
}
