/*
 * Per-app monitoring that keeps at most one SessionListener and one LocationTracker alive,
 * according to the event policy loaded from MonitoringReporter. start passes every loaded event to
 * send. send reloads the policy, then creates or tears down each watcher as its event is now
 * enabled or disabled. The watchers call back through the static helpers: getEvents lets
 * SessionListener re-check the policy, getContext supplies the context, and sendEvent and
 * sendValue forward maps to MonitoringInitializer.send.
 */
package com.galbevel.connect.core.internal.services;

import android.content.Context;

import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.internal.crypto.DateUtils;
import com.galbevel.connect.core.internal.crypto.MonitoringReporter;
import com.galbevel.connect.core.internal.event.EventType;
import com.galbevel.connect.core.internal.monitoring.ActivityLifecycleTracker;
import com.galbevel.connect.core.internal.monitoring.LocationTracker;
import com.galbevel.connect.core.internal.monitoring.MonitoringInitializer;
import com.galbevel.connect.core.internal.monitoring.TimestampedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The monitoring of one app: watches the events that the policy enables (sessions, location) and sends
 * their changes to the profile.
 */
public final class MonitorConnection {

    private final Context context;
    /**
     * This starts as an empty list and is replaced on each send, so getEvents returns the policy
     * from the latest send.
     */
    private List<TimestampedCallback> events = new ArrayList<>();
    private SessionListener sessionListener;
    private LocationTracker locationTracker;

    public MonitorConnection(Context context) {
        this.context = context;
    }

    /** Watches the events that the reporter stored as enabled. */
    public final void start(MonitoringReporter reporter) {
        // Every loaded event is passed as changed, so each enabled watcher gets created on start.
        send(MonitoringReporter.loadEvents());
    }

    /** Starts or stops watching each given event, as the stored policy now enables it. */
    public final synchronized void send(List<TimestampedCallback> changed) {
        // The policy is reloaded before the loop, so both isEventEnabled here and
        // SessionListener's later check use the new list.
        events = MonitoringReporter.loadEvents();
        for (TimestampedCallback event : changed) {
            boolean enable = MonitoringReporter.isEventEnabled(events, event.getCallback());
            if (event.getCallback() == EventType.SESSION) {
                // The null checks make repeated enables and disables no-ops. Event types other
                // than SESSION and LOCATION are ignored.
                if (enable && sessionListener == null) {
                    sessionListener = new SessionListener(this);
                    ActivityLifecycleTracker.getInstance(context).addListener(sessionListener);
                } else if (!enable && sessionListener != null) {
                    // The same instance that was added is removed before the field is cleared, so
                    // the tracker drops exactly this listener.
                    ActivityLifecycleTracker.getInstance(context).removeListener(sessionListener);
                    sessionListener = null;
                }
            } else if (event.getCallback() == EventType.LOCATION) {
                if (enable && locationTracker == null) {
                    locationTracker = new LocationTracker(context);
                    locationTracker.setCallback(new LocationMonitorCallback(this));
                    locationTracker.connectClient();
                } else if (!enable && locationTracker != null) {
                    // Clearing the callback stops LocationMonitorCallback from receiving locations
                    // through this tracker, even if something else still holds a reference to the
                    // tracker.
                    locationTracker.setCallback(null);
                    locationTracker = null;
                }
            }
        }
    }

    static List<TimestampedCallback> getEvents(MonitorConnection connection) {
        return connection.events;
    }

    static Context getContext(MonitorConnection connection) {
        return connection.context;
    }

    /** The time a session event carries. */
    static String sessionTime() {
        // The value is DateUtils.now() as a string. SessionListener puts it into each foreground
        // event.
        return String.valueOf(DateUtils.now());
    }

    static void sendEvent(MonitorConnection connection, HashMap<String, Object> event, String type,
                            ICUpdateProfileDataCallback callback) {
        // The caller supplies the map and the type string, which are passed through unchanged.
        MonitoringInitializer.send(connection.context, event, type, callback);
    }

    static void sendValue(MonitorConnection connection, EventType type, String value,
                            ICUpdateProfileDataCallback callback) {
        // The value is wrapped in a one-entry map keyed by type.toString(), and an empty type
        // string is sent.
        HashMap<String, Object> event = new HashMap<>();
        event.put(type.toString(), value);
        MonitoringInitializer.send(connection.context, event, "", callback);
    }
}
