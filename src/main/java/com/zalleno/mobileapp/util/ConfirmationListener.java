/*
 * Callback with two outcomes: confirmation or a request to retry.
 */
package com.zalleno.mobileapp.util;

public interface ConfirmationListener {
    void confimed();
    void retry();
}
