/*
 * Sends one customer chat line for the current engagement. The text is trimmed, and null or blank
 * text is dropped with no listener call. If the shared messaging instance reports a request in
 * progress, the text is handed to its queue instead of being posted. Otherwise the text is posted
 * at once with the chat-line message type and a return receipt field.
 */
package com.ixnotec.chat;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.constants.MessageTypes;
import com.ixnotec.chat.interfaces.ClientMessage;

import java.util.Map;

class CustomerMessageService extends ClientMessage {

    CustomerMessageService() {
        messageType = MessageTypes.TYPE_CHATLINE.getType() ;
    }

    void sendCustomerMessage(String msgText, final OnSuccessListener<Response> success, final OnErrorListener errorListener) {
        // Trimming turns "  hi " into "hi" and turns "   " into "", and the empty result is then
        // rejected.
        this.messageText = msgText != null ? msgText.trim() : msgText ;

        // Check whether the message is empty or not
        if(this.messageText == null || messageText.isEmpty()) {
            // Neither the success nor the error listener is called for empty input.
            return ;
        }

        // Check whether the same object is in progress mode, then add data to pending queue else send request
        if(getNuanInst().getMessagingInstance() != null
                && getNuanInst().getMessagingInstance().isRequestProgress()) {
            // The queued text gets no callback here, and both listeners are ignored on this path.
            getNuanInst().getMessagingInstance().addToQueue(messageText) ;

        }else {

            // Send the message to the server
            super.sendMessage(new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    if (success != null) {
                        Response resp = new Response();
                        resp.setStatusCode(200);
                        // A fixed status of 200 is reported, and the response body is not read.
                        success.onResponse(resp);
                    }
                }
            }, errorListener) ;
        }
    }

    @Override
    protected void appendPostBody(Map<String, String> bodyParams) {

        bodyParams.put("engagementID", getNuanInst().getEngagementID()) ;
        bodyParams.put("messageText", messageText);
        bodyParams.put("messageType", messageType);
        bodyParams.put("return.receipt", "1") ;
    }
}
