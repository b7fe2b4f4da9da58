// Firebase JobDispatcher replacement (not served here): hands jobs on to Android's JobScheduler.
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int UNTIL_NEXT_BOOT = 1;
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
