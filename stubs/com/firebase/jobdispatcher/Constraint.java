// Firebase JobDispatcher replacement (not served here): hands jobs on to Android's JobScheduler.
package com.firebase.jobdispatcher;

public final class Constraint {
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
