package com.ixnotec.chat.Responses;

import java.util.ArrayList;

/**
 * Response object holding the agent messages of a conversation and whether the conversation is active.
 */

public class ConversationResponse extends Response {

    private Boolean isActive = false;
    private ArrayList<GetMessageResponse> messages;

    public ArrayList<GetMessageResponse> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<GetMessageResponse> message) {
        this.messages = message;
    }

    /**
     * The message is added only if a list was already set with setMessages; otherwise it is
     * silently dropped.
     */
    public void setMessage(GetMessageResponse message) {
        if (this.messages != null)
            this.messages.add(message);
    }

    public Boolean getActive() {
        return isActive;
    }

    /**
     * Only "active" or "followup" sets the flag. Any other outcome leaves it as it was, so the
     * flag never goes back to false, and a null outcome throws.
     */
    public void setActive(String outcome) {
        if(outcome.equals("active") || outcome.equals("followup"))
            this.isActive = true;
    }
}
