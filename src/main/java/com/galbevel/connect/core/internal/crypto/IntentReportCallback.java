/*
 * Handles the reply to a message-status request sent for a push Intent. When a failure reason is
 * present, it may log the reply under the SYSTEM category. If a result object came back, it also
 * passes the result's JSON text and the client id to ConnectDatabase.storePair. Two static
 * counters, shared by every instance, are stepped modulo 128 on each call, and their parity picks
 * among branches, so the same input can take different paths on successive calls.
 */
package com.galbevel.connect.core.internal.crypto;

import android.content.Context;

import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.callbacks.SetMessageStatusCallback;

import org.json.JSONObject;

final class IntentReportCallback implements SetMessageStatusCallback {
    /**
     * Together with stateCounter, this holds a value in 0..127 that each step rewrites from the
     * other counter plus a constant; only its parity steers the switches.
     */
    private static int stateIndex = 0;
    private static int stateCounter = 1;
    /**
     * Subtracted from every char after the per-call shift, so a shift of 134 moves each char up by
     * 102 in net.
     */
    private static int charShift = 32;
    private Context context;
    private String clientId;

    IntentReportCallback(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
    }

    @Override
    public final void onSetMessageStatusComplete(JSONObject resultJson, ICException failReason) {
        int i = stateCounter + 1;
        stateIndex = i % 128;
        report:
        {
            switch (i % 2 != 0 ? '5' : 27) {
                case 27:
                    // With no failure reason the labelled block is left, so a successful reply is
                    // neither logged nor stored.
                    if (failReason == null) {
                        break report;
                    }
                    break;
                case '5':
                    ((IntentReportCallback) null).objectHashCode();
                    switch (failReason != null ? ' ' : 'R') {
                        case 'R':
                            break report;
                    }
            }
            int i2 = stateIndex + 15;
            stateCounter = i2 % 128;
            switch (i2 % 2 == 0 ? ' ' : 'J') {
                case 'J':
                    break;
            }
            // The log call is guarded by canLog, so its two strings are only built when SYSTEM
            // logging is enabled.
            if (FileLogger.canLog(LogCategory.SYSTEM, true)) {
                FileLogger.log(LogCategory.SYSTEM, decodeString(1, 10, 134, "").intern(),
                        new StringBuilder().append(decodeString(11, 48, 129, "").intern()).append(String.valueOf(resultJson)).toString());
            }
            if (resultJson != null) {
                // Only a non-null result is stored; a failure with no result body ends without
                // touching the database.
                ConnectDatabase.getInstance(context).storePair(resultJson.toString(), this.clientId);
            }
        }
        int i3 = stateCounter + 7;
        stateIndex = i3 % 128;
        switch (i3 % 2 == 0 ? (char) 27 : ':') {
            case 27:
                break;
            default:
                ((IntentReportCallback) null).objectHashCode();
                break;
        }
    }

    // Decodes an obfuscated string: shifts each char, rotates by offset, then reverses.
    private static String decodeString(int offset, int length, int shift, String key) {
        char[] arr = key.toCharArray();
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            int i4 = stateIndex + 107;
            stateCounter = i4 % 128;
            switch (i4 % 2 == 0 ? (char) 27 : 'Y') {
                case 27:
                    break;
                case 'Y':
                    break;
            }
            // Each output char is the key char plus shift minus charShift, cut to 16 bits by the
            // char cast.
            result[i] = (char) (arr[i] + shift);
            result[i] = (char) (result[i] - charShift);
        }
        // Rotates left by offset: for "abcd" with offset 1, the tail copy puts 'a' last and the
        // head copy gives "bcda".
        if (offset > 0) {
            char[] tmp = new char[length];
            System.arraycopy(result, 0, tmp, 0, length);
            System.arraycopy(tmp, 0, result, length - offset, offset);
            System.arraycopy(tmp, offset, result, 0, length - offset);
        }
        char[] temp = new char[length];
        // Writes result back to front, so the rotated "bcda" from the example above becomes
        // "adcb".
        for (int j = 0; j < length; j++) {
            int i2 = stateIndex + 101;
            stateCounter = i2 % 128;
            switch (i2 % 2 == 0 ? 'P' : 27) {
                case 27:
                    break;
            }
            temp[j] = result[(length - j) - 1];
            int i3 = stateCounter + 93;
            stateIndex = i3 % 128;
            switch (i3 % 2 != 0 ? '8' : 17) {
                case '8':
                    break;
            }
        }
        return new String(temp);
    }

    // Calls Object.hashCode() directly; invoked on null it throws a NullPointerException.
    private int objectHashCode() {
        return super.hashCode();
    }
}
