/*
 * Gives tests one wait loop that runs the main looper before each check, so callbacks posted by
 * background network work are delivered first.
 */
package com.zalleno.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.Supplier;

/**
 * Waits for what the app's network calls bring back: runs the paused main looper and polls for up
 * to ten seconds.
 */
public final class Poll {

    private Poll() {
    }

    /** The first value that is neither null nor false, or null when none comes in time. */
    public static <T> T until(Supplier<T> result) throws InterruptedException {
        // 200 rounds with a 50 ms sleep make the ten-second limit.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = result.get();
            // Boolean.FALSE counts as not yet, so conditions can be polled like values.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
