package com.galbevel.connect.core.internal.monitoring;

import android.content.Context;

/**
 * Keeps the last values that monitoring reported (location, network, ...), so only changes are sent again.
 */
public final class MonitoringInitializer {

    private static final String PREFERENCES = "monitoring_values";

    private MonitoringInitializer() {
    }

    /**
     * Forgets every stored value: monitoring starts anew (after the profile is cleared).
     */
    public static void initialize(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
