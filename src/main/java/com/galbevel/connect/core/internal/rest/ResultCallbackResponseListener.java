/*
 * Handles a REST response. On success it records the time zone, session and user id from the body
 * and hands a credentials string to ProfileUpdater.Callback2, along with the full body when a
 * nested object in it is non-empty. On an error code or a transport failure, the callback gets
 * null data and an ICException. Field keys and log texts come from decryptString at run time.
 */
package com.galbevel.connect.core.internal.rest;

import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.exception.ICRestException;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.profile.ProfileUpdater;

import org.json.JSONObject;

/**
 * ResponseListener implementation that stores the session values of a
 * successful response and informs the registered callback of the result.
 * The response is only passed on when it contains a non-empty nested object.
 */
final class ResultCallbackResponseListener implements ResponseListener {

    private static char[] decryptionTable = {};
    private static int decryptionOffset = 286;
    private ProfileUpdater.Callback2 callback;

    ResultCallbackResponseListener(ProfileUpdater.Callback2 pCallback) {
        super();
        callback = pCallback;
    }

    @Override
    public final void onResponse(Object jsonObject) {
        JSONObject response = (JSONObject) jsonObject;
        String instanceCredentials = null;
        ICException exception = null;
        boolean hasContact = false;

        // Any non-zero error code counts as a failure here, rather than the
        // MessagingApi.isErrorBody test the other listeners use, and the whole body is logged.
        if (MessagingApi.getErrorCode(response) != 0) {
            exception = MessagingApi.toException(response);
            if (FileLogger.canLog(LogCategory.ERROR, true)) {
                FileLogger.log(LogCategory.ERROR, decryptString("").intern(), new StringBuilder(decryptString("").intern()).append(response.toString()).toString());
            }
        } else {
            if (FileLogger.canLog(LogCategory.DEBUG, true)) {
                FileLogger.log(LogCategory.DEBUG, decryptString("").intern(), new StringBuilder(decryptString("").intern()).append(response).toString());
            }
            // optString yields an empty string for a missing key, so the setters below get an
            // empty string rather than being skipped.
            instanceCredentials = response.optString(decryptString("").intern());

            ConnectPreferenceKeys.setTimeZone(response.optString(decryptString("").intern()));

            MessagingApi.storeSession(response.optString(decryptString("").intern()));
            MessagingApi.storeUserId(response.optString(decryptString("").intern()));

            JSONObject myContact = response.optJSONObject(decryptString("").intern());
            // An empty nested object counts as absent, so the callback then gets null instead of
            // the body.
            if (myContact != null && myContact.length() > 0) {
                hasContact = true;
            }
        }
        callback.onResult(instanceCredentials, hasContact ? response : null, exception);
    }


    @Override
    public final void onResponseError(NetworkResponseException exception) {
        // The callback runs before the log call, so an exception thrown by it skips the log entry.
        callback.onResult(null, null, new ICRestException(exception));
        if (FileLogger.isLoggable(LogCategory.ERROR)) {
            FileLogger.log(LogCategory.ERROR, decryptString("").intern(), exception.toString());
        }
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
                decryptionChars[i] = (char) (table[strChars[length - 1 - i] + 127] - offset);
            }

            return new String(decryptionChars);

        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * The cast to T is erased, so any Throwable, checked ones included, leaves unchanged without a
     * throws clause. The RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
