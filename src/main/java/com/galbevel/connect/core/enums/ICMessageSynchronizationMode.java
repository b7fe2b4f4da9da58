package com.galbevel.connect.core.enums;

/**
 * How messages are synchronised from the server. Its string id (sent and read in JSON) is the constant's name.
 */
public enum ICMessageSynchronizationMode {
    None,
    Limited,
    Full;

    public String toStringId() {
        return name();
    }

    public static ICMessageSynchronizationMode fromStringId(String id) {
        for (ICMessageSynchronizationMode value : values()) {
            if (value.name().equalsIgnoreCase(id)) {
                return value;
            }
        }
        return None;
    }
}
