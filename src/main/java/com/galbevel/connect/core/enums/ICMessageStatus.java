package com.galbevel.connect.core.enums;

/**
 * Delivery state of a message, stored and sent as its number.
 */
public enum ICMessageStatus {
    None(0), Sent(1), Delivered(2), Read(3), NotSent(4);

    private final int value;

    ICMessageStatus(int value) {
        this.value = value;
    }

    public int getInt() {
        return value;
    }

    public static ICMessageStatus fromInt(int value) {
        for (ICMessageStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return None;
    }
}
