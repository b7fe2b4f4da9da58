/*
 * Completion handler created by ICConfigValueListener. Only when the profile update has no error
 * does it pass the captured customer id to ICLogger.getCustomerId.
 */
package com.galbevel.connect.core.internal.services;

import android.os.Bundle;

import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.m.ICLogger;

final class ICConfigCustomerIdCallback implements ICUpdateProfileDataCallback {
    private String customerId;

    ICConfigCustomerIdCallback(String customerId) {
        this.customerId = customerId;
    }

    @Override
    public final void onUpdateComplete(Bundle bundle, ICException error) {
        if (error == null)
            ICLogger.getCustomerId(customerId);
    }
}
