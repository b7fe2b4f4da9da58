/*
 * Base for customer messages sent by POST to the engagement message endpoint. Subclasses hold the
 * type and text and fill the body through appendPostBody. sendMessage posts to the API base URL
 * joined with the fixed message path.
 */
package com.ixnotec.chat.interfaces;

import com.android.volley.Response;
import com.ixnotec.Listener.OnErrorListener;

import java.util.Map;

public abstract class ClientMessage extends PostRequest {

    private static final String MESSAGE_PATH = "/engagementAPI/v1/customer/message";

    protected String messageType;
    protected String messageText;

    protected void sendMessage(Response.Listener<String> success, OnErrorListener errorListener) {
        super.send(getNuanInst().getApiURL() + ClientMessage.MESSAGE_PATH, success, errorListener);
    }

    protected String getMessageType() {
        return messageType;
    }

    protected void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    @Override
    protected abstract void appendPostBody(Map<String, String> params);
}
