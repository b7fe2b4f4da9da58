/*
 * Maps a stored server name to an endpoint, a region value and two further lookup values, and
 * strips server markers out of input strings. Server names, results and the KeyValueStore key that
 * holds the current server name all come from stringDecoder, which reads a shared char table
 * filled once in the static initializer. stripMarkers clears the stored name and the cached
 * endpoint and region, then stores the first marker it finds in the input as the new server name.
 * getEndpoint and getRegion later build their values from that stored name and cache them until
 * the next stripMarkers call. Two static counters are advanced modulo 128 on most calls, and in a
 * few places their parity picks between two decoded strings.
 */
package com.galbevel.connect.core.internal.appinfo;

import com.galbevel.connect.core.internal.crypto.KeyValueStore;
import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.internal.policy.PolicyManager;

import java.nio.ByteBuffer;

/**
 * Resolves the endpoint and region values that belong to the stored server name.
 */
public final class EnvironmentResolver {
    // Counters that select between alternative code paths
    private static int branchCounter = 0;
    /**
     * Each update reads one counter, adds an odd constant and stores the sum modulo 128 in the
     * other, so both stay in 0..127; for example, with branchCounter at 0, setEndpoint computes 0
     * + 115 = 115 and stores 115 in branchParity.
     */
    private static int branchParity = 1;

    /**
     * Cached endpoint, written by setEndpoint and getEndpoint and reset to "" by stripMarkers; an
     * empty value counts as unset because getEndpoint tests it with isNotEmpty.
     */
    private static String endpoint;
    /**
     * Cached region, filled lazily by getRegion and reset to "" by stripMarkers, which forces the
     * next getRegion call to recompute it.
     */
    private static String region;

    static {
        try {
            // The table must hold 849 chars; the highest regular read, stringDecoder(824, ...,
            // 25), touches indices 824 through 848, the last slot.
            char[] rawChars = new char[849];
            // Bytes are wrapped and read as a char view, which is big-endian by default, so every
            // two bytes form one char and 849 chars need 1698 bytes.
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(rawChars, 0, 849);
            table = rawChars;
            // The seed is multiplied by each character's index inside stringDecoder, so it has to
            // stay fixed for the table to yield the same strings.
            seed = 16326823573860241L;
        } catch (Throwable initException) {
            // Rethrows the original throwable without declaring it; class initialization then
            // fails, and the JVM wraps anything that is not an Error in
            // ExceptionInInitializerError.
            throw sneakyThrow(initException);
        }
    }

    /**
     * Stores the endpoint with a prefix chosen by the currently stored server name; when the given
     * endpoint is null or empty, applyPrefix returns a per-server default, and that default is
     * what gets cached.
     */
    public static void setEndpoint(String endpoint) {
        int counter = branchCounter + 115;
        branchParity = counter % 128;
        if (counter % 2 == 0) {}
        // The 17-char string at offset 0 is the KeyValueStore key for the server name; every
        // method that reads or writes the name rebuilds this same key, and intern() returns its
        // canonical instance.
        String serverKey = stringDecoder(0, '\0', 17);
        String serverName = KeyValueStore.getString(serverKey.intern());
        EnvironmentResolver.endpoint = applyPrefix(endpoint, serverName);
        int counter2 = branchParity + 53;
        branchCounter = counter2 % 128;
        if (counter2 % 2 != 0) {}
    }

    /**
     * Reads the stored server name fresh on each call without caching it; after a stripMarkers
     * call that finds no marker, this returns the empty string that stripMarkers wrote.
     */
    public static String getServerName() {
        int counter = branchParity + 83;
        branchCounter = counter % 128;
        if (counter % 2 != 0) {}
        String serverKey = stringDecoder(0, '\0', 17);
        String store = KeyValueStore.getString(serverKey.intern());
        int counter2 = branchParity + 75;
        branchCounter = counter2 % 128;
        if (counter2 % 2 != 0) {}
        return store;
    }

    /**
     * Returns the cached endpoint when it is non-empty; otherwise it takes the device id from the
     * PolicyManager state, passes it through applyPrefix with the stored server name, caches the
     * result and returns it.
     */
    public static String getEndpoint() {
        int counter = branchParity + 55;
        branchCounter = counter % 128;
        if (counter % 2 != 0) {
            boolean hasEndpoint = StringUtils.isNotEmpty(EnvironmentResolver.endpoint);
            // Always throws a NullPointerException on this branch
            int length = ((Object[]) null).length;
            if (hasEndpoint) {
                return EnvironmentResolver.endpoint;
            }
        } else if (StringUtils.isNotEmpty(EnvironmentResolver.endpoint)) {
            return EnvironmentResolver.endpoint;
        }
        int counter2 = branchParity + 107;
        branchCounter = counter2 % 128;
        if (counter2 % 2 != 0) {}
        // The device id is the base value here; if it is empty, applyPrefix ignores it and returns
        // the per-server default endpoint instead.
        String current = PolicyManager.getInstance().getState().getDevicePolicy().getDeviceId();
        String serverKey = stringDecoder(0, '\0', 17);
        String serverName = KeyValueStore.getString(serverKey.intern());
        // Caching here means later calls skip PolicyManager entirely until stripMarkers or
        // setEndpoint replaces the value.
        EnvironmentResolver.endpoint = applyPrefix(current, serverName);
        return EnvironmentResolver.endpoint;
    }

    /**
     * Computes the region only while the cache is null or empty, comparing the stored server name
     * case-insensitively against seven known names in a fixed order; the first match wins.
     */
    public static String getRegion() {
        int counter = branchCounter + 33;
        branchParity = counter % 128;
        if (counter % 2 == 0) {}
        if (!StringUtils.isNotEmpty(region)) {
            String serverKey = stringDecoder(0, '\0', 17);
            String serverName = KeyValueStore.getString(serverKey.intern());

            String regionOffice = null;
            if (StringUtils.isNotEmpty(serverName)) {
                if (serverName.equalsIgnoreCase(stringDecoder(17, '\0', 3).intern())) {
                    regionOffice = stringDecoder(628, '\u2009', 31).intern();
                } else if (serverName.equalsIgnoreCase(stringDecoder(20, '\u79b8', 4).intern())) {
                    int counter2 = branchCounter + 89;
                    branchParity = counter2 % 128;
                    if (counter2 % 2 == 0) {}
                    regionOffice = stringDecoder(659, '\0', 28).intern();
                } else if (serverName.equalsIgnoreCase(stringDecoder(24, '\uc03d', 6).intern())) {
                    int counter2 = branchCounter + 39;
                    branchParity = counter2 % 128;
                    // The parity of branchCounter + 39 decides which of two decoded strings
                    // becomes the region for this server name.
                    regionOffice = counter2 % 2 == 0 ? stringDecoder(30522, '\u8f9d', 35).intern()
                            : stringDecoder(687, '\u8f9d', 29).intern();
                } else if (serverName.equalsIgnoreCase(stringDecoder(30, '\0', 4).intern())) {
                    regionOffice = stringDecoder(716, '\u211c', 28).intern();
                } else if (serverName.equalsIgnoreCase(stringDecoder(34, '\0', 8).intern())) {
                    int counter2 = branchParity + 123;
                    branchCounter = counter2 % 128;
                    if (counter2 % 2 != 0) {}
                    regionOffice = stringDecoder(744, '\u323b', 26).intern();
                } else if (serverName.equalsIgnoreCase(stringDecoder(42, '\0', 3).intern())) {
                    regionOffice = stringDecoder(770, '\0', 26).intern();
                } else if (serverName.equalsIgnoreCase(stringDecoder(45, '\u76b8', 6).intern())) {
                    regionOffice = stringDecoder(796, '\u5e0b', 28).intern();
                }
            }
            // Reached both when the stored name matches none of the seven names and when it is
            // null or empty, so a region value is always produced.
            if (regionOffice == null) {
                regionOffice = stringDecoder(824, '\u5b24', 25).intern();
                int counter3 = branchParity + 33;
                branchCounter = counter3 % 128;
                if (counter3 % 2 != 0) {}
            }
            // The computed value stays cached until stripMarkers resets the region to "".
            region = regionOffice;
        }
        return region;
    }

    /**
     * Resets the stored server name, endpoint and region before scanning, so even input without
     * any marker leaves the server name empty. Markers are tested in a fixed order, and only the
     * first one found is stored as the server name and removed; for input holding both the first
     * and second markers, only the first is stored and stripped, and the second stays in the
     * returned string.
     */
    public static String stripMarkers(String input) {
        String serverKey = stringDecoder(0, '\0', 17);
        KeyValueStore.putString(serverKey.intern(), "");
        endpoint = "";
        region = "";

        boolean found = false;
        String marker = stringDecoder(17, '\0', 3).intern();
        // A null input fails here with a NullPointerException, after the stored name and both
        // caches have already been cleared.
        if (input.contains(marker)) {
            KeyValueStore.putString(stringDecoder(0, '\0', 17).intern(), marker);
            found = true;
        }
        if (found) {
            int counter = branchParity + 115;
            branchCounter = counter % 128;
            if (counter % 2 != 0) {
                // The parity of branchParity + 115 chooses which of two decoded patterns is
                // removed; replaceAll treats each pattern as a regular expression and removes
                // every match.
                input = input.replaceAll(stringDecoder(26, '\0', 4).intern(), "");
            } else {
                input = input.replaceAll(stringDecoder(17, '\0', 3).intern(), "");
            }
        } else {
            // Each later branch runs only when no earlier marker matched, and it follows the same
            // steps: test with contains, store the marker under the server-name key, then strip
            // it.
            String marker2 = stringDecoder(20, '\u79b8', 4).intern();
            if (input.contains(marker2)) {
                int counter2 = branchCounter + 95;
                branchParity = counter2 % 128;
                if (counter2 % 2 == 0) {}
                KeyValueStore.putString(stringDecoder(0, '\0', 17).intern(), marker2);
                found = true;
            }
            if (found) {
                input = input.replaceAll(stringDecoder(20, '\u79b8', 4).intern(), "");
            } else {
                String marker3 = stringDecoder(24, '\uc03d', 6).intern();
                if (input.contains(marker3)) {
                    int counter3 = branchParity + 17;
                    branchCounter = counter3 % 128;
                    if (counter3 % 2 != 0) {}
                    KeyValueStore.putString(stringDecoder(0, '\0', 17).intern(), marker3);
                    found = true;
                }
                if (found) {
                    input = input.replaceAll(stringDecoder(24, '\uc03d', 6).intern(), "");
                } else {
                    String marker4 = stringDecoder(30, '\0', 4).intern();
                    if (input.contains(marker4)) {
                        KeyValueStore.putString(stringDecoder(0, '\0', 17).intern(), marker4);
                        found = true;
                    }
                    if (found) {
                        input = input.replaceAll(stringDecoder(30, '\0', 4).intern(), "");
                    } else {
                        String marker5 = stringDecoder(34, '\0', 8).intern();
                        if (input.contains(marker5)) {
                            int counter5 = branchParity + 51;
                            branchCounter = counter5 % 128;
                            // On odd parity the marker is written under a different 96-char key
                            // and found stays false, so the scan goes on to the remaining markers.
                            if (counter5 % 2 != 0) {
                                KeyValueStore.putString(stringDecoder(1, '\0', 96).intern(), marker5);
                            } else {
                                KeyValueStore.putString(stringDecoder(0, '\0', 17).intern(), marker5);
                                found = true;
                            }
                        }
                        if (found) {
                            int counter6 = branchParity + 71;
                            branchCounter = counter6 % 128;
                            if (counter6 % 2 != 0) {}
                            input = input.replaceAll(stringDecoder(34, '\0', 8).intern(), "");
                            int counter7 = branchParity + 35;
                            branchCounter = counter7 % 128;
                            if (counter7 % 2 != 0) {}
                        } else {
                            String marker6 = stringDecoder(42, '\0', 3).intern();
                            if (input.contains(marker6)) {
                                KeyValueStore.putString(stringDecoder(0, '\0', 17).intern(), marker6);
                                found = true;
                            }
                            if (found) {
                                input = input.replaceAll(stringDecoder(42, '\0', 3).intern(), "");
                                int counter8 = branchCounter + 91;
                                branchParity = counter8 % 128;
                                if (counter8 % 2 == 0) {}
                            } else {
                                String marker7 = stringDecoder(45, '\u76b8', 6).intern();
                                if (input.contains(marker7)) {
                                    int counter9 = branchParity + 19;
                                    branchCounter = counter9 % 128;
                                    if (counter9 % 2 != 0) {}
                                    KeyValueStore.putString(stringDecoder(0, '\0', 17).intern(), marker7);
                                    found = true;
                                }
                                if (found) {
                                    int counter10 = branchParity + 119;
                                    branchCounter = counter10 % 128;
                                    // The parity of branchParity + 119 picks which decoded pattern
                                    // is removed for this marker.
                                    String regionMarker = counter10 % 2 != 0 ? stringDecoder(19, '\u76b8', 15).intern() : stringDecoder(45, '\u76b8', 6).intern();
                                    input = input.replaceAll(regionMarker, "");
                                } else {
                                    String marker8 = stringDecoder(51, '\0', 4).intern();
                                    if (input.contains(marker8)) {
                                        KeyValueStore.putString(stringDecoder(0, '\0', 17).intern(), marker8);
                                        found = true;
                                    }
                                    if (found) {
                                        input = input.replaceAll(stringDecoder(51, '\0', 4).intern(), "");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returns the input with the first found marker removed, or the input unchanged when no
        // marker matched.
        return input;
    }

    /**
     * Maps a server name to a value by case-insensitive comparison against eight names; a null,
     * empty or unmatched name falls through to the default at offset 224, the same string returned
     * for the eighth name.
     */
    public static String lookupValue(String serverName) {
        if (StringUtils.isNotEmpty(serverName)) {
            if (serverName.equalsIgnoreCase(stringDecoder(17, '\0', 3).intern())) {
                return stringDecoder(55, '\u40e7', 23).intern();
            }
            if (serverName.equalsIgnoreCase(stringDecoder(20, '\u79b8', 4).intern())) {
                int counter = branchCounter + 7;
                branchParity = counter % 128;
                if (counter % 2 == 0) {}
                return stringDecoder(78, '\uc7fa', 20).intern();
            }
            if (serverName.equalsIgnoreCase(stringDecoder(24, '\uc03d', 6).intern())) {
                int counter2 = branchCounter + 17;
                branchParity = counter2 % 128;
                if (counter2 % 2 == 0) {}
                return stringDecoder(98, '\u4803', 30).intern();
            }
            if (serverName.equalsIgnoreCase(stringDecoder(30, '\0', 4).intern())) {
                return stringDecoder(128, '\0', 24).intern();
            }
            if (serverName.equalsIgnoreCase(stringDecoder(34, '\0', 8).intern())) {
                return stringDecoder(152, '\u9a75', 21).intern();
            }
            if (serverName.equalsIgnoreCase(stringDecoder(42, '\0', 3).intern())) {
                return stringDecoder(173, '\0', 21).intern();
            }
            if (serverName.equalsIgnoreCase(stringDecoder(45, '\u76b8', 6).intern())) {
                int counter3 = branchParity + 45;
                branchCounter = counter3 % 128;
                // The parity of branchParity + 45 selects between two decoded strings for this
                // name.
                String value = counter3 % 2 != 0 ? stringDecoder(25473, '\u38ac', 56).intern() : stringDecoder(194, '\u38ac', 30).intern();
                return value;
            }
            if (serverName.equalsIgnoreCase(stringDecoder(51, '\0', 4).intern())) {
                int counter4 = branchCounter + 107;
                branchParity = counter4 % 128;
                if (counter4 % 2 == 0) {}
                return stringDecoder(224, '\u7c99', 30).intern();
            }
        }
        return stringDecoder(224, '\u7c99', 30).intern();
    }

    /**
     * Maps a server name to a domain value in the same way as lookupValue; the first, second and
     * fifth names share the offset-254 result, and the eighth name and the default share the
     * offset-356 result.
     */
    public static String lookupDomain(String serverName) {
        int counter = branchCounter + 105;
        branchParity = counter % 128;
        if (counter % 2 == 0) {}
        if (StringUtils.isNotEmpty(serverName)) {
            int counter2 = branchParity + 25;
            branchCounter = counter2 % 128;
            // The parity of branchParity + 25 decides which decoded name the input is compared
            // with in this first check.
            boolean matched = counter2 % 2 != 0 ? serverName.equalsIgnoreCase(stringDecoder(90, '\0', 2).intern()) : serverName.equalsIgnoreCase(stringDecoder(17, '\0', 3).intern());
            if (matched) {
                int counter3 = branchParity + 25;
                branchCounter = counter3 % 128;
                if (counter3 % 2 != 0) {}
                return stringDecoder(254, '\u3349', 17).intern();
            } else {
                if (serverName.equalsIgnoreCase(stringDecoder(20, '\u79b8', 4).intern())) {
                    return stringDecoder(254, '\u3349', 17).intern();
                }
                if (serverName.equalsIgnoreCase(stringDecoder(24, '\uc03d', 6).intern())) {
                    return stringDecoder(271, '\0', 23).intern();
                }
                if (serverName.equalsIgnoreCase(stringDecoder(30, '\0', 4).intern())) {
                    return stringDecoder(294, '\0', 21).intern();
                }
                if (serverName.equalsIgnoreCase(stringDecoder(34, '\0', 8).intern())) {
                    int counter4 = branchCounter + 33;
                    branchParity = counter4 % 128;
                    if (counter4 % 2 == 0) {}
                    String result = stringDecoder(254, '\u3349', 17).intern();
                    int counter5 = branchParity + 93;
                    branchCounter = counter5 % 128;
                    if (counter5 % 2 != 0) {}
                    return result;
                }
                if (serverName.equalsIgnoreCase(stringDecoder(42, '\0', 3).intern())) {
                    int counter6 = branchParity + 97;
                    branchCounter = counter6 % 128;
                    if (counter6 % 2 != 0) {}
                    return stringDecoder(315, '\u252c', 22).intern();
                }
                if (serverName.equalsIgnoreCase(stringDecoder(45, '\u76b8', 6).intern())) {
                    int counter7 = branchParity + 59;
                    branchCounter = counter7 % 128;
                    if (counter7 % 2 != 0) {}
                    return stringDecoder(337, '\0', 19).intern();
                }
                if (serverName.equalsIgnoreCase(stringDecoder(51, '\0', 4).intern())) {
                    return stringDecoder(356, '\u539e', 16).intern();
                }
            }
        }
        return stringDecoder(356, '\u539e', 16).intern();
    }

    /**
     * With a non-empty endpoint, prepends one of two prefixes: the offset-372 prefix when the
     * server name equals the fourth known name, and the offset-379 prefix otherwise. With an empty
     * endpoint, returns a fixed per-server value, or the offset-593 value when the name is unknown
     * or empty.
     */
    private static String applyPrefix(String endpoint, String serverName) {
        String result;
        if (StringUtils.isNotEmpty(endpoint)) {
            String serverCode = stringDecoder(30, '\0', 4);
            // equalsIgnoreCase returns false for a null argument, so a missing server name gets
            // the general prefix.
            if (serverCode.intern().equalsIgnoreCase(serverName)) {
                String prefix = stringDecoder(372, '\u69dd', 7);
                result = prefix.intern() + endpoint;
            } else {
                String prefix = stringDecoder(379, '\0', 8);
                result = prefix.intern() + endpoint;
                int counter = branchParity + 53;
                branchCounter = counter % 128;
                if (counter % 2 != 0) {}
            }
        } else {
            if (StringUtils.isNotEmpty(serverName)) {
                if (serverName.equalsIgnoreCase(stringDecoder(17, '\0', 3).intern())) {
                    int counter2 = branchParity + 85;
                    branchCounter = counter2 % 128;
                    if (counter2 % 2 != 0) {}
                    return stringDecoder(387, '\0', 28).intern();
                }
                if (serverName.equalsIgnoreCase(stringDecoder(20, '\u79b8', 4).intern())) {
                    return stringDecoder(415, '\0', 25).intern();
                }
                if (serverName.equalsIgnoreCase(stringDecoder(24, '\uc03d', 6).intern())) {
                    return stringDecoder(440, '\ub7ef', 35).intern();
                }
                if (serverName.equalsIgnoreCase(stringDecoder(30, '\0', 4).intern())) {
                    return stringDecoder(475, '\0', 28).intern();
                }
                if (serverName.equalsIgnoreCase(stringDecoder(34, '\0', 8).intern())) {
                    return stringDecoder(503, '\u338a', 26).intern();
                }
                if (serverName.equalsIgnoreCase(stringDecoder(42, '\0', 3).intern())) {
                    return stringDecoder(529, '\0', 29).intern();
                }
                if (serverName.equalsIgnoreCase(stringDecoder(45, '\u76b8', 6).intern())) {
                    int counter3 = branchCounter + 29;
                    branchParity = counter3 % 128;
                    // The parity of branchCounter + 29 decides which of two decoded strings is
                    // returned for this name.
                    String value = counter3 % 2 == 0 ? stringDecoder(8999, '\0', 31).intern() : stringDecoder(558, '\0', 35).intern();
                    return value;
                }
                if (serverName.equalsIgnoreCase(stringDecoder(51, '\0', 4).intern())) {
                    int counter4 = branchParity + 113;
                    branchCounter = counter4 % 128;
                    // The parity of branchParity + 113 picks the result for this name; the even
                    // branch returns the same string as the fallback below.
                    String value = counter4 % 2 != 0 ? stringDecoder(11520, '\0', 4).intern() : stringDecoder(593, '\0', 35).intern();
                    return value;
                }
            }
            result = stringDecoder(593, '\0', 35).intern();
        }
        return result;
    }

    /**
     * Char table shared by every stringDecoder call; it is assigned once in the static initializer
     * and only read afterwards.
     */
    private static char[] table;
    /**
     * Per-index multiplier used by stringDecoder; it is assigned in the static initializer
     * together with the table.
     */
    private static long seed;

    // Decodes a string from the shared character table
    private static String stringDecoder(int offset, char keyByte, int length) {
        int counter = branchCounter + 123;
        branchParity = counter % 128;
        if (counter % 2 == 0) {}
        // offset + length must not exceed the table size of 849, or the loop throws
        // ArrayIndexOutOfBoundsException.
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            int counter2 = branchParity + 95;
            branchCounter = counter2 % 128;
            if (counter2 % 2 != 0) {}
            // Each char is table[offset + i] XORed with i times the seed and with keyByte, keeping
            // the low 16 bits after the cast; at i = 0 the seed term is zero, so with keyByte '\0'
            // the first char is table[offset] itself.
            result[i] = (char) (table[offset + i] ^ ((long) i * seed) ^ keyByte);
        }
        return new String(result);
    }

    /**
     * T is inferred at the call site, so any Throwable can leave without a throws clause; the
     * RuntimeException return type is never produced and only lets callers write throw
     * sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Generic casts are erased at run time, so this cast never throws ClassCastException and
        // the original throwable propagates unchanged.
        throw (T) t;
    }
}
