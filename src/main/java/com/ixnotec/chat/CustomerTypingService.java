/*
 * Posts whether the customer is typing for the current engagement, ignores a successful response,
 * and passes any failure to the given error listener.
 */
package com.ixnotec.chat;

import com.android.volley.Response;
import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.chat.interfaces.PostRequest;

import java.util.Map;

class CustomerTypingService extends PostRequest {

    private final static String TYPING_PATH = "/engagementAPI/v1/customer/customerIsTyping";
    /**
     * Stored before the request is sent so that appendPostBody can write it as "true" or "false".
     */
    private Boolean isTyping ;

    void sendCustomerMessage(boolean isTyping, OnErrorListener errorListener) {
        this.isTyping = isTyping ;
        super.send(getNuanInst().getApiURL() + TYPING_PATH, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, errorListener);
    }

    @Override
    protected void appendPostBody(Map<String, String> bodyParams) {
        bodyParams.put("engagementID", getNuanInst().getEngagementID()) ;
        bodyParams.put("isTyping" , String.valueOf(isTyping)) ;
    }
}
