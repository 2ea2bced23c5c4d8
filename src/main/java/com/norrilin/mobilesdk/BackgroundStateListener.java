/*
 * Tracks whether the app counts as foreground through one shared instance. cancelTimer stops any
 * pending task and clears the flag at once, and startTimer sets the flag back to true only 1500 ms
 * later on a Timer thread. A second startTimer cancels the earlier timer, so only the latest
 * schedule can fire.
 */
package com.norrilin.mobilesdk;

import java.util.Timer;
import java.util.TimerTask;

public class BackgroundStateListener {

    private static BackgroundStateListener instance;

    /**
     * Volatile because the timer thread writes it and other threads read it.
     */
    public volatile boolean foreground = true;

    private Timer timer;

    private TimerTask timerTask;

    private final long timeoutMillis = 1500;

    private BackgroundStateListener() {

    }

    public void startTimer() {
        //schedule the timer, after the specified amount of time the TimerTask will run
        if (this.timer != null) {
            this.timer.cancel();
        }
        // A new Timer is needed because a cancelled Timer cannot schedule further tasks.
        this.timer = new Timer();
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                foreground = true;
            }
        };
        timer.schedule(this.timerTask, timeoutMillis);
    }

    public static BackgroundStateListener getInstance() {
        if (instance == null) {
            instance = new BackgroundStateListener();
        }
        return instance;
    }

    public void cancelTimer() {
        if (this.timerTask != null) {
            this.timerTask.cancel();
        }
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.foreground = false;
    }
}
