/*
 * Describes one device with an optional app user, customer id and a flag saying whether the app
 * user id was generated by the system. Outside code can only build a profile from a device id or a
 * device id plus an app user id; the package-private constructor and setters let code in the same
 * package attach a customer or replace the app user later. getDefaultDeviceId looks up a
 * Settings.Secure value through the context held by AppInfo. Getters, setters and the string
 * helper step two static counters shared by all instances.
 */
package com.galbevel.connect.core;

import android.provider.Settings;

import com.d.c.CharPermutation;
import com.galbevel.connect.core.internal.appinfo.AppInfo;

/**
 * Device profile object which represents a device, application user, and customer.
 */
public class ICDeviceProfile {
    private static int rotationStateA = 0;
    private static int rotationStateB = 1;
    /**
     * Seeds both the CharPermutation.permute call and the per-position mask in decryptString.
     */
    private static long xorKey = -8240245107165625105L;
    private String appUserId;
    private String customerId;
    private String deviceId;
    /**
     * Profiles made through either public constructor start with this flag false.
     */
    private boolean appUserSystemGenerated;

    /**
     * Instantiates a new Ic device profile with a device id.
     *
     * @param deviceId the device id
     */
    public ICDeviceProfile(String deviceId) {
        this(deviceId, null, null, false);
    }

    /**
     * Instantiates a new Ic device profile with a device id and an app user id.
     *
     * @param deviceId  the device id
     * @param appUserId the app user id
     */
    public ICDeviceProfile(String deviceId, String appUserId) {
        this(deviceId, appUserId, null, false);
    }

    /**
     * Package-private, so only same-package code can supply a customer id or mark the app user as
     * system-generated at construction time.
     */
    ICDeviceProfile(String deviceId, String appUserId, String customerId, boolean isSystemGeneratedAppUser) {
        this.deviceId = deviceId;
        this.customerId = customerId;
        this.appUserId = appUserId;
        this.appUserSystemGenerated = isSystemGeneratedAppUser;
    }

    /**
     * Gets device id.
     *
     * @return the device id
     */
    public String getDeviceId() {
        // Each accessor advances the shared counters modulo 128 and then returns the field as
        // stored.
        int i = (rotationStateB + 107) % 128;
        rotationStateA = i;
        int i2 = i % 2;
        String str = this.deviceId;
        if (i2 != 0) {
            int length = ((Object[]) null).length;
        }
        return str;
    }

    /**
     * Gets app user id.
     *
     * @return the app user id
     */
    public String getAppUserId() {
        int i = (rotationStateA + 103) % 128;
        rotationStateB = i;
        if (i % 2 == 0) {
        }
        String str = this.appUserId;
        int i2 = (rotationStateA + 99) % 128;
        rotationStateB = i2;
        if (i2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return str;
    }

    /**
     * Gets customer id.
     *
     * @return the customer id
     */
    public String getCustomerId() {
        int i = (rotationStateB + 113) % 128;
        rotationStateA = i;
        if (i % 2 != 0) {
            String str = this.customerId;
            int length = ((Object[]) null).length;
            return str;
        }
        return this.customerId;
    }

    /**
     * Is app user system generated boolean.
     *
     * @return the boolean
     */
    public boolean isAppUserSystemGenerated() {
        int i = (rotationStateB + 45) % 128;
        rotationStateA = i;
        if (i % 2 != 0) {
        }
        boolean rp = this.appUserSystemGenerated;
        int i2 = (rotationStateA + 49) % 128;
        rotationStateB = i2;
        if (i2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return rp;
    }

    /**
     * Replaces the user id and its system-generated flag in one call so the two never describe
     * different users.
     */
    final void setAppUser(String userId, boolean isSystemGenerated) {
        int i = (rotationStateB + 115) % 128;
        rotationStateA = i;
        if (i % 2 != 0) {
        }
        this.appUserId = userId;
        this.appUserSystemGenerated = isSystemGenerated;
        int i2 = (rotationStateA + 109) % 128;
        rotationStateB = i2;
        if (i2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    final void setCustomerId(String customerId) {
        int z;
        int i = (rotationStateB + 71) % 128;
        rotationStateA = i;
        if (i % 2 != 0) {
            z = 15;
        } else {
            z = 31;
        }
        // Both switch arms assign the same customerId value; the counter parity only picks the
        // arm.
        switch (z) {
            case 31:
                this.customerId = customerId;
                break;
            default: {
                this.customerId = customerId;
                int length = ((Object[]) null).length;
                break;
            }
        }
        int i2 = (rotationStateA + 109) % 128;
        rotationStateB = i2;
        if (i2 % 2 == 0) {
        }
    }

    /**
     * Gets default device id.
     *
     * @return the default device id
     */
    public static String getDefaultDeviceId() {
        // Both branches run the same Settings.Secure lookup, with the setting name decoded at call
        // time; AppInfo.getContext() has to return a usable context before this is called, and
        // Settings.Secure.getString returns null when the setting is absent.
        int i = (rotationStateB + 115) % 128;
        rotationStateA = i;
        if (!(i % 2 != 0)) {
            return Settings.Secure.getString(AppInfo.getContext().getContentResolver(), decryptString("")
                    .intern());
        }
        String string = Settings.Secure.getString(AppInfo.getContext().getContentResolver(), decryptString("")
                .intern());
        ((ICDeviceProfile) null).superHashCode();
        return string;
    }

    @Override
    public String toString() {
        int z;
        // Four decoded labels, each followed by a field value, with the boolean flag written as
        // "true" or "false" and a closing brace at the end.
        String rp = new StringBuilder().append(decryptString("").intern()).append(this.deviceId).append('\'').append(decryptString("").intern()).append(this.appUserId).append('\'').append(decryptString("").intern()).append(this.customerId).append('\'').append(decryptString("").intern()).append(this.appUserSystemGenerated).append('}').toString();
        int i = (rotationStateB + 61) % 128;
        rotationStateA = i;
        if (i % 2 != 0) {
            z = 24;
        } else {
            z = 25;
        }
        switch (z) {
            case 25:
                return rp;
            default:
                int i2 = 51 / 0;
                return rp;
        }
    }

    /**
     * Reorders the input characters with CharPermutation.permute keyed by xorKey, then treats the
     * first four resulting characters as a rolling key. Every later character is XORed with the
     * key character at i2 % 4 and with (i2 - 4) * xorKey, and the returned string drops the four
     * key characters. For a 10-character input, the result has 6 characters, and position 5 is
     * masked by res[1] and by 1 * xorKey.
     */
    private static String decryptString(String input) {
        int i = 4;

        char[] inputChars = input.toCharArray();
        char[] res = CharPermutation.permute(xorKey, inputChars);
        int rs = (rotationStateA + 45) % 128;
        rotationStateB = rs;
        if (rs % 2 != 0) {
        }
        for (int i2 = i; i2 < res.length; i2++) {
            // Indices 0 to 3 are never written inside the loop, so the key characters read through
            // i2 % i stay fixed for the whole pass.
            res[i2] = (char) (res[i2] ^ res[i2 % i] ^ ((i2 - i) * xorKey));
        }
        String crux = new String(res, i, res.length - i);
        int rs2 = (rotationStateA + 73) % 128;
        rotationStateB = rs2;
        if (rs2 % 2 != 0) {
        }
        return crux;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
