/*
 * Sends system-type chat messages for the current engagement. sendCustomerMessage logs and trims
 * the text, and posts it through the parent sendMessage when it is not empty and an engagement ID
 * exists. The body asks for no return receipt, and success gets a locally built status 200
 * Response.
 */
package com.ixnotec.chat;

import android.util.Log;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.constants.MessageTypes;
import com.ixnotec.chat.interfaces.ClientMessage;

import java.util.Map;

public class SystemMessageService extends ClientMessage {
    SystemMessageService() {
        messageType = MessageTypes.TYPE_CHAT_COMMUNICATION_SYSTEM.getType();
    }

    /**
     * Unlike the web-call sender, this always posts directly and never queues behind a request in
     * progress.
     */
    void sendCustomerMessage(String text, final OnSuccessListener<Response> success, OnErrorListener errorListener) {
        Log.i("Nuan", "sendCustomerMessage: " + text);
        messageText = text.trim();
        if(messageText != null && !messageText.isEmpty() && getNuanInst().getEngagementID()!=null) {
            super.sendMessage(new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if(success!=null) {
                        Response resp = new Response();
                        resp.setStatusCode(200);
                        success.onResponse(resp);
                    }
                }
            }, errorListener);
        }
    }

    @Override
    protected void appendPostBody(Map<String, String> bodyParams) {
        bodyParams.put("engagementID", getNuanInst().getEngagementID());
        bodyParams.put("messageText", messageText);
        bodyParams.put("messageType", messageType);
        bodyParams.put("return.receipt", "0");
    }
}
