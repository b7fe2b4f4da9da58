/*
 * Holds one message of the messaging layer and converts it to and from org.json objects. The
 * private JSON constructor, reached through fromJSON, reads fields under keys built by
 * decodeString and derives the type, direction, channel, dates and status, while toJSON writes
 * most of them back under the same keys. Status is derived state: updateStatus recomputes it from
 * readAt, deliveredAt, submittedAt and the type, and each date setter calls it, so a status stored
 * through setStatus can be replaced by a later date change. The public constructor starts a new
 * message with a generated transaction id and the stored user id.
 */
package com.galbevel.connect.core.messaging;

import android.os.Bundle;
import android.text.TextUtils;

import com.bundle.json.JsonBundleConverter;
import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.enums.ICMessageChannel;
import com.galbevel.connect.core.enums.ICMessageStatus;
import com.galbevel.connect.core.enums.ICMessageType;
import com.galbevel.connect.core.internal.attachments.AttachmentFactory;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.crypto.DateUtils;

import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ICMessage represents a message inside the Connect messaging system
 */
public class ICMessage implements ICMessageData {

    /**
     * Defaults apply to messages built with the public constructor; the JSON constructor
     * overwrites type, outgoing and status from the input.
     */
    private ICMessageType type = ICMessageType.Message;
    private ICMessageChannel channel;
    private ICMessageStatus status = ICMessageStatus.None;
    private ICAttachment[] attachments;
    private int priority;
    /**
     * Starts true for locally created messages; the JSON constructor sets it from the input or
     * from the type.
     */
    private boolean outgoing = true;

    private String sender;
    private String category;
    private String userId;
    private String transactionId;
    private String reference;
    private String subject;
    private String message;
    private String extraData;
    private boolean hidden;
    private Bundle extras;
    private Bundle customTags;
    private ICInAppNotificationDisplay inAppNotificationDisplay;
    private ICThread thread;

    /**
     * Defaults to the moment of construction, but the JSON constructor replaces it with a parsed
     * date, which can be null if no date key parses.
     */
    private Date createdAt = new Date();
    private Date submittedAt;
    private Date deliveredAt;
    private Date readAt;

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    private String title;

    public ICMessage() {
        // The transaction id is a fixed decoded prefix followed by a random UUID, so each new
        // message gets a distinct id.
        transactionId = decodeString(344, '\u201a', 4).intern() + UUID.randomUUID().toString();
        userId = ConnectPreferenceKeys.getUserId();
    }

    /**
     * Field order matters: the topic block may overwrite sender, userId and subject read just
     * above, and status is settled last because the date setters and the stored status value both
     * feed it.
     */
    private ICMessage(JSONObject json) {
        sender = json.optString(decodeString(0, '\0', 5).intern());
        category = json.optString(decodeString(5, '\u5335', 8).intern());
        channel = ICMessageChannel.fromStringId(json.optString(decodeString(13, '\u41b6', 7).intern()));
        subject = json.optString(decodeString(20, '\u079c', 8).intern());
        setMessage(json.optString(decodeString(28, '\0', 7).intern()));

        // A missing priority defaults to 3; toJSON writes priority back only when it is above
        // zero.
        priority = json.optInt(decodeString(35, '\uce2a', 8).intern(), 3);
        reference = json.optString(decodeString(43, '\0', 10).intern());
        transactionId = json.optString(decodeString(53, '\uf2f2', 3).intern());

        // A topic made of three parts overrides the sender, the user id and the subject
        String topic = json.optString(decodeString(56, '\0', 8).intern());
        if (StringUtils.isNotEmpty(topic)) {
            try {
                // Only a split that yields exactly three parts is used; any other count leaves
                // sender, userId and subject as read from their own keys.
                String[] topicParts = topic.split(decodeString(209, '\u057b', 1).intern());
                if (StringUtils.isNotEmpty(topicParts) && topicParts.length == 3) {
                    String topicSender = topicParts[0];
                    String topicUser = topicParts[1];
                    String topicSubject = topicParts[2];

                    if (StringUtils.isNotEmpty(topicSender)) {
                        sender = topicSender;
                    }
                    if (StringUtils.isNotEmpty(topicUser)) {
                        userId = topicUser;
                    }

                    if (StringUtils.isNotEmpty(topicSubject)) {
                        // A separator found after the first character drops it and everything
                        // before it; one at index 0 or not found keeps the whole part as the
                        // subject.
                        int split = topicSubject.indexOf(decodeString(210, '\u7765', 1).intern());
                        if (split > 0) {
                            topicSubject = topicSubject.substring(split + 1, topicSubject.length());
                        }
                        subject = topicSubject;
                    }
                }
            } catch (Exception ex) {
                // A failure while reading the topic is only logged, and the remaining fields are
                // still parsed.
                if (FileLogger.canLog(LogCategory.Messaging, true)) {
                    FileLogger.log(LogCategory.Messaging, decodeString(189, '\0', 9).intern(), ex.toString());
                }
            }
        }

        // The type is resolved in order: an explicit type value wins, then a flag whose value
        // marks a notification, then a second type key compared against fixed values; anything
        // unmatched stays Message.
        String type = json.optString(decodeString(185, '\u3545', 4).intern());
        ICMessageType messageType = ICMessageType.Message;
        if (!TextUtils.isEmpty(type)) {
            messageType = ICMessageType.fromStringId(type);
        }else if (json.optString(decodeString(211, '\u305e', 16).intern()).equals(decodeString(227, '\0', 1).intern())) {
            messageType = ICMessageType.MessageNotification;
        } else {
            type = json.optString(decodeString(228, '\u446d', 12).intern());
            if (!TextUtils.isEmpty(type)) {
                if (type.equals(decodeString(240, '\u2a3b', 10).intern())) {
                    messageType = ICMessageType.Republish;
                } else if (type.equals(decodeString(261, '\0', 16).intern())) {
                    messageType = ICMessageType.DeliveryReceipt;
                } else if (type.equals(decodeString(250, '\0', 11).intern())) {
                    messageType = ICMessageType.ReadReceipt;
                } else if (type.equals(decodeString(277, '\u7291', 11).intern())) {
                    messageType = ICMessageType.TypingStart;
                } else if (type.equals(decodeString(288, '\0', 10).intern())) {
                    messageType = ICMessageType.TypingStop;
                } else if (type.equals(decodeString(298, '\0', 11).intern())) {
                    messageType = ICMessageType.Alert;
                } else if (type.equals(decodeString(309, '\u1fbb', 11).intern()) ||
                        type.equals(decodeString(320, '\u48a4', 12).intern()) ||
                        type.equals(decodeString(332, '\0', 12).intern())) {
                    messageType = ICMessageType.ThreadUpdate;
                }
            }
        }

        // An explicit outgoing flag wins; without one only Republish messages count as outgoing,
        // overriding the field default of true.
        outgoing = json.has(decodeString(64, '\uab5e', 8).intern())
                ? json.optBoolean(decodeString(64, '\uab5e', 8).intern())
                : messageType == ICMessageType.Republish;

        // Notification-type messages are always placed on the app messaging channel, whatever
        // channel the input named.
        if (messageType == ICMessageType.MessageNotification) {
            channel = ICMessageChannel.AppMessaging;
        }

        setType(messageType);
        setThread(ICThread.fromJSON(json.optJSONObject(decodeString(72, '\u7223', 6).intern())));

        // The created date comes from one key, then a second key if the first is empty.
        String createdDate = json.optString(decodeString(78, '\0', 10).intern());
        createdDate = TextUtils.isEmpty(createdDate) ? json.optString(decodeString(88, '\u4e1a', 2).intern()) : createdDate;

        // When that date parses it sets both createdAt and submittedAt; only if it yields null
        // does createdAt fall back to a third key, and submittedAt then stays null.
        Date dateGmt = DateUtils.parseDate(createdDate);
        createdAt = dateGmt != null ? dateGmt : DateUtils.parseDate(json.optString(decodeString(90, '\u4ed6', 10).intern()));
        submittedAt = dateGmt;

        // Status is computed here from submittedAt and the type, before the delivered and read
        // dates are set.
        updateStatus();

        // Each of these setters calls updateStatus again, so after both calls the status reflects
        // the read, delivered and submitted dates together.
        setDeliveredAt(DateUtils.parseDate(json.optString(decodeString(100, '\u717a', 12).intern())));
        setReadAt(DateUtils.parseDate(json.optString(decodeString(112, '\u0df1', 7).intern())));

        // the user id of a three-part topic, set above, stays
        userId = userId != null ? userId : json.optString(decodeString(119, '\0', 6).intern());

        // Only an integer value of exactly 1 marks the message hidden; a missing key or any other
        // number leaves it visible.
        hidden = json.optInt(decodeString(125, '\0', 12).intern(), 0) == 1;

        JSONArray attachmentsArray = json.optJSONArray(decodeString(137, '\u050a', 5).intern());
        if (attachmentsArray != null) {
            int numAttachments = attachmentsArray.length();
            // An empty array leaves attachments null rather than an empty array.
            if (numAttachments > 0) {
                ICAttachment[] atts = new ICAttachment[numAttachments];
                for (int c = 0; c < numAttachments; c++) {
                    // optJSONObject gives null for entries that are not objects, and that null is
                    // passed to the factory as is.
                    atts[c] = AttachmentFactory.createAttachment(attachmentsArray.optJSONObject(c));
                }
                setAttachments(atts);
            }
        }

        JSONObject extrasJson = json.optJSONObject(decodeString(142, '\0', 6).intern());
        if (extrasJson != null) {
            extras = JsonBundleConverter.toBundle(extrasJson);
            // A nested bundle under this key is moved out of extras into customTags; toJSON puts
            // it back inside the extras object.
            Bundle custom = extras.getBundle(decodeString(148, '\0', 10).intern());

            if (custom != null) {
                extras.remove(decodeString(148, '\0', 10).intern());
                setCustomTags(custom);
            }

            // optString returns an empty string when the key is absent, so extraData becomes
            // empty, not null, whenever an extras object exists.
            extraData = extrasJson.optString(decodeString(158, '\0', 21).intern());
        }

        // A stored status replaces the derived one only until the final updateStatus call.
        if (json.has(decodeString(179, '\ua44f', 6).intern())) {
            status = ICMessageStatus.fromInt(json.optInt(decodeString(179, '\ua44f', 6).intern(), ICMessageStatus.None.getInt()));
        }

        // The final pass overrides the stored status whenever readAt, deliveredAt or submittedAt
        // is set or the type is ReadReceipt; for example, a stored Delivered status with a read
        // date present ends as Read.
        updateStatus();
    }

    String getSender() {
        return sender;
    }

    void setSender(String sender) {
        this.sender = sender;
    }

    @Override
    public ICMessageChannel getChannel() {
        return channel;
    }

    void setChannel(ICMessageChannel channel) {
        this.channel = channel;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public Bundle getCustomTags() {
        return customTags;
    }

    public void setCustomTags(Bundle customTags) {
        this.customTags = customTags;
    }

    public ICInAppNotificationDisplay getInAppNotificationDisplay() {
        return inAppNotificationDisplay;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    String getSubject() {
        return subject;
    }

    void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public ICAttachment[] getAttachments() {
        return attachments;
    }

    public void setAttachments(ICAttachment[] attachments) {
        this.attachments = attachments;
    }

    /**
     * The cast succeeds only when the array's runtime type is ICMediaFile[], as after setMedia; an
     * array built by the JSON constructor is ICAttachment[], so this returns null for it whatever
     * its elements are.
     */
    @Deprecated
    public ICMediaFile[] getMedia() {
        if (attachments instanceof ICMediaFile[]) {
            return (ICMediaFile[]) attachments;
        } else {
            return null;
        }
    }

    @Deprecated
    public void setMedia(ICMediaFile[] value) {
        attachments = value;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public String getReference() {
        return reference;
    }

    @Override
    public ICMessageStatus getStatus() {
        return status;
    }

    /**
     * Does not touch the dates, so a later date setter call can replace this value through
     * updateStatus.
     */
    public void setStatus(ICMessageStatus value) {
        status = value;
    }

    @Override
    public String getTransactionId() {
        return transactionId;
    }

    void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public ICMessageType getType() {
        return type;
    }

    void setType(ICMessageType type) {
        this.type = type;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    boolean isHidden() {
        return hidden;
    }

    @Override
    public ICThread getThread() {
        return thread;
    }

    public void setThread(ICThread thread) {
        this.thread = thread;
    }

    @Override
    public Date getDeliveredAt() {
        return deliveredAt;
    }

    /**
     * Setting a date recomputes status right away; passing null does not reset status to an
     * earlier value, it only stops this date from deciding it.
     */
    public void setDeliveredAt(Date deliveredAt) {
        this.deliveredAt = deliveredAt;
        updateStatus();
    }

    @Override
    public Date getSubmittedAt() {
        return submittedAt;
    }

    void setSubmittedAt(Date submittedAt) {
        this.submittedAt = submittedAt;
        updateStatus();
    }

    @Override
    public Date getReadAt() {
        return readAt;
    }

    public void setReadAt(Date readAt) {
        this.readAt = readAt;
        updateStatus();
    }

    @Override
    public boolean isOutgoing() {
        return outgoing;
    }

    // Clears the outgoing flag
    void markOutgoing() {
        outgoing = false;
    }

    String getExtraData() {
        return extraData;
    }

    void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * Creates a JSONObject from the ICMessage instance
     */
    public JSONObject toJSON() throws JSONException {
        // Sender, subject and message are always written, even when null; most other fields are
        // written only when set.
        JSONObject json = new JSONObject();

        json.put(decodeString(0, '\0', 5).intern(), sender);
        json.put(decodeString(20, '\u079c', 8).intern(), subject);
        json.put(decodeString(28, '\0', 7).intern(), message);

        if (userId != null) {
            json.put(decodeString(119, '\0', 6).intern(), userId);
        }

        if (transactionId != null) {
            json.put(decodeString(53, '\uf2f2', 3).intern(), transactionId);
        }

        if (type != null) {
            json.put(decodeString(185, '\u3545', 4).intern(), type);
        }

        if (channel != null) {
            json.put(decodeString(13, '\u41b6', 7).intern(), channel.toStringId());
        }

        if (category != null) {
            json.put(decodeString(5, '\u5335', 8).intern(), category);
        }

        if (priority > 0) {
            json.put(decodeString(35, '\uce2a', 8).intern(), priority);
        }

        if (reference != null) {
            json.put(decodeString(43, '\0', 10).intern(), reference);
        }

        // The outgoing flag is always written, so a round trip through fromJSON keeps the
        // direction instead of inferring it from the type.
        json.put(decodeString(64, '\uab5e', 8).intern(), outgoing);

        // customTags and extraData are added to the converted extras object, which is only put
        // into the output if it ends up with at least one entry.
        JSONObject extrasJson = JsonBundleConverter.toJson(extras);

        if (customTags != null && !customTags.isEmpty()) {
            extrasJson.put(decodeString(148, '\0', 10).intern(), JsonBundleConverter.toJson(customTags));
        }

        // Null entries are skipped, so the written array can be shorter than the attachments
        // array.
        if (attachments != null && attachments.length > 0) {
            JSONArray attachmentsArray = new JSONArray();
            for (ICAttachment attachment : attachments) {
                if (attachment != null) {
                    attachmentsArray.put(attachment.toJSON());
                }
            }

            json.put(decodeString(137, '\u050a', 5).intern(), attachmentsArray);
        }

        if (extraData != null) {
            extrasJson.put(decodeString(158, '\0', 21).intern(), extraData);
        }

        if (extrasJson.length() > 0) {
            json.put(decodeString(142, '\0', 6).intern(), extrasJson);
        }

        if (thread != null) {
            json.put(decodeString(72, '\u7223', 6).intern(), thread.toJSON());
        }

        if (createdAt != null) {
            json.put(decodeString(90, '\u4ed6', 10).intern(), DateUtils.formatDate(createdAt));
        }

        // submittedAt is written under the key the JSON constructor reads first, so after a round
        // trip both createdAt and submittedAt take the submitted date.
        if (submittedAt != null) {
            json.put(decodeString(78, '\0', 10).intern(), DateUtils.formatDate(submittedAt));
        }

        if (deliveredAt != null) {
            json.put(decodeString(100, '\u717a', 12).intern(), DateUtils.formatDate(deliveredAt));
        }

        if (readAt != null) {
            json.put(decodeString(112, '\u0df1', 7).intern(), DateUtils.formatDate(readAt));
        }

        // status is dereferenced without a null check; it starts as None and is never set to null
        // by the shown code except through setStatus or ICMessageStatus.fromInt.
        json.put(decodeString(179, '\ua44f', 6).intern(), status.getInt());

        return json;
    }

    /**
     * Creates a string representation of the ICMessage instance
     */
    @Override
    public String toString() {
        try {
            // The decoded prefix is the same string used as the log message for topic parsing
            // failures.
            return decodeString(189, '\0', 9).intern()+toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when toJSON throws; a fixed decoded string is returned instead of the JSON
        // text.
        return decodeString(198, '\u57c2', 11).intern();
    }

    /**
     * A read date always yields Read, and a ReadReceipt message is Read even without one;
     * otherwise delivered beats submitted, and with neither date the current status is kept
     * unchanged.
     */
    private void updateStatus() {
        if (readAt != null) {
            status = ICMessageStatus.Read;
        } else if (type != ICMessageType.ReadReceipt) {
            if (deliveredAt != null) {
                status = ICMessageStatus.Delivered;
            } else if (submittedAt != null) {
                status = ICMessageStatus.Sent;
            }
        } else {
            status = ICMessageStatus.Read;
        }
    }

    /**
     * A null input gives null instead of an empty message.
     */
    public static ICMessage fromJSON(JSONObject json) {
        return json != null ? new ICMessage(json) : null;
    }

    private static char[] encodedTable = {};
    /**
     * Each call to decodeString XORs every table character with the position times this key and
     * with the per-string key character.
     */
    private static long decodeKey = -3732907751465541973L;

    /**
     * Reads arrayLength characters starting at index start; the cast to char keeps only the low 16
     * bits of the XOR result, so the long key affects only those bits.
     */
    private static String decodeString(int start, char key, int arrayLength) {
        char[] chars = new char[arrayLength];for (int i = 0; i < arrayLength; i++)chars[i] = (char) (encodedTable
                [start + i] ^ (i * decodeKey) ^ key);return new String(chars);}
}
