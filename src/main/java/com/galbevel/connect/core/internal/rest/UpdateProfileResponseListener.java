/*
 * Completes a profile-data update. An error body becomes an ICException; otherwise the updated key
 * is placed in a Bundle, and the session, user id and time zone from the body are stored.
 * MessagingApi.setUpdateProfileCallback is called on every path with a non-null Bundle, which
 * stays empty after an error body or a transport failure. Bundle keys and field names are produced
 * by decodeWithOffsets from slices of encodedChars.
 */
package com.galbevel.connect.core.internal.rest;

import android.os.Bundle;

import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.exception.ICRestException;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;

import org.json.JSONObject;

/**
 * ResponseListener implementation for handling responses of profile data
 * update requests.
 */
final class UpdateProfileResponseListener implements ResponseListener {

    private String key;
    private ICUpdateProfileDataCallback callback;

    private static char[] encodedChars = {};

    UpdateProfileResponseListener(String key, ICUpdateProfileDataCallback
            callback) {
        super();
        this.key = key;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object jsonObject) {
        JSONObject response = (JSONObject) jsonObject;
        Bundle returnBundle = new Bundle();

        ICException exceptionToReturn = null;
        if (MessagingApi.isErrorBody(response)) {
            exceptionToReturn = MessagingApi.toException(response);
        }
        if (exceptionToReturn == null) {
            // Storage happens only on success, so after a failed update this listener leaves the
            // stored session, user id and time zone untouched.
            returnBundle.putString(decodeWithOffsets(true, new int[]{}, null).intern(), key);
            MessagingApi.storeSession(response.optString(decodeWithOffsets
                    (true, new int[]{}, null).intern()));
            MessagingApi.storeUserId(response.optString(
                    decodeWithOffsets(true, new int[]{}, "").intern()));
            ConnectPreferenceKeys.setTimeZone(response.optString(
                    decodeWithOffsets(false, new int[]{}, "").intern()));
        }
        MessagingApi.setUpdateProfileCallback(callback, returnBundle,
                exceptionToReturn);
    }

    @Override
    public final void onResponseError(NetworkResponseException exception) {
        // Callers get an empty Bundle rather than null on transport failure.
        Bundle returnBundle = new Bundle();
        MessagingApi.setUpdateProfileCallback(callback, returnBundle, new
                ICRestException(exception));
    }

    /**
     * Decodes an obfuscated string constant: copies a slice of the encoded
     * table, optionally applies the bit mask, rotation, reversal and shift.
     */
    private static String decodeWithOffsets(boolean reverse, int[] params, String mask) {
        try {
            byte[] maskBytes;
            if (mask == null) {
                maskBytes = null;
            } else {
                maskBytes = mask.getBytes("ISO-8859-1");
            }
            final int start = params[0];
            final int length = params[1];
            final int shift = params[2];
            final int rotation = params[3];

            char[] result = new char[length];
            System.arraycopy(encodedChars, start, result, 0, length);

            // Each output char is twice the input plus the mask bit, minus the previous output
            // char. For example, inputs 3 and 5 with mask bytes 1 and 0 give 7, then 10 - 7 = 3.
            // The mask is read by index, so it needs at least length bytes.
            if (maskBytes != null) {
                char[] chars = new char[length];
                char previous = 0;

                for (int i = 0; i < length; i++) {
                    if (maskBytes[i] == 1) {
                        chars[i] = (char) ((result[i] << 1) + 1 - previous);
                    } else {
                        chars[i] = (char) ((result[i] << 1) - previous);
                    }
                    previous = chars[i];
                }
                result = chars;
            }
            // This is a left rotation by rotation places. For abcde and rotation 2, cde moves to
            // the front and ab to the end, giving cdeab.
            if (rotation > 0) {

                char[] chars = new char[length];
                System.arraycopy(result, 0, chars, 0, length);
                System.arraycopy(chars, 0, result, length - rotation, rotation);
                System.arraycopy(chars, rotation, result, 0, length - rotation);

            }

            if (reverse) {
                char[] reversed = new char[length];
                for (int i = 0; i < length; i++) {
                    reversed[i] = result[length - i - 1];
                }
                result = reversed;
            }
            // The steps run in a fixed order: copy, mask, rotate, reverse, then subtract shift.
            // Reordering them changes every decoded string.
            if (shift > 0) {
                for (int i = 0; i < length; i++) {
                    result[i] = (char) (result[i] - params[2]);
                }
            }
            return new String(result);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * The erased cast lets any Throwable, checked or not, escape undeclared. The return type lets
     * callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
