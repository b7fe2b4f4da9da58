/*
 * Stores and fetches SDK settings in KeyValueStore under key strings that decode rebuilds at run
 * time from the CODES table, a per-call mask and each character's index. Most methods first
 * advance the shared static counters flowCounter and flowState by a fixed amount mod 128, and the
 * parity of that step picks which key, and sometimes which value, is used, so a call's outcome
 * depends on the calls made before it. Boolean settings are written as one of two one-character
 * strings, and the is* readers compare the stored string case-insensitively with the enabled one.
 * initialize clears the device-description keys and disables debug mode before starting
 * MonitoringInitializer, while the sync flag and composite ids live only in static fields.
 */
package com.galbevel.connect.core.internal.crypto;

import android.content.Context;
import com.galbevel.connect.core.internal.monitoring.MonitoringInitializer;

/**
 * Reads and writes SDK preference values through {@link KeyValueStore}.
 */
public final class ConnectPreferenceKeys {
    // Counters that select between the branches of the flattened control flow.
    private static int flowCounter = 0;
    /**
     * Starts at 1 while flowCounter starts at 0; every update is taken mod 128, so both stay in
     * 0..127, and because 128 is even the mod never changes a step's parity.
     */
    private static int flowState = 1;
    // Encoded character table read by decode.
    private static char[] CODES = {};
    /**
     * Multiplied by each character's index inside decode; the long product wraps on overflow, and
     * only the low 16 bits survive the char cast.
     */
    private static long xorKey = 5017976968894538653L;
    // Sync and composite ids, kept here: the code names no stored key for them.
    private static boolean syncEnabled;
    /**
     * The composite setters overwrite these in memory only and never touch KeyValueStore.
     */
    private static String compositeUserId;
    private static String compositeDeviceId;

    /**
     * An odd step (case 0) reads the five-character key at offset 0, the one setSessionId writes;
     * an even step reads a four-character key at offset 1 instead.
     */
    public static String getSessionId() {
        // With the starting counters step is 117, odd; decode then resets flowCounter to (117 +
        // 49) % 128 = 38, so a repeated call computes 155, odd again, and keeps reading the same
        // key.
        int step = flowCounter + 117;
        flowState = step % 128;
        String value;
        switch (step % 2 == 0 ? 1 : 0) {
            case 0:
                value = KeyValueStore.getString(decode(0, '\0', 5).intern());
                break;
            default:
                value = KeyValueStore.getString(decode(1, '\0', 4).intern());
                break;
        }
        return value;
    }

    /**
     * Reads the eight-character key at offset 5, which setUserId writes when its own step is even.
     */
    public static String getUserId() {
        int step = flowState + 3;
        flowCounter = step % 128;
        String value = KeyValueStore.getString(decode(5, '\uee9e', 8).intern());
        // decode has already overwritten flowCounter, so this recomputes it from flowState alone:
        // from a starting flowState of 1 it ends at 58.
        int nextStep = flowState + 57;
        flowCounter = nextStep % 128;
        return value;
    }

    /**
     * Reads the eight-character key at offset 13, which setDeviceId writes on every call whatever
     * the counters hold.
     */
    public static String getDeviceId() {
        int step = flowCounter + 15;
        flowState = step % 128;
        String value = KeyValueStore.getString(decode(13, '\0', 8).intern());
        int nextStep = flowCounter + 103;
        flowState = nextStep % 128;
        return value;
    }

    /**
     * Reads the six-character key at offset 21, which setAppKey writes only when its step is even.
     */
    public static String getAppKey() {
        int step = flowCounter + 23;
        flowState = step % 128;
        String value = KeyValueStore.getString(decode(21, '\u2c9d', 6).intern());
        int nextStep = flowState + 119;
        flowCounter = nextStep % 128;
        return value;
    }

    /**
     * Reads the nine-character key at offset 27, which setPushToken writes on every call.
     */
    public static String getPushToken() {
        int step = flowCounter + 87;
        flowState = step % 128;
        String value = KeyValueStore.getString(decode(27, '\u4cdb', 9).intern());
        int nextStep = flowCounter + 29;
        flowState = nextStep % 128;
        switch (nextStep % 2 == 0 ? 0 : 1) {
            case 1:
                break;
            default:
                {
                    int failure = 9 / 0;
                    break;
                }
        }
        return value;
    }

    /**
     * Reads the ten-character key at offset 36; setEndpoint writes that same key, while
     * setRegistrationId writes the thirteen-character key at offset 46.
     */
    public static String getRegistrationId() {
        int selector = 0;
        int step = flowState + 75;
        flowCounter = step % 128;
        String value = KeyValueStore.getString(decode(36, '\0', 10).intern());
        int nextStep = flowCounter + 57;
        flowState = nextStep % 128;
        switch (nextStep % 2 != 0 ? 1 : selector) {
            case 1:
                break;
            default:
                {
                    ((ConnectPreferenceKeys) null).superHashCode();
                    break;
                }
        }
        return value;
    }

    /**
     * Traced from the starting counters: step = 1 + 59 = 60 sets flowCounter to 60, decode resets
     * it to 50, and nextStep = 83 leaves flowState at 83, so a following getSessionId computes 50
     * + 117 = 167, odd, and reads back this key.
     */
    public static void setSessionId(String sessionId) {
        int step = flowState + 59;
        flowCounter = step % 128;
        KeyValueStore.putString(decode(0, '\0', 5).intern(), sessionId);
        int nextStep = flowCounter + 33;
        flowState = nextStep % 128;
    }

    /**
     * An even step writes the key getUserId reads; an odd step writes a 105-character key at
     * offset 2. From a starting flowState of 1, step is 48, even, so case 0 is taken.
     */
    public static void setUserId(String userId) {
        int step = flowState + 47;
        flowCounter = step % 128;
        switch (step % 2 != 0 ? 1 : 0) {
            case 0:
                KeyValueStore.putString(decode(5, '\uee9e', 8).intern(), userId);
                break;
            default:
                KeyValueStore.putString(decode(2, '\uee9e', 105).intern(), userId);
                break;
        }
        int nextStep = flowCounter + 123;
        flowState = nextStep % 128;
    }

    /**
     * Writes the key getDeviceId reads, with no branch on the counters.
     */
    public static void setDeviceId(String deviceId) {
        int step = flowState + 97;
        flowCounter = step % 128;
        KeyValueStore.putString(decode(13, '\0', 8).intern(), deviceId);
        int nextStep = flowCounter + 63;
        flowState = nextStep % 128;
    }

    /**
     * An odd step writes a 78-character key at offset 58, an even step the key getAppKey reads.
     * From a starting flowState of 1, step is 100, even, so the readable key is written, and
     * nextStep = 2 is even, so the second switch takes case 1.
     */
    public static void setAppKey(String appKey) {
        int selector = 0;
        int step = flowState + 99;
        flowCounter = step % 128;
        switch (step % 2 != 0 ? 0 : 1) {
            case 0:
                KeyValueStore.putString(decode(58, '\u2c9d', 78).intern(), appKey);
                break;
            default:
                KeyValueStore.putString(decode(21, '\u2c9d', 6).intern(), appKey);
                break;
        }
        int nextStep = flowState + 1;
        flowCounter = nextStep % 128;
        switch (nextStep % 2 == 0 ? 1 : selector) {
            case 1:
                break;
            default:
                {
                    ((ConnectPreferenceKeys) null).superHashCode();
                    break;
                }
        }
    }

    /**
     * Writes the nine-character key at offset 27 that getPushToken reads, with no branch before
     * the write.
     */
    public static void setPushToken(String pushToken) {
        int step = flowCounter + 61;
        flowState = step % 128;
        KeyValueStore.putString(decode(27, '\u4cdb', 9).intern(), pushToken);
        int nextStep = flowCounter + 91;
        flowState = nextStep % 128;
        switch (nextStep % 2 == 0 ? 1 : 0) {
            case 1:
                {
                    int length = ((Object[]) null).length;
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Writes the thirteen-character key at offset 46, not the offset-36 key that getRegistrationId
     * reads.
     */
    public static void setRegistrationId(String pushToken) {
        int step = flowState + 53;
        flowCounter = step % 128;
        KeyValueStore.putString(decode(46, '\0', 13).intern(), pushToken);
        int nextStep = flowState + 107;
        flowCounter = nextStep % 128;
        switch (nextStep % 2 != 0 ? 17 : 54) {
            case 17:
                {
                    int failure = 3 / 0;
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Both parity branches store the enabled flag for true and the disabled flag for false; only
     * the key differs. An odd step writes a 77-character key at offset 94, an even step the
     * sixteen-character key at offset 59, which isAnalyticsEnabled reads on an odd step.
     */
    public static void setPushEnabled(boolean pushEnabled) {
        int step = flowState + 65;
        flowCounter = step % 128;
        String key;
        String flag;
        if (step % 2 != 0) {
            key = decode(94, '\u2216', 77).intern();
            if (!pushEnabled) {
                flag = decode(76, '\u57ae', 1).intern();
            } else {
                flag = decode(75, '\uab92', 1).intern();
            }
        } else {
            key = decode(59, '\u2216', 16).intern();
            switch (pushEnabled ? 0 : 1) {
                case 1:
                    flag = decode(76, '\u57ae', 1).intern();
                    break;
                default:
                    flag = decode(75, '\uab92', 1).intern();
                    break;
            }
        }
        KeyValueStore.putString(key, flag);
        int nextStep = flowCounter + 21;
        flowState = nextStep % 128;
        switch (nextStep % 2 == 0 ? 1 : 0) {
            case 1:
                {
                    int failure = 46 / 0;
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Writes the offset-36 key, the same one getRegistrationId reads.
     */
    public static void setEndpoint(String endpoint) {
        int selector = 36;
        int step = flowCounter + 27;
        flowState = step % 128;
        KeyValueStore.putString(decode(36, '\0', 10).intern(), endpoint);
        int nextStep = flowCounter + 117;
        flowState = nextStep % 128;
        switch (nextStep % 2 != 0 ? 82 : selector) {
            case 36:
                {
                    int failure = 48 / 0;
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Always writes the 22-character key at offset 77, which isPushEnabled reads. false stores the
     * disabled flag; true stores the enabled flag when flowCounter + 41 is odd, and the
     * zero-length decode, an empty string, when it is even.
     */
    public static void setTrackingEnabled(boolean trackingEnabled) {
        int selector = 0;
        String key = decode(77, '\0', 22).intern();
        String flag;
        if (trackingEnabled) {
            // This step runs only for true, so a false call leaves flowState where it was;
            // flowCounter is still rewritten by decode.
            int step = flowCounter + 41;
            flowState = step % 128;
            switch (step % 2 == 0 ? 1 : 0) {
                case 1:
                    flag = decode(29, '\uab92', 0).intern();
                    break;
                default:
                    flag = decode(75, '\uab92', 1).intern();
                    break;
            }
        } else {
            flag = decode(76, '\u57ae', 1).intern();
        }
        KeyValueStore.putString(key, flag);
        int nextStep = flowState + 51;
        flowCounter = nextStep % 128;
        switch (nextStep % 2 == 0 ? 1 : selector) {
            case 1:
                break;
            default:
                {
                    int length = ((Object[]) null).length;
                    break;
                }
        }
    }

    /**
     * Compares the key setTrackingEnabled writes with the enabled flag, ignoring case, so only
     * that one-character value reads as true.
     */
    public static boolean isPushEnabled() {
        int step = flowState + 29;
        flowCounter = step % 128;
        boolean result = KeyValueStore.getString(decode(77, '\0', 22).intern()).equalsIgnoreCase(decode(75, '\uab92', 1).intern());
        int nextStep = flowCounter + 93;
        flowState = nextStep % 128;
        return result;
    }

    /**
     * An odd step (case 69) reads the offset-59 key that setPushEnabled writes on its even step
     * and compares it with the enabled flag; an even step reads a 31-character key at offset 84
     * and compares it with a zero-length decode.
     */
    public static boolean isAnalyticsEnabled() {
        int step = flowCounter + 107;
        flowState = step % 128;
        boolean result;
        switch (step % 2 == 0 ? 56 : 69) {
            case 56:
                result = KeyValueStore.getString(decode(84, '\u2216', 31).intern())
                        .equalsIgnoreCase(decode(70, '\uab92', 0).intern());
                break;
            default:
                result = KeyValueStore.getString(decode(59, '\u2216', 16).intern())
                        .equalsIgnoreCase(decode(75, '\uab92', 1).intern());
                break;
        }
        return result;
    }

    /**
     * Writes the nineteen-character key at offset 99, which isLocationEnabled reads on an even
     * step. Only the true path runs its own counter steps; decode still rewrites flowCounter on
     * every path.
     */
    public static void setAnalyticsEnabled(boolean analyticsEnabled) {
        String key = decode(99, '\0', 19).intern();
        String flag;
        switch (analyticsEnabled ? 21 : 91) {
            case 21:
                {
                    int step = flowState + 119;
                    flowCounter = step % 128;
                    flag = decode(75, '\uab92', 1).intern();
                    int nextStep = flowCounter + 3;
                    flowState = nextStep % 128;
                    break;
                }
            default:
                flag = decode(76, '\u57ae', 1).intern();
                break;
        }
        KeyValueStore.putString(key, flag);
    }

    /**
     * An even step reads the key setAnalyticsEnabled writes and tests it against the enabled flag;
     * an odd step reads a 122-character key at offset 104 and tests it against a one-character
     * value at offset 79.
     */
    public static boolean isLocationEnabled() {
        int step = flowState + 11;
        flowCounter = step % 128;
        boolean result;
        switch (step % 2 != 0 ? 0 : 1) {
            case 0:
                result = KeyValueStore.getString(decode(104, '\0', 122).intern()).equalsIgnoreCase(decode(79, '\uab92', 1).intern());
                break;
            default:
                result = KeyValueStore.getString(decode(99, '\0', 19).intern()).equalsIgnoreCase(decode(75, '\uab92', 1).intern());
                break;
        }
        int nextStep = flowCounter + 109;
        flowState = nextStep % 128;
        switch (nextStep % 2 == 0 ? 36 : 95) {
            case 36:
                {
                    ((ConnectPreferenceKeys) null).superHashCode();
                    break;
                }
            default:
                break;
        }
        return result;
    }

    /**
     * Inside the labeled block, false falls through both branches to write the disabled flag and
     * return, while true breaks out of the block to the code after it. The key is the 78-character
     * one at offset 26 on an even step, or the offset-118 key isDebugEnabled reads on an odd step.
     */
    public static void setLocationEnabled(boolean locationEnabled) {
        int step = flowCounter + 5;
        flowState = step % 128;
        String key;
        String flag;
        enabledFlag: {
            if (step % 2 == 0) {
                key = decode(26, '\uc37e', 78).intern();
                switch (locationEnabled ? 52 : 82) {
                    case 52:
                        break enabledFlag;
                    default:
                        break;
                }
            } else {
                key = decode(118, '\uc37e', 28).intern();
                switch (locationEnabled ? 1 : 0) {
                    case 1:
                        break enabledFlag;
                    default:
                        break;
                }
            }
            flag = decode(76, '\u57ae', 1).intern();
            int nextStep = flowCounter + 83;
            flowState = nextStep % 128;
            KeyValueStore.putString(key, flag);
            return;
        }
        // decode set flowCounter to (step % 128 + 49) % 128, so nextStep has the parity of step.
        // From the starting counters, step = 5 is odd, decode leaves flowCounter at 54, nextStep =
        // 79 is odd and case 0 writes the enabled flag; an even step instead writes a zero-length
        // decode.
        int nextStep = flowCounter + 25;
        flowState = nextStep % 128;
        switch (nextStep % 2 == 0 ? 75 : 0) {
            case 0:
                flag = decode(75, '\uab92', 1).intern();
                break;
            default:
                flag = decode(116, '\uab92', 0).intern();
                break;
        }
        KeyValueStore.putString(key, flag);
    }

    /**
     * Reads the offset-118 key that setLocationEnabled writes on an odd step; true only when it
     * holds the enabled flag in any letter case.
     */
    public static boolean isDebugEnabled() {
        int step = flowCounter + 49;
        flowState = step % 128;
        boolean result = KeyValueStore.getString(decode(118, '\uc37e', 28).intern())
                .equalsIgnoreCase(decode(75, '\uab92', 1).intern());
        int nextStep = flowCounter + 69;
        flowState = nextStep % 128;
        switch (nextStep % 2 == 0 ? 41 : 96) {
            case 41:
                {
                    int failure = 63 / 0;
                    break;
                }
            default:
                break;
        }
        return result;
    }

    /**
     * An odd step writes under a 57-character key at offset 6630, an even step under the
     * sixteen-character key at offset 146 that getExpiryTime reads on its even step. From a
     * starting flowState of 1, step is 20, even, so the offset-146 key is used.
     */
    public static void setExpiryTime(long expTime) {
        int selector = 1;
        int step = flowState + 19;
        flowCounter = step % 128;
        switch (step % 2 != 0 ? 0 : 1) {
            case 0:
                KeyValueStore.putLong(decode(6630, '\0', 57).intern(), expTime);
                break;
            default:
                KeyValueStore.putLong(decode(146, '\0', 16).intern(), expTime);
                break;
        }
        int nextStep = flowState + 5;
        flowCounter = nextStep % 128;
        switch (nextStep % 2 == 0 ? 0 : selector) {
            case 0:
                break;
            default:
                {
                    int length = ((Object[]) null).length;
                    break;
                }
        }
    }

    /**
     * An even step (case 17) reads the offset-146 key with 0L as the second argument; an odd step
     * reads a 114-character key at offset 8535 with 1L. From a starting flowState of 1, step is
     * 12, even.
     */
    public static long getExpiryTime() {
        int step = flowState + 11;
        flowCounter = step % 128;
        long value;
        switch (step % 2 != 0 ? 74 : 17) {
            case 17:
                value = KeyValueStore.getLong(decode(146, '\0', 16).intern(), 0L);
                break;
            default:
                value = KeyValueStore.getLong(decode(8535, '\0', 114).intern(), 1L);
                break;
        }
        return value;
    }

    /**
     * Reads the thirteen-character key at offset 162, which setCarrierName writes and initialize
     * sets to null.
     */
    public static String getCarrierName() {
        int step = flowCounter + 107;
        flowState = step % 128;
        String value = KeyValueStore.getString(decode(162, '\uc16e', 13).intern());
        int nextStep = flowState + 83;
        flowCounter = nextStep % 128;
        return value;
    }

    public static void setCarrierName(String carrierName) {
        int step = flowState + 33;
        flowCounter = step % 128;
        KeyValueStore.putString(decode(162, '\uc16e', 13).intern(), carrierName);
        int nextStep = flowState + 115;
        flowCounter = nextStep % 128;
        switch (nextStep % 2 != 0 ? 87 : 97) {
            case 97:
                break;
            default:
                {
                    int failure = 31 / 0;
                    break;
                }
        }
    }

    /**
     * An even step reads the seven-character key at offset 175, the one setSdkVersion writes on an
     * odd step and initialize nulls; an odd step reads a 27-character key at offset 21480.
     */
    public static String getUserAgent() {
        int selector = 0;
        int step = flowState + 73;
        flowCounter = step % 128;
        String value;
        switch (step % 2 != 0 ? 1 : 0) {
            case 1:
                value = KeyValueStore.getString(decode(21480, '\u23b4', 27).intern());
                break;
            default:
                value = KeyValueStore.getString(decode(175, '\u23b4', 7).intern());
                break;
        }
        int nextStep = flowCounter + 71;
        flowState = nextStep % 128;
        switch (nextStep % 2 != 0 ? 1 : selector) {
            case 0:
                {
                    int length = ((Object[]) null).length;
                    break;
                }
            default:
                break;
        }
        return value;
    }

    /**
     * An odd step (case 27) writes the offset-175 key that getUserAgent reads on its even step; an
     * even step writes a 33-character key at offset 24309. From the starting flowCounter of 0,
     * step is 11, odd.
     */
    public static void setSdkVersion(String sdkVersion) {
        int step = flowCounter + 11;
        flowState = step % 128;
        switch (step % 2 == 0 ? 37 : 27) {
            case 27:
                KeyValueStore.putString(decode(175, '\u23b4', 7).intern(), sdkVersion);
                break;
            default:
                KeyValueStore.putString(decode(24309, '\u23b4', 33).intern(), sdkVersion);
                break;
        }
        int nextStep = flowCounter + 101;
        flowState = nextStep % 128;
    }

    /**
     * An odd step reads the three-character key at offset 182 that setServerUrl writes; an even
     * step reads a five-character key at offset 28942. From flowCounter 0, step 19 is odd.
     */
    public static String getServerUrl() {
        int step = flowCounter + 19;
        flowState = step % 128;
        String value;
        switch (step % 2 == 0 ? 1 : 0) {
            case 1:
                value = KeyValueStore.getString(decode(28942, '\u71af', 5).intern());
                break;
            default:
                value = KeyValueStore.getString(decode(182, '\u71af', 3).intern());
                break;
        }
        int nextStep = flowState + 121;
        flowCounter = nextStep % 128;
        return value;
    }

    /**
     * Writes the offset-182 key unconditionally; initialize also writes null there.
     */
    public static void setServerUrl(String serverUrl) {
        int step = flowCounter + 99;
        flowState = step % 128;
        KeyValueStore.putString(decode(182, '\u71af', 3).intern(), serverUrl);
        int nextStep = flowState + 15;
        flowCounter = nextStep % 128;
        switch (nextStep % 2 != 0 ? 0 : 1) {
            case 1:
                break;
            default:
                {
                    int failure = 44 / 0;
                    break;
                }
        }
    }

    /**
     * An even step reads the three-character key at offset 185, which setTimeZoneKeyValue writes;
     * an odd step reads a four-character key at offset 9516. From the starting flowState of 1,
     * step is 2, even.
     */
    public static String getInstallReferrerKeyValue() {
        int step = flowState + 1;
        flowCounter = step % 128;
        String value;
        switch (step % 2 != 0 ? 0 : 1) {
            case 0:
                value = KeyValueStore.getString(decode(9516, '\0', 4).intern());
                break;
            default:
                value = KeyValueStore.getString(decode(185, '\0', 3).intern());
                break;
        }
        return value;
    }

    /**
     * Writes the offset-185 key that getInstallReferrerKeyValue reads on its even step.
     */
    public static void setTimeZoneKeyValue(String timeZoneKeyValue) {
        int selector = 0;
        int step = flowCounter + 39;
        flowState = step % 128;
        KeyValueStore.putString(decode(185, '\0', 3).intern(), timeZoneKeyValue);
        int nextStep = flowCounter + 65;
        flowState = nextStep % 128;
        switch (nextStep % 2 != 0 ? 1 : selector) {
            case 1:
                break;
            default:
                {
                    int failure = 14 / 0;
                    break;
                }
        }
    }

    /**
     * An odd step reads the six-character key at offset 188 that setAppVersion writes; an even
     * step reads a 56-character key at offset 24958.
     */
    public static String getAppVersion() {
        int step = flowCounter + 101;
        flowState = step % 128;
        String value;
        switch (step % 2 == 0 ? 1 : 0) {
            case 0:
                value = KeyValueStore.getString(decode(188, '\u8cdb', 6).intern());
                break;
            default:
                value = KeyValueStore.getString(decode(24958, '\u8cdb', 56).intern());
                break;
        }
        return value;
    }

    public static void setAppVersion(String appVersion) {
        int step = flowCounter + 125;
        flowState = step % 128;
        KeyValueStore.putString(decode(188, '\u8cdb', 6).intern(), appVersion);
        int nextStep = flowState + 65;
        flowCounter = nextStep % 128;
    }

    /**
     * Reads the four-character key at offset 194 on every call; setOsVersion writes it only on an
     * even step.
     */
    public static String getOsVersion() {
        int step = flowState + 113;
        flowCounter = step % 128;
        String value = KeyValueStore.getString(decode(194, '\u78ba', 4).intern());
        int nextStep = flowState + 77;
        flowCounter = nextStep % 128;
        switch (nextStep % 2 != 0 ? 0 : 1) {
            case 1:
                break;
            default:
                {
                    int length = ((Object[]) null).length;
                    break;
                }
        }
        return value;
    }

    /**
     * An even step (case 74) writes the offset-194 key getOsVersion reads; an odd step writes a
     * four-character key at offset 28495. From flowState 1, step 110 is even.
     */
    public static void setOsVersion(String osVersion) {
        int step = flowState + 109;
        flowCounter = step % 128;
        switch (step % 2 != 0 ? 84 : 74) {
            case 74:
                KeyValueStore.putString(decode(194, '\u78ba', 4).intern(), osVersion);
                break;
            default:
                KeyValueStore.putString(decode(28495, '\u78ba', 4).intern(), osVersion);
                break;
        }
        int nextStep = flowCounter + 13;
        flowState = nextStep % 128;
    }

    /**
     * Reads the fourteen-character key at offset 198, which initialize sets to null.
     */
    public static String getDeviceModel() {
        int step = flowCounter + 3;
        flowState = step % 128;
        String value = KeyValueStore.getString(decode(198, '\0', 14).intern());
        int nextStep = flowCounter + 121;
        flowState = nextStep % 128;
        return value;
    }

    /**
     * An even step writes the key getDeviceModel reads; an odd step (case 40) writes a
     * 112-character key at offset 8604. From flowState 1, step 114 is even.
     */
    public static void setDeviceModel(String deviceModel) {
        int step = flowState + 113;
        flowCounter = step % 128;
        switch (step % 2 != 0 ? 40 : 17) {
            case 40:
                KeyValueStore.putString(decode(8604, '\0', 112).intern(), deviceModel);
                break;
            default:
                KeyValueStore.putString(decode(198, '\0', 14).intern(), deviceModel);
                break;
        }
    }

    /**
     * An odd step reads the ten-character key at offset 212 that setDeviceName writes; an even
     * step reads a 102-character key at offset 14290.
     */
    public static String getDeviceName() {
        int selector = 0;
        int step = flowCounter + 85;
        flowState = step % 128;
        String value;
        switch (step % 2 == 0 ? 1 : 0) {
            case 1:
                value = KeyValueStore.getString(decode(14290, '\0', 102).intern());
                break;
            default:
                value = KeyValueStore.getString(decode(212, '\0', 10).intern());
                break;
        }
        int nextStep = flowCounter + 55;
        flowState = nextStep % 128;
        switch (nextStep % 2 != 0 ? 1 : selector) {
            case 1:
                break;
            default:
                {
                    int failure = 44 / 0;
                    break;
                }
        }
        return value;
    }

    public static void setDeviceName(String deviceName) {
        int step = flowCounter + 49;
        flowState = step % 128;
        KeyValueStore.putString(decode(212, '\0', 10).intern(), deviceName);
        int nextStep = flowCounter + 11;
        flowState = nextStep % 128;
    }

    /**
     * Reads the fifteen-character key at offset 222 with -1 as the second argument;
     * updateSchemaVersion stores 3 there when its step is even.
     */
    public static int getSchemaVersion() {
        int step = flowState + 19;
        flowCounter = step % 128;
        int value = KeyValueStore.getInt(decode(222, '\u3ef6', 15).intern(), -1);
        int nextStep = flowCounter + 43;
        flowState = nextStep % 128;
        switch (nextStep % 2 == 0 ? 78 : 57) {
            case 57:
                break;
            default:
                {
                    ((ConnectPreferenceKeys) null).superHashCode();
                    break;
                }
        }
        return value;
    }

    /**
     * An odd step stores 2 under an 89-character key at offset 6548; an even step stores 3 under
     * the key getSchemaVersion reads. From flowState 1, step 22 is even, so 3 is written.
     */
    public static void updateSchemaVersion() {
        int step = flowState + 21;
        flowCounter = step % 128;
        switch (step % 2 != 0 ? 96 : 89) {
            case 96:
                KeyValueStore.putInt(decode(6548, '\u3ef6', 89).intern(), 2);
                break;
            default:
                KeyValueStore.putInt(decode(222, '\u3ef6', 15).intern(), 3);
                break;
        }
        int nextStep = flowCounter + 89;
        flowState = nextStep % 128;
    }

    /**
     * Writes the nine-character key at offset 237 on every call.
     */
    public static void setInstallSource(String installSource) {
        int step = flowCounter + 37;
        flowState = step % 128;
        KeyValueStore.putString(decode(237, '\u3eee', 9).intern(), installSource);
        int nextStep = flowCounter + 119;
        flowState = nextStep % 128;
    }

    /**
     * An odd step reads the ten-character key at offset 246, which setProjectId writes on its odd
     * step; an even step reads a 42-character key at offset 14370. From flowCounter 0, step 5 is
     * odd.
     */
    public static String getApiKey() {
        int step = flowCounter + 5;
        flowState = step % 128;
        String value;
        switch (step % 2 == 0 ? 29 : 60) {
            case 29:
                value = KeyValueStore.getString(decode(14370, '\uc74e', 42).intern());
                break;
            default:
                value = KeyValueStore.getString(decode(246, '\uc74e', 10).intern());
                break;
        }
        return value;
    }

    /**
     * From flowCounter 0, step 65 is odd, so case 5 writes the offset-246 key; an even step writes
     * a 111-character key at offset 28369.
     */
    public static void setProjectId(String projectId) {
        int step = flowCounter + 65;
        flowState = step % 128;
        switch (step % 2 == 0 ? 47 : 5) {
            case 47:
                KeyValueStore.putString(decode(28369, '\uc74e', 111).intern(), projectId);
                break;
            default:
                KeyValueStore.putString(decode(246, '\uc74e', 10).intern(), projectId);
                break;
        }
    }

    /**
     * An even step writes the twelve-character key at offset 256, an odd step a 123-character key
     * at offset 31472. From flowState 1, step 102 is even.
     */
    public static void setLocaleValue(String localeValue) {
        int selector = 0;
        int step = flowState + 101;
        flowCounter = step % 128;
        switch (step % 2 != 0 ? 1 : 0) {
            case 1:
                KeyValueStore.putString(decode(31472, '\u43a4', 123).intern(), localeValue);
                break;
            default:
                KeyValueStore.putString(decode(256, '\u43a4', 12).intern(), localeValue);
                break;
        }
        int nextStep = flowState + 33;
        flowCounter = nextStep % 128;
        switch (nextStep % 2 == 0 ? 1 : selector) {
            case 0:
                {
                    int failure = 51 / 0;
                    break;
                }
            default:
                break;
        }
    }

    /**
     * An odd step reads the eleven-character key at offset 268 that setLocale writes on its even
     * step; an even step reads a nineteen-character key at offset 11282. From flowCounter 0, step
     * 69 is odd.
     */
    public static String getLocale() {
        int step = flowCounter + 69;
        flowState = step % 128;
        String value;
        switch (step % 2 == 0 ? 0 : 1) {
            case 1:
                value = KeyValueStore.getString(decode(268, '\0', 11).intern());
                break;
            default:
                value = KeyValueStore.getString(decode(11282, '\0', 19).intern());
                break;
        }
        int nextStep = flowState + 77;
        flowCounter = nextStep % 128;
        return value;
    }

    /**
     * From flowState 1, step 28 is even, so the offset-268 key is written; an odd step writes a
     * 49-character key at offset 28023.
     */
    public static void setLocale(String locale) {
        int step = flowState + 27;
        flowCounter = step % 128;
        switch (step % 2 != 0 ? 13 : 19) {
            case 13:
                KeyValueStore.putString(decode(28023, '\0', 49).intern(), locale);
                break;
            default:
                KeyValueStore.putString(decode(268, '\0', 11).intern(), locale);
                break;
        }
    }

    /**
     * An odd step (case 94) reads the five-character key at offset 279 that setTimeZone2 writes;
     * an even step reads a four-character key at offset 5854.
     */
    public static String getTimeZone() {
        int step = flowCounter + 3;
        flowState = step % 128;
        String value;
        switch (step % 2 == 0 ? 44 : 94) {
            case 44:
                value = KeyValueStore.getString(decode(5854, '\u72f1', 4).intern());
                break;
            default:
                value = KeyValueStore.getString(decode(279, '\u72f1', 5).intern());
                break;
        }
        return value;
    }

    public static void setTimeZone2(String timeZone2) {
        int step = flowCounter + 87;
        flowState = step % 128;
        KeyValueStore.putString(decode(279, '\u72f1', 5).intern(), timeZone2);
        int nextStep = flowState + 1;
        flowCounter = nextStep % 128;
    }

    /**
     * Writes the thirteen-character key at offset 284, which isTrackingEnabled reads on an odd
     * step: the enabled flag for true, the disabled flag for false. Only the true path runs the
     * inner counter step.
     */
    public static void setPushEnabled2(boolean pushEnabled) {
        int step = flowCounter + 43;
        flowState = step % 128;
        String key = decode(284, '\u15f5', 13).intern();
        String flag;
        switch (pushEnabled ? 67 : 15) {
            case 15:
                flag = decode(76, '\u57ae', 1).intern();
                break;
            default:
                {
                    int innerStep = flowState + 91;
                    flowCounter = innerStep % 128;
                    flag = decode(75, '\uab92', 1).intern();
                    break;
                }
        }
        KeyValueStore.putString(key, flag);
        int nextStep = flowState + 13;
        flowCounter = nextStep % 128;
    }

    /**
     * An odd step tests the setPushEnabled2 key against the enabled flag; an even step tests a
     * 94-character key at offset 26359 against a one-character value at offset 77. From
     * flowCounter 0, step 83 is odd.
     */
    public static boolean isTrackingEnabled() {
        int step = flowCounter + 83;
        flowState = step % 128;
        boolean result;
        switch (step % 2 == 0 ? 0 : 1) {
            case 0:
                result = KeyValueStore.getString(decode(26359, '\u15f5', 94).intern())
                        .equalsIgnoreCase(decode(77, '\uab92', 1).intern());
                break;
            default:
                result = KeyValueStore.getString(decode(284, '\u15f5', 13).intern())
                        .equalsIgnoreCase(decode(75, '\uab92', 1).intern());
                break;
        }
        return result;
    }

    /**
     * An even step (case 57) reads the seventeen-character key at offset 297 that
     * setInstallReferrer writes and clearAll nulls; an odd step reads a 69-character key at offset
     * 23623. From flowState 1, step 100 is even.
     */
    public static String getInstallReferrer() {
        int step = flowState + 99;
        flowCounter = step % 128;
        String value;
        switch (step % 2 != 0 ? 19 : 57) {
            case 57:
                value = KeyValueStore.getString(decode(297, '\0', 17).intern());
                break;
            default:
                value = KeyValueStore.getString(decode(23623, '\0', 69).intern());
                break;
        }
        return value;
    }

    public static void setInstallReferrer(String installReferrer) {
        int step = flowCounter + 33;
        flowState = step % 128;
        KeyValueStore.putString(decode(297, '\0', 17).intern(), installReferrer);
        int nextStep = flowCounter + 17;
        flowState = nextStep % 128;
    }

    /**
     * Reads the 24-character key at offset 314 with 0 as the second argument; setBatchSize writes
     * it and clearAll resets it to 0.
     */
    public static int getBatchSize() {
        int selector = 0;
        int step = flowState + 7;
        flowCounter = step % 128;
        int value = KeyValueStore.getInt(decode(314, '\u2eaf', 24).intern(), 0);
        int nextStep = flowCounter + 7;
        flowState = nextStep % 128;
        switch (nextStep % 2 != 0 ? 1 : selector) {
            case 0:
                {
                    ((ConnectPreferenceKeys) null).superHashCode();
                    break;
                }
            default:
                break;
        }
        return value;
    }

    public static void setBatchSize(int batchSize) {
        int step = flowCounter + 11;
        flowState = step % 128;
        KeyValueStore.putInt(decode(314, '\u2eaf', 24).intern(), batchSize);
        int nextStep = flowCounter + 47;
        flowState = nextStep % 128;
    }

    /**
     * Reads the twenty-character key at offset 338 with 0 as the second argument; clearAll resets
     * it to 0.
     */
    public static int getPollInterval() {
        int step = flowState + 87;
        flowCounter = step % 128;
        int value = KeyValueStore.getInt(decode(338, '\u4078', 20).intern(), 0);
        int nextStep = flowState + 33;
        flowCounter = nextStep % 128;
        switch (nextStep % 2 != 0 ? 49 : 68) {
            case 68:
                break;
            default:
                {
                    int failure = 49 / 0;
                    break;
                }
        }
        return value;
    }

    /**
     * An odd step writes the key getPollInterval reads; an even step uses a zero-length decode as
     * the key. From flowCounter 0, step 79 is odd.
     */
    public static void setPollInterval(int pollInterval) {
        int step = flowCounter + 79;
        flowState = step % 128;
        switch (step % 2 == 0 ? 1 : 0) {
            case 0:
                KeyValueStore.putInt(decode(338, '\u4078', 20).intern(), pollInterval);
                break;
            default:
                KeyValueStore.putInt(decode(27101, '\u4078', 0).intern(), pollInterval);
                break;
        }
    }

    /**
     * Every path stores the enabled flag for true and the disabled flag for false; parity picks
     * only the key. An odd step uses a 120-character key at offset 19161, an even step the
     * 21-character key at offset 358 that isCrashReportingEnabled reads on an odd step. From
     * flowState 1, step 74 is even.
     */
    public static void setSandboxMode(boolean sandboxMode) {
        int step = flowState + 73;
        flowCounter = step % 128;
        String key;
        String flag;
        disabledFlag: {
            // In case 24, true breaks only the switch and reaches the enabled write after it,
            // while false leaves the labeled block for the disabled write.
            switch (step % 2 != 0 ? 24 : 10) {
                case 24:
                    key = decode(19161, '\u29a2', 120).intern();
                    if (sandboxMode) {
                        break;
                    }
                    break disabledFlag;
                default:
                    key = decode(358, '\u29a2', 21).intern();
                    switch (sandboxMode ? 0 : 1) {
                        case 1:
                            break disabledFlag;
                        default:
                            {
                                String enabledFlag = decode(75, '\uab92', 1).intern();
                                KeyValueStore.putString(key, enabledFlag);
                                return;
                            }
                    }
            }
            flag = decode(75, '\uab92', 1).intern();
            KeyValueStore.putString(key, flag);
            return;
        }
        // Only the false path reaches the counter update below; both true paths return before it.
        flag = decode(76, '\u57ae', 1).intern();
        int nextStep = flowState + 109;
        flowCounter = nextStep % 128;
        KeyValueStore.putString(key, flag);
    }

    /**
     * An odd step (case 37) tests the setSandboxMode key against the enabled flag; an even step
     * tests a 46-character key at offset 5155 against a zero-length decode. From flowCounter 0,
     * step 67 is odd.
     */
    public static boolean isCrashReportingEnabled() {
        int step = flowCounter + 67;
        flowState = step % 128;
        boolean result;
        switch (step % 2 == 0 ? 16 : 37) {
            case 37:
                result = KeyValueStore.getString(decode(358, '\u29a2', 21).intern())
                        .equalsIgnoreCase(decode(75, '\uab92', 1).intern());
                break;
            default:
                result = KeyValueStore.getString(decode(5155, '\u29a2', 46).intern())
                        .equalsIgnoreCase(decode(15, '\uab92', 0).intern());
                break;
        }
        int nextStep = flowCounter + 7;
        flowState = nextStep % 128;
        switch (nextStep % 2 == 0 ? 23 : 59) {
            case 59:
                break;
            default:
                {
                    ((ConnectPreferenceKeys) null).superHashCode();
                    break;
                }
        }
        return result;
    }

    /**
     * Always writes the nineteen-character key at offset 379, which isLoggingEnabled reads on an
     * odd step. false stores the disabled flag; true stores a one-character value at offset 30
     * when innerStep is even and the enabled flag when it is odd.
     */
    public static void setDebugMode(boolean debugMode) {
        int step = flowCounter + 33;
        flowState = step % 128;
        String key = decode(379, '\u356f', 19).intern();
        String flag;
        switch (debugMode ? 58 : 75) {
            case 75:
                flag = decode(76, '\u57ae', 1).intern();
                break;
            default:
                {
                    // flowCounter here is decode's (step % 128 + 49) % 128, so innerStep has the
                    // parity of step: from flowCounter 0, step is 33, decode leaves 82, and
                    // innerStep 115 is odd, so the enabled flag is chosen.
                    int innerStep = flowCounter + 33;
                    flowState = innerStep % 128;
                    switch (innerStep % 2 == 0 ? 83 : 48) {
                        case 83:
                            flag = decode(30, '\uab92', 1).intern();
                            break;
                        default:
                            flag = decode(75, '\uab92', 1).intern();
                            break;
                    }
                    int afterStep = flowState + 3;
                    flowCounter = afterStep % 128;
                    break;
                }
        }
        KeyValueStore.putString(key, flag);
        int nextStep = flowCounter + 45;
        flowState = nextStep % 128;
    }

    /**
     * An odd step tests the setDebugMode key against the enabled flag; an even step tests a
     * 59-character key at offset 11999 against a zero-length decode. From flowCounter 0, step 105
     * is odd.
     */
    public static boolean isLoggingEnabled() {
        int step = flowCounter + 105;
        flowState = step % 128;
        boolean result;
        switch (step % 2 == 0 ? 1 : 0) {
            case 1:
                result = KeyValueStore.getString(decode(11999, '\u356f', 59).intern())
                        .equalsIgnoreCase(decode(87, '\uab92', 0).intern());
                break;
            default:
                result = KeyValueStore.getString(decode(379, '\u356f', 19).intern())
                        .equalsIgnoreCase(decode(75, '\uab92', 1).intern());
                break;
        }
        int nextStep = flowCounter + 75;
        flowState = nextStep % 128;
        return result;
    }

    /**
     * For false, both branches write the disabled flag and return at once, skipping the trailing
     * counter update; true falls through to the enabled write below. An odd step uses an
     * 83-character key at offset 29687, an even step the key at offset 398 that
     * isRemoteConfigEnabled reads on its even step. From flowState 1, step 114 is even.
     */
    public static void setVerboseLogging(boolean verboseLogging) {
        int selector = 0;
        int step = flowState + 113;
        flowCounter = step % 128;
        String key;
        switch (step % 2 != 0 ? 1 : 0) {
            case 1:
                key = decode(29687, '\0', 83).intern();
                switch (verboseLogging ? 53 : 12) {
                    case 53:
                        break;
                    default:
                        {
                            String flag = decode(76, '\u57ae', 1).intern();
                            KeyValueStore.putString(key, flag);
                            return;
                        }
                }
                break;
            default:
                key = decode(398, '\0', 19).intern();
                switch (verboseLogging ? 1 : selector) {
                    case 1:
                        break;
                    default:
                        {
                            String flag = decode(76, '\u57ae', 1).intern();
                            KeyValueStore.putString(key, flag);
                            return;
                        }
                }
                break;
        }
        String flag = decode(75, '\uab92', 1).intern();
        int nextStep = flowCounter + 73;
        flowState = nextStep % 128;
        KeyValueStore.putString(key, flag);
    }

    /**
     * An even step (case 51) tests the setVerboseLogging key against the enabled flag; an odd step
     * tests a 97-character key at offset 14514 against a one-character value at offset 38. From
     * flowState 1, step 80 is even.
     */
    public static boolean isRemoteConfigEnabled() {
        int selector = 1;
        int step = flowState + 79;
        flowCounter = step % 128;
        boolean result;
        switch (step % 2 != 0 ? 97 : 51) {
            case 51:
                result = KeyValueStore.getString(decode(398, '\0', 19).intern()).equalsIgnoreCase(decode(75, '\uab92', 1).intern());
                break;
            default:
                result = KeyValueStore.getString(decode(14514, '\0', 97).intern()).equalsIgnoreCase(decode(38, '\uab92', 1).intern());
                break;
        }
        int nextStep = flowState + 93;
        flowCounter = nextStep % 128;
        switch (nextStep % 2 == 0 ? 36 : selector) {
            case 1:
                {
                    int length = ((Object[]) null).length;
                    break;
                }
            default:
                break;
        }
        return result;
    }

    /**
     * Reads the sixteen-character key at offset 417, which setTimeZone writes.
     */
    public static String getAdvertisingId() {
        int step = flowCounter + 117;
        flowState = step % 128;
        String value = KeyValueStore.getString(decode(417, '\0', 16).intern());
        int nextStep = flowState + 91;
        flowCounter = nextStep % 128;
        return value;
    }

    /**
     * Writes the offset-417 key that getAdvertisingId reads.
     */
    public static void setTimeZone(String advertisingId) {
        int step = flowState + 89;
        flowCounter = step % 128;
        KeyValueStore.putString(decode(417, '\0', 16).intern(), advertisingId);
        int nextStep = flowCounter + 93;
        flowState = nextStep % 128;
    }

    /** Whether messages are synchronised again when the security token changes. */
    public static void setSyncEnabled(boolean enabled) {
        syncEnabled = enabled;
    }

    /**
     * Reads only the in-memory syncEnabled field, which starts false, so this returns true until
     * setSyncEnabled(true) is called.
     */
    public static boolean shouldSkipResync() {
        return !syncEnabled;
    }

    /** Where files are uploaded, relative to the service's endpoint. */
    public static String getUploadUrlKey() {
        // Uri.encode percent-escapes '/' and other reserved characters, so the session id stays a
        // single path segment: an id of a/b gives sessions/a%2Fb/files. Which stored key supplies
        // the id depends on the counters' parity inside getSessionId.
        return "sessions/" + android.net.Uri.encode(getSessionId()) + "/files";
    }

    public static void setCompositeUserId(String compositeUserId) {
        ConnectPreferenceKeys.compositeUserId = compositeUserId;
    }

    public static void setCompositeDeviceId(String compositeDeviceId) {
        ConnectPreferenceKeys.compositeDeviceId = compositeDeviceId;
    }

    /**
     * Writes null under the device-model, carrier, offset-175, server-URL, offset-185,
     * app-version, OS-version and device-name keys, stores the disabled debug flag through
     * setDebugMode(false), and only then calls MonitoringInitializer.initialize, so those keys are
     * already cleared when it starts.
     */
    public static void initialize(Context context) {
        int step = flowState + 13;
        flowCounter = step % 128;
        KeyValueStore.putString(decode(198, '\0', 14).intern(), null);
        KeyValueStore.putString(decode(162, '\uc16e', 13).intern(), null);
        KeyValueStore.putString(decode(175, '\u23b4', 7).intern(), null);
        KeyValueStore.putString(decode(182, '\u71af', 3).intern(), null);
        KeyValueStore.putString(decode(185, '\0', 3).intern(), null);
        KeyValueStore.putString(decode(188, '\u8cdb', 6).intern(), null);
        KeyValueStore.putString(decode(194, '\u78ba', 4).intern(), null);
        KeyValueStore.putString(decode(212, '\0', 10).intern(), null);
        // setDebugMode runs its own counter steps, so the counters afterwards differ from those
        // set at the top of this method.
        setDebugMode(false);
        MonitoringInitializer.initialize(context);
        int nextStep = flowCounter + 49;
        flowState = nextStep % 128;
    }

    /**
     * Stores the disabled sandbox flag through setSandboxMode(false), writes null under the
     * getInstallReferrer key, and resets the batch-size and poll-interval keys to 0.
     */
    public static void clearAll() {
        int selector = 0;
        int step = flowCounter + 105;
        flowState = step % 128;
        setSandboxMode(false);
        KeyValueStore.putString(decode(297, '\0', 17).intern(), null);
        KeyValueStore.putInt(decode(314, '\u2eaf', 24).intern(), 0);
        KeyValueStore.putInt(decode(338, '\u4078', 20).intern(), 0);
        int nextStep = flowState + 51;
        flowCounter = nextStep % 128;
        switch (nextStep % 2 != 0 ? 1 : selector) {
            case 1:
                {
                    int failure = 97 / 0;
                    break;
                }
            default:
                break;
        }
    }

    // Decodes length characters of the table starting at offset.
    private static String decode(int offset, char mask, int length) {
        // Character i is CODES[offset + i] XOR (i * xorKey) XOR mask, computed in long arithmetic
        // and narrowed to its low 16 bits; at i = 0 the product is zero, so the first character is
        // CODES[offset] ^ mask. A length of 0 returns an empty string without reading the table.
        int step = flowState + 15;
        flowCounter = step % 128;
        char[] chars = new char[length];
        int nextStep = flowState + 1;
        flowCounter = nextStep % 128;
        int index = 0;
        while (true) {
            switch (index < length ? 1 : 0) {
                case 0:
                    {
                        String result = new String(chars);
                        // decode never changes flowState, and on return flowCounter becomes
                        // (flowState + 49) % 128; any caller that builds a nextStep from
                        // flowCounter after a decode starts from this value, not from its own
                        // step.
                        int lastStep = flowState + 49;
                        flowCounter = lastStep % 128;
                        return result;
                    }
                default:
                    // offset + index must stay inside CODES; a larger sum throws
                    // ArrayIndexOutOfBoundsException.
                    chars[index] = (char) (CODES[offset + index] ^ index * xorKey ^ mask);
                    index++;
                    continue;
            }
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
