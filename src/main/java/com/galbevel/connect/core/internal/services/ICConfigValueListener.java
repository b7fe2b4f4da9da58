/*
 * Value listener that reacts only to the setAllowUnencryptedDatabaseFallback type. For it, it
 * sends a profile update carrying the value and a string from decode, and passes an
 * ICConfigCustomerIdCallback that hands the value to ICLogger.getCustomerId on success. decode
 * copies a slice of cipherChars and can then undo a pairwise difference coding driven by flag
 * bytes, rotate the chars, reverse them and subtract a shift. It does these steps in that order.
 */
package com.galbevel.connect.core.internal.services;

import android.webkit.URLUtil;

import java.io.UnsupportedEncodingException;

import com.galbevel.connect.core.internal.c.values;
import com.galbevel.connect.core.internal.monitoring.allowUnencryptedDatabaseFallback;

final class ICConfigValueListener implements allowUnencryptedDatabaseFallback.setServerDomain {
    private static char[] cipherChars = {};
    private ICConfig config;

    ICConfigValueListener(ICConfig config) {
        this.config = config;
    }

    @Override
    public final void valueOf(values type, String value) {
        // Any other type falls through the switch with no update.
        switch (type) {
            case setAllowUnencryptedDatabaseFallback:
                ICConfig.updateProfileData(config, values.setAllowUnencryptedDatabaseFallback, value,
                        decode(URLUtil.isCookielessProxyUrl(null), new int[]{}, "").intern(), false,
                        new ICConfigCustomerIdCallback(value));
                break;

        }
    }

    // Decodes an obfuscated string constant from the shared character table.
    private static String decode(boolean reverse, int[] params, String flags) {
        byte[] flagBytes;
        try {
            // ISO-8859-1 gives one byte per char, so flags must be at least length chars long when
            // it is non-null.
            flagBytes = flags != null ? flags.getBytes("ISO-8859-1") : null;
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports ISO-8859-1, so this rethrow only turns the checked
            // exception into an unchecked one.
            throw new RuntimeException(e);
        }
        // params must hold at least four entries: offset, length, shift and rotation. The slice
        // offset to offset + length must lie inside cipherChars.
        int offset = params[0];
        int length = params[1];
        int shift = params[2];
        int rotation = params[3];
        char[] chars = new char[length];
        System.arraycopy(cipherChars, offset, chars, 0, length);
        if (flagBytes != null) {
            char[] decoded = new char[length];
            char previous = '\0';
            for (int i = 0; i < length; i++) {
                if (flagBytes[i] == 1) {
                    // Each output char is twice the input char, plus the flag bit, minus the
                    // previous output char. For example, chars 5 then 7 with flags 1 then 0 give
                    // 11, then 14 - 11 = 3.
                    decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                } else {
                    decoded[i] = (char) ((chars[i] << 1) - previous);
                }
                previous = decoded[i];
            }
            chars = decoded;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            int rest = length - rotation;
            // The first rotation chars move to the end. For example, "abcde" with rotation 2
            // becomes "cdeab".
            System.arraycopy(copy, 0, chars, rest, rotation);
            System.arraycopy(copy, rotation, chars, 0, rest);
        }
        if (reverse) {
            char[] reversed = new char[length];
            for (int i = 0; i < length; i++) {
                reversed[i] = chars[length - i - 1];
            }
            chars = reversed;
        }
        if (shift > 0) {
            for (int i = 0; i < length; i++) {
                // This subtracts the same amount that shift holds. Because it runs after the
                // reverse, reordering these steps would change the output.
                chars[i] -= params[2];
            }
        }
        return new String(chars);
    }
}
