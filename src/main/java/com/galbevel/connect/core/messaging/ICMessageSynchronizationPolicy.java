package com.galbevel.connect.core.messaging;

import com.galbevel.connect.core.enums.ICMessageSynchronizationMode;

/**
 * How the SDK synchronises messages: the mode, how many per request and how often.
 */
public class ICMessageSynchronizationPolicy {
    ICMessageSynchronizationMode mode;
    int batchSize;
    int pollInterval;

    public ICMessageSynchronizationPolicy(ICMessageSynchronizationMode mode, int batchSize, int pollInterval) {
        this.mode = mode;
        this.batchSize = batchSize;
        this.pollInterval = pollInterval;
    }
}
