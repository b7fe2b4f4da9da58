package com.galbevel.connect.core.internal.geofence;

import android.os.Bundle;

import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.exception.ICException;

final class TransitionReportCallback
        implements ICUpdateProfileDataCallback {

    /**
     * Holds the service that is used for the callback completion.
     */
    private GeofenceTransitionsJobIntentService service;

    TransitionReportCallback (GeofenceTransitionsJobIntentService jobIntentService) {
        this.service = jobIntentService;
    }

    /**
     * Releases the pending task count taken before the update was sent.
     */
    @Override
    public final void onUpdateComplete(Bundle bundle, ICException exception) {
        this.service.addToCount(-1);
    }
}
