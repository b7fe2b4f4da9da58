/*
 * Tracks whether the app is in the foreground by reacting to activity pause and resume, sharing
 * state with BackgroundCheck through ForegroundDetector's static fields pausing, inForeground,
 * pendingCheck, mainHandler and listeners. A pause sets pausing, cancels any queued
 * BackgroundCheck and posts a new one on mainHandler after backgroundDelayMs. A resume clears
 * pausing, sets inForeground and cancels the queued check. If the app had been out of the
 * foreground, the resume logs and calls onEnterForeground on each non-null listener. Because a
 * quick pause of one activity and resume of the next cancels the check, background is reported
 * only after the delay passes with no resume.
 */
package com.galbevel.connect.core.internal.crypto;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.d.c.CharTeaDecipher;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;

import java.util.Iterator;

/**
 * ForegroundDetector.init registers the instance held in ForegroundDetector.lifecycleCallbacks
 * with the Application, so these callbacks run on the main thread.
 */
final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * decodeSwapped passes these four key characters to CharTeaDecipher.decryptBlock in the order
     * D, A, C, B, not in declaration order.
     */
    private static char keyPartA = '\u148b';
    private static char keyPartB = '\u8dea';
    private static char keyPartC = '\uc5ba';
    private static char keyPartD = '\u8e8e';
    /**
     * dispatchCounter stays even and dispatchSlot stays odd, because each is only ever set to the
     * other plus an odd constant, reduced mod 128, which keeps parity; the parity tests below
     * therefore always pick the same branch.
     */
    private static int dispatchCounter = 0;

    private static int dispatchSlot = 1;

    ActivityCallbacks() {
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // With an even counter, i is odd (0 + 107 = 107), so case 0 is taken and creation has no
        // further effect.
        int i = dispatchCounter + 107;
        dispatchSlot = i % 128;
        switch (i % 2 == 0 ? 1 : 0) {
            case 0:
                break;
            default:
                ((Object) null).hashCode();
                break;
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        int i = dispatchSlot + 47;
        dispatchCounter = i % 128;
        switch (i % 2 != 0 ? 22 : 5) {
            case 22: {
                int x = 31 / 0;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        int i = dispatchCounter + 73;
        dispatchSlot = i % 128;
        // Cancels the pending background check, if any, before a new one is scheduled.
        cancelPending:
        {
            // i is odd (0 + 73 = 73), so case 41 runs and pausing becomes true; BackgroundCheck
            // reports background only if this flag is still set when it fires.
            switch (i % 2 == 0 ? 48 : 41) {
                case 41:
                    ForegroundDetector.pausing = true;
                    if (ForegroundDetector.pendingCheck == null) {
                        break cancelPending;
                    }
                    break;
                default:
                    ForegroundDetector.pausing = false;
                    if (ForegroundDetector.pendingCheck == null) {
                        break cancelPending;
                    }
                    break;
            }
            // j is odd as well (0 + 59 = 59), so the else branch removes the queued check from the
            // handler and drops the reference.
            int j = dispatchCounter + 59;
            dispatchSlot = j % 128;
            if (j % 2 == 0) {
                ForegroundDetector.mainHandler.removeCallbacks(ForegroundDetector.pendingCheck);
                ForegroundDetector.pendingCheck = null;
                int x = 67 / 0;
            } else {
                ForegroundDetector.mainHandler.removeCallbacks(ForegroundDetector.pendingCheck);
                ForegroundDetector.pendingCheck = null;
            }
        }
        // Rescheduling on every pause restarts the full wait (5000 ms once init has run), so only
        // the last pause before the app goes quiet can lead to a background report.
        ForegroundDetector.pendingCheck = new BackgroundCheck(this);
        ForegroundDetector.mainHandler.postDelayed(ForegroundDetector.pendingCheck,
                ForegroundDetector.backgroundDelayMs);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        int i = 0;
        int wasInBackground;
        // wasInBackground becomes 1 only when inForeground was false before this resume; m is odd
        // (0 + 119 = 119), which selects 1.
        if (!ForegroundDetector.inForeground) {
            int m = dispatchCounter + 119;
            dispatchSlot = m % 128;
            wasInBackground = m % 2 == 0 ? 0 : 1;
        } else {
            wasInBackground = 0;
        }
        ForegroundDetector.pausing = false;
        ForegroundDetector.inForeground = true;
        // A resume within the delay removes the scheduled BackgroundCheck, which is how moving
        // between activities avoids a background report.
        switch (ForegroundDetector.pendingCheck == null ? 1 : i) {
            case 0: {
                int m = dispatchCounter + 59;
                dispatchSlot = m % 128;
                if (m % 2 == 0) {
                }
                ForegroundDetector.mainHandler.removeCallbacks(ForegroundDetector.pendingCheck);
                ForegroundDetector.pendingCheck = null;
                break;
            }
            default:
                break;
        }
        // Case 86, when the app was already in the foreground, only logs; the default path, taken
        // on a background-to-foreground change, logs and then notifies listeners.
        switch (wasInBackground != 0 ? 57 : 86) {
            case 86:
                if (FileLogger.canLog(LogCategory.LIFECYCLE, true)) {
                    FileLogger.log(LogCategory.LIFECYCLE, ForegroundDetector.className,
                            decodeSwapped("").intern());
                }
                break;
            default: {
                int i2 = dispatchCounter + 107;
                dispatchSlot = i2 % 128;
                switch (i2 % 2 == 0 ? 88 : 31) {
                    case 31:
                        if (FileLogger.canLog(LogCategory.LIFECYCLE, true)) {
                            FileLogger.log(LogCategory.LIFECYCLE, ForegroundDetector.className,
                                    decodeSwapped("").intern());
                        }
                        break;
                    default:
                        if (FileLogger.canLog(LogCategory.LIFECYCLE, true)) {
                            FileLogger.log(LogCategory.LIFECYCLE, ForegroundDetector.className,
                                    decodeSwapped("").intern());
                        }
                        break;
                }
                // Null entries yielded by listeners are skipped, and every other entry gets
                // onEnterForeground.
                Iterator it = ForegroundDetector.listeners.iterator();
                int i3 = dispatchCounter + 27;
                dispatchSlot = i3 % 128;
                if (i3 % 2 == 0) {
                }
                while (it.hasNext()) {
                    ForegroundDetector.ForegroundListener listener = (ForegroundDetector.ForegroundListener) it
                            .next();
                    switch (listener != null ? 5 : 39) {
                        case 39:
                            continue;
                        default:
                            listener.onEnterForeground();
                            continue;
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Start, stop and state saving only advance dispatchSlot; foreground tracking depends on
        // pause and resume alone.
        int i = dispatchCounter + 91;
        dispatchSlot = i % 128;
        if (i % 2 == 0) {
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        int i = dispatchCounter + 11;
        dispatchSlot = i % 128;
        if (i % 2 == 0) {
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        int i = dispatchCounter + 121;
        dispatchSlot = i % 128;
        if (i % 2 == 0) {
        }
    }

    /**
     * Decodes a string enciphered in two-character blocks; the first decoded character holds the length.
     */
    private static String decodeSwapped(String encoded) {
        int i = dispatchCounter + 83;
        dispatchSlot = i % 128;
        if (i % 2 == 0) {
        }
        char[] src = encoded.toCharArray();
        char[] buf = new char[src.length];
        char[] block = new char[2];
        int j = dispatchCounter + 37;
        dispatchSlot = j % 128;
        int k;
        switch (j % 2 == 0 ? 1 : 0) {
            case 0:
                k = 0;
                break;
            default:
                k = 0;
                break;
        }
        // Each step reads src[k + 1], so the input length must be even; each pair is decrypted in
        // block and written back to the same two positions in buf.
        while (k < src.length) {
            int m = dispatchCounter + 119;
            dispatchSlot = m % 128;
            if (m % 2 == 0) {
            }
            block[0] = src[k];
            block[1] = src[k + 1];
            CharTeaDecipher.decryptBlock(block, keyPartD, keyPartA, keyPartC, keyPartB);
            buf[k] = block[0];
            buf[k + 1] = block[1];
            k += 2;
        }
        // buf[0] is read as a character count, so a decoded first character of value 5 yields
        // buf[1] through buf[5].
        return new String(buf, 1, buf[0]);
    }
}
