package com.galbevel.connect.core.internal.services;

import android.location.Location;
import android.os.Bundle;

import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.c.values;

final class ICConfig$5$4 implements ICUpdateProfileDataCallback {
    private ICConfig$5 outer;
    private Location location;

    ICConfig$5$4(ICConfig$5 outer, Location location) {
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
