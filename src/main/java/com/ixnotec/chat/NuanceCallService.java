/*
 * Sends web-call control messages for the current engagement. The caller sets the action first,
 * then sendCustomerMessage posts the trimmed text. The body carries that action, the engagement
 * ID, the message type and a fixed sequence number of -1. While the messaging instance reports a
 * request in progress, the text is handed to its queue instead of being posted.
 */
package com.ixnotec.chat;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.constants.MessageTypes;
import com.ixnotec.chat.interfaces.ClientMessage;

import java.util.Map;

public class NuanceCallService extends ClientMessage {
    private static final String KEY_WEBCALL_ACTION = "chat.webCall.action";
    private static final String KEY_LINE_NR = "sequenceNumber";
    public static final String WEBCALL_REQUESTED = "webcallRequest";
    public static final String WEBCALL_ENDED = "webcallEnded";
    public static final String WEBCALL_CONNECTED = "webcallConnected";
    public static final String WEBCALL_LEFT = "wcLEFT";
    public static final String WEBCALL_ERROR = "webcallError";
    public static final String WEBCALL_RECONNECTED = "webcallReconnected";
    public static final String PERM_DENIED = "wcDenied";
    public static final String CALL_QUEUED = "wcQueued";
    public static final String CALL_LEFT_MSG = "Customer left the call.";
    public static final String CALL_WS_MSG = "Customer lost web socket connection.";

    private String action;
    private boolean isCustomerClosed = false;

    NuanceCallService() {
        messageType = MessageTypes.TYPE_CHAT_WEBCALL.getType();
    }

    /**
     * Nothing is sent, and neither listener is called, when the trimmed text is empty or there is
     * no engagement ID.
     */
    void sendCustomerMessage(String text, final OnSuccessListener<Response> success, OnErrorListener errorListener) {
        messageText = text.trim();
        if(messageText != null && !messageText.isEmpty() && getNuanInst().getEngagementID()!=null) {
            // Queued text gets no callback here. Only a direct send reports back to success, with
            // a Response built locally with status 200 and no parsed body.
            if (getNuanInst().getMessagingInstance() != null && getNuanInst().getMessagingInstance().isRequestProgress()) {
                getNuanInst().getMessagingInstance().addToQueue(messageText);
            } else {
                super.sendMessage(new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (success != null) {
                            Response resp = new Response();
                            resp.setStatusCode(200);
                            success.onResponse(resp);
                        }
                    }
                }, errorListener);
            }
        }
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCustomerClosed(boolean status) {
        isCustomerClosed = status;
    }

    /**
     * action goes into the body exactly as last given to setAction, so it must be set before
     * sending, or it is sent as null.
     */
    @Override
    protected void appendPostBody(Map<String, String> bodyParams) {
        bodyParams.put("engagementID", getNuanInst().getEngagementID());
        bodyParams.put("messageText", messageText);
        bodyParams.put("messageType", messageType);
        bodyParams.put(KEY_WEBCALL_ACTION, action);
        bodyParams.put(KEY_LINE_NR, "-1");
    }
}
