/*
 * Thin wrapper over LocationTracker: the constructor builds the tracker and its Play services
 * client and registers the callback, connect starts the client connection, and getLocation reads
 * the shared last stored fix.
 */
package com.galbevel.connect.core.internal.monitoring;

import android.content.Context;
import android.location.Location;

/**
 * Client-facing wrapper for location tracker
 */
public final class LocationService {

    private LocationTracker tracker;

    public LocationService(Context context, LocationTracker.LocationChangeCallback callback) {
        tracker = new LocationTracker(context);
        tracker.setCallback(callback);
    }

    /**
     * Returns the static fix shared by all trackers, or null.
     */
    public final Location getLocation() {
        if (tracker != null && LocationTracker.getLastLocation() != null) {
            return LocationTracker.getLastLocation();
        }
        return null;
    }

    public final void connect() {
        tracker.connectClient();
    }

    public final void startTracking() {
        tracker.startLocationUpdates();
    }
}
