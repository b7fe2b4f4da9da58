package com.events.counter;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.galbevel.connect.core.internal.services.MessageSyncJobService;
import com.galbevel.connect.core.internal.services.MonitorService;

/**
 * The SDK's event aggregator: while started, schedules the message sync job on each synchronisation
 * request and the monitor job at the frequency the monitoring reporter works out; stop cancels them.
 */
public final class EventCounter {

    private static FirebaseJobDispatcher dispatcher;
    private static boolean started;
    private static boolean syncScheduled;
    private static boolean monitorScheduled;

    private EventCounter() {
    }

    public static synchronized void init(Context appContext) {
        dispatcher = new FirebaseJobDispatcher(appContext);
    }

    public static synchronized void start() {
        started = dispatcher != null;
    }

    public static synchronized void stop() {
        started = false;
        if (syncScheduled) {
            syncScheduled = false;
            MessageSyncJobService.cancelJob(dispatcher);
        }
        if (monitorScheduled) {
            monitorScheduled = false;
            MonitorService.cancelMonitor(dispatcher);
        }
    }

    public static synchronized void increment() {
        if (started) {
            MessageSyncJobService.schedule(dispatcher);
            syncScheduled = true;
        }
    }

    public static synchronized void record(int flag) {
        if (started) {
            MonitorService.scheduleMonitor(dispatcher, flag);
            monitorScheduled = true;
        }
    }

}
