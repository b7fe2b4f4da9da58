/*
 * Handles the result of the profile update started by PushRegistrar.register. On error it passes
 * the token to PushTopicSubscriber.storeEncodedValue. In both outcomes it then records whether the
 * update succeeded in default shared preferences and notifies the listener. The preference key is
 * rebuilt by decodeKey from this class's character table.
 */
package com.galbevel.connect.core.internal.push;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.exception.ICException;

final class PushTokenUpdateCallback implements ICUpdateProfileDataCallback {

    /**
     * Source characters copied by decodeKey.
     */
    private static char[] encodedChars = {};

    private String registeredToken;
    private Context context;
    private PushRegistrationListener listener;

    PushTokenUpdateCallback(String registeredToken, Context context, PushRegistrationListener listener) {
        this.registeredToken = registeredToken;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onUpdateComplete(Bundle data, ICException error) {

        // Success is judged only by the absence of an error.
        boolean registrationSuccess = error == null;

        if (error != null) {
            PushTopicSubscriber.storeEncodedValue(registeredToken);
        }

        // apply writes the flag asynchronously.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(decodeKey().intern(), registrationSuccess)
                .apply();

        // Called for both outcomes, not only on failure.
        if (listener != null) {
            listener.onRegistrationFailed();
        }
    }

    // Decodes the preference key under which the outcome of the token update is stored
    private static String decodeKey() {
        try {
            // Read as offset, length, shift and rotation, in that order.
            int[] layout = {};
            byte[] flags = ""
                    .getBytes("ISO-8859-1");
            int offset = layout[0];
            int length = layout[1];
            int shift = layout[2];
            int rotation = layout[3];
            char[] chars = new char[length];
            System.arraycopy(encodedChars, offset, chars, 0, length);
            char[] unpacked;
            if (flags != null) {
                unpacked = new char[length];
                char previous = '\0';
                for (int i = 0; i < length; i++) {
                    if (flags[i] == 1) {
                        // Each output char is twice the packed char, plus its flag bit, minus the
                        // previous output. For example, packed 50 with flag 1 and previous 0 gives
                        // 101; next, packed 60 with flag 0 gives 120 - 101 = 19.
                        unpacked[i] = (char) ((chars[i] << 1) + 1 - previous);
                    } else {
                        unpacked[i] = (char) ((chars[i] << 1) - previous);
                    }
                    previous = unpacked[i];
                }
            } else {
                unpacked = chars;
            }
            // Rotates left by rotation. With length 5 and rotation 2, abcde becomes cdeab.
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(unpacked, 0, copy, 0, length);
                System.arraycopy(copy, 0, unpacked, length - rotation, rotation);
                System.arraycopy(copy, rotation, unpacked, 0, length - rotation);
            }
            char[] reversed = new char[length];
            for (int i = 0; i < length; i++) {
                reversed[i] = unpacked[length - i - 1];
            }
            if (shift > 0) {
                for (int i = 0; i < length; i++) {
                    // Subtracts the shift, read directly from layout[2], from every character.
                    reversed[i] -= layout[2];
                }
            }
            return new String(reversed);
        } catch (Throwable thrown) {
            // Rethrows unchecked, so getBytes' checked encoding exception needs no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * T is erased, so the cast does nothing at runtime and the original throwable propagates. The
     * RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
