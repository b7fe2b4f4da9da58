package com.galbevel.connect.core.callbacks;

import com.galbevel.connect.core.exception.ICException;

/**
 * Callback for the PIN based user authentication.
 */
public interface ICUserAuthenticationCallback {
    /**
     * PIN was received.
     */
    public void onPinReceived();

    /**
     * PIN was generated.
     */
    public void onPinGenerated();

    /**
     * PIN given by the user has been validated.
     */
    public void onPinValidated();

    /**
     * An error has occurred during the authentication process.
     *
     * @param e Error details.
     */
    public void onError(ICException e);
}
