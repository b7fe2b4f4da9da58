/*
 * Turns a string into a compact token for file names: the base-36 form of a message digest of its
 * bytes, or StringUtils.hashOf of the stripped input when digest returns nothing. The algorithm
 * name is decoded from algorithmTable and algorithmOffset on each call.
 */
package com.galbevel.connect.core.internal.filemanager.naming;

import com.galbevel.connect.core.internal.crypto.StringUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class StringHasher {

    // Lookup table and offset used to decode the digest algorithm name
    private static char[] algorithmTable = {'\u0174', '\u016b', '\u015c'};
    private static int algorithmOffset = 295;

    public static synchronized String hash(String input) {
        String output = null;
        // Null or empty input returns null.
        if (StringUtils.isNotEmpty(input)) {

            // getBytes() uses the platform default charset.
            byte[] digest = digest(input.getBytes());
            if (digest != null && digest.length > 0) {
                // The digest is read as a signed number and abs drops any minus sign; bytes {0x01,
                // 0x00} give 256, written as "74".
                output = new BigInteger(digest).abs().toString(36);
            } else {
                output = com.galbevel.connect.core.internal.crypto.StringUtils.hashOf(com.galbevel.connect.core.internal.crypto.StringUtils.stripInvalidChars(input));
            }
        }
        return output;
    }

    private static synchronized byte[] digest(byte[] data) {
        byte[] output = null;
        try {
            byte[] encoded = "".getBytes("ISO-8859-1");
            int length = encoded.length;
            char[] decoded = new char[length];
            for (int i = 0; i < length; i++) {
                decoded[i] = (char) (algorithmTable[encoded[length - 1 - i] + 127] - algorithmOffset);
            }
            MessageDigest messageDigest = MessageDigest.getInstance(new String(decoded).intern());
            messageDigest.update(data);

            output = messageDigest.digest();
        } catch (Throwable ignored) {
        }
        return output;
    }
}
