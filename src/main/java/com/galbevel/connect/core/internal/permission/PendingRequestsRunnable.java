/*
 * Retries a single deferred permission request on ICConfig's main-thread handler after the app
 * enters the foreground.
 */
package com.galbevel.connect.core.internal.permission;

import com.galbevel.connect.core.internal.i.valueOf;

import java.util.Iterator;

/**
 * Runnable that retries the first deferred permission request
 */
final class PendingRequestsRunnable implements Runnable {
    private ICConfig config;

    PendingRequestsRunnable(ICConfig config) {
        this.config = config;
    }

    @Override
    public void run() {
        // LinkedHashMap order makes this the oldest deferred code; it is not removed here, so it
        // stays until a result arrives.
        Iterator<Integer> iterator = config.deferredPermissions.keySet().iterator();
        if (iterator.hasNext()) {
            Integer key = iterator.next();
            String[] permissions = config.deferredPermissions.get(key);
            config.requestPermission(valueOf.setServerDomain(), key, permissions, false);
        }
    }
}
