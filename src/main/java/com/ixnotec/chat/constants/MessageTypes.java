/*
 * Maps each message-type string to an enum constant and offers a reverse lookup from the string
 * back to its constant. The static block fills a lookup map once, when the enum is initialized.
 */
package com.ixnotec.chat.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * MessageObject states.
 */
public enum MessageTypes {
    TYPE_CHATLINE("chatLine"),
    TYPE_STATECHANGE("stateChange"),
    TYPE_CHATAUTHORIZED("chat.authorized"),
    TYPE_AUTOMATION_REQUEST("chat.automaton_request"),
    TYPE_MEMBER_CONNECTED("chatroom.member_connected"),
    TYPE_COMMAND("command"),
    TYPE_AUTOMATION_CHAT("chat.communication"),
    TYPE_MEMBER_LOST("chatroom.member_lost"),
    TYPE_FILE_UPLOAD("chat.fileUpload"),
    TYPE_CHAT_WEBCALL("chat.webCall"),
    TYPE_CHAT_COMMUNICATION_SYSTEM("chat.communication_system"),
    TYPE_CHAT_COMMUNICATION_QUEUE("chat.communication.queue");

    private static Map map = new HashMap<>();
    public String type;

    static {
        // Runs after every constant exists, so each one is indexed. All twelve strings differ, so
        // no entry overwrites another.
        for (MessageTypes messageTypes : MessageTypes.values()) {
            map.put(messageTypes.type, messageTypes);
        }
    }

    MessageTypes(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns null for any string not listed above, including null, so callers must handle unknown
     * types.
     */
    public static MessageTypes getValueOf(String messageType) {
        return (MessageTypes) map.get(messageType);
    }
}
