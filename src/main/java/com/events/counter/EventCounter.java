package com.events.counter;

import android.content.Context;

/**
 * The SDK's event aggregator: while started, counts synchronisation runs and keeps the last monitoring flag.
 */
public final class EventCounter {

    private static Context context;
    private static boolean started;
    private static int count;
    private static int lastFlag;

    private EventCounter() {
    }

    public static synchronized void init(Context appContext) {
        context = appContext.getApplicationContext();
        count = 0;
        lastFlag = 0;
    }

    public static synchronized void start() {
        started = context != null;
    }

    public static synchronized void stop() {
        started = false;
    }

    public static synchronized void increment() {
        if (started) {
            count++;
        }
    }

    public static synchronized void record(int flag) {
        if (started) {
            lastFlag = flag;
        }
    }

}
