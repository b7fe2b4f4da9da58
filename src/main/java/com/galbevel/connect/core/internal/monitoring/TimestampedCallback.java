/*
 * Holds an event type together with a timestamp, with read-only access to both.
 */
package com.galbevel.connect.core.internal.monitoring;

import com.galbevel.connect.core.internal.event.EventType;

public final class TimestampedCallback {
    private EventType callback;
    /**
     * Stays 0 when the one-argument constructor is used.
     */
    private long timestamp = 0L;

    public TimestampedCallback(EventType callback) {
        this.callback = callback;
    }

    public TimestampedCallback(EventType callback, long timestamp) {
        this.callback = callback;
        this.timestamp = timestamp;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final EventType getCallback() {
        return this.callback;
    }
}
