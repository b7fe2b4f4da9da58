/*
 * Pages through the messages of one thread. Each callback stores its error on the shared
 * ThreadFetchTask, which passes it to the listener. When more messages are wanted, it starts a new
 * fetch from the submittedAt of the last message received, using a fresh callback that carries the
 * remaining count. Paging stops on an error or an empty page.
 */
package com.galbevel.connect.core.internal.sync.fetch;

import com.galbevel.connect.core.callbacks.ICFetchMessagesCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.messaging.ICMessage;
import com.galbevel.connect.core.messaging.ICMessaging;

import java.util.Date;

/**
 * Internal callback class for the {@link com.galbevel.connect.core.messaging.ICMessaging#fetchMessages(String, Date, int, ICFetchMessagesCallback)} command
 */
final class MessageFetchCallback implements ICFetchMessagesCallback {

    private ThreadFetchTask owner;
    /**
     * Messages still wanted for this thread; 0 selects the second branch of
     * onFetchMessagesComplete.
     */
    private int totalMessagesToFetch;
    private String threadId;

    MessageFetchCallback(ThreadFetchTask owner, int totalMessagesToFetch, String threadId) {
        this.owner = owner;
        this.totalMessagesToFetch = totalMessagesToFetch;
        this.threadId = threadId;
    }

    @Override
    public final void onFetchMessagesComplete(ICMessage[] messages, boolean isComplete, ICException e) {
        // Written before the error check, so each callback overwrites the previous value, and a
        // later success clears an earlier error.
        owner.lastException = e;
        if (e != null) {
            return;
        }

        int messagesFetched = 0;
        if (null != messages && messages.length > 0) {
            messagesFetched = messages.length;
        }

        // Example: with 50 wanted and 20 received, it fetches 30 more from the 20th message's
        // submittedAt.
        if (this.totalMessagesToFetch > messagesFetched && 0 != messagesFetched) {
            int remainingMessageToFetch = this.totalMessagesToFetch - messagesFetched;
            ICMessaging.getInstance().fetchMessages(this.threadId, messages[messagesFetched - 1].getSubmittedAt(), remainingMessageToFetch, new MessageFetchCallback(this.owner, remainingMessageToFetch, this.threadId));
        } else if (0 == this.totalMessagesToFetch && isComplete && 0 != messagesFetched) {
            ICMessaging.getInstance().fetchMessages(this.threadId, messages[messagesFetched - 1].getSubmittedAt(), this.totalMessagesToFetch, new MessageFetchCallback(this.owner, this.totalMessagesToFetch, this.threadId));
        }
    }
}
