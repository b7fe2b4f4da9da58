/*
 * Runs as the delayed task that ActivityCallbacks.onActivityPaused posts on
 * ForegroundDetector.mainHandler, and does so only if no resume removed it within
 * backgroundDelayMs. If the app is still marked in the foreground and pausing is still set, it
 * clears inForeground, logs, and calls onEnterBackground on each non-null listener. Otherwise it
 * only writes a lifecycle log entry when that category is enabled. Its log strings come from
 * decodeXor.
 */
package com.galbevel.connect.core.internal.crypto;

import com.d.c.CharPermutation;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;

final class BackgroundCheck implements Runnable {

    /**
     * decodeXor uses xorKey twice: as the seed for CharPermutation.permute and as the per-position
     * multiplier in the XOR step.
     */
    private static long xorKey = -8566655123180919339L;
    /**
     * dispatchCounter stays even and dispatchSlot stays odd, since each is set only to the other
     * plus an odd constant, reduced mod 128.
     */
    private static int dispatchCounter = 0;

    private static int dispatchSlot = 1;
    private ActivityCallbacks owner;

    BackgroundCheck(ActivityCallbacks callbacks) {
        this.owner = callbacks;
    }

    @Override
    public final void run() {
        int i = 1;
        int j = dispatchCounter + 17;
        dispatchSlot = j % 128;
        // Left early when the application is not in the foreground.
        toBackground:
        {
            // j is odd (0 + 17 = 17), so the default case runs; an app already out of the
            // foreground leaves the block and only reaches the trailing log.
            switch (j % 2 == 0 ? 0 : 1) {
                case 0: {
                    boolean foreground = ForegroundDetector.inForeground;
                    ((Object) null).hashCode();
                    switch (foreground ? 39 : 59) {
                        case 39:
                            break;
                        default:
                            break toBackground;
                    }
                    break;
                }
                default:
                    if (ForegroundDetector.inForeground) {
                        break;
                    }
                    break toBackground;
            }
            int k = dispatchSlot + 75;
            dispatchCounter = k % 128;
            if (k % 2 != 0) {
            }
            // pausing is still true only if no resume came after the pause that scheduled this
            // check, so background is reported; the return keeps the trailing log from also
            // running.
            if (ForegroundDetector.pausing) {
                ForegroundDetector.inForeground = false;
                switch (!FileLogger.canLog(LogCategory.LIFECYCLE, true) ? 0 : i) {
                    case 1: {
                        FileLogger.log(LogCategory.LIFECYCLE, ForegroundDetector.className,
                                decodeXor("").intern());
                        int m = dispatchCounter + 55;
                        dispatchSlot = m % 128;
                        if (m % 2 == 0) {
                        }
                        break;
                    }
                    default:
                        break;
                }
                for (ForegroundDetector.ForegroundListener listener : ForegroundDetector.listeners) {
                    if (listener != null) {
                        listener.onEnterBackground();
                    }
                }
                return;
            }
        }
        // Reached when inForeground was false, or when it was true but pausing had been cleared.
        switch (FileLogger.canLog(LogCategory.LIFECYCLE, true) ? 1 : 0) {
            case 0:
                break;
            default: {
                int m = dispatchCounter + 63;
                dispatchSlot = m % 128;
                if (m % 2 == 0) {
                }
                FileLogger.log(LogCategory.LIFECYCLE, ForegroundDetector.className,
                        decodeXor("").intern());
                int n = dispatchSlot + 5;
                dispatchCounter = n % 128;
                if (n % 2 != 0) {
                }
                break;
            }
        }
    }

    /**
     * Decodes a string whose first four characters seed the XOR of the remaining ones.
     */
    private static String decodeXor(String cipherText) {
        int i = dispatchSlot + 79;
        dispatchCounter = i % 128;
        char[] buf;
        int m;
        // i is even (1 + 79 = 80), so case 0 runs and the XOR starts at index 4, leaving the first
        // four permuted characters as the seed.
        switch (i % 2 != 0 ? 1 : 0) {
            case 0: {
                char[] src = cipherText.toCharArray();
                buf = CharPermutation.permute(xorKey, src);
                m = 4;
                break;
            }
            default: {
                char[] src = cipherText.toCharArray();
                buf = CharPermutation.permute(xorKey, src);
                m = 2;
                break;
            }
        }
        while (m < buf.length) {
            int s = dispatchSlot + 71;
            dispatchCounter = s % 128;
            if (s % 2 != 0) {
            }
            int offset = m - 4;
            // Each later character is XORed with a seed character chosen by m % 4 and with the low
            // 16 bits of (m - 4) * xorKey; at m = 4 the product is 0, so only buf[0] applies.
            buf[m] = (char) (int) (buf[m] ^ buf[m % 4] ^ offset * xorKey);
            m++;
            int t = dispatchSlot + 103;
            dispatchCounter = t % 128;
            if (t % 2 != 0) {
            }
        }
        return new String(buf, 4, buf.length - 4);
    }
}
