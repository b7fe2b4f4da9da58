/*
 * Builds, posts and cancels Android notifications for messages: callers take an id from
 * nextSequence, post a Notification under it through the system NotificationManager, and later
 * cancel it by the same id. Service names, intent action, extra keys and log text are all produced
 * at run time by decodeString, which depends on the static stringKey.
 */
package com.galbevel.connect.core.internal.crypto;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;

import com.d.c.CharPermutation;
import com.galbevel.connect.core.R;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.messaging.ICMessage;

public final class NotificationHelper {

    private static long stringKey = 6573187467978752229L;

    public static int nextSequence() {
        return IdGenerator.nextId();
    }

    public static void postNotification(final Context context, final
    int idType, final Notification notification) {
        ((NotificationManager) context.getSystemService(decodeString("")
                .intern())).notify(idType, notification);
    }

    /**
     * Returns true only when the manager exists and the id is non-zero, so 0 is never a valid id
     * here.
     */
    public static boolean cancelNotification(final Context context, final
    int idType) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(decodeString("")
                .intern());
        if (manager != null && idType != 0) {
            manager.cancel(idType);
            return true;
        } else if (FileLogger.canLog(LogCategory.GENERAL, true)) {
            FileLogger.log(LogCategory.GENERAL, decodeString("").intern(), decodeString("").intern());
        }
        return false;
    }

    public static String getAppLabel(final Context context, String label) {
        // An empty label is replaced by the app's own label resource.
        if (!StringUtils.isNotEmpty(label)) {
            final ApplicationInfo info = context.getApplicationInfo();
            label = context.getString(info.labelRes);
        }
        return label;
    }

    public static int getNotificationIcon() {
        final boolean useWhiteIcon = (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.LOLLIPOP);
        // API 21 and later get ic_imiconnect, older ones ic_launcher.
        return useWhiteIcon ? R.drawable.ic_imiconnect : R.drawable
                .ic_launcher;
    }

    public static Intent createMessageIntent(final ICMessage message) {
        final Intent intent = new Intent(decodeString("").intern());
        intent.putExtra(decodeString("").intern(), message.getChannel().toStringId());
        // A null transaction id is stored as an empty string.
        intent.putExtra(decodeString("").intern(), StringUtils.nullToEmpty(message
                .getTransactionId
                        ()));
        final Bundle customTags = message.getCustomTags();
        // The tags extra is added only when tags exist.
        if (customTags != null) {
            intent.putExtra(decodeString("").intern(), customTags);
        }
        return intent;
    }

    // Permutes the encoded characters, then XORs everything after the 4-char header with it and the key.
    private static String decodeString(String s) {
        final char[] chars = CharPermutation.permute(stringKey, s.toCharArray());
        // Each char after the first four is XORed with one of those four, cycling, and with the
        // key times its position, truncated to a char.
        for (int i = 4; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ chars[i % 4] ^ (i - 4) * stringKey);
        }
        // The four leading chars are dropped from the result.
        return new String(chars, 4, chars.length - 4);
    }

    static final class IdGenerator {
        private static volatile int lastId;

        public static int nextId() {
            // lastId starts at 0, so the first id is 1.
            return ++lastId;
        }
    }

}
