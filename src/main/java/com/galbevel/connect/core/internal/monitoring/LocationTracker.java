/*
 * Tracks the device location through the Play services fused location API and reports changes to
 * one callback. Building a tracker builds the API client. Connecting the client leads to
 * onConnected, which runs a permission request with code 101. On a full grant, the request handler
 * reads the last known fix and then subscribes a listener for periodic updates, and the listener
 * filters fixes with isLocationChanged before calling back. The last reported fix is kept in a
 * static field, so all trackers share it. A grant for a request with code 102 removes that
 * subscription.
 */
package com.galbevel.connect.core.internal.monitoring;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.galbevel.connect.core.internal.permission.PermissionCallback;
import com.galbevel.connect.core.internal.permission.PermissionHelper;
import com.galbevel.connect.core.internal.permission.PermissionResult;
import com.d.c.ModularMixer;

/**
 * A simple location tracker for internal use
 */
public final class LocationTracker {

    public interface LocationChangeCallback {
        void onLocationUpdate(Location current, Location previous);
    }

    /**
     * Shared by every instance; it is null until the first fix is stored and is passed as the
     * previous fix to callbacks.
     */
    private static Location lastLocation;
    /**
     * Distance threshold in meters, used to filter fixes in isLocationChanged and as the request's
     * smallest displacement.
     */
    private static float minDisplacement = 100.0f;

    /**
     * Request code for the permission request made on connection; its grant reads the last fix and
     * subscribes to updates.
     */
    private static final int REQUEST_FINE_LOCATION_GRANTED = 101;
    /**
     * Request code whose grant removes the update subscription and clears locationRequested.
     */
    private static final int REQUEST_FINE_LOCATION = 102;

    // key applied to every decoded string character
    private static char cipherKey = '\uea27';

    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private LocationUpdateListener locationListener;

    private Context context;
    private LocationChangeCallback callback;

    /**
     * Set once the subscription is made; startLocationUpdates does nothing while it is false.
     */
    private boolean locationRequested = false;

    /**
     * The client is built here but is not connected until connectClient is called.
     */
    public LocationTracker(Context context) {
        this.context = context;
        buildClient();
    }

    public static Location getLastLocation() {
        return lastLocation;
    }

    public final void setCallback(LocationChangeCallback callback) {
        this.callback = callback;
    }

    public static float getMinDisplacement() {
        return minDisplacement;
    }

    /**
     * Returns true unless both fixes exist and minDistance is positive. In that case, identical
     * coordinates give false, and otherwise the distance in meters must reach minDistance.
     * Example: with minDistance 100, fixes 150 m apart give true and fixes 40 m apart give false;
     * a null previous fix gives true.
     */
    public static boolean isLocationChanged(Location current, Location previous, float minDistance) {
        boolean changed = true;

        if (current != null) {
            if (previous != null) {
                if (minDistance > 0f) {
                    if (previous.getLatitude() == current.getLatitude() && previous.getLongitude() == current.getLongitude()) {

                        changed = false;

                    } else {
                        changed = previous.distanceTo(current) >= minDistance;
                    }
                }
            }
        }

        return changed;
    }

    /**
     * Connects only while no listener exists, so once the subscription is made further calls do
     * nothing. A successful connection continues in ConnectionCallbacksImpl.onConnected.
     */
    public final void connectClient() {
        if (locationListener == null) {
            if (apiClient == null) {
                return;
            }
            apiClient.connect();
        }
    }

    /**
     * Runs the permission request with code 102 only after the first subscription; on a grant, the
     * handler then removes the listener's updates and clears the flag.
     */
    public final void startLocationUpdates() {
        if (locationRequested) {
            requestPermissionAndLocate(REQUEST_FINE_LOCATION);
        }
    }

    /**
     * Registers both connection listeners and the location API before build, so connection events
     * reach this tracker through its inner classes.
     */
    private synchronized void buildClient() {
        apiClient = new GoogleApiClient.Builder(this.context)
                .addConnectionCallbacks(new ConnectionCallbacksImpl())
                .addOnConnectionFailedListener(new ConnectionFailedListener())
                .addApi(LocationServices.API)
                .build();
    }

    final class ConnectionCallbacksImpl implements GoogleApiClient.ConnectionCallbacks {

        private LocationTracker tracker = LocationTracker.this;

        /**
         * The fused API is usable once the client is connected, so the permission request and
         * subscription start here.
         */
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            tracker.requestPermissionAndLocate(LocationTracker.REQUEST_FINE_LOCATION_GRANTED);
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    }

    final class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

        private LocationTracker tracker = LocationTracker.this;

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        }
    }

    /**
     * The missing-permission lint check is suppressed because the fused API calls run only inside
     * the callback, after isAllGranted is true.
     */
    @SuppressLint("MissingPermission")
    private void requestPermissionAndLocate(final int requestCode) {
        final LocationTracker tracker = this;
        // The single permission name is built by decode and interned; the handler below branches
        // on the request code passed in.
        PermissionHelper.createRequest(
                this.context,
                new String[]{decode("",
                        "",
                        "\0\0\0\0").intern()},
                requestCode)
                .requestPermissions(new PermissionCallback() {

                    @Override
                    public final void onComplete(final PermissionResult result) {
                        // A denied or partial result leaves all state unchanged.
                        if (result.isAllGranted()) {

                            // initial location
                            if (result.getRequestCode() == LocationTracker.REQUEST_FINE_LOCATION_GRANTED) {

                                // The provider's last fix can be null; in that case no callback is
                                // made, but the subscription still follows.
                                Location tempLast = LocationServices.FusedLocationApi.getLastLocation(tracker.apiClient);

                                if (tempLast != null) {
                                    // The stored fix is set only while it is null, so on the first
                                    // run the callback gets the same fix as current and previous.
                                    // Later runs pass the older stored fix as previous and leave
                                    // it unchanged.
                                    if (LocationTracker.getLastLocation() == null) {
                                        // first time, initializing
                                        LocationTracker.lastLocation = tempLast;
                                    }
                                    if (tracker.callback != null) {
                                        tracker.callback.onLocationUpdate(tempLast, LocationTracker.getLastLocation());
                                    }
                                }

                                tracker.locationRequested = true;

                                // The request uses balanced-power accuracy and a desired interval
                                // of 60000 ms, which is one minute, and it skips moves shorter
                                // than minDisplacement.
                                tracker.locationRequest = new LocationRequest();

                                tracker.locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                                tracker.locationRequest.setSmallestDisplacement(getMinDisplacement());
                                tracker.locationRequest.setInterval(60000L);

                                // A new listener is made each time this branch runs, and its
                                // existence makes connectClient do nothing.
                                tracker.locationListener = new LocationUpdateListener();
                                LocationServices.FusedLocationApi.requestLocationUpdates(tracker.apiClient, tracker.locationRequest, tracker.locationListener);
                            } else if (result.getRequestCode() == LocationTracker.REQUEST_FINE_LOCATION) {
                                // Updates are removed only if a listener was created, and the
                                // listener field is kept afterwards.
                                if (tracker.locationListener != null) {
                                    LocationServices.FusedLocationApi.removeLocationUpdates(tracker.apiClient, tracker.locationListener);
                                }
                                tracker.locationRequested = false;
                            }
                        }
                    }
                });
    }

    /**
     * Builds a string as long as data, with each char XORed with one of four rolling key chars and
     * with cipherKey. Before the loop, key[0] is XORed with 0x9421 and counter[2] is raised by
     * 15935, wrapping modulo 65536 as a char.
     */
    private static String decode(String seed, String data, String state) {
        char[] stateChars = state.toCharArray();
        char[] dataChars = data.toCharArray();
        char[] key = seed.toCharArray().clone();
        char[] counter = stateChars.clone();
        key[0] ^= 0x9421;
        counter[2] += 15935;
        int length = dataChars.length;
        char[] decoded = new char[length];
        for (int index = 0; index < length; index++) {
            // ModularMixer.mixStep receives the key, the counter and the position before each char
            // is produced.
            ModularMixer.mixStep(key, counter, index);
            // The key position runs 3, 0, 1, 2 and then repeats, so index 0 uses key[3] and index
            // 5 uses key[0].
            decoded[index] = (char) ((dataChars[index] ^ key[(index + 3) % 4]) ^ cipherKey);
        }
        return new String(decoded);
    }

    final class LocationUpdateListener implements LocationListener {

        private LocationTracker tracker = LocationTracker.this;

        @Override
        public void onLocationChanged(Location current) {
            // A fix closer than minDisplacement to the stored fix is dropped without a callback.
            if (LocationTracker.isLocationChanged(current, LocationTracker.getLastLocation(), LocationTracker.getMinDisplacement())) {
                // With no stored fix, the first fix is stored before the callback, so it arrives
                // as both current and previous.
                if (LocationTracker.getLastLocation() == null) {
                    LocationTracker.lastLocation = current;
                }
                if (tracker.callback != null) {
                    tracker.callback.onLocationUpdate(current, LocationTracker.getLastLocation());
                }
                // The stored fix moves to current only after the callback, so the callback sees
                // the prior fix as previous.
                LocationTracker.lastLocation = current;
            }
        }
    }

}
