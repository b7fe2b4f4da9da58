package com.galbevel.connect.core.internal.geofence;

/**
 * A round of the geofence scheduler that tells its caller when it is over.
 */
final class GeofenceSchedulerTask implements GeofenceScheduler.BooleanCallback {

    private final GeofenceScheduler scheduler;
    private final GeofenceScheduler.Callback callback;

    GeofenceSchedulerTask(GeofenceScheduler scheduler, GeofenceScheduler.Callback callback) {
        this.scheduler = scheduler;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean watching) {
        callback.onComplete(watching);
    }
}
