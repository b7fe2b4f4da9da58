/*
 * Shared send path for the send buttons. It reads the trimmed text of the given EditText and
 * treats any text containing /chatinfo as the info command and anything else as a customer
 * message, as CustomerTextInput's Enter handling does. Unlike that handler it has no send-on-Enter
 * flag, so an open engagement always gets the text.
 */
package com.ixnotec.chatui;

import android.widget.EditText;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chatui.bubble.OnCustomerMessage;

public class UIElementUtil {
    public static void sendCustomerMessage(EditText editText, final OnErrorListener errorListener, OnCustomerMessage newMessage) {
        NuanMessaging nuanMessaging = NuanMessaging.getInstance();
        // Whitespace-only text trims to empty, so the method does nothing and the box keeps its
        // content.
        String message = editText.getText().toString().trim();
        if (!message.isEmpty()) {
            if(message.contains("/chatinfo")) {
                editText.setText("");
                if (newMessage != null)
                    newMessage.onInfoCmd();
            } else {
                    // With an engagement the text is sent. Without one it starts a new engagement
                    // as the initial text, or waits in its queue while that request is in
                    // progress. If neither applies, it is dropped but still cleared and reported.
                    if (nuanMessaging.getEngagementID() != null) {
                        // The success callback is empty, so only errors reach the caller, through
                        // errorListener when it is not null.
                        nuanMessaging.sendCustomerText(message, new OnSuccessListener<Response>() {
                            @Override
                            public void onResponse(Response response) {
                            }
                        }, new OnErrorListener() {
                            @Override
                            public void onErrorResponse(Response response) {
                                if (errorListener != null)
                                    errorListener.onErrorResponse(response);
                            }
                        });
                    } else if (nuanMessaging.getMessagingInstance() != null && nuanMessaging.getMessagingInstance().isRequestProgress()) {
                        nuanMessaging.getMessagingInstance().addToQueue(message);
                    } else if (nuanMessaging.getMessagingInstance() != null && nuanMessaging.getEngagementID() == null) {
                        nuanMessaging.getMessagingInstance().setInitialText(message);
                        nuanMessaging.getMessagingInstance().startNewEngagement();
                    }
                // Clearing and onNewMessage run right away, before the send result is known, so
                // the listener hears of the message even if sending later fails.
                editText.setText("");
                if (newMessage != null)
                    newMessage.onNewMessage(message);
            }
        }
    }
}
