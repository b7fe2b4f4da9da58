package com.galbevel.connect.core.internal.push;

/**
 * Callback interface for those who are interested with the result of push registration.
 *
 */
public interface PushRegistrationListener {

    /**
     * Triggered when push registration fails or the token update has completed
     */
    void onRegistrationFailed();
}
