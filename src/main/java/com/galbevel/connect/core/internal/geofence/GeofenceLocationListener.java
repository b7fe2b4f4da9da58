/*
 * Gets a location for a geofence round by first trying the result of a last-known-location
 * request. When that fails or yields null, it puts a new LocationTracker on the scheduler,
 * registers itself as the tracker's callback and connects it. The first update it hears is then
 * passed on to the round's callback.
 */
package com.galbevel.connect.core.internal.geofence;

import android.location.Location;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galbevel.connect.core.internal.monitoring.LocationTracker;

final class GeofenceLocationListener implements OnCompleteListener<Location>, LocationTracker.LocationChangeCallback {

    private GeofenceScheduler scheduler;
    private GeofenceScheduler.LocationCallback callback;

    GeofenceLocationListener(GeofenceScheduler scheduler, GeofenceScheduler.LocationCallback callback) {
        this.scheduler = scheduler;
        this.callback = callback;
    }


    @Override
    public final void onComplete(@NonNull Task<Location> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            callback.onLocation(task.getResult());
        } else {
            // The tracker is stored on the scheduler first, because onLocationUpdate reads it back
            // from there rather than from a field here.
            scheduler.setTracker(new LocationTracker(scheduler.getContext()));
            scheduler.getTracker().setCallback(this);
            scheduler.getTracker().connectClient();
        }
    }

    @Override
    public final void onLocationUpdate(Location oldLoc, Location newLoc) {
        // The tracker must be read from the scheduler before it is cleared below; the callback
        // then receives the first argument of the update.
        scheduler.getTracker().startLocationUpdates();
        scheduler.setTracker(null);
        callback.onLocation(oldLoc);
    }
}
