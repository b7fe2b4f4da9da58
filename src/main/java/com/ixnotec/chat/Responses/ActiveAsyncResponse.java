/*
 * A response that records whether the customer has an active asynchronous conversation.
 */
package com.ixnotec.chat.Responses;

public class ActiveAsyncResponse extends Response {
    private boolean isAsyncActive;

    public boolean isAsyncActive() {
        return isAsyncActive;
    }

    public void setAsyncActive(boolean asyncActive) {
        isAsyncActive = asyncActive;
    }
}
