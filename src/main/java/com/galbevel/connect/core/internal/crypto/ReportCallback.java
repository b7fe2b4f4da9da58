/*
 * Handles the reply to a status request sent for an ICMessage. Only when a failure reason is
 * present does it log the reply under SYSTEM, when allowed, and store a non-null result JSON with
 * the client id through ConnectDatabase.storePair. Log strings come from decryptString, which cuts
 * a slice from the static encodedChars table, rebuilds it from a bit string, rotates it and
 * removes a shift. Two static counters shared by all instances step modulo 128, and any exception
 * raised while decoding is rethrown unchecked.
 */
package com.galbevel.connect.core.internal.crypto;

import android.content.Context;

import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.callbacks.SetMessageStatusCallback;

import org.json.JSONObject;

final class ReportCallback implements SetMessageStatusCallback {
    private static int stateIndex = 0;
    private static int stateCounter = 1;
    /**
     * Shared source table; decryptString copies arr[1] chars starting at index arr[0].
     */
    private static char[] encodedChars = new char[0];
    private Context context;
    private String clientId;

    ReportCallback(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
    }

    @Override
    public final void onSetMessageStatusComplete(JSONObject resultJson, ICException failReason) {
        // Success replies, with a null failReason, are neither logged nor stored.
        if (failReason != null) {
            int i = stateCounter + 63;
            stateIndex = i % 128;
            switch (i % 2 != 0 ? 'K' : '\r') {
            }
            if (FileLogger.canLog(LogCategory.SYSTEM, true)) {
                FileLogger.log(LogCategory.SYSTEM, decryptString(new int[0], "").intern(),
                        new StringBuilder().append(decryptString(new int[0], "").intern()).append(String.valueOf(resultJson)).toString());
                int i2 = stateIndex + 65;
                stateCounter = i2 % 128;
                switch (i2 % 2 == 0 ? ';' : '0') {
                    case '0':
                        break;
                    case ';':
                        break;
                }
            }
            // Storage needs a result body; a failure without one only reaches the log step.
            if (resultJson != null) {
                ConnectDatabase.getInstance(context).storePair(resultJson.toString(), this.clientId);
                int i3 = stateIndex + 41;
                stateCounter = i3 % 128;
                switch (i3 % 2 != 0 ? 'a' : 'A') {
                    case 'A':
                        break;
                }
            }
        }
    }

    // Decodes an obfuscated string from the shared char table; arr holds offset, length, shift and rotation.
    private static String decryptString(int[] arr, String str) {
        try {
            int i = 0;
            byte[] bytes = str.getBytes("");
            // The array is read as start index, length, shift and rotation, in that order.
            int i2 = arr[0];
            int i3 = arr[1];
            int i4 = arr[2];
            int i5 = arr[3];
            char[] cArr = new char[i3];
            System.arraycopy(encodedChars, i2, cArr, 0, i3);
            // Without a bit string the copied slice is used as it stands; otherwise a new array
            // receives the rebuilt chars.
            char[] cArr2 = bytes == null ? cArr : new char[i3];
            if (bytes != null) {
                int i6 = stateIndex + 39;
                stateCounter = i6 % 128;
                switch (i6 % 2 == 0 ? ':' : '-') {
                    case '-':
                        break;
                }
                int i7 = stateIndex + 71;
                stateCounter = i7 % 128;
                switch (i7 % 2 != 0 ? 'C' : '\b') {
                    case '\b':
                }
                char c = 0;
                int i8 = 0;
                // Each char is twice the table char, plus its bit, minus the previous output char:
                // table {3, 5} with bits {1, 0} gives 7 - 0 = 7, then 10 - 7 = 3.
                while (i8 < i3) {
                    cArr2[i8] = bytes[i8] == 1 ? (char) ((cArr[i8] << 1) + 1 - c) : (char) ((cArr[i8] << 1) - c);
                    c = cArr2[i8];
                    i8++;
                    int i9 = stateIndex + 11;
                    stateCounter = i9 % 128;
                    switch (i9 % 2 == 0 ? ':' : 30) {
                        case 30:
                            break;
                        case ':':
                            break;
                    }
                }
            }
            // Left rotation by arr[3]: "abcd" with 1 becomes "bcda".
            if (i5 > 0) {
                char[] cArr3 = new char[i3];
                System.arraycopy(cArr2, 0, cArr3, 0, i3);
                System.arraycopy(cArr3, 0, cArr2, i3 - i5, i5);
                System.arraycopy(cArr3, i5, cArr2, 0, i3 - i5);
            }
            // Subtracts the shift from each char; in the even-parity branch arr[4] is subtracted
            // instead and i jumps by 88.
            if (i4 > 0) {
                while (i < i3) {
                    int i10 = stateIndex + 113;
                    stateCounter = i10 % 128;
                    if (i10 % 2 == 0) {
                        cArr2[i] -= arr[4];
                        i += 88;
                    } else {
                        cArr2[i] -= arr[2];
                        i++;
                    }
                }
            }
            return new String(cArr2);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased the cast is never checked, so the throwable passes through
        // unchanged; the RuntimeException return type lets callers write throw so the compiler
        // sees the method end.
        throw (T) thrown;
    }
}
