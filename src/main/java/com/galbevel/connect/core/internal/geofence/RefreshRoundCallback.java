package com.galbevel.connect.core.internal.geofence;

final class RefreshRoundCallback
        implements GeofenceScheduler.Callback {

    private GeofenceTransitionsJobIntentService service;

    RefreshRoundCallback (GeofenceTransitionsJobIntentService jobIntentService) {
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
