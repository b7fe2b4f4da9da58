package com.galbevel.connect.core.callbacks;

import com.galbevel.connect.core.exception.ICException;

/**
 * Callback when changing the status of a message.
 */
public interface ICSetMessageStatusCallback {
    /**
     * Callback called when a message status change call completes either successfully or with an error.
     *
     * @param messageIds Message IDs for which the change was done.
     * @param e          Error that occurred if any
     */
    public void onSetMessageStatusComplete(String[] messageIds, ICException e);
}
