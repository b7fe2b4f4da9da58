package com.ixnotec.chat.Responses;

/**
 * Whether an asynchronous conversation has messages the customer has not read.
 */
public class PendingMessageResponse extends Response {
    private boolean pendingMessages;

    public void setPendingMessages(boolean pendingMessages) {
        this.pendingMessages = pendingMessages;
    }
}
