/*
 * Reports the outcome of a topic unsubscribe request through MessagingApi.setUnsubscribeCallback,
 * passing the topic, the callback and an exception that is null only on success. Before reporting,
 * each path logs a message that ends with the topic. Failures are logged at ERROR with the
 * exception attached, and successes at DEBUG. Log tags and message prefixes come from
 * decryptString.
 */
package com.galbevel.connect.core.internal.rest;

import com.galbevel.connect.core.callbacks.ICUnsubscribeTopicCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.exception.ICRestException;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;

import org.json.JSONObject;

/**
 * ResponseListener implementation for handling responses of requests for
 * unsubscribing topics. Will inform the registered callback whether
 * the request was successful.
 */
final class UnsubscribeTopicResponseListener implements ResponseListener {

    private static char[] decryptionTable = {};
    private static int decryptionOffset = 79;
    private String topic;
    private ICUnsubscribeTopicCallback callback;

    UnsubscribeTopicResponseListener(String topic, ICUnsubscribeTopicCallback callback) {
        super();
        this.topic = topic;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object jsonObject) {
        ICException exception = null;

        JSONObject response = (JSONObject) jsonObject;

        // An error body in an otherwise delivered response is treated as a failure, just like a
        // transport error.
        if (MessagingApi.isErrorBody(response)) {
            exception = MessagingApi.toException(response);
        }

        if (exception != null) {
            if (FileLogger.isLoggable(LogCategory.ERROR)) {
                FileLogger.logThrowable(LogCategory.ERROR, decryptString("").intern(), new StringBuilder(decryptString("").intern()).append(topic).toString(), exception);
            }
        } else if (FileLogger.isLoggable(LogCategory.DEBUG)) {
            FileLogger.log(LogCategory.DEBUG, decryptString("").intern(), new StringBuilder(decryptString("").intern()).append(topic).toString());
        }

        // This runs whether or not the level checks above allowed logging.
        MessagingApi.setUnsubscribeCallback(topic, callback, exception);
    }

    @Override
    public final void onResponseError(NetworkResponseException exception) {
        // One ICRestException is built and shared by the log entry and the callback, so both
        // report the same instance.
        ICRestException icError = new ICRestException(exception);
        if (FileLogger.isLoggable(LogCategory.ERROR)) {
            FileLogger.logThrowable(LogCategory.ERROR, decryptString("").intern(), new StringBuilder(decryptString("").intern()).append(topic).toString(), icError);
        }
        MessagingApi.setUnsubscribeCallback(topic, callback, icError);
    }

    /**
     * Decodes an obfuscated string constant by reading its bytes in reverse
     * order as indices into the decryption table.
     */
    private static String decryptString(String encStr) {
        try {
            byte[] strChars = encStr.getBytes("");
            char[] table = decryptionTable;
            int offset = decryptionOffset;
            int length = strChars.length;
            char[] decryptionChars = new char[length];
            for (int i = 0; i < length; i++) {
                // Output position i reads the input byte at length-1-i. Adding 127 turns signed
                // bytes into table indices, so -127 becomes index 0.
                decryptionChars[i] = (char) (table[strChars[length - 1 - i] + 127] - offset);
            }

            return new String(decryptionChars);

        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * The erased generic cast lets checked Throwables pass through undeclared. The return type
     * exists only so callers can write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
