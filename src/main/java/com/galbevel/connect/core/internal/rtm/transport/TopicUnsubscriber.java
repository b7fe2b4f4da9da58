/*
 * Checks the topic and the shared current transport, logging and returning early if either check
 * fails, then passes the topic to the transport's connect call with a callback that only logs the
 * outcome. A non-null error is logged with its exception; a null one gets a debug line. All log
 * texts come from the two private decoders below.
 */
package com.galbevel.connect.core.internal.rtm.transport;

import android.text.TextUtils;

import com.galbevel.connect.core.callbacks.ICUnsubscribeTopicCallback;
import com.galbevel.connect.core.enums.ICErrorCode;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.rtm.transport.connection.ConnectionCallback;
import com.galbevel.connect.core.internal.rtm.transport.connection.TransportConnection;

/** Unsubscribe from topics.
 *
 */
public final class TopicUnsubscriber {

    /**
     * Returns nothing to the caller: failed checks are only logged, and the request's result is
     * seen only in the callback's logs.
     */
    public static void unsubscribe(String topic,
                                   String logTag) {
        // Read once, so the checks and the later connect call use the same instance.
        TransportConnection transport = MqttTransportHolder.getCurrentInstance();

        // The body runs at most once: passing checks reach the break, and a failing one throws
        // into the catch, which returns.
        do {
            try {
                if (TextUtils.isEmpty(topic)) {
                    throw new ICException(ICErrorCode.InvalidParameterValue,
                            decode(6, 31, 165, "", false).intern());
                }

                // Null is tested first, so a missing transport throws here instead of failing on
                // isConnected.
                if (transport == null || !transport.isConnected()) {
                    throw new ICException(ICErrorCode.NotConnected,
                            decode(2, 13, 167, "", true).intern());
                }

                break;
            } catch (ICException err) {
                if (FileLogger.canLog(LogCategory.ERROR, true)) {
                    FileLogger.logThrowable(LogCategory.ERROR, logTag,
                            decode(15, 18, 167, "", true).intern(),
                            err);
                }
                // Returning skips the debug log and the connect call entirely.
                return;
            }
        } while (true);

        if (FileLogger.canLog(LogCategory.DEBUG, true)) {
            FileLogger.log(LogCategory.DEBUG, logTag,
                    decode(20, 28, 157, "", false).intern() + topic);
        }

        transport.connect(topic, new ConnectionCallback() {

            /** Logging flag. */
            private boolean logEnabled = true;

            /** Callback for the unsubscribe request. */
            private ICUnsubscribeTopicCallback callback = null;

            @Override
            public void onError(ICException error) {
                // A null error counts as success and is logged at debug level, not error level.
                if (error != null) {
                    if (FileLogger.canLog(LogCategory.ERROR, logEnabled)) {
                        FileLogger.logThrowable(LogCategory.ERROR, logTag,
                                decodeCallbackText("").intern() + topic, error);
                    }
                } else {
                    if (FileLogger.canLog(LogCategory.DEBUG, logEnabled)) {
                        FileLogger.log(LogCategory.DEBUG, logTag,
                                decodeCallbackText("").intern() + topic);
                    }
                }
            }
        });
    }

    private static int xor = 69;
    private static long callbackKey = -8743347112313004315L;

    /**
     * Each char becomes input plus step minus xor, is then rotated left by index, and is
     * optionally reversed. Example with length 5 and index 2: abcde rotates to cdeab, and
     * reversing gives baedc. val must hold at least length chars, and index must not exceed
     * length.
     */
    private static String decode(int index, int length, int step, String val, boolean reverse) {
        char[] c = val.toCharArray();
        char[] b = new char[length];
        for (int i = 0; i < length; i++) {
            b[i] = (char) (c[i] + step);
            b[i] -= xor;
        }
        // Rotate left by index characters
        if (index > 0) {
            char[] buf = new char[length];
            System.arraycopy(b, 0, buf, 0, length);
            System.arraycopy(buf, 0, b, length - index, index);
            System.arraycopy(buf, index, b, 0, length - index);
        }

        char[] dims;
        if (reverse) {
            dims = new char[length];
            for (int i = 0; i < length; i++) {
                dims[i] = b[length - i - 1];
            }
        } else {
            dims = b;
        }
        return new String(dims);
    }

    /** Decodes a string whose first character is the seed for the rest. */
    private static String decodeCallbackText(String s) {
        char[] c = s.toCharArray();
        char seed = c[0];
        char[] b = new char[c.length - 1];
        for (int i = 1; i < c.length; i++) {
            // The input char is XORed with its position times the seed and with callbackKey, and
            // the char cast keeps only the low 16 bits. Input must be non-empty, since c[0] is
            // read as the seed.
            b[i - 1] = (char) (c[i] ^ i * seed ^ callbackKey);
        }
        return new String(b);
    }
}
