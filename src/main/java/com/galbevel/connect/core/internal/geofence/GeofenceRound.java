/*
 * Runs one watch round through three callbacks in order. onResult decides whether a location is
 * needed, and onLocation stores it on the scheduler and hands the fence request off with this
 * round as its completion listener. onComplete then ends the round and reports true to the
 * optional caller callback.
 */
package com.galbevel.connect.core.internal.geofence;

import android.location.Location;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class GeofenceRound implements OnCompleteListener<Void>, GeofenceScheduler.LocationCallback, GeofenceScheduler.BooleanCallback {

    private GeofenceScheduler scheduler;
    private GeofenceScheduler.BooleanCallback callback;

    GeofenceRound(GeofenceScheduler scheduler, GeofenceScheduler.BooleanCallback callback) {
        this.scheduler = scheduler;
        this.callback = callback;
    }

    @Override
    public final void onResult(boolean shouldGetFences) {
        // Job.start passes whether the store holds any fence; without one the caller hears false
        // at once and no location is asked for.
        if (shouldGetFences) {
            scheduler.requestLocationUpdates(this);
        } else {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    @Override
    public final void onLocation(Location location) {
        scheduler.setLastLocation(location);
        scheduler.finishRequest(this);
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        // Clears the scheduler's stored location before the caller hears the result, so the next
        // round fetches its own.
        scheduler.onRequestComplete();

        if (callback != null) {
            callback.onResult(true);
        }
    }
}
