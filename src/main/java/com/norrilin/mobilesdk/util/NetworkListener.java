/*
 * Callback for a request task's outcome: the response or error text together with its result code.
 */
package com.norrilin.mobilesdk.util;

/**
 * Hears a request task's end: the body or error text, and the task's result code.
 */
public interface NetworkListener {

    void onResult(String result, int responseCode);
}
