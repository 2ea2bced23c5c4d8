/*
 * State shared by a toast and its timer; setting cancelled makes all later timer callbacks do
 * nothing.
 */
package com.norrilin.mobilesdk.util;

import android.widget.Toast;

/**
 * The toast that LongToastTimer shows on each tick, and the flag that stops it.
 */
public class LongToast {

    Toast toast;
    boolean cancelled;
}
