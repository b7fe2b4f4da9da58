/*
 * Completion handler that, on success only, writes the location's string form under
 * values.getServerDomain through monitoring.ICConfig.setServerDomain. ICConfigLocationCallback
 * reads that stored value on its next call. On failure nothing is written, so the next location
 * goes through the update again.
 */
package com.galbevel.connect.core.internal.services;

import android.location.Location;
import android.os.Bundle;

import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.c.values;

final class ICConfigLocationUpdateCallback implements ICUpdateProfileDataCallback {
    private ICConfigLocationCallback outer;
    private Location location;

    ICConfigLocationUpdateCallback(ICConfigLocationCallback outer, Location location) {
        this.outer = outer;
        this.location = location;
    }

    @Override
    public final void onUpdateComplete(Bundle bundle, ICException error) {
        if (error == null) {
            com.galbevel.connect.core.internal.monitoring.ICConfig.setServerDomain(ICConfig.getContext(outer.config), values.getServerDomain.toString(), String.valueOf(com.galbevel.connect.core.internal.monitoring.ICConfig.getServerDomain(location)));
        }

    }
}
