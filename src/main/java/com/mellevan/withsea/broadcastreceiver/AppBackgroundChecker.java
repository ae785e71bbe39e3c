package com.mellevan.withsea.broadcastreceiver;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tracks whether the app went to the background between activity transitions.
 * {@link #startActivityTransitionTimer} marks the app as in background after a short delay,
 * {@link #stopActivityTransitionTimer} cancels that and marks it as in foreground.
 * Call {@link #wasInBackground} to query the status of the AppBackgroundChecker.
 **/
public class AppBackgroundChecker {

    /**
     * A transition shorter than this (500 ms) leaves the app in foreground; only a longer gap
     * flips the flag to background.
     */
    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 500;

    private boolean background;
    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;
    private static AppBackgroundChecker instance = null;

    private AppBackgroundChecker() {
        // Starts as background, so wasInBackground reports true until the first
        // stopActivityTransitionTimer call.
        background = true;
    }

    public static AppBackgroundChecker getInstance() {
        if (instance == null)
            instance = new AppBackgroundChecker();
        return instance;
    }

    public void startActivityTransitionTimer() {
        // A fresh Timer on each call; the previous one is only cancelled by
        // stopActivityTransitionTimer.
        this.mActivityTransitionTimer = new Timer();
        this.mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                background = true;
            }
        };

        this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public void stopActivityTransitionTimer() {
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        // Set after cancelling, so a pending task cannot flip the flag back to background once
        // this returns.
        background = false;
    }

    public boolean wasInBackground() {
        return background;
    }
}
