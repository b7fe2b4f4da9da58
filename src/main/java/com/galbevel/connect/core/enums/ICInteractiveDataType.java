package com.galbevel.connect.core.enums;

/**
 * Kind of a message button. Its string id (sent and read in JSON) is the constant's name.
 */
public enum ICInteractiveDataType {
    Postback,
    Url,
    Share,
    Call;

    public String toStringId() {
        return name();
    }

    public static ICInteractiveDataType fromStringId(String id) {
        for (ICInteractiveDataType value : values()) {
            if (value.name().equalsIgnoreCase(id)) {
                return value;
            }
        }
        return Postback;
    }
}
