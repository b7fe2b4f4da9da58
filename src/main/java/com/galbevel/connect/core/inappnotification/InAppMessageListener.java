/*
 * Decides for each received message whether to show it as an in-app notification, and writes debug
 * log lines along the way. A message passes only if it came by push, the app is in the foreground,
 * no other notification is shown, display is not switched off, and it asks for a display type
 * other than None. It is then marked as shown on the manager and posted to the activity's UI
 * thread. Log texts are kept as encoded pairs of chars that unscramble turns back into strings
 * with the four key chars.
 */
package com.galbevel.connect.core.inappnotification;

import android.app.Activity;

import com.d.c.CharTeaDecipher;
import com.galbevel.connect.core.callbacks.ICMessagingListener;
import com.galbevel.connect.core.enums.ICConnectionStatus;
import com.galbevel.connect.core.enums.ICInAppNotificationType;
import com.galbevel.connect.core.enums.ICMessageChannel;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.crypto.ForegroundDetector;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.messaging.ICInAppNotificationDisplay;
import com.galbevel.connect.core.messaging.ICMessage;

final class InAppMessageListener implements ICMessagingListener {
    /**
     * The four keys passed to every decryptBlock call.
     */
    private static char key0 = '\u71cf';
    private static char key1 = '\u0179';
    private static char key2 = '\u026a';
    private static char key3 = '\uf921';
    // Counters that steer the control flow; an odd step takes the failing branch.
    private static int flowCounterA = 1;
    private static int flowCounterB;
    private ICInAppNotificationManager manager;
    private Activity activity;

    InAppMessageListener(ICInAppNotificationManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public final void onMessageReceived(ICMessage message) {
        int step = flowCounterB + 123;
        flowCounterA = step % 128;
        // Messages from other channels, and any that arrive while the app is in the background,
        // end here with no log.
        if (message.getChannel() == ICMessageChannel.Push) {
            if (ForegroundDetector.isInForeground()) {
                if (FileLogger.canLog(LogCategory.DEBUG, true)) {
                    // The texts are interned, so repeated calls share one instance of each string.
                    FileLogger.log(LogCategory.DEBUG, unscramble("").intern(), unscramble("").intern());
                }
                // Checked before the display, so a message that arrives while another is shown is
                // not queued but only logged.
                if (ICInAppNotificationManager.getShownMessage(manager) == null) {
                    step = flowCounterB + 91;
                    flowCounterA = step % 128;
                    if (!ICInAppNotificationManager.isDisplayDisabled()) {
                        final ICInAppNotificationDisplay inAppNotificationDisplay = message.getInAppNotificationDisplay();
                        if (inAppNotificationDisplay != null && inAppNotificationDisplay.getType() != ICInAppNotificationType.None) {
                            // Marked before posting, so a message arriving before the UI thread
                            // runs already sees one shown.
                            ICInAppNotificationManager.setShownMessage(manager, message);
                            ICInAppNotificationManager.showOnUiThread(manager, this.activity, message);
                            return;
                        }
                        if (FileLogger.isLoggable(LogCategory.DEBUG)) {
                            FileLogger.log(LogCategory.DEBUG, unscramble("").intern(), unscramble("").intern());
                        }
                        return;
                    }
                }
                if (FileLogger.isLoggable(LogCategory.DEBUG)) {
                    step = flowCounterA + 53;
                    flowCounterB = step % 128;
                    FileLogger.log(LogCategory.DEBUG, unscramble("").intern(), unscramble("").intern());
                    if (step % 2 != 0) {
                        super.hashCode();
                        throw null;
                    }
                }
            }
        }
    }

    @Override
    public final void onConnectionStatusChanged(ICConnectionStatus newStatus, ICException exception) {
        int step = flowCounterA + 85;
        flowCounterB = step % 128;
        if (step % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
    }

    /**
     * Each two chars of input go through decryptBlock in place and are appended, so the input
     * needs an even length; if the first decoded char is 5, chars 1 to 5 are returned.
     */
    private static String unscramble(String str) {
        int step = flowCounterB + 7;
        flowCounterA = step % 128;
        String decoded;
        StringBuilder out;
        char[] arr = (char[]) (str != null ? str.toCharArray() : str);
        out = new StringBuilder(arr.length);
        char[] pair = new char[2];
        step = flowCounterA + 59;
        flowCounterB = step % 128;
        int index;
        for (index = 0; true; index += 2) {
            if (index < arr.length) {
            } else {
                break;
            }

            pair[0] = arr[index];
            pair[1] = arr[index + 1];
            CharTeaDecipher.decryptBlock(pair, key0, key1, key2, key3);
            out.append(pair[0]);
            out.append(pair[1]);
        }

        // The first decoded char holds the length of the text that follows it.
        decoded = new String(out).substring(1, 1 + out.charAt(0));
        step = flowCounterB + 71;
        flowCounterA = step % 128;

        return decoded;
    }
}
