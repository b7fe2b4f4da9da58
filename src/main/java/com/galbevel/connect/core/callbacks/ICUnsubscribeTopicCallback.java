package com.galbevel.connect.core.callbacks;

import com.galbevel.connect.core.exception.ICException;

/**
 * Callback when unsubscribing from a topic.
 */
public interface ICUnsubscribeTopicCallback {
    void onUnsubscribeTopicComplete(String topicId, ICException e);
}
