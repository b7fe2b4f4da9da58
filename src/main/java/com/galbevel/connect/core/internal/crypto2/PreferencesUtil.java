/*
 * Opens app preferences either through an encrypting wrapper or as a plain store, and moves values
 * between the two forms. getPreferences builds the store under the package name plus the given
 * name and, when secure, gives the builder a token as its key. readLong and writeLong keep one
 * counter-style long under a key rebuilt by decodeString, with a second key read as a fallback.
 * readAll emits keys in the hashed form that SecurePreferences stores, so its output can be passed
 * to writeAll on a secure store.
 */
package com.galbevel.connect.core.internal.crypto2;

import android.content.Context;
import android.content.SharedPreferences;

import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.internal.crypto.TokenStore;

import java.util.HashMap;
import java.util.Map;

public final class PreferencesUtil {
    /**
     * The token's listener, when invoked, wipes the plain preferences file that carries the same
     * combined name, using a synchronous commit.
     */
    public static SharedPreferences getPreferences(final Context context, final String name, final boolean secure) {
        final String string = context.getPackageName() + name;
        final EncryptedPreferencesBuilder encryptedPreferencesBuilder = new EncryptedPreferencesBuilder(context, string);
        if (secure) {
            encryptedPreferencesBuilder.setKey(TokenStore.create(context, name).getToken(new TokenStore.TokenListener() {
                @Override
                public void onTokenReady() {
                    PreferencesUtil.clearPreferences(context.getSharedPreferences(string, 0));
                }
            }));
        }
        return encryptedPreferencesBuilder.build();
    }
    
    /**
     * A result of -1 marks a missing value, so -1 and absence both come back as 0, and so does a
     * null store. The first key is read through the store's own getLong, so on a SecurePreferences
     * it is hashed and decrypted.
     */
    public static long readLong(SharedPreferences sharedPreferences) {
        long value;
        if (sharedPreferences != null) {
            value = sharedPreferences.getLong(decodeString(true, new int[0], "").intern(), -1L);
            if (value == -1L) {
                decodeString(false, new int[0], "").intern();
                // Fall back to the second key, read from the unwrapped preferences.
                if (sharedPreferences instanceof SecurePreferences) {
                    // Unwrapping means the fallback key is looked up exactly as stored, with no
                    // hashing and no decryption.
                    sharedPreferences = ((SecurePreferences)sharedPreferences).getDelegate();
                }
                value = sharedPreferences.getLong(decodeString(false, new int[0], "").intern(), -1L);
            }
        } else {
            value = -1L;
        }
        return value == -1L ? 0L : value;
    }
    
    /**
     * Writes only the first key, asynchronously through apply; the fallback key that readLong
     * checks is never written here.
     */
    public static void writeLong(final SharedPreferences sharedPreferences, final long n) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putLong(decodeString(true, new int[0], "").intern(), n).apply();
        }
    }
    
    public static void clearPreferences(final SharedPreferences sharedPreferences) {
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.commit();
        }
    }
    
    /**
     * Returns null for a null store. For a plain store, each key is hashed with sha256Base64 and
     * each value becomes String.valueOf(value); null values are skipped. For a SecurePreferences,
     * keys are already hashed and values come back decrypted.
     */
    public static Map<String, String> readAll(final SharedPreferences sharedPreferences) {
        boolean secure = false;
        if (sharedPreferences != null) {
            if (sharedPreferences instanceof SecurePreferences) {
                secure = true;
            }
        }
        if (secure) {
            return ((SecurePreferences)sharedPreferences).getAll();
        }
        if (sharedPreferences != null) {
            final Map<String, ?> all = sharedPreferences.getAll();
            final HashMap<String, String> hashMap = new HashMap<String, String>(all.size());
            for (final String key : all.keySet()) {
                final Object value = all.get(key);
                if (value != null) {
                    hashMap.put(AndroidIdCipher.sha256Base64(key), StringUtils.nullToEmpty(String.valueOf(value)));
                }
            }
            return hashMap;
        }
        return null;
    }
    
    /**
     * Does nothing for a null store or a null or empty map, and commits synchronously. On a secure
     * store, passing in readAll output leaves entries that SecurePreferences getString finds.
     */
    public static void writeAll(final SharedPreferences sharedPreferences, final Map<String, String> map) {
        if (sharedPreferences != null && map != null && map.size() > 0) {
            final boolean secure = sharedPreferences instanceof SecurePreferences;
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            for (final String s : map.keySet()) {
                final String s2 = map.get(s);
                // Keys are stored as given; secure editors only encrypt the value.
                if (secure) {
                    ((SecurePreferences.SecureEditor)edit).putRawString(s, s2);
                }
                else {
                    edit.putString(s, s2);
                }
            }
            edit.commit();
        }
    }

    private static int sequenceA = 0;
    private static int sequenceB = 1;
    private final static char[] keyTable = {};

    // Rebuilds a string from a slice of keyTable: delta decoding, optional rotation, reversal and offset.
    private static String decodeString(boolean handleSpecial, int[] args, String encoded) {
        try {
            byte[] bytes = encoded.getBytes("");

            // args[0] is the start in keyTable, args[1] the length, args[2] a value subtracted
            // from each char, and args[3] a left rotation.
            char[] extractRange = new char[args[1]];
            System.arraycopy(keyTable, args[0], extractRange, 0, args[1]);

            char[] decodedArray = extractRange;
            if (bytes != null) {
                char[] xPlusTwoChars = new char[args[1]];
                char previousValue = 0;

                // Each output char is twice the input, plus one where the flag byte is 1, minus
                // the previous output. For inputs 3, 4 with flags 0, 1 this gives 6, then 2*4+1-6
                // = 3.
                for (int i = 0; i < xPlusTwoChars.length; i += 1) {
                    if (bytes[i] == 1) {
                        previousValue = xPlusTwoChars[i] = (char)(((extractRange[i] << 1) + 1) - previousValue);
                    } else {
                        previousValue = xPlusTwoChars[i] = (char)((extractRange[i] << 1) - previousValue);
                    }
                }

                decodedArray = xPlusTwoChars;
            }

            if (args[3] > 0) {
                int shiftAmount = args[3];

                char[] tempArray = new char[decodedArray.length];
                System.arraycopy(decodedArray, 0, tempArray, 0, tempArray.length);
                // Rotates left by shiftAmount: with shift 2, "abcde" becomes "cdeab".
                System.arraycopy(tempArray, 0, decodedArray, tempArray.length - shiftAmount, shiftAmount);
                System.arraycopy(tempArray, shiftAmount, decodedArray, 0, tempArray.length - shiftAmount);
            }

            char[] finalChars = decodedArray;

            // Reversal runs after the rotation, and the offset below is applied last.
            if (handleSpecial) {
                char[] reversedArray = new char[decodedArray.length];
                for (int i = 0; i < decodedArray.length; i += 1) {
                    reversedArray[i] = decodedArray[decodedArray.length - i - 1];
                }
                finalChars = reversedArray;
            }

            if (args[2] > 0) {
                for (int i = 0; i < decodedArray.length; i += 1) {
                    finalChars[i] = (char)(finalChars[i] - args[2]);
                }
            }

            return new String(finalChars);
        } catch (Throwable thrown) {
            // Any failure, checked ones included, leaves the method unchecked.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
