/*
 * Location listener that reads the value stored under values.getServerDomain and the new
 * location's string form. If the location is non-null and setGuest.setServerDomain returns true
 * for that pair, it returns early. Otherwise it requests a profile update with an
 * ICConfigLocationUpdateCallback that stores the new string on success.
 */
package com.galbevel.connect.core.internal.services;

import android.location.Location;

import com.galbevel.connect.core.internal.c.values;
import com.galbevel.connect.core.internal.m.setGuest;
import com.galbevel.connect.core.internal.monitoring.valueOf;

final class ICConfigLocationCallback implements valueOf.getServerDomain {
    final ICConfig config;

    ICConfigLocationCallback(ICConfig config) {
        this.config = config;
    }

    @Override
    public final void ICConfig(Location location) {
        // A null location skips the check, and the update below is still requested with that null
        // location.
        if (location != null && setGuest.setServerDomain(com.galbevel.connect.core.internal.monitoring.ICConfig.valueOf(ICConfig.getContext(config), values.getServerDomain.toString()), String.valueOf(com.galbevel.connect.core.internal.monitoring.ICConfig.getServerDomain(location))))
            return;

        com.galbevel.connect.core.internal.monitoring.ICConfig.valueOf(ICConfig.getContext(config), location, new ICConfigLocationUpdateCallback(this, location));
    }
}
