/*
 * Builds the post body for an automation-chat message from the data-vtz attributes of one Element.
 * The parent fills the body first, then the jump and browse values and the message text are added.
 * A Web link with a browse value becomes a hidden, prefixed message, and a Dialog link with a jump
 * value sends the element's data as text.
 */
package com.ixnotec.chat;

import com.ixnotec.chat.constants.MessageTypes;
import com.ixnotec.chat.span.Element;

import java.util.Map;

public class NinaMessageService extends CustomerMessageService {
    private Element element;
    public NinaMessageService(Element element) {
        this.element = element;
        messageType = MessageTypes.TYPE_AUTOMATION_CHAT.getType();
    }

    /**
     * The parent runs first, so keys written by createPostBody replace any same-named keys the
     * parent put in the body.
     */
    @Override
    protected void appendPostBody(Map<String, String> bodyParams) {
        super.appendPostBody(bodyParams);
        createPostBody(element, bodyParams);
    }

    private void createPostBody(Element element, Map<String, String> bodyParams) {
        String vtzJump = element.getAttributeValue("data-vtz-jump");
        String linkType = element.getAttributeValue("data-vtz-link-type");
        String vtzBrowse = element.getAttributeValue("data-vtz-browse");
        String text = null;
        boolean hiddenMessage = false;

        // Web links are sent as a hidden, receipt-less message limited to 100 characters
        if (linkType != null && linkType.equalsIgnoreCase("Web") && vtzBrowse != null) {
            text = "##Url#" + vtzBrowse;
            hiddenMessage = true;
            // A 120-character browse value gives 126 characters after the prefix, which are cut to
            // the first 100.
            if (text.length() > 100) text = text.substring(0, 100);
        } else if (linkType != null && linkType.equalsIgnoreCase("Dialog") && vtzJump != null) {
            text = element.getData();
        }

        if (vtzJump != null) bodyParams.put("vtz-jump", vtzJump);
        if (vtzBrowse != null) bodyParams.put("vtz-browse", vtzBrowse);
        if(hiddenMessage) bodyParams.put("return.receipt", "0");

        // When neither link case matches, text stays null, so the messageText field and body entry
        // are null.
        messageText = text;
        bodyParams.put("messageText", messageText);
    }
}
