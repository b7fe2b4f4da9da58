package com.galbevel.connect.core.internal.geofence;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.galbevel.connect.core.internal.appinfo.AppInfo;
import com.galbevel.connect.core.internal.monitoring.LocationTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Watches the stored geofences nearest to the device through Play services (which takes at most 100 per app),
 * with one refresh fence around the device: leaving it starts a new round from the new location
 * ({@link GeofenceTransitionsJobIntentService}).
 */
public final class GeofenceScheduler {

    static final int MAX_FENCES = 100;

    interface Callback {
        void onComplete(boolean success);
    }

    interface LocationCallback {
        void onLocation(Location location);
    }

    interface BooleanCallback {
        void onResult(boolean result);
    }

    private static GeofenceScheduler instance;

    private final Context context;
    private LocationTracker tracker;
    private Location lastLocation;

    private GeofenceScheduler(Context context) {
        this.context = context;
    }

    static synchronized GeofenceScheduler getInstance() {
        if (instance == null) {
            instance = new GeofenceScheduler(AppInfo.getContext());
        }
        return instance;
    }

    static synchronized boolean isScheduled() {
        return instance != null;
    }

    /** Starts watching: a first round from the current location. */
    static void schedule() {
        GeofenceScheduler scheduler = getInstance();
        scheduler.new Job().withCallback(scheduler.new UpdateCallback()).start();
    }

    /** Stops watching: the fences are removed from Play services. */
    static void cancel() {
        GeofenceScheduler scheduler;
        synchronized (GeofenceScheduler.class) {
            scheduler = instance;
            instance = null;
        }
        if (scheduler != null) {
            scheduler.removeFences(null);
        }
    }

    /** Drops the watched fences (the stored ones have changed) and watches the current ones. */
    final void stop() {
        removeFences(new GeofenceTaskLogger(this, task -> schedule()));
    }

    final Context getContext() {
        return context;
    }

    final LocationTracker getTracker() {
        return tracker;
    }

    final void setTracker(LocationTracker tracker) {
        this.tracker = tracker;
    }

    final void setLastLocation(Location location) {
        this.lastLocation = location;
    }

    /** The last known location, else one from a location tracker. */
    @SuppressLint("MissingPermission")
    final void requestLocationUpdates(LocationCallback callback) {
        GeofenceLocationListener listener = new GeofenceLocationListener(this, callback);
        try {
            LocationServices.getFusedLocationProviderClient(context).getLastLocation().addOnCompleteListener(listener);
        } catch (SecurityException e) {
            callback.onLocation(null);
        }
    }

    /** Watches the fences nearest to the last location, and the refresh fence around it when more are stored. */
    @SuppressLint("MissingPermission")
    final void finishRequest(OnCompleteListener<Void> listener) {
        List<GeofenceRegion> regions = GeofenceHelper.getStore(context).findAll();
        if (lastLocation == null || regions.isEmpty()) {
            return;
        }
        Collections.sort(regions, new DistanceComparator(lastLocation));
        List<Geofence> fences = new ArrayList<>();
        for (GeofenceRegion region : regions.subList(0, Math.min(regions.size(), MAX_FENCES - 1))) {
            fences.add(region.toGeofence());
        }
        if (regions.size() >= MAX_FENCES) {
            GeofenceRegion farthest = regions.get(MAX_FENCES - 2);
            float[] distance = new float[1];
            Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(),
                    farthest.getLatitude(), farthest.getLongitude(), distance);
            fences.add(new Geofence.Builder().setRequestId(GeofenceTransitionsJobIntentService.refreshFenceId())
                    .setCircularRegion(lastLocation.getLatitude(), lastLocation.getLongitude(), Math.max(distance[0], 100f))
                    .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build());
        }
        GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).addGeofences(fences).build();
        try {
            client().addGeofences(request, transitionsIntent()).addOnCompleteListener(new GeofenceTaskLogger(this, listener));
        } catch (SecurityException e) {
            lastLocation = null;
        }
    }

    /** A round is over: the location it used is not kept for the next. */
    final void onRequestComplete() {
        lastLocation = null;
    }

    private void removeFences(OnCompleteListener<Void> listener) {
        com.google.android.gms.tasks.Task<Void> task = client().removeGeofences(transitionsIntent());
        if (listener != null) {
            task.addOnCompleteListener(listener);
        }
    }

    private GeofencingClient client() {
        return LocationServices.getGeofencingClient(context);
    }

    private PendingIntent transitionsIntent() {
        return PendingIntent.getService(context, 0, new Intent(context, GeofenceTransitionsJobIntentService.class),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** One round: watch the nearest fences when any are stored. */
    final class Job {
        private BooleanCallback callback;

        final Job withCallback(BooleanCallback callback) {
            this.callback = callback;
            return this;
        }

        final void start() {
            new GeofenceRound(GeofenceScheduler.this, callback)
                    .onResult(GeofenceHelper.getStore(context).hasAny());
        }
    }

    /** With no fence stored there is nothing to watch. */
    final class UpdateCallback implements BooleanCallback {
        @Override
        public void onResult(boolean watching) {
            if (!watching) {
                cancel();
            }
        }
    }

    /** Runs the given tasks' rounds in turn. */
    final class TaskRunner {
        private final List<GeofenceSchedulerTask> tasks = new ArrayList<>();

        final TaskRunner addTask(GeofenceSchedulerTask task) {
            tasks.add(task);
            return this;
        }

        final void start() {
            for (GeofenceSchedulerTask task : tasks) {
                new Job().withCallback(task).start();
            }
        }
    }
}
