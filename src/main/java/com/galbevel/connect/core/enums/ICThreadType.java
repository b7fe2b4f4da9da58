package com.galbevel.connect.core.enums;

/**
 * Kind of a message thread. Its string id (sent and read in JSON) is the constant's name.
 */
public enum ICThreadType {
    Conversation,
    Announcement;

    public String toStringId() {
        return name();
    }

    public static ICThreadType fromStringId(String id) {
        for (ICThreadType value : values()) {
            if (value.name().equalsIgnoreCase(id)) {
                return value;
            }
        }
        return Conversation;
    }
}
