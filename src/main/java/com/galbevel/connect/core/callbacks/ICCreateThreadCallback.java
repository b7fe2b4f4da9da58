package com.galbevel.connect.core.callbacks;

import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.messaging.ICThread;

/**
 * Callback when creating a new thread.
 */
public interface ICCreateThreadCallback {
    /**
     * Callback called when the create thread operation completes.
     *
     * @param thread Created thread.
     * @param e      Error that occurred if any
     */
    public void onCreateThreadComplete(ICThread thread, ICException e);
}
