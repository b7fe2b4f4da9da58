package com.galbevel.connect.core.internal.push;

import android.content.Context;

/**
 * Runnable which reports that Google Play services are not available
 */
final class PushRetryRunnable implements Runnable {

    private Context context;

    PushRetryRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        PlayServicesChecker.notifyAvailabilityError(context);
    }

}
