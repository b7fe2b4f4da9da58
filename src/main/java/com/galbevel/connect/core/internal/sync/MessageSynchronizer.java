/*
 * Requests a sync of the message store and defines how a sync run's outcome is handled.
 * synchronizeMessages exits early while one stored flag is set. Otherwise it reads the sync mode
 * from a stored string, and acts only when a message store exists and the mode is not None: it may
 * log a deciphered text, then increments the event counter. The static block builds a SyncCallback
 * whose onComplete stores success or failure in a preference flag and logs a message built by
 * transformString.
 */
package com.galbevel.connect.core.internal.sync;

import com.events.counter.EventCounter;
import com.d.c.CharTeaDecipher;
import com.galbevel.connect.core.enums.ICMessageSynchronizationMode;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.sync.fetch.ThreadFetchTask;
import com.galbevel.connect.core.messaging.ICMessaging;

/**
 * Requests synchronization of the message store.
 */
public class MessageSynchronizer {

    /**
     * Simple class name, used as the tag for every log call in this class.
     */
    private static final String className = MessageSynchronizer.class.getSimpleName();

    static {
        // Completion handler that logs the result of a synchronization run and stores whether it succeeded.
        new ThreadFetchTask.SyncCallback() {
            // transformString adds delta and then subtracts this from each character, so the net
            // shift is delta minus 185; for example, 285 gives +100 and 287 gives +102.
            private static final int CHAR_SHIFT = 185;

            @Override
            public void onComplete(final ICException e) {
                // A non-null exception marks failure: the flag is stored as false before logging.
                // On success the flag is stored as true after logging.
                if (null != e) {
                    ConnectPreferenceKeys.setSandboxMode(false);
                    if (FileLogger.canLog(LogCategory.SYNC, true)) {
                        FileLogger.log(LogCategory.SYNC, className, transformString(16, 30, 285, "", true).intern());
                    }
                } else {
                    if (FileLogger.canLog(LogCategory.SYNC, true)) {
                        FileLogger.log(LogCategory.SYNC, className, transformString(6, 46, 287, "", false).intern());
                    }

                    ConnectPreferenceKeys.setSandboxMode(true);
                }
            }

            // Shifts each of the first length characters of input, rotates the result left by
            // offset, then optionally reverses it; the result always has length characters.
            private String transformString(int offset, int length, int delta, String input, boolean shouldReverse) {
                char[] team1 = input.toCharArray();
                char[] team2 = new char[length];

                for (int i = 0; i < length; i++) {
                    team2[i] = (char)(team1[i] + delta);
                    team2[i] -= CHAR_SHIFT;
                }
                // Left rotation by offset: with length 5 and offset 2, "abcde" becomes "cdeab".
                // The copy in team3 is needed because both copies write into team2.
                if (offset > 0) {
                    char[] team3 = new char[length];
                    System.arraycopy(team2, 0, team3, 0, length);
                    System.arraycopy(team3, 0, team2, length - offset, offset);
                    System.arraycopy(team3, offset, team2, 0, length - offset);
                }

                // Reversal runs after the rotation, so the two steps do not commute.
                if (shouldReverse) {
                    char[] team3 = new char[length];
                    for (int i = 0; i < length; i++) {
                        team3[i] = team2[length - i - 1];
                    }
                    team2 = team3;
                }
                return new String(team2);
            }
        };
    }

    /**
     * Requests message synchronization when a message store is set and the synchronization mode is not None.
     */
    public static void synchronizeMessages() {
        // While this flag is true, no sync is requested and nothing is logged or counted.
        if (ConnectPreferenceKeys.isCrashReportingEnabled()) {
            return;
        }

        // Parses the sync mode from the stored string; None turns synchronization off.
        ICMessageSynchronizationMode mode = ICMessageSynchronizationMode.fromStringId(ConnectPreferenceKeys.getInstallReferrer());
        if (null != ICMessaging.getMessageStore() && ICMessageSynchronizationMode.None != mode) {
            if (FileLogger.canLog(LogCategory.SYNC, true)) {
                // Deciphers the log text two characters at a time; the first character holds its length.
                char[] encoded = "".toCharArray();
                // Output has the same length as the input; the loop reads characters in pairs, so
                // the encoded text must have an even length.
                char[] decoded = new char[encoded.length];
                char[] block = new char[2];
                for (int i = 0; i < encoded.length; i += 2) {
                    block[0] = encoded[i];
                    block[1] = encoded[i + 1];
                    // Deciphers the pair in place with the four key characters, in a fixed order.
                    CharTeaDecipher.decryptBlock(block, cipherKey1, cipherKey2, cipherKey3, cipherKey4);
                    decoded[i] = block[0];
                    decoded[i + 1] = block[1];
                }
                // decoded[0] is the count of text characters, so the string is read starting at
                // index 1.
                FileLogger.log(LogCategory.SYNC, className, new String(decoded, 1, decoded[0]).intern());
            }

            // Counted once per accepted request, whether or not the log line was written.
            EventCounter.increment();
        }
    }

    /**
     * Key characters are set during class initialization, so they are ready before
     * synchronizeMessages can read them.
     */
    private static char cipherKey1 = '\ubc8c';
    private static char cipherKey2 = '\u5199';
    private static char cipherKey3 = '\udfe4';
    private static char cipherKey4 = '\u802e';
}
