package com.galbevel.connect.core.callbacks;

import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.messaging.ICThread;

/**
 * Callback when updating or closing a thread.
 */
public interface ICUpdateThreadCallback {
    void onUpdateThreadComplete(ICThread thread, ICException e);
}
