/*
 * Receives the threads from a fetch, a flag telling whether all were fetched, and any error.
 */
package com.galbevel.connect.core.callbacks;

import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.messaging.ICThread;

/**
 * Callback when fetching threads.
 */
public interface ICFetchThreadsCallback {
    void onFetchThreadsComplete(ICThread[] threads, boolean fullyFetched, ICException e);
}
