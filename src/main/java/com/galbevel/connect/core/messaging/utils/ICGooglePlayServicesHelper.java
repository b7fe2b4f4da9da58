/*
 * Relays Play services availability errors from PlayServicesChecker to any number of listeners.
 * Each helper registers one relay when constructed, and that relay passes every error to every
 * listener, in the order they were added.
 */
package com.galbevel.connect.core.messaging.utils;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.galbevel.connect.core.internal.push.PlayServicesChecker;

import java.util.ArrayList;
import java.util.List;

public class ICGooglePlayServicesHelper {
    /**
     * Plain ArrayList without locking. Adding or removing a listener from inside a callback makes
     * the for-each loop throw ConcurrentModificationException. A listener added twice is called
     * twice.
     */
    private List<Listener> listeners = new ArrayList<>();

    public ICGooglePlayServicesHelper() {
        PlayServicesChecker.registerListener(new PlayServicesChecker.AvailabilityErrorListener() {
            @Override
            public void onAvailabilityError(Context context, GoogleApiAvailability googleAPI, int errorCode) {
                for (Listener listener : listeners) {
                    listener.onAvailabilityError(context, googleAPI, errorCode);
                }
            }
        });
    }

    public final void addListener(Listener listener) {
        listeners.add(listener);
    }

    public final void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public interface Listener {
        void onAvailabilityError(Context context, GoogleApiAvailability googleAPI, int errorCode);
    }
}
