package com.galbevel.connect.core.internal.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;

import com.d.c.CharTeaDecipher;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;

import java.lang.ref.WeakReference;

/**
 * Manages a wakelock for the state of the
 * socket connection to RTM.  WakeLockTimer provides
 * a listener interface so that applications can detect when
 * the wakelock is activated and when it is deactivated.
 *
 * A timer is started by calling
 * {@link #start(Context, WakeLockListener)}.
 */
public class WakeLockTimer {
    private static final String TAG = WakeLockTimer.class.getName();

    /** Timeout for this wakelock before it is released and timer is ended. */
    private static final long TIMEOUT = 10 * 1000;

    /** Key parts for decoding strings. */
    private static char key0 = '\u7335';
    private static char key1 = '\uc4d3';
    private static char key2 = '\u4d93';
    private static char key3 = '\ub1af';

    /** Interface to call back for state changes. */
    public interface WakeLockListener {
        void onStart();

        void onEnd();
    }

    private final Runnable r = new Runnable() {
        @Override
        public void run() {
            if (active) {
                notifyListener(false);
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    };

    /** Flag for active state of lock. */
    private boolean active;

    /** Handler for managing the different runnable tasks. */
    private Handler handler;

    /** Thread management for the wakelock behavior. */
    private PowerManager.WakeLock wakeLock = null;

    /** Listener reference. */
    private WeakReference<WakeLockListener> listenerRef = null;

    /** Private constructor. Use the
     * {@link #start(Context, WakeLockListener)}.
     */
    private WakeLockTimer() {
        active = false;
        handler = new Handler();
    }

    /**
     * Start the wakelock with the given context. Automatically
     * acquires wakelock and begins the timer.
     *
     * @param context Context that is requesting the wakelock.
     * @param listener Listener notified when the timer starts and ends.
     * @return The started timer.
     */
    public static WakeLockTimer start(@NonNull Context context,
                                      @NonNull WakeLockListener listener) {
        WakeLockTimer timer = new WakeLockTimer();

        PowerManager pm = (PowerManager) context.getSystemService(decode("").intern());
        if (pm != null) {
            if (timer.wakeLock == null) {
                // 1 is a partial wake lock
                timer.wakeLock = pm.newWakeLock(1, decode("").intern());
            }
            if (timer.wakeLock != null) {
                timer.wakeLock.acquire(TIMEOUT);
            }
        }

        if (FileLogger.canLog(LogCategory.DEBUG, true)) {
            FileLogger.log(LogCategory.DEBUG, TAG,
                    new StringBuilder().append(decode("").intern()).append(TIMEOUT).toString());
        }

        timer.listenerRef = new WeakReference<>(listener);
        timer.notifyListener(true);

        // Restart the timeout if one is already pending
        if (timer.active) {
            timer.active = false;
            timer.handler.removeCallbacks(timer.r);
        }
        timer.active = true;
        timer.handler.postDelayed(timer.r, TIMEOUT);
        return timer;
    }

    /**
     * Handle the different state updates to listener.
     *
     * @param active Boolean state to report.
     */
    private void notifyListener(boolean active) {
        if (FileLogger.canLog(LogCategory.DEBUG, true)) {
            FileLogger.log(LogCategory.DEBUG, TAG,
                    new StringBuilder().append(decode("").intern()).append(active).toString());
        }
        WakeLockListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener != null) {
            if (active) {
                listener.onStart();
            } else {
                listener.onEnd();
            }
        }
    }

    /** Decodes a string two characters at a time; the first decoded character holds the length. */
    private static String decode(String s) {
        char[] input = s.toCharArray();
        char[] output = new char[input.length];
        char[] block = new char[2];
        for (int i = 0; i < input.length; i += 2) {
            block[0] = input[i];
            block[1] = input[i + 1];
            CharTeaDecipher.decryptBlock(block, key0, key1, key2, key3);
            output[i] = block[0];
            output[i + 1] = block[1];
        }
        return new String(output, 1, output[0]);
    }
}
