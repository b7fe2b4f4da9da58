/*
 * Builds org.json request bodies for messaging calls: key and value pairs, a whole message with
 * attachments, extras, thread and typing state, thread snapshots and thread status objects. Field
 * names come from decode(), which reads the static encodedChars table. The pair and message
 * builders pass their result through encryptPayload(), which may swap the body for a single
 * encrypted field; the thread and status builders return their object as built. The static
 * counters flowCounter and flowState are shared by every method and rewritten by each call, and
 * several methods and decode() pick a branch from their parity, so earlier calls decide which
 * branch runs.
 */
package com.galbevel.connect.core.internal.rest;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bundle.json.JsonBundleConverter;
import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.enums.ICMessageType;
import com.galbevel.connect.core.enums.ICThreadStatus;
import com.galbevel.connect.core.internal.crypto.CipherHelper;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.messaging.ICAttachment;
import com.galbevel.connect.core.messaging.ICLocationAttachment;
import com.galbevel.connect.core.messaging.ICMediaAttachment;
import com.galbevel.connect.core.messaging.ICMessage;
import com.galbevel.connect.core.messaging.ICThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper to build json objects for messages.
 */
public final class MessageJsonBuilder {
    // Branch counters and the encoded table read by decode()
    private static int flowCounter = 0;
    /**
     * Every update takes the counters modulo 128, so after any call they stay in the range 0 to
     * 127; decode() also rewrites flowState once per character.
     */
    private static int flowState = 1;
    private static char[] encodedChars = {};
    /**
     * Combined with the character index in both branches of decode().
     */
    private static long decodeKey = -8516230193355343942L;

    /**
     * Puts the key argument and the value argument under two fixed field names and passes the
     * object to encryptPayload(); if a put throws, whatever was added before the failure is still
     * encrypted and returned.
     */
    @NonNull
    public static JSONObject buildKeyValueJson(String value, String key) {
        JSONObject object = new JSONObject();

        try {
            object.put(decode(0, '\0', 8).intern(), key);
            object.put(decode(8, '\u3aaa', 6).intern(), value);
        } catch (Exception e) {
            e.printStackTrace();
            return encryptPayload(object);
        }
        flowState = (flowCounter + 15) % 128;

        return encryptPayload(object);
    }

    /**
     * Single-field variant of buildKeyValueJson(): the value goes under the name built by the same
     * decode() call as the key field there, and the object is passed to encryptPayload() whether
     * or not the put succeeded.
     */
    @NonNull
    public static JSONObject buildValueJson(String value) {
        JSONObject object = new JSONObject();

        try {
            object.put(decode(0, '\0', 8).intern(), value);
            flowState = (flowCounter + 107) % 128;
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject result = encryptPayload(object);
        flowCounter = (flowState + 27) % 128;
        return result;
    }

    /**
     * Like buildKeyValueJson(), but the value goes under a ten-character field name read from
     * offset 14 of the table.
     */
    @NonNull
    public static JSONObject buildKeyAttributeJson(String value, String key) {
        JSONObject object = new JSONObject();

        try {
            object.put(decode(0, '\0', 8).intern(), key);
            object.put(decode(14, '\0', 10).intern(), value);
        } catch (Exception e) {
            e.printStackTrace();
            return encryptPayload(object);
        }
        flowState = (flowCounter + 97) % 128;

        return encryptPayload(object);
    }

    /**
     * Builds the json object for the given message
     *
     * @param message the message
     * @return the json object
     */
    @NonNull
    public static JSONObject buildMessageJson(ICMessage message) {
        JSONObject object = new JSONObject();

        try {
            object.put(decode(24, '\0', 7).intern(), message.getMessage());
            // The device id is sent with every message, taken from ConnectPreferenceKeys at call
            // time.
            object.put(decode(0, '\0', 8).intern(), ConnectPreferenceKeys.getDeviceId());

            if (message.getChannel() != null) {
                object.put(decode(31, '\u709a', 7).intern(),
                        message.getChannel().toStringId());
            }

            // Priority is written only when positive, so zero and negative values leave the field
            // out.
            if (message.getPriority() > 0) {
                object.put(decode(38, '\ud0f9', 8).intern(), message.getPriority());
            }

            ICAttachment[] attachments = message.getAttachments();
            // A null or empty array adds no field; a non-empty array always adds the list, even if
            // every entry is skipped below and the list ends up empty.
            if (attachments != null && attachments.length > 0) {
                JSONArray attachmentsJson = new JSONArray();
                JSONObject attachmentJson;

                for (ICAttachment attachment : attachments) {
                    // Null entries and attachment types other than location and media produce no
                    // JSON and are dropped; the remaining entries keep their order.
                    if (attachment == null) {
                        attachmentJson = null;
                    } else if (attachment instanceof ICLocationAttachment) {
                        // Location entries carry content type, latitude and longitude; media
                        // entries carry only the media id.
                        attachmentJson = new JSONObject();
                        attachmentJson.put(decode(112, '\0', 11).intern(),
                                attachment.getContentType());
                        attachmentJson.put(decode(123, '\0', 8).intern(),
                                ((ICLocationAttachment) attachment).getLatitude());
                        attachmentJson.put(decode(131, '\0', 9).intern(),
                                ((ICLocationAttachment) attachment).getLongitude());
                        flowState = (flowCounter + 29) % 128;
                    } else if (attachment instanceof ICMediaAttachment) {
                        attachmentJson = new JSONObject();
                        attachmentJson.put(decode(140, '\u332e', 2).intern(),
                                ((ICMediaAttachment) attachment).getMediaId());
                    } else {
                        attachmentJson = null;
                    }

                    if (attachmentJson != null) {
                        attachmentsJson.put(attachmentJson);
                    }
                }

                object.put(decode(46, '\u40e5', 5).intern(), attachmentsJson);
            }

            // Extras are always converted, but the field is added only if extras or custom tags
            // leave the object non-empty.
            JSONObject extrasJsonObject = JsonBundleConverter.toJson(message.getExtras());

            Bundle customTags = message.getCustomTags();
            // Custom tags are nested inside the extras object rather than placed at the top level.
            if (StringUtils.isNotEmpty(customTags)) {
                JSONObject customTagsJson = JsonBundleConverter.toJson(customTags);
                extrasJsonObject.put(decode(51, '\uf9ba', 10).intern(), customTagsJson);
                flowState = (flowCounter + 75) % 128;
            }

            if (extrasJsonObject.length() > 0) {
                object.put(decode(61, '\u2550', 6).intern(), extrasJsonObject);
            }

            if (message.getThread() != null) {
                // The field name for the thread JSON depends on the parity of flowCounter + 121:
                // for example flowCounter 0 gives 121, which is odd, so the six-character name at
                // offset 67 is used.
                int next = flowCounter + 121;
                flowState = next % 128;
                if (next % 2 != 0) {
                    object.put(decode(67, '\0', 6).intern(),
                            message.getThread().toJSON());
                } else {
                    object.put(decode(51, '\0', 35).intern(),
                            message.getThread().toJSON());
                }
            }

            // The start branch is chosen the same way: flowCounter 0 gives 97, which is odd, so
            // the twelve-character name at offset 73 gets the value read at offset 85. Stop uses
            // that name with a different value, and other message types add no typing field.
            if (message.getType() == ICMessageType.TypingStart) {
                int next = flowCounter + 97;
                flowState = next % 128;
                if (next % 2 == 0) {
                    object.put(decode(56, '\ucb7b', 74).intern(),
                            decode(100, '\0', 125).intern());
                } else {
                    object.put(decode(73, '\ucb7b', 12).intern(),
                            decode(85, '\0', 11).intern());
                }
            } else if (message.getType() == ICMessageType.TypingStop) {
                flowCounter = (flowState + 87) % 128;
                object.put(decode(73, '\ucb7b', 12).intern(),
                        decode(96, '\0', 10).intern());
            }
        } catch (JSONException e) {
            // A JSONException ends building early, but the partly filled object is still encrypted
            // and returned; other exception types are not caught here.
            e.printStackTrace();
        }

        return encryptPayload(object);
    }

    /**
     * Returns the thread's own JSON unencrypted, or an empty object if toJSON() throws, and
     * advances flowCounter from flowState.
     */
    @NonNull
    public static JSONObject toThreadJson(ICThread thread) {
        int next = flowState + 39;
        flowCounter = next % 128;
        JSONObject threadJson;

        try {
            threadJson = thread.toJSON();
            if (next % 2 != 0) {
                int unused = 50 / 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }

        int after = flowState + 69;
        flowCounter = after % 128;
        if (after % 2 != 0) {
            int unused = 37 / 0;
        }
        return threadJson;
    }

    /**
     * Gives the same result as toThreadJson() but updates the counters in the other order: first
     * flowState from flowCounter, then flowCounter from the new flowState.
     */
    @NonNull
    public static JSONObject buildThreadJson(ICThread thread) {
        flowState = (flowCounter + 19) % 128;
        JSONObject threadJson;

        try {
            threadJson = thread.toJSON();
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }

        int next = flowState + 51;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return threadJson;
    }

    /**
     * Builds a one-field object holding the closed status id; unlike the message builders, it is
     * not passed through encryptPayload().
     */
    @NonNull
    public static JSONObject buildClosedStatusJson() {
        JSONObject object = new JSONObject();

        try {
            object.put(decode(106, '\0', 6).intern(), ICThreadStatus.Closed.toStringId());
            flowState = (flowCounter + 85) % 128;
        } catch (Exception e) {
            e.printStackTrace();
        }

        int next = flowState + 11;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            int unused = 79 / 0;
        }

        return object;
    }

    /**
     * Counterpart of buildClosedStatusJson() that carries the active status id and is also
     * returned unencrypted.
     */
    @NonNull
    public static JSONObject buildActiveStatusJson() {
        JSONObject object = new JSONObject();

        try {
            object.put(decode(106, '\0', 6).intern(),
                    ICThreadStatus.Active.toStringId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        int next = flowState + 49;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            ((MessageJsonBuilder) null).superHashCode();
        }

        return object;
    }

    /**
     * Returns either the payload unchanged or a new object whose single field holds
     * CipherHelper.encrypt() of the payload's JSON text. The plain payload comes back when the
     * policy check throws, when the policy is off, when encryption throws, or when encryption
     * yields null or an empty string.
     */
    @NonNull
    public static JSONObject encryptPayload(JSONObject payload) {
        int next = flowState + 17;
        flowCounter = next % 128;
        boolean encryptionEnabled;

        try {
            encryptionEnabled = CipherHelper.isPolicyEnabled();
            if (next % 2 != 0) {
                int length = ((Object[]) null).length;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return payload;
        }

        if (encryptionEnabled) {
            try {
                String encryptedPayload = CipherHelper.encrypt(payload.toString());
                if (!TextUtils.isEmpty(encryptedPayload)) {
                    JSONObject encryptedJsonBody = new JSONObject();
                    encryptedJsonBody.put(decode(142, '\0', 9).intern(),
                            encryptedPayload);
                    payload = encryptedJsonBody;
                    return payload;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return payload;
            }
        }

        flowCounter = (flowState + 49) % 128;
        return payload;
    }

    // Decodes a string from the encoded table
    private static String decode(int offset, char seed, int length) {
        // flowCounter does not change inside the loop, so every character takes the same branch.
        // For example, flowCounter 0 gives next 9, which is odd, so each character is the table
        // entry at offset + index XORed with index * decodeKey and the seed, and index steps by
        // one; a seed of '\0' leaves the XOR unchanged.
        char[] chars = new char[length];
        int index = 0;

        while (index < length) {
            int next = flowCounter + 9;
            flowState = next % 128;
            if (next % 2 == 0) {
                chars[index] = (char) (int) (encodedChars[offset * index] % (index | decodeKey) * seed);
                index += 12;
            } else {
                chars[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ seed);
                index++;
            }
        }

        String result = new String(chars);
        // The loop never writes flowCounter, so flowState ends as (flowCounter + 103) % 128
        // whatever the length.
        flowState = (flowCounter + 103) % 128;
        return result;
    }

    /**
     * Returns Object.hashCode() for this instance.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
