/*
 * Decides whether the app is in the foreground by watching activity resume and pause callbacks,
 * and tells listeners when that state changes. A resume marks the app as foreground at once. A
 * pause posts a delayed check on the handler, so moving between activities never reports a
 * background state. The flags inForeground and paused, together with the pending runnable, carry
 * state between callbacks. Handler work runs on the Looper of the thread that first called
 * getInstance.
 */
package com.galbevel.connect.core.internal.monitoring;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.WeakList;

import java.lang.ref.WeakReference;

/*
ActivityLifecycleTracker implements the Application.ActivityLifecycleCallbacks interface.
It tracks the lifecycle of the application's activities and tells whether the app is in the
foreground. The isInForeground method returns that state. Listeners can be added with the
addListener method, and removed with the removeListener method; they are told when the app
moves to the foreground or to the background.
This code also uses the FileLogger class to log lifecycle events.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * The single shared tracker. getInstance creates and registers it, and release sets it back to
     * null.
     */
    private static ActivityLifecycleTracker instance = null;

    /**
     * Both start as background and paused. paused is true from a pause until the next resume.
     */
    private boolean inForeground = false, paused = true;

    private Handler handler = new Handler();

    /**
     * The most recently posted background check. It is removed before any new post or on resume,
     * so at most one check is waiting.
     */
    private Runnable pendingRunnable;

    /**
     * Weak hold on the resumed activity, null while paused.
     */
    private WeakReference<Activity> activityRef;

    private WeakList<Listener> listeners = new WeakList<>();

    /**
     * Registering the callbacks means the tracker only sees activities that resume after the first
     * call. Until then it reports background.
     */
    public static ActivityLifecycleTracker getInstance(Context context) {

        if (instance != null) {
            return instance;
        }

        // Any Context can be passed, but it must resolve to an Application; otherwise this throws
        // IllegalStateException.
        Context applicationContext = context.getApplicationContext();

        if (applicationContext instanceof Application) {
            Application application = (Application) applicationContext;

            if (instance == null) {
                instance = new ActivityLifecycleTracker();
                application.registerActivityLifecycleCallbacks(instance);
            }

            return instance;
        } else {
            throw new IllegalStateException(decrypt((byte) 81, "", 70).intern());
        }
    }

    /**
     * Callbacks are unregistered only when the context passed is the Application itself. Any other
     * context just clears the reference.
     */
    public synchronized static void release(Context context) {
        if (instance == null) {
            return;
        }

        ActivityLifecycleTracker temp = instance;

        if (context instanceof Application) {
            Application application = (Application) context;

            if (application != null) {

                application.unregisterActivityLifecycleCallbacks(temp);

            }
        }

        // A later getInstance builds and registers a fresh tracker.
        instance = null;
    }

    public final boolean isInForeground() {
        return inForeground;
    }

    public final void addListener(Listener listener) {
        if (listener != null) {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public final void removeListener(Listener listener) {
        if (listener != null)
            listeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityRef = new WeakReference<>(activity);

        paused = false;

        // True only when coming back from background, so listeners hear about a move to the
        // foreground once, not on every resume.
        boolean wason = !inForeground;

        inForeground = true;

        // Cancels a background check from an earlier pause. For example, if A pauses at 0 ms and B
        // resumes at 200 ms, the check never runs and nobody is notified.
        if (pendingRunnable != null)
            handler.removeCallbacks(pendingRunnable);

        if (wason) {
            if (FileLogger.canLog(LogCategory.LIFECYCLE, true))
                FileLogger.log(LogCategory.LIFECYCLE, TAG, decrypt((byte) 106, "", 15).intern());

            // false selects onForeground in notifyListeners.
            notifyListeners(false);
        } else {
            if (FileLogger.canLog(LogCategory.LIFECYCLE, true))
                FileLogger.log(LogCategory.LIFECYCLE, TAG, decrypt((byte) 75, "", 16).intern());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activityRef = null;

        paused = true;

        // Replaces any earlier check, so the 500 ms delay counts from the latest pause.
        if (pendingRunnable != null)
            handler.removeCallbacks(pendingRunnable);

        // the app only counts as in the background if no activity resumes within the delay
        handler.postDelayed(pendingRunnable = new Runnable() {

            private final char[] table = {};
            private final long seed = -9198573246964338820L;

            @Override
            final public void run() {
                // Changes state only if no resume has cleared paused and the app was still marked
                // as foreground. Otherwise it just logs.
                if (inForeground && paused) {
                    inForeground = false;

                    if (FileLogger.canLog(LogCategory.LIFECYCLE, true))
                        FileLogger.log(LogCategory.LIFECYCLE, TAG, decode(0, '\u1043', 15).intern());

                    notifyListeners(true);
                } else {
                    if (FileLogger.canLog(LogCategory.LIFECYCLE, true))
                        FileLogger.log(LogCategory.LIFECYCLE, TAG, decode(15, '\0', 16).intern());
                }
            }

            // Builds length chars from table starting at offset, XOR-ing each with its index times
            // seed and with mask.
            private String decode(int offset, char mask, int length) {
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = (char) (table[offset + i] ^ i * seed ^ mask);
                }
                return new String(result);
            }
        }
                , 500L);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * true calls onBackground and false calls onForeground on every non-null entry. An empty list
     * returns early.
     */
    public final void notifyListeners(boolean background) {
        if (listeners.size() <= 0)
            return;
        for (Listener listener : listeners) {
            if (listener != null) {
                if (background)
                    listener.onBackground();
                else
                    listener.onForeground();
            }
        }
    }

    public interface Listener {
        void onForeground();

        void onBackground();
    }

    public static final String TAG = ActivityLifecycleTracker.class.getName();

    /**
     * Character grid read by decrypt; cipherKey is its row width.
     */
    static private char[] cipherTable = new char[]{};
    static private char cipherKey = 5;

    // decodes a string with a pair-wise table cipher; an odd last character is only shifted
    static private String decrypt(byte cipherTrunc, String str, int strLen) {
        final char[] chars = str.toCharArray();
        final char[] cipher = cipherTable;
        final char cipherBlockSize = cipherKey;
        final char[] buffer = new char[strLen];

        // An odd length leaves the last char unpaired, so it is only shifted by cipherTrunc.
        if (strLen % 2 != 0) {
            strLen--;
            buffer[strLen] = (char) (chars[strLen] - cipherTrunc);
        }

        if (strLen > 1)
            for (int i = 0; i < strLen; i += 2) {

                char c1 = chars[i], c2 = chars[i + 1];

                if (c1 == c2) {
                    buffer[i] = (char) (c1 - cipherTrunc);
                    buffer[i + 1] = (char) (c2 - cipherTrunc);
                } else {

                    // Splits each char into a row (quotient) and a column (remainder) of the grid.
                    // With a width of 5, c1=7 gives row 1, column 2, and c2=12 gives row 2, column
                    // 2.
                    int pos1 = (c1 / cipherBlockSize), pos2 = c1 % cipherBlockSize;
                    int pos3 = (c2 / cipherBlockSize), pos4 = c2 % cipherBlockSize;

                    // Same column: both rows step back one, wrapping around. In the example, rows
                    // 1 and 2 become 0 and 1, so the output is cipher[2] and cipher[7].
                    if (pos2 == pos4) {
                        pos1 = (pos1 + cipherBlockSize - 1) % cipherBlockSize;
                        pos3 = (pos3 + cipherBlockSize - 1) % cipherBlockSize;
                        buffer[i] = cipher[pos2 + pos1 * cipherBlockSize];
                        buffer[i + 1] = cipher[pos4 + pos3 * cipherBlockSize];
                    } else if (pos1 == pos3) {
                        pos2 = (pos2 + cipherBlockSize - 1) % cipherBlockSize;
                        pos4 = (pos4 + cipherBlockSize - 1) % cipherBlockSize;
                        buffer[i] = cipher[pos2 + cipherBlockSize * pos1];
                        buffer[i + 1] = cipher[pos4 + cipherBlockSize * pos3];
                    } else {
                        // Otherwise each char keeps its row and takes the other char's column.
                        buffer[i] = cipher[pos4 + cipherBlockSize * pos1];
                        buffer[i + 1] = cipher[pos2 + cipherBlockSize * pos3];
                    }
                }
            }
        return new String(buffer);
    }
}
