/*
 * Handles the device-side upkeep of push tokens and topics. It rejects SDK levels below
 * Gingerbread and decides when a stored push token must be reset, which happens after an app
 * version change or when a different non-empty token arrives. It also subscribes to or
 * unsubscribes from a pair of Firebase topics derived from the session id. Every key, topic suffix
 * and message comes from decodeString, which uses a shared character table and key.
 */
package com.galbevel.connect.core.internal.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.crypto.KeyValueStore;
import com.galbevel.connect.core.internal.crypto.StringUtils;

/**
 * Utility for subscribing/unsubscribing to Firebase Cloud Messaging topics.
 */
public final class PushTopicSubscriber {

    /**
     * Shared by every decodeString call, which reads the slice that starts at its offset and runs
     * for its length.
     */
    private static char[] encodedChars = {};
    private static long decodeKey = -1821430225933315090L;

    /**
     * Throws UnsupportedOperationException on SDK levels below Gingerbread (API 9), with the
     * running SDK level embedded in the message.
     */
    public static void requireSupportedSdk() {
        // Requires at least API level 9
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            throw new UnsupportedOperationException(
                    decodeString(0, '\u119b', 48).intern() + Build.VERSION.SDK_INT
                            + decodeString(48, '\uf4b0', 1).intern());
        }
    }

    /**
     * Returns true after clearing the stored token, and false without touching the store. For
     * example, a recorded version of 3 against a current version of 4 returns true before the
     * token is compared.
     */
    public static boolean checkAndStoreToken(Context context, String gcmToken) {
        String old = KeyValueStore.getString(decodeString(215, '\u481d', 6).intern());
        //compare the previously stored version code with the current version code
        int oldVersionCode =
                context.getSharedPreferences(context.getPackageName() + decodeString(221, '\0', 5).intern(),
                        Context.MODE_PRIVATE)
                .getInt(decodeString(49, '\0', 10).intern(), Integer.MIN_VALUE);
        // A read of Integer.MIN_VALUE means no version was recorded, so the version branch fires
        // only when a real earlier code differs from this one.
        int currentVersionCode = getAppVersionCode(context);
        //if current version code is changed, reset the stored token
        if (oldVersionCode != Integer.MIN_VALUE && oldVersionCode != currentVersionCode) {
            // Checking first avoids decoding and concatenating messages when the category is
            // disabled.
            if (FileLogger.isLoggable(LogCategory.PUSH)) {
                FileLogger.log(LogCategory.PUSH, decodeString(59, '\u9b3b', 8).intern(),
                        decodeString(67, '\uafa0', 25).intern() + oldVersionCode + decodeString(92, '\0', 4).intern()
                                + currentVersionCode + decodeString(96, '\0', 27).intern());
            }
            //reset old token
            clearStoredValue();
            return true;
        }
        // A null or empty token never causes a reset, even if it differs from the stored one.
        if (!TextUtils.isEmpty(gcmToken) && !old.equals(gcmToken)) {
            if (FileLogger.isLoggable(LogCategory.PUSH)) {
                FileLogger.log(LogCategory.PUSH, decodeString(59, '\u9b3b', 8).intern(),
                        decodeString(123, '\u7e37', 55).intern());
            }
            clearStoredValue();
            return true;
        }
        return false;
    }


    private static int getAppVersionCode(Context context) {
        try {
            // Returning current app's version code
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing entry for the app's own package becomes an unchecked exception, with the
            // cause text appended.
            throw new RuntimeException(decodeString(178, '\udfd4', 28).intern() + e);
        }
    }


    /**
     * Subscribes to two topics, the session id alone and the session id plus a decoded suffix;
     * unsubscribeFromTopics must build the same two names.
     */
    public static void subscribeToTopics() {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.subscribeToTopic(ConnectPreferenceKeys.getSessionId());
        messaging.subscribeToTopic(ConnectPreferenceKeys.getSessionId() + decodeString(206, '\u41f1', 9).intern());
    }

    public static void unsubscribeFromTopics() {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.unsubscribeFromTopic(ConnectPreferenceKeys.getSessionId());
        messaging.unsubscribeFromTopic(ConnectPreferenceKeys.getSessionId() + decodeString(206, '\u41f1', 9).intern());
    }


    /**
     * nullToEmpty makes a null token stored as an empty string.
     */
    public static void storeEncodedValue(String encodedToken) {
        KeyValueStore.putString(decodeString(215, '\u481d', 6).intern(),
                StringUtils.nullToEmpty(encodedToken));
    }

    /**
     * Clearing writes an empty string under the token key instead of removing the key.
     */
    public static void clearStoredValue() {
        KeyValueStore.putString(decodeString(215, '\u481d', 6).intern(),
                StringUtils.nullToEmpty(""));
    }

    // Decodes a string from the encoded character table
    private static String decodeString(int offset, char mask, int length) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // Each char is XORed with index times decodeKey, truncated to 16 bits, and with the
            // mask. At index 0 the product is zero, so only the mask applies.
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ mask);
        }
        return new String(chars);
    }
}
