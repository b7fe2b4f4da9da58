// Firebase JobDispatcher replacement (not served here): hands jobs on to Android's JobScheduler.
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final int DEFAULT_EXPONENTIAL = 1;

    private RetryStrategy() {
    }
}
