package com.galbevel.connect.core.callbacks;

import com.galbevel.connect.core.exception.ICException;

/**
 * Callback when subscribing to a topic.
 */
public interface ICSubscribeTopicCallback {
    void onSubscribeTopicComplete(String topicId, ICException e);
}
