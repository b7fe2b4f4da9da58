package com.galbevel.connect.core.internal.status;

import com.galbevel.connect.core.enums.ICMessageStatus;

/**
 * A message status the app reports to the server; sent as the number of its {@link ICMessageStatus}.
 */
public enum MessageStatusAction {
    DELIVERED(ICMessageStatus.Delivered), READ(ICMessageStatus.Read);

    private final ICMessageStatus status;

    MessageStatusAction(ICMessageStatus status) {
        this.status = status;
    }

    public int getValue() {
        return status.getInt();
    }
}
