/*
 * Declares only getters for a message as the app receives it: channel, category, text, tags,
 * extras, attachments, status, thread and the times it was created, submitted, delivered and read.
 * Storage and any setters are left to the implementing class.
 */
package com.galbevel.connect.core.messaging;

import android.os.Bundle;

import com.galbevel.connect.core.enums.ICMessageChannel;
import com.galbevel.connect.core.enums.ICMessageStatus;
import com.galbevel.connect.core.enums.ICMessageType;

import java.util.Date;

/**
 * What a message holds, as the app reads it.
 */
public interface ICMessageData {
    ICMessageChannel getChannel();

    String getCategory();

    Bundle getCustomTags();

    Date getCreatedAt();

    Bundle getExtras();

    ICAttachment[] getAttachments();

    String getMessage();

    int getPriority();

    String getReference();

    ICMessageStatus getStatus();

    String getTransactionId();

    ICMessageType getType();

    String getUserId();

    ICThread getThread();

    Date getDeliveredAt();

    Date getSubmittedAt();

    Date getReadAt();

    boolean isOutgoing();
}
