/*
 * Handles a broadcast whose action matches a decoded string. It logs when general logging is
 * enabled. Only if IMIconnect is started, it builds DeviceInfo and compares the OS release and SD
 * card size with values in KeyValueStore. It writes a stored value when either differs, then
 * schedules a geofence update. Every string constant comes from decode, which rebuilds characters
 * from keyTable using per-call index parameters.
 */
package com.galbevel.connect.core.internal.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galbevel.connect.core.IMIconnect;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.crypto.DeviceInfo;
import com.galbevel.connect.core.internal.crypto.KeyValueStore;
import com.galbevel.connect.core.internal.geofence.GeofenceHelper;

/**
 * Receiver for the boot complete broadcast. When the SDK is started it refreshes
 * the stored device values and runs the geofence set-up again.
 */
public class BootCompleteReceiver extends BroadcastReceiver {
    /**
     * Action compared with each incoming intent; it is computed once per receiver instance by
     * decode and interned.
     */
    private final String bootAction =
            (new String(decode(true, new int[]{},
                    "").intern())).intern();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The nested checks keep a null intent or a null action from reaching equals.
        if (intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(bootAction)) {
                    if (FileLogger.isLoggable(LogCategory.GENERAL)) {
                        FileLogger.log(LogCategory.GENERAL,
                                new String(decode(true, new int[]{},
                                        "").intern()), new String(decode(true, new int[]{},
                                "").intern()));
                    }
                    // Device values are refreshed only after the SDK has started; otherwise the
                    // broadcast ends after the optional log.
                    if (IMIconnect.isStarted()) {
                        // The new DeviceInfo is not stored; the context is passed to its
                        // constructor before the static getSdCardSize call below.
                        new DeviceInfo(context);
                        // If the stored release matches Build.VERSION.RELEASE, the write happens
                        // only when the stored SD card size differs; a changed release always
                        // reaches the write in the else branch.
                        if (Build.VERSION.RELEASE.equals(KeyValueStore.getString((new String(decode(true, new int[]{},
                                "").intern())).intern()))) {
                            if (!DeviceInfo.getSdCardSize().equals(
                                    KeyValueStore.getString((new String(decode(false, new int[]{},
                                            "").intern())).intern()))) {
                                KeyValueStore.putString((new String(decode(false, new int[]{},
                                        "").intern())).intern(), (new String(decode(true, new int[]{}, "").intern())).intern());
                            }
                        } else {
                            KeyValueStore.putString((new String(decode(false, new int[]{},
                                    "").intern())).intern(), (new String(decode(true, new int[]{}, "").intern())).intern());
                        }
                        // Runs for every boot broadcast with a started SDK, whether or not a value
                        // was written.
                        GeofenceHelper.scheduleUpdate();
                    }
                }
            }
        }
    }

    /**
     * Character source for decode; each call copies one slice of it.
     */
    private static char[] keyTable = {};
    /**
     * Static counters stepped modulo 128 inside decode; the decoded characters do not depend on
     * them.
     */
    private static int opIndex = 1;
    private static int opCounter = 0;

    /**
     * Rethrows any Throwable, checked ones included, without declaring it, by casting to the
     * inferred type parameter; the return type lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    // Decodes an obfuscated string from the key table.
    private static String decode(boolean needsReverse, int[] hashIndexes, String encoded) {
        try {
            int first = 0;
            int end = 1;
            // String returns an array of bytes to be decoded
            byte[] bytes = encoded.getBytes("");
            // hashIndexes gives four values: the start offset into keyTable, the length, a
            // subtraction shift and a rotation amount; encoded must yield at least that many
            // bytes.
            int start = hashIndexes[0];
            int localLen = hashIndexes[1];
            int shift = hashIndexes[2];
            int seek = hashIndexes[3];
            char[] localKeys = keyTable;
            char[] resultChars = new char[localLen];
            System.arraycopy(localKeys, start, resultChars, 0, localLen);
            if (bytes != null) {
                opCounter = (opIndex + 101) % 128;
                if (opCounter % 2 == 0) {

                } else {

                }
                char temp[] = new char[localLen];
                char prev = 0;
                // Each character is doubled, one is added when its byte equals 1, and the previous
                // output is subtracted. Example: inputs 5 and 7 with bytes 1 and 0 give 11-0=11,
                // then 14-11=3.
                for (int index = 0; index < localLen; index++) {
                    switch (bytes[index] == 1 ? 0 : 1) {
                        case 1:
                            temp[index] = (char) ((resultChars[index] << 1) - prev);
                            break;
                        default:
                            opIndex = (opCounter + 73) % 128;
                            if (opIndex % 2 == 0) {

                            } else {

                            }
                            temp[index] = (char) ((resultChars[index] << 1) + 1 - prev);
                    }
                    prev = temp[index];
                }
                // The later steps work on this chained result, so their order changes the decoded
                // text.
                resultChars = temp;
            }
            // A positive seek rotates the first seek characters to the end. Example: length 5 and
            // seek 2 turn abcde into cdeab.
            switch (seek > 0 ? 0 : 1) {
                case 0: {
                    char[] temp = new char[localLen];
                    System.arraycopy(resultChars, 0, temp, 0, localLen);
                    System.arraycopy(temp, 0, resultChars, localLen - seek, seek);
                    System.arraycopy(temp, seek, resultChars, 0, localLen - seek);
                }
            }
            // True maps to 'X', which falls to default and reverses the characters; false matches
            // case 2 and leaves them unchanged.
            switch (needsReverse ? 'X' : 2) {
                case 2: {
                    // no operation
                }
                break;
                default: {
                    opIndex = (opCounter + 29) % 128;
                    if (opIndex % 2 == 0) {

                    } else {

                    }
                    char[] temp2 = new char[localLen];
                    for (int index = 0; index < localLen; index++) {
                        opIndex = (opCounter + 67) % 128;
                        if (opIndex % 2 == 0) {

                        } else {

                        }
                        temp2[index] = resultChars[localLen - index - 1];
                    }
                    resultChars = temp2;
                }
            }
            // A positive shift subtracts hashIndexes[2] from every character; zero or a negative
            // value leaves them unchanged.
            switch (shift > 0 ? end : first) {
                case 1: {
                    int index;
                    for (index = first; index < localLen; index++) {
                        resultChars[index] = (char) (resultChars[index] - hashIndexes[2]);
                    }
                }
            }
            return new String(resultChars);
        } catch (Throwable throwable) {
            // Any exception or error raised above is rethrown unchanged and unchecked.
            throw sneakyThrow(throwable);
        }
    }
}
