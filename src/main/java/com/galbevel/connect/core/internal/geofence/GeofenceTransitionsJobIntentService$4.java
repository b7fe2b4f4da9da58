package com.galbevel.connect.core.internal.geofence;

final class GeofenceTransitionsJobIntentService$4
        implements GeofenceScheduler.Callback {

    private GeofenceTransitionsJobIntentService service;

    GeofenceTransitionsJobIntentService$4 (GeofenceTransitionsJobIntentService jobIntentService) {
        this.service = jobIntentService;
    }

    /**
     * Releases the pending task count taken before the scheduled task was started.
     */
    @Override
    public final void onComplete(boolean success) {
        this.service.addToCount(-1);
    }
}
