/*
 * Closes the current chat engagement by posting a state-change message whose state is closed.
 * Without an engagement ID it only cancels every queued request tagged CHAT_TAG, logs the case and
 * calls neither listener. On success and on failure alike it clears the chat-progress flag and the
 * access token before calling the caller's listener. Because the token is then null,
 * AgentStatusAPI authorizes the application again on its next call.
 */
package com.ixnotec.chat;

import android.util.Log;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.constants.MessageTypes;
import com.ixnotec.chat.interfaces.ClientMessage;

import java.util.Map;

/**
 * This class closes the existing chat engagement
 */
class CloseMessagingService extends ClientMessage {

    CloseMessagingService() {
        // The type is fixed at construction so that appendPostBody can send it as messageType.
        messageType = MessageTypes.TYPE_STATECHANGE.getType() ;
    }

    void sendCustomerMessage(final OnSuccessListener<Response> success, final OnErrorListener error) {

        // Without an engagement id only the pending chat requests are cancelled
        if(getNuanInst().getEngagementID() == null) {
            // CHAT_TAG is the tag that AgentStatusAPI and AsyncTranscriptAPI set on their
            // requests, so those pending requests are dropped too.
            getNuanInst().getRequestQueue().cancelAll("CHAT_TAG");
            Log.e("Nuan Messaging" , "No Chat found to close");
        }else {

            // The server's response text is ignored, and only the fact of success is reported.
            super.sendMessage(new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // On success reset the progress flag
                    getNuanInst().setChatProgressState(false);

                    // Reset the access token
                    getNuanInst().getTokenService().setAccessToken(null);
                    // The caller always receives a new Response with status 200 rather than any
                    // parsed server data.
                    if (success != null) {
                        Response resp = new Response();
                        resp.setStatusCode(200);
                        success.onResponse(resp);
                    }
                }
            }, new OnErrorListener() {
                @Override
                public void onErrorResponse(Response response) {

                    // On failure reset the progress flag as well
                    getNuanInst().setChatProgressState(false);
                    // The failure path repeats the same cleanup, so a failed close still leaves
                    // the client with no chat in progress and no token.
                    getNuanInst().getTokenService().setAccessToken(null);
                    if (error != null) {
                        error.onErrorResponse(response);
                    }
                }
            });
        }
    }

    @Override
    protected void appendPostBody(Map<String, String> bodyParams) {

        // The engagement ID is read when the body is built, not when the close is requested.
        bodyParams.put("engagementID", getNuanInst().getEngagementID()) ;
        bodyParams.put("state", "closed") ;
        bodyParams.put("messageType", messageType);
    }
}
