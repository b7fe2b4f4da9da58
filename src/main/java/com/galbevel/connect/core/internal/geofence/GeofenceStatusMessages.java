/*
 * Turns a failure from a Play Services call into a readable status message. messageFor checks
 * whether the exception is an ApiException and, if so, passes its status code to codeToMessage.
 * Any other exception gets the same fallback text that codeToMessage uses for unknown codes. Each
 * message is rebuilt by decodeString from encodedBytes and interned, while the static counters
 * stateIndex and stateStep, shared by all callers, are stepped modulo 128.
 */
package com.galbevel.connect.core.internal.geofence;

import com.google.android.gms.common.api.ApiException;

public final class GeofenceStatusMessages {

    private static int stateIndex = 0;
    private static int stateStep = 1;
    /**
     * Added to the offset argument to give the string length; it also shifts a length read from
     * the table.
     */
    private static int xorKey = 63;
    /**
     * Cancels against the base arguments: 712514380 + (-712514380) = 0, so base + offsetKey
     * measures how far into encodedBytes a string starts.
     */
    private static int offsetKey = -712514380;
    private static byte[] encodedBytes = {};
    private static int mixKey = -558589934;

    /**
     * A null exception fails the instanceof test and so gets the fallback message rather than a
     * status lookup.
     */
    public static String messageFor(Exception exception) {
        String result;
        switch (exception instanceof ApiException ? 1 : 0) {
            case 1: {
                int self = stateIndex + 77;
                stateStep = self % 128;
                if (self % 2 == 0) {
                }
                result = codeToMessage(((ApiException) exception).getStatusCode());
                break;
            }
            default: {
                result = decodeString((short) 47, -41, 712514380, 558590051).intern();
                int i = stateIndex + 47;
                stateStep = i % 128;
                if (i % 2 == 0) {
                }
                break;
            }
        }
        return result;
    }

    /**
     * Codes 1000, 1001 and 1002 each have their own message. Any other code, including 0 and
     * negatives, gets the fallback shared with messageFor.
     */
    public static String codeToMessage(int code) {
        String result;
        int i = stateStep;
        int i2 = i + 7;
        stateIndex = i2 % 128;
        switch (i2 % 2 != 0 ? 72 : 95) {
            case 95: {
                switch (code) {
                    case 1000:
                        result = decodeString((short) 93, -41, 712514401, 558590037).intern();
                        return result;
                    case 1001:
                        return decodeString((short) 1, -45, 712514422, 558590050).intern();
                    case 1002:
                        // For 1002 the switch is left rather than returning, so its message is
                        // built after the outer switch.
                        break;
                    default:
                        return decodeString((short) 47, -41, 712514380, 558590051).intern();
                }
                break;
            }
            default: {
                int unused = 23 / 0;
                switch (code) {
                    case 1000:
                        result = decodeString((short) 93, -41, 712514401, 558590037).intern();
                        return result;
                    case 1001:
                        return decodeString((short) 1, -45, 712514422, 558590050).intern();
                    case 1002:
                        break;
                    default:
                        return decodeString((short) 47, -41, 712514380, 558590051).intern();
                }
                break;
            }
        }
        // Only code 1002 reaches this point.
        result = decodeString((short) -93, -39, 712514439, 558590050).intern();
        int i3 = stateStep + 7;
        stateIndex = i3 % 128;
        if (i3 % 2 != 0) {
            return result;
        }
        return result;
    }

    // Decodes an obfuscated string from the encoded table.
    private static String decodeString(short key, int offset, int base, int seed) {
        // The length is normally offset + xorKey; offset -41 gives 22 and offset -45 gives 18.
        // Only when that sum is -1, meaning offset -64, is the length read instead from
        // encodedBytes[offsetKey + base] plus xorKey, narrowed to a byte.
        StringBuilder builder = new StringBuilder();
        int length = offset + xorKey;
        int lengthFromTable;
        if (length == -1) {
            lengthFromTable = 1;
        } else {
            lengthFromTable = 0;
        }
        switch (lengthFromTable != 0 ? 16 : 38) {
            case 16: {
                int i = stateIndex + 49;
                stateStep = i % 128;
                readLength: {
                    if (i % 2 != 0) {
                        switch (encodedBytes != null ? 3 : 79) {
                            case 3:
                                break readLength;
                            default:
                                break;
                        }
                        length = (short) (((short[]) null)[offsetKey + base] + xorKey);
                        break;
                    }
                    byte[] bytes = encodedBytes;
                    int unused = ((Object[]) null).length;
                    if (bytes == null) {
                        length = (short) (((short[]) null)[offsetKey + base] + xorKey);
                        break;
                    }
                }
                length = (byte) (encodedBytes[offsetKey + base] + xorKey);
                break;
            }
            default:
                break;
        }
        // A length of 0 or less skips decoding, so the result is an empty string.
        switch (length > 0 ? 46 : 58) {
            case 58: {
                break;
            }
            default: {
                int i2 = stateIndex + 83;
                stateStep = i2 % 128;
                int start;
                int adjust;
                if (i2 % 2 == 0) {
                    start = ((base - length) >> 5) - offsetKey;
                    if (lengthFromTable != 0) {
                        adjust = 1;
                    } else {
                        adjust = 0;
                    }
                } else {
                    // Used when the counter sum is odd: with base 712514380 and length 22, base +
                    // offsetKey is 0, so start is 22 - 2 = 20. One more is added only when the
                    // length came from the table.
                    start = base + length - 2 + offsetKey;
                    if (lengthFromTable != 0) {
                        adjust = 1;
                    } else {
                        adjust = 0;
                    }
                }
                int index = start + adjust;
                // The first char comes from mixKey + seed alone. Each later char is the previous
                // one plus (encodedBytes[index] + key), so a change in one entry shifts every char
                // after it.
                char c = (char) (mixKey + seed);
                builder.append(c);
                int i3 = 1;
                while (i3 < length) {
                    int i4 = stateStep + 33;
                    stateIndex = i4 % 128;
                    if (i4 % 2 != 0) {
                    }
                    int next;
                    if (encodedBytes != null) {
                        int i5 = stateStep + 111;
                        stateIndex = i5 % 128;
                        if (i5 % 2 != 0) {
                        }
                        byte[] bytes = encodedBytes;
                        // The index drops by one each step, so the table is read backwards from
                        // start.
                        next = index - 1;
                        c += (byte) (bytes[index] + key);
                        int i6 = stateIndex + 83;
                        stateStep = i6 % 128;
                        if (i6 % 2 == 0) {
                        }
                    } else {
                        next = index - 1;
                        c += (short) (((short[]) null)[index] + key);
                        int i7 = stateStep + 113;
                        stateIndex = i7 % 128;
                        if (i7 % 2 != 0) {
                        }
                    }
                    builder.append(c);
                    i3++;
                    index = next;
                }
                break;
            }
        }
        return builder.toString();
    }
}
