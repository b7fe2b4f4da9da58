package com.galbevel.connect.core.enums;

/**
 * Kind of a received or sent message. Its string id (sent and read in JSON) is the constant's name.
 */
public enum ICMessageType {
    Message,
    Alert,
    MessageNotification,
    ReadReceipt,
    DeliveryReceipt,
    Republish,
    TypingStart,
    TypingStop,
    ThreadUpdate;

    public String toStringId() {
        return name();
    }

    public static ICMessageType fromStringId(String id) {
        for (ICMessageType value : values()) {
            if (value.name().equalsIgnoreCase(id)) {
                return value;
            }
        }
        return Message;
    }
}
