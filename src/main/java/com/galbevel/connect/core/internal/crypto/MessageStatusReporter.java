/*
 * Reports messages as DELIVERED to MessagingApi from two sources: a push Intent, whose message id
 * and three extras form the request, or an ICMessage, whose transaction id is sent alone. Each
 * request carries a single id and a callback bound to the context and the app key from
 * ConnectPreferenceKeys. The Intent path uses IntentReportCallback and the ICMessage path uses
 * ReportCallback. Extra names come from decodeString, and two static counters stepped modulo 128
 * choose branches by their parity.
 */
package com.galbevel.connect.core.internal.crypto;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.d.c.CharPermutation;
import com.galbevel.connect.core.internal.rest.MessagingApi;
import com.galbevel.connect.core.internal.status.MessageStatusAction;
import com.galbevel.connect.core.messaging.ICMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageStatusReporter {
    private static int stateIndex = 0;
    private static int stateCounter = 1;
    /**
     * Key passed to CharPermutation.permute and mixed into every char that decodeString produces.
     */
    private static long xorKey = 5524805549048967558L;

    public static void sendStatusFromIntent(Context context, Intent gcmIntent) {
        String messageId;
        int i = stateCounter + 5;
        stateIndex = i % 128;
        if (i % 2 != 0) {
            messageId = gcmIntent.getStringExtra(decodeString("").intern());
        } else {
            messageId = gcmIntent.getStringExtra(decodeString("").intern());
        }
        // A missing or empty id stops here, so no request is sent.
        if (!TextUtils.isEmpty(messageId)) {
            JSONObject deviceInfo = new JSONObject();
            // Each put pairs a decoded key with the matching Intent extra; a JSONException is only
            // printed, and the request still goes out with whatever was added before the failure.
            try {
                deviceInfo.put(decodeString("").intern(), gcmIntent.getStringExtra(decodeString("").intern()));
                deviceInfo.put(decodeString("").intern(), gcmIntent.getStringExtra(decodeString("").intern()));
                deviceInfo.put(decodeString("").intern(), gcmIntent.getStringExtra(decodeString("").intern()));
                int i3 = stateIndex + 101;
                stateCounter = i3 % 128;
                switch (i3 % 2 == 0 ? 40 : '[') {
                    case 40:
                        break;
                    case '[':
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MessagingApi.setMessageStatus(MessageStatusAction.DELIVERED, new String[]{messageId}, deviceInfo, new IntentReportCallback(context, ConnectPreferenceKeys.getAppKey()));
        }
    }

    public static void reportMessageStatus(Context context, ICMessage message) {
        MessageStatusAction messageType;
        int i = stateCounter + 93;
        stateIndex = i % 128;
        switch (i % 2 != 0 ? 'I' : '+') {
            case 'I':
                messageType = MessageStatusAction.DELIVERED;
                ((MessageStatusReporter) null).objectHashCode();
                if (message != null) {
                    break;
                }
                return;
            default:
                messageType = MessageStatusAction.DELIVERED;
                // A null message returns here, before getTransactionId is reached.
                switch (message != null ? (char) 0 : (char) 1) {
                    case 0:
                        break;
                    case 1:
                        return;
                }
                break;
        }
        String messageId = message.getTransactionId();
        if (!TextUtils.isEmpty(messageId)) {
            // This path sends no device info, unlike sendStatusFromIntent.
            MessagingApi.setMessageStatus(messageType, new String[]{messageId}, null, new ReportCallback(context, ConnectPreferenceKeys.getAppKey()));
            int i3 = stateCounter + 57;
            stateIndex = i3 % 128;
            switch (i3 % 2 != 0 ? 'C' : '/') {
                case '/':
                    return;
            }
        }
    }

    // Decodes an obfuscated string constant; the first four chars are only used as key material.
    private static String decodeString(String key) {
        char[] arr = key.toCharArray();
        char[] arr2 = CharPermutation.permute(xorKey, arr);
        // Starts at index 4 because the first four chars only feed the mixing step and are dropped
        // from the result.
        int i = 4;
        loop0:
        while (true) {
            switch (i < arr2.length ? (char) 0 : 30) {
                case 0:
                    break;
                case 30:
                    break loop0;
            }
            int i1 = stateCounter + 109;
            stateIndex = i1 % 128;
            if (i1 % 2 != 0) {
                arr2[i] = (char) ((arr2[i] ^ arr2[i >> 3]) - (xorKey ^ (i << 4)));
                i += 78;
            } else {
                // Each char is XORed with one of the first four chars, cycling by i % 4, and with
                // (i - 4) times xorKey, cut to 16 bits; for i = 5 that is arr2[1] and 1 times
                // xorKey.
                arr2[i] = (char) (arr2[i] ^ arr2[i % 4] ^ ((i - 4) * xorKey));
                i++;
            }
        }
        // Drops the four leading key chars, so an eight-char array yields a four-char string.
        String decodedKey = new String(arr2, 4, arr2.length - 4);
        int i2 = stateIndex + 11;
        stateCounter = i2 % 128;
        switch (i2 % 2 == 0 ? 1 : 'F') {
        }
        return decodedKey;
    }

    // Calls Object.hashCode() directly; invoked on null it throws a NullPointerException.
    private int objectHashCode() {
        return super.hashCode();
    }
}
