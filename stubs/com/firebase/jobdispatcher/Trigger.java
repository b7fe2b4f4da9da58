// Firebase JobDispatcher replacement (not served here): hands jobs on to Android's JobScheduler.
package com.firebase.jobdispatcher;

/** A trigger is the execution window in seconds: {start, end}. */
public final class Trigger {
    public static final int[] NOW = {0, 0};

    private Trigger() {
    }

    public static int[] executionWindow(int windowStart, int windowEnd) {
        return new int[]{windowStart, windowEnd};
    }
}
