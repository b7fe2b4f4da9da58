/*
 * Static helpers that read loosely typed values from org.json objects without throwing: isTrue
 * turns a Boolean or a String into a flag, toJsonObject parses text, and getValue and getString
 * read one key. Each method catches its own failures, prints the stack trace and answers with a
 * neutral value (false, null or an empty string) instead of propagating. Only isTrue uses the four
 * static key chars.
 */
package com.galbevel.connect.core.internal.policy.json;

import com.d.c.CharTeaDecipher;
import com.galbevel.connect.core.internal.crypto.StringUtils;

import org.json.JSONObject;

public final class JsonUtils {

    // Counters stepped by the obfuscated control flow.
    private static int doNotDecompile = 1;
    private static int doNotRearrange = 0;
    // Key characters for decrypting the prefix checked in isTrue.
    private static char doNotObfuscate = '\uf2ef';
    private static char doNotOptimize = '\ua624';
    private static char schonUndGut = '\u987e';
    private static char obfuscareNecesse = '\u93d8';

    public static boolean isTrue(Object bShouldDecode) {
        // Null goes straight to the final return false; any other input enters the type dispatch
        // below.
        switch (bShouldDecode != null ? 34 : 49) {
            case 49:
                break;
            default:
                int i = doNotRearrange + 35;
                doNotDecompile = i % 128;
                notBoolean: {
                    try {
                        // A String counts as true only when its trimmed text starts with a prefix
                        // decrypted at call time, a Boolean is returned as is, and any other type
                        // ends as false via the notBoolean label.
                        switch (bShouldDecode instanceof String ? 70 : 15) {
                            case 70:
                                String cacheID = (String) bShouldDecode;
                                // Strings rejected by StringUtils.isNotEmpty skip the prefix test
                                // and fall through to return false.
                                if (StringUtils.isNotEmpty(cacheID)) {
                                    cacheID = cacheID.trim();
                                    char[] encrypted = "\u6485\uaf3c".toCharArray();
                                    char[] chars = new char[encrypted.length];
                                    char[] pair = new char[2];
                                    // The prefix is decrypted two chars at a time because
                                    // decryptBlock works on one char pair in place, using the four
                                    // static key chars.
                                    for (int j = 0; j < encrypted.length; j += 2) {
                                        pair[0] = encrypted[j];
                                        pair[1] = encrypted[j + 1];
                                        CharTeaDecipher.decryptBlock(pair, obfuscareNecesse, doNotObfuscate, schonUndGut, doNotOptimize);
                                        chars[j] = pair[0];
                                        chars[j + 1] = pair[1];
                                    }
                                    // The first decrypted char holds the length of the prefix.
                                    int len = chars[0];
                                    // The prefix is built from chars 1 to len, so len must fit in
                                    // the decrypted array; otherwise new String throws and the
                                    // catch below turns the call into false.
                                    if (cacheID.startsWith(new String(chars, 1, len).intern())) {
                                        return true;
                                    }
                                }
                                break;
                            default:
                                switch (bShouldDecode instanceof Boolean ? 59 : 72) {
                                    case 59:
                                        return ((Boolean) bShouldDecode).booleanValue();
                                    default:
                                        break notBoolean;
                                }
                        }
                    } catch (Exception e) {
                        // The unlabeled break leaves the outer switch, so any exception in the
                        // String path ends in the final return false once its trace is printed.
                        e.printStackTrace();
                        break;
                    }
                    // Reached when a String fails the prefix test.
                    int i3 = doNotRearrange + 35;
                    doNotDecompile = i3 % 128;
                    return false;
                }
                // Reached only for non-null values that are neither String nor Boolean.
                int i2 = doNotDecompile + 121;
                doNotRearrange = i2 % 128;
        }
        return false;
    }

    /**
     * Returns null both for input rejected by StringUtils.isNotEmpty and for text that JSONObject
     * cannot parse, so callers cannot tell the two apart.
     */
    public static JSONObject toJsonObject(String jsonString) {
        int i = doNotDecompile + 17;
        doNotRearrange = i % 128;
        try {
            if (StringUtils.isNotEmpty(jsonString)) {
                return new JSONObject(jsonString);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
        int i3 = doNotRearrange + 9;
        doNotDecompile = i3 % 128;
        return null;
    }

    /**
     * JSONObject.get throws for a missing key, so a missing key and a null obj both yield null
     * rather than an exception; an explicit JSON null comes back as JSONObject.NULL, not null.
     */
    public static Object getValue(JSONObject obj, String str) {
        Object result = null;
        switch (obj != null ? 0 : 10) {
            case 10:
                break;
            default:
                Object value;
                try {
                    value = obj.get(str);
                } catch (Exception exp) {
                    exp.printStackTrace();
                    break;
                }
                int i = doNotRearrange + 125;
                doNotDecompile = i % 128;
                return value;
        }
        int i2 = doNotDecompile + 69;
        doNotRearrange = i2 % 128;
        return result;
    }

    /**
     * optString returns an empty string for a missing key and converts non-string values to text,
     * so the only extra case handled here is a null obj, which also yields an empty string.
     */
    public static String getString(JSONObject obj, String str) {
        int i = doNotRearrange + 55;
        doNotDecompile = i % 128;
        switch (i % 2 == 0 ? 3 : 69) {
            case 3:
                int i2 = 26 / 0;
                switch (obj == null ? 65 : 32) {
                    case 32:
                        return obj.optString(str);
                    default:
                        break;
                }
                break;
            default:
                switch (obj == null ? 10 : 88) {
                    case 88:
                        return obj.optString(str);
                    default:
                        break;
                }
                break;
        }
        int i3 = doNotDecompile + 119;
        doNotRearrange = i3 % 128;
        int i4 = doNotDecompile + 71;
        doNotRearrange = i4 % 128;
        return "";
    }
}
