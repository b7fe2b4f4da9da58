/*
 * Builds a SharedPreferences for a named private preferences file and wraps it in
 * SecurePreferences when a non-empty key has been set. Callers create the builder with a context
 * and file name, can call setKey, and then call build; setKey returns the builder so the calls can
 * be chained. With no key, build returns the plain preferences, after logging a storage message
 * when that category allows it. If SecurePreferences cannot be created, build throws
 * IllegalStateException rather than quietly returning unencrypted preferences.
 */
package com.galbevel.connect.core.internal.crypto2;

import android.content.Context;
import android.content.SharedPreferences;

import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;

public final class EncryptedPreferencesBuilder {
    // Control-flow counters
    private static int flowCounter = 0;
    private static int flowIndex = 1;
    /**
     * Applied to each output character in decode.
     */
    private static long decodeKey = 1784254024540087271L;
    /**
     * Stays null until setKey is called. A null or empty value makes build return the plain
     * preferences.
     */
    private String encryptionKey;
    private Context context;
    /**
     * Used as the file name passed to getSharedPreferences.
     */
    private String prefsName;

    public EncryptedPreferencesBuilder(Context context, String pref) {
        this.context = context;
        this.prefsName = pref;
    }

    /**
     * Can be called more than once, and the last key set before build is the one used.
     */
    public final EncryptedPreferencesBuilder setKey(String key) {
        int i = flowIndex + 119;
        flowCounter = i % 128;
        if (i % 2 != 0) {}
        this.encryptionKey = key;
        int i1 = flowIndex + 113;
        flowCounter = i1 % 128;
        if (i1 % 2 != 0) {}
        return this;
    }

    public final SharedPreferences build() {
        int i = 0;
        int i1 = flowIndex + 33;
        flowCounter = i1 % 128;
        if (i1 % 2 != 0) {}
        // Mode 0 is Context.MODE_PRIVATE. The plain preferences are fetched even when a key is
        // set, because they are passed into SecurePreferences.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.prefsName, 0);
        SharedPreferences preferences;
        if (StringUtils.isNotEmpty(this.encryptionKey)) {
            preferences = null;
            try {
                preferences = new SecurePreferences(this.context, sharedPreferences, this.encryptionKey);
            } catch (Exception e) {
                // with a key, data is never stored in the plain preferences
                throw new IllegalStateException(e);
            }
        } else {
            // canLog is asked with true as its second argument. When it refuses, the log call is
            // skipped and preferences stays null either way.
            switch (!FileLogger.canLog(LogCategory.STORAGE, true) ? 1 : i) {
                case 1:
                    preferences = null;
                    break;
                default:
                    {
                        int i2 = flowCounter + 115;
                        flowIndex = i2 % 128;
                        if (i2 % 2 == 0) {}
                        FileLogger.log(LogCategory.STORAGE, decode("").intern(), decode("").intern());
                        preferences = null;
                        break;
                    }
            }
        }
        // A null from the no-key branch falls back to the plain preferences, so build returns null
        // only if getSharedPreferences does.
        switch (preferences != null ? 52 : 84) {
            case 84:
                preferences = sharedPreferences;
                break;
            default:
                break;
        }
        return preferences;
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        int i = flowIndex + 121;
        flowCounter = i % 128;
        if (i % 2 != 0) {}
        // The first character is a seed and the remaining characters are data, so the output is
        // one character shorter than the input.
        char[] input = encoded.toCharArray();
        char seed = input[0];
        char[] output = new char[input.length - 1];
        int index = 1;
        while (true) {
            switch (index < input.length ? 1 : 0) {
                case 1:
                    {
                        int i2 = flowIndex + 105;
                        flowCounter = i2 % 128;
                        switch (i2 % 2 != 0 ? 75 : 10) {
                            case 10:
                                // The character at position i (counting from 1) is XORed with i
                                // times the seed and with decodeKey narrowed to a char. For
                                // example, with i = 2 and a seed of 3, the mask before decodeKey
                                // is 6.
                                output[index - 1] = (char) (input[index] ^ index * seed ^ decodeKey);
                                index++;
                                break;
                            default:
                                output[index >>> 0] = (char) ((input[index] | index >>> seed) & decodeKey);
                                index += 110;
                                break;
                        }
                        int i3 = flowIndex + 103;
                        flowCounter = i3 % 128;
                        if (i3 % 2 != 0) {}
                        continue;
                    }
                default:
                    return new String(output);
            }
        }
    }
}
