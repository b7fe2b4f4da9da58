/*
 * Gives static access to one application Context and builds identity strings from it: an app
 * identifier from the device id and package name, and a user agent from the device id and locale.
 * Registration is checked by comparing a stored preference value, without regard to case, with an
 * expected text, and checkRegistered turns a mismatch into an ICException. Every key, separator
 * and message string comes from unscrambleChars. setContext must run first, or getAppIdentifier
 * returns an empty string.
 */
package com.galbevel.connect.core.internal.appinfo;

import android.content.Context;
import android.content.pm.PackageItemInfo;

import com.galbevel.connect.core.enums.ICErrorCode;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.crypto.KeyValueStore;
import com.galbevel.connect.core.internal.crypto.StringUtils;

public final class AppInfo {
    private static int counterA = 0;
    private static int counterB = 1;
    private static int keyOffset = 100;
    /**
     * Shared by all the static methods below. It stays null until setContext is called.
     */
    private static Context appContext;

    public static void setContext(Context context) {
        int i = counterA + 93;
        counterB = i % 128;
        int i2 = i % 2;
        appContext = context;
        int i3 = counterB + 97;
        counterA = i3 % 128;
        boolean z = i3 % 2 == 0;
    }

    public static Context getContext() {
        int i = counterA + 21;
        counterB = i % 128;
        boolean z = i % 2 == 0;
        Context context = appContext;
        int i2 = counterB + 123;
        counterA = i2 % 128;
        boolean z2 = i2 % 2 == 0;
        return context;
    }

    public static String getAppIdentifier() {
        int i = counterA + 121;
        counterB = i % 128;
        String empty = i % 2 == 0 ? "" : "";
        Context context = appContext;
        String str = empty;
        // Without a context there is no package name, so no identifier is built.
        if (context == null) {
            return str;
        }
        // Joins the device id, a one-character separator and the package name. nullToEmpty wraps
        // both looked-up parts.
        String identifier = new StringBuilder()
                .append(StringUtils.nullToEmpty(ConnectPreferenceKeys.getDeviceId()))
                .append(unscrambleChars(1, 1, 158, "", true).intern())
                .append(StringUtils.nullToEmpty(context.getPackageName())).toString();
        int i2 = counterB + 1;
        counterA = i2 % 128;
        return identifier;
    }

    public static boolean isRegistered() {
        int i = counterB + 17;
        counterA = i % 128;
        // The stored value under the decoded key is compared with the decoded expected text,
        // ignoring case. Any other stored value counts as not registered.
        boolean registered = KeyValueStore.getString(unscrambleChars(3, 12, 207, "", true).intern()).equalsIgnoreCase(unscrambleChars(2, 4, 212, "", true).intern());
        int i2 = counterA + 115;
        counterB = i2 % 128;
        return registered;
    }

    public static void checkRegistered() throws ICException {
        int i = counterB + 117;
        counterA = i % 128;
        boolean notRegistered = !isRegistered();
        if (notRegistered) {
            // Callers that need registration get ICErrorCode.NotRegistered with a decoded message
            // instead of a false return.
            throw new ICException(ICErrorCode.NotRegistered, unscrambleChars(17, 19, 199, "", true).intern());
        }
        int i2 = counterB + 105;
        counterA = i2 % 128;
    }

    public static String getAppName(Context context) {
        String localized;
        int i = counterA + 25;
        counterB = i % 128;
        PackageItemInfo applicationInfo = context.getApplicationInfo();
        int labelRes = applicationInfo.labelRes;
        // A labelRes of 0 means the manifest gave no string resource, so the raw nonLocalizedLabel
        // is used instead of a localized lookup.
        if (labelRes != 0) {
            localized = context.getString(labelRes);
        } else {
            int i2 = counterA + 39;
            counterB = i2 % 128;
            localized = applicationInfo.nonLocalizedLabel.toString();
        }
        return localized;
    }

    public static String getUserAgent() {
        // Device id and locale are joined by a decoded separator, which is built with reverse set
        // to false.
        String userAgent = new StringBuilder().append(ConnectPreferenceKeys.getDeviceId())
                .append(unscrambleChars(3, 4, 188, "", false).intern())
                .append(ConnectPreferenceKeys.getLocale()).toString();
        int i = counterB + 55;
        counterA = i % 128;
        return userAgent;
    }

    /**
     * Decodes the first length chars of encoded in three steps: shift every char by offset minus
     * keyOffset, rotate left by shift places, then reverse the whole array if reverse is set.
     */
    private static String unscrambleChars(int shift, int length, int offset, String encoded, boolean reverse) {
        char[] chars = encoded.toCharArray();
        char[] charArray = new char[length];
        for (int i = 0; i < length; i++) {
            int i2 = counterB + 23;
            counterA = i2 % 128;
            // With offset 158 and keyOffset 100, each char rises by 58. encoded must hold at least
            // length chars.
            charArray[i] = (char) ((chars[i] + offset) - keyOffset);
        }
        // rotate left by shift
        if (shift > 0) {
            char[] cArr = new char[length];
            System.arraycopy(charArray, 0, cArr, 0, length);
            // For abcd with shift 1, the first char moves to the end and the rest move forward,
            // giving bcda.
            System.arraycopy(cArr, 0, charArray, length - shift, shift);
            System.arraycopy(cArr, shift, charArray, 0, length - shift);
        }
        if (reverse) {
            char[] cArr3 = new char[length];
            for (int i3 = 0; i3 < length; i3++) {
                // Mirrors the array, so bcda becomes adcb.
                cArr3[i3] = charArray[(length - i3) - 1];
            }
            int i4 = counterB + 97;
            counterA = i4 % 128;
            charArray = cArr3;
        }
        String result = new String(charArray);
        int i5 = counterB + 7;
        counterA = i5 % 128;
        return result;
    }
}
