package com.galbevel.connect.core.enums;

/**
 * Channel a message came through. Its string id (sent and read in JSON) is the constant's name.
 */
public enum ICMessageChannel {
    None,
    Push,
    AppMessaging;

    public String toStringId() {
        return name();
    }

    public static ICMessageChannel fromStringId(String id) {
        for (ICMessageChannel value : values()) {
            if (value.name().equalsIgnoreCase(id)) {
                return value;
            }
        }
        return None;
    }
}
