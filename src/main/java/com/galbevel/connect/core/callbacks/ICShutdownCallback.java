package com.galbevel.connect.core.callbacks;


/**
 * Callback when the SDK has shut down.
 */
public interface ICShutdownCallback {
    void onShutdownComplete();
}
