/*
 * Receives the outcome of device registration: a result Bundle and any error.
 */
package com.galbevel.connect.core.callbacks;

import android.os.Bundle;
import com.galbevel.connect.core.exception.ICException;

/**
 * Callback when registering the device.
 */
public interface ICRegistrationCallback {
    void onRegistrationComplete(Bundle bundle, ICException e);
}
