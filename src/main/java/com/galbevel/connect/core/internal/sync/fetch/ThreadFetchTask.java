/*
 * A Runnable that drives one sync run on a background-priority thread. run sets a thread limit
 * from the sync mode and starts a thread fetch. The ThreadFetchCallback chain then calls
 * fetchMessagesForThreads, which loads threads from the local store, starts a MessageFetchCallback
 * chain for each thread, and reports lastException to the listener. The listener object also
 * serves as a lock in both steps.
 */
package com.galbevel.connect.core.internal.sync.fetch;

import android.os.Process;

import com.galbevel.connect.core.enums.ICMessageSynchronizationMode;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.messaging.ICMessaging;
import com.galbevel.connect.core.messaging.ICThread;

import java.util.Date;

/**
 * Class used to make sure that messages are downloaded to the device in a thread safe way
 */
public final class ThreadFetchTask implements Runnable {

    final SyncCallback listener;
    /**
     * Shared with MessageFetchCallback; it holds whatever error the most recent message callback
     * stored.
     */
    ICException lastException = null;

    public ThreadFetchTask(SyncCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Lowers the priority of whichever thread runs this task.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        int totalThreadsToFetch = 0;
        ICMessageSynchronizationMode mode = ICMessageSynchronizationMode.fromStringId(ConnectPreferenceKeys.getInstallReferrer());
        if (ICMessageSynchronizationMode.Limited == mode) {
            // Only Limited mode caps threads, using the batch size; 0 otherwise.
            totalThreadsToFetch = ConnectPreferenceKeys.getBatchSize();
        }
        synchronized (listener) {
            Date dateToFetch = new Date();
            ICMessaging.getInstance().fetchThreads(dateToFetch, totalThreadsToFetch, new ThreadFetchCallback(this, totalThreadsToFetch));

        }
    }

    synchronized final void fetchMessagesForThreads(Date dateToFetch, final int totalMessagesToFetch) {
        int batchSize = ConnectPreferenceKeys.getBatchSize();

        // Reads threads from the local store, not from the fetch results, limited by batch size.
        ICThread[] threads = ICMessaging.getMessageStore().loadThreads(dateToFetch, batchSize);

        if (null != threads && threads.length > 0) {
            for (ICThread thread : threads) {
                final String threadId = thread.getId();
                // Each thread gets its own callback chain, carrying the same message limit.
                ICMessaging.getInstance().fetchMessages(threadId, dateToFetch, totalMessagesToFetch, new MessageFetchCallback(this, totalMessagesToFetch, threadId));
            }
        }
        // onComplete runs right after the fetches are issued, so it reports whatever lastException
        // holds at that moment.
        synchronized (listener) {
            listener.onComplete(this.lastException);
        }
    }

    /**
     * onComplete receives null on success and the error otherwise.
     */
    public interface SyncCallback {
        void onComplete(ICException e);
    }
}
