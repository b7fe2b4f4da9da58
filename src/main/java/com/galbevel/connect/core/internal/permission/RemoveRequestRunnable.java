package com.galbevel.connect.core.internal.permission;

/**
 * Runnable that removes the callback registered for a given requestCode
 */
class RemoveRequestRunnable implements Runnable {
    private ICConfig config;
    private Integer requestCode;

    RemoveRequestRunnable(ICConfig config, Integer requestCode) {
        this.config = config;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        if (config.hasCallback(requestCode)) config.callbacks.remove(requestCode);
    }
}
