/*
 * Receives the message a publish concerned, together with the error if publishing failed.
 */
package com.galbevel.connect.core.callbacks;

import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.messaging.ICMessage;

/**
 * Callback when publishing a message.
 */
public interface ICPublishMessageCallback {
    void onPublishMessageComplete(ICMessage message, ICException e);
}
