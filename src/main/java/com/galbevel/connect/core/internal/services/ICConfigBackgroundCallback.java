/*
 * Completion handler passed by ICConfigSessionListener.ICConfig. Whatever the error, it calls
 * ICLogger.ICConstants(false), undoing the ICConstants(true) made before the update. It then
 * passes a string built by decode to ICLogger.isGuest.
 */
package com.galbevel.connect.core.internal.services;

import android.os.Bundle;

import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.m.ICLogger;

final class ICConfigBackgroundCallback implements ICUpdateProfileDataCallback {
    private static long cipherKey = -1139053354980044993L;

    @Override
    public final void onUpdateComplete(Bundle bundle, ICException error) {
        ICLogger.ICConstants(false);
        ICLogger.isGuest(decode("").intern());
    }

    // Decodes an obfuscated string constant; the first character is the seed.
    private static String decode(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char seed = chars[0];
        // The seed char is dropped from the output, so the result is one char shorter than the
        // input.
        char[] decoded = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            // Char i is XORed with i times the seed and with cipherKey. The cast to char keeps
            // only the low 16 bits.
            decoded[i - 1] = (char) (int) (chars[i] ^ i * seed ^ cipherKey);
        }
        return new String(decoded);
    }
}
