/*
 * Wraps a Play services task listener for adding or removing geofences. A successful task is
 * passed straight on; a failed one is first written to the geofence file log, when that category
 * is enabled, with its exception's message, and is then passed on as well. The wrapped listener
 * therefore hears of every completion either way. The private static counters are shared by all
 * instances and by decryptText, advanced on each call, and kept in 0 to 127 by taking the
 * remainder of 128.
 */
package com.galbevel.connect.core.internal.geofence;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;

final class GeofenceTaskLogger implements OnCompleteListener<Void> {

    private static int slotIndex = 0;
    private static int slotCounter = 1;
    private static long keySeed = 8531828213622822703L;

    private GeofenceScheduler scheduler;
    /**
     * Called for both successful and failed tasks, so a null here would throw on the first
     * completion.
     */
    private OnCompleteListener listener;

    GeofenceTaskLogger(GeofenceScheduler scheduler, OnCompleteListener listener) {
        this.scheduler = scheduler;
        this.listener = listener;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {

        if (task.isSuccessful()) {
            listener.onComplete(task);
        } else {
            // The log entry is skipped when FileLogger does not allow the geofence category; the
            // listener below is told in any case.
            if (FileLogger.canLog(LogCategory.GEOFENCE, false)) {
                int slot = slotCounter + 91;
                slotIndex = slot % 128;
                Throwable exception = task.getException();
                if (slot % 2 != 0) {
                    int length = ((Object[]) null).length;
                }
                String errorString;
                // A failed task may carry no exception, and the message part is then empty. A null
                // localized message would be appended by StringBuilder as the text null.
                if (exception == null) {
                    errorString = "";
                } else {
                    errorString = exception.getLocalizedMessage();
                    slot = slotIndex + 21;
                    slotCounter = slot % 128;
                }

                FileLogger.log(LogCategory.GEOFENCE, decryptText("").intern(), new StringBuilder().append(decryptText("").intern()).append(errorString).toString());

                slot = slotCounter;
                slotIndex = (slot + 97) % 128;
                if (slot % 2 != 0) {
                }

            }

            // Reached after logging too, so the caller's chain, a new round after stop or the end
            // of a round, goes on even when Play services reported failure.
            listener.onComplete(task);
        }
    }

    // Decodes a string whose first character is the key.
    private static String decryptText(String masterKey) {
        char[] encrypted = masterKey.toCharArray();
        char sharedKey = encrypted[0];
        // The result is one char shorter than the input because index 0 is read only as the key,
        // and the char at index i lands at i - 1.
        char[] decrypted = new char[encrypted.length - 1];
        int i = 1;
        while (i < encrypted.length) {
            int slot = slotCounter + 77;
            slotIndex = slot % 128;
            if (slot % 2 == 0) {
                decrypted[i - 1] = (char) (encrypted[i] ^ (i * sharedKey) ^ keySeed);
                i++;
            } else {
                decrypted[i - 1] = (char) ((encrypted[i] ^ (i / sharedKey)) & keySeed);
                i += 48;
            }
        }
        String value = new String(decrypted);
        // The counters are advanced again after the loop, so every call changes them, even one
        // whose input holds only the key.
        int input = slotIndex + 19;
        slotCounter = input % 128;

        return value;
    }
}
