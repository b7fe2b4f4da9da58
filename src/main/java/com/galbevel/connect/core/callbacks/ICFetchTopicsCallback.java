package com.galbevel.connect.core.callbacks;

import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.messaging.ICTopic;

/**
 * Callback when fetching topics.
 */
public interface ICFetchTopicsCallback {
    /**
     * Callback called when the fetch topics operation completes.
     *
     * @param topics  Fetched topics.
     * @param hasMore True if there are more topics that can be fetched.
     * @param e       Error that occurred if any
     */
    public void onFetchTopicsComplete(ICTopic[] topics, boolean hasMore, ICException e);
}
