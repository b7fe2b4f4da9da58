/*
 * Pages through threads the same way MessageFetchCallback pages through messages, continuing from
 * the createdAt of the last thread received. An error goes straight to the owner's listener and
 * ends the sync. When paging ends without an error, it picks a per-thread message limit from the
 * sync mode and hands off to owner.fetchMessagesForThreads.
 */
package com.galbevel.connect.core.internal.sync.fetch;

import com.galbevel.connect.core.callbacks.ICFetchThreadsCallback;
import com.galbevel.connect.core.enums.ICMessageSynchronizationMode;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.messaging.ICMessaging;
import com.galbevel.connect.core.messaging.ICThread;

import java.util.Date;

/**
 * Internal callback class for the {@link com.galbevel.connect.core.messaging.ICMessaging#fetchThreads(Date, int, ICFetchThreadsCallback)} command during the synchronization process
 */
final class ThreadFetchCallback implements ICFetchThreadsCallback {

    private ThreadFetchTask owner;
    /**
     * Threads still wanted; 0 selects the isComplete-driven branch.
     */
    private int totalThreadsToFetch;

    ThreadFetchCallback(ThreadFetchTask owner, int totalThreadsToFetch) {
        this.owner = owner;
        this.totalThreadsToFetch = totalThreadsToFetch;
    }

    @Override
    public final void onFetchThreadsComplete(ICThread[] threads, boolean isComplete, ICException e) {
        if (e != null) {
            // Reports the error to the listener directly; no messages are fetched after a thread
            // fetch fails.
            owner.listener.onComplete(e);
        } else {
            int threadsFetched = 0;
            if (threads != null && threads.length > 0) {
                threadsFetched = threads.length;
            }

            // Example: with 25 wanted and 10 received, it fetches 15 more from the 10th thread's
            // createdAt.
            if(this.totalThreadsToFetch > threadsFetched && 0 != threadsFetched) {
                int remainingThreadsToFetch = this.totalThreadsToFetch - threadsFetched;
                ICMessaging.getInstance().fetchThreads(threads[threadsFetched - 1].getCreatedAt(), remainingThreadsToFetch, new ThreadFetchCallback(owner, remainingThreadsToFetch));
            } else if(0 == this.totalThreadsToFetch && isComplete && 0 != threadsFetched) {
                ICMessaging.getInstance().fetchThreads(threads[threadsFetched - 1].getCreatedAt(), this.totalThreadsToFetch, new ThreadFetchCallback(owner, this.totalThreadsToFetch));
            } else {
                int totalMessagesToFetch = 0;
                ICMessageSynchronizationMode mode = ICMessageSynchronizationMode.fromStringId(ConnectPreferenceKeys.getInstallReferrer());
                if (ICMessageSynchronizationMode.Limited == mode) {
                    // Only Limited mode caps messages per thread, using the poll interval value;
                    // any other mode passes 0.
                    totalMessagesToFetch = ConnectPreferenceKeys.getPollInterval();
                }
                // Starts the message phase from the current time.
                owner.fetchMessagesForThreads(new Date(), totalMessagesToFetch);
            }
        }
    }
}
