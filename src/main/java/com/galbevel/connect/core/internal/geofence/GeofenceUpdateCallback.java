/*
 * Adapts the two outcomes of a network request into a single GeofenceUpdateWorker handler,
 * access$4400. It passes along the worker and the latch it was created with, so that handler can
 * count down after it processes the reply.
 */
package com.galbevel.connect.core.internal.geofence;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

final class GeofenceUpdateCallback implements com.galbevel.connect.core.internal.e.a.setServerDomain {
    private CountDownLatch countDownLatch;
    private GeofenceUpdateWorker worker;

    GeofenceUpdateCallback(GeofenceUpdateWorker worker, CountDownLatch latch) {
        this.worker = worker;
        this.countDownLatch = latch;
    }

    @Override
    public final void onResponse(Object response) {
        // On success, the response is cast to JSONObject and the error is null; a response of any
        // other type throws ClassCastException here.
        GeofenceUpdateWorker.access$4400(this.worker, this.countDownLatch, (JSONObject) response, null);
    }

    @Override
    public final void onResponseError(com.galbevel.connect.core.internal.e.a.valueOf error) {
        // On failure, the response is null and the error object is forwarded unchanged.
        GeofenceUpdateWorker.access$4400(this.worker, this.countDownLatch, null, error);
    }
}
