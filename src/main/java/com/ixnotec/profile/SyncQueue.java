/*
 * Batches data-collection requests. The first request added to an empty queue schedules a send on
 * the main thread after the interval, and later requests wait for that send. flush, whether run by
 * that timer or called directly, cancels the timer, sends every pending request with null
 * arguments, and empties the queue.
 */
package com.ixnotec.profile;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds data-collection requests and sends them together, once per interval or on flush.
 */
class SyncQueue {

    private final long intervalMs;
    private final List<SyncRequest> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    SyncQueue(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    synchronized void addToQueue(SyncRequest request) {
        pending.add(request);
        // Only the first request starts the timer, so the interval counts from the oldest pending
        // request, not the latest.
        if (pending.size() == 1) {
            handler.postDelayed(sendTask, intervalMs);
        }
    }

    synchronized void flush() {
        // Cancelling first stops a timed flush from also running after a direct one.
        handler.removeCallbacks(sendTask);
        for (SyncRequest request : pending) {
            request.makeRequest(null, null);
        }
        pending.clear();
    }
}
