package com.norrilin.mobilesdk.util;

import android.widget.Toast;

/**
 * The toast that LongToast$1 shows on each tick, and the flag that stops it.
 */
public class LongToast {

    Toast toast;
    boolean cancelled;
}
