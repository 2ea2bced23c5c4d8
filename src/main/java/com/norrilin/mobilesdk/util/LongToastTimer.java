/*
 * A CountDownTimer that keeps a toast on screen by showing it again on each tick and cancelling it
 * when the countdown ends.
 */
package com.norrilin.mobilesdk.util;

import android.os.CountDownTimer;

/**
 * Reshows the toast on each tick and hides it at the end, unless longToast is cancelled.
 */
final class LongToastTimer extends CountDownTimer {
    /**
     * Must be set before the timer starts, since both callbacks dereference it directly.
     */
    LongToast longToast;

    protected LongToastTimer() {
        super(0L, 0L);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Once cancelled, neither callback touches the toast.
        if(longToast.cancelled) {
            return;
        }
        longToast.toast.show();
    }

    @Override
    public void onFinish() {
        if(longToast.cancelled) {
            return;
        }
        longToast.toast.cancel();
    }
}
