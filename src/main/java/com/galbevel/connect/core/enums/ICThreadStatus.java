package com.galbevel.connect.core.enums;

/**
 * State of a message thread. Its string id (sent and read in JSON) is the constant's name.
 */
public enum ICThreadStatus {
    Active,
    Closed;

    public String toStringId() {
        return name();
    }

    public static ICThreadStatus fromStringId(String id) {
        for (ICThreadStatus value : values()) {
            if (value.name().equalsIgnoreCase(id)) {
                return value;
            }
        }
        return Active;
    }
}
