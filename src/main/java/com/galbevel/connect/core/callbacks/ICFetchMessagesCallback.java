/*
 * Receives the result of a message fetch: the messages, whether everything was fetched, and the
 * error if the fetch failed.
 */
package com.galbevel.connect.core.callbacks;

import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.messaging.ICMessage;

/**
 * Callback when fetching messages.
 */
public interface ICFetchMessagesCallback {
    void onFetchMessagesComplete(ICMessage[] messages, boolean fullyFetched, ICException e);
}
