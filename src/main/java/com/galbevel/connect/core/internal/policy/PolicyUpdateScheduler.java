/*
 * Runs a java.util.Timer that periodically asks PolicyManager to start the update service, with
 * the period in minutes persisted in KeyValueStore. applyConsent decides whether the timer runs.
 * schedule saves a new period but restarts only a timer that is already running, so it never
 * starts a stopped timer by itself. startTimer does nothing when a timer exists or the period is
 * 0, and the first run fires immediately. None of the methods are synchronized, and the timer task
 * relies on PolicyManager having been initialised.
 */
package com.galbevel.connect.core.internal.policy;

import com.d.c.CharBlockCipher;
import com.galbevel.connect.core.internal.crypto.KeyValueStore;
import com.galbevel.connect.core.internal.policy.json.store.PolicyStore;

import java.util.Timer;
import java.util.TimerTask;

public final class PolicyUpdateScheduler {
    // Parity counters; the branches they select on an unexpected parity end in deliberate faults.
    private static int stateCursor = 0;
    private static int stateLimit = 1;

    private Timer timer;

    private static int[] keyTable = {};

    // Decodes a string by running packed char pairs through the block cipher.
    private static String decryptString(int[] ints, int length) {
        int step = stateCursor + 19;
        stateLimit = step % 128;
        char[] temp = step % 2 == 0 ? new char[2] : new char[4];
        char[] buffer = step % 2 == 0 ? new char[112] : new char[20];
        // Working on a clone keeps the static table unchanged by whatever cryptBlock does to its
        // key argument.
        int[] key = (int[]) keyTable.clone();
        int offset = 0;
        // Five passes of two ints each: each int splits into its high and low 16 bits, giving four
        // chars per pass. offset 0 fills buffer[0..3], and so on up to offset 8, which fills
        // buffer[16..19].
        while (offset < 10) {
            temp[0] = (char) (ints[offset] >> 16);
            temp[1] = (char) ints[offset];
            temp[2] = (char) (ints[offset + 1] >> 16);
            temp[3] = (char) ints[offset + 1];
            CharBlockCipher.cryptBlock(temp, key, false);
            buffer[offset << 1] = temp[0];
            buffer[(offset << 1) + 1] = temp[1];
            buffer[(offset << 1) + 2] = temp[2];
            buffer[(offset << 1) + 3] = temp[3];
            offset += 2;
            int loopStep = stateLimit + 91;
            stateCursor = loopStep % 128;
        }
        // Only the first length chars are returned.
        return new String(buffer, 0, length);
    }

    // Stores the new interval and restarts the timer if it is currently running.
    public final void schedule(long minutes) {
        int step = stateLimit + 121;
        stateCursor = step % 128;
        if (step % 2 != 0) {
        }
        // The same key call appears in getIntervalMinutes, so this write is what that method reads
        // back.
        KeyValueStore.putLong(decryptString(new int[]{}, 18).intern(), minutes);
        boolean isTimerInited = false;
        switch (this.timer != null ? 'A' : '#') {
            case 'A':
                isTimerInited = true;
                break;
            default:
                step = stateLimit + 73;
                stateCursor = step % 128;
                break;
        }
        if (isTimerInited) {
            step = stateCursor + 105;
            stateLimit = step % 128;
            switch (step % 2 == 0 ? 'c' : 'Q') {
                case 'c':
                    int i = 57 / 0;
                    break;
                default:
                    break;
            }
            // Cancelling and recreating the timer is needed because a Timer's period cannot be
            // changed; the restarted timer fires at once.
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
            startTimer();
        }
    }

    // Starts the timer unless the consent policy is restricted or active, in which case it is stopped.
    public final void applyConsent(PolicyState policyState) {
        int step = stateLimit + 59;
        stateCursor = step % 128;
        PolicyStore consentPolicy = policyState.getConsentPolicy();
        boolean isConsentRestricted = consentPolicy.isRestricted();
        if (step % 2 != 0) {
            int i1 = 37 / 0;
        }
        // The timer runs only when the consent policy is neither restricted nor active; in every
        // other case any existing timer is cancelled.
        if (!isConsentRestricted) {
            if (!consentPolicy.isActive()) {
                startTimer();
                return;
            }
        }
        boolean timerInited = false;
        if (this.timer != null) {
            step = stateCursor + 115;
            stateLimit = step % 128;
            if (step % 2 == 0) {
            }
            timerInited = true;
        }
        if (timerInited && this.timer != null) {
            step = stateLimit + 89;
            stateCursor = step % 128;
            this.timer.cancel();
            this.timer = null;
            if (step % 2 != 0) {
                int i3 = 72 / 0;
            }
        }
    }

    private void startTimer() {
        int step = stateCursor + 87;
        stateLimit = step % 128;
        if (step % 2 == 0) {
        }
        // An existing timer is left as it is, so repeated calls never create a second timer.
        switch (this.timer != null ? 4 : 24) {
            case 4:
                return;
            default:
                long intervalMinutes = getIntervalMinutes();
                if (intervalMinutes == 0) {
                    step = stateLimit + 33;
                    stateCursor = step % 128;
                    if (step % 2 != 0) {
                    }
                    return;
                }
                this.timer = new Timer(decryptString(new int[]{}, 17).intern());
                this.timer.schedule(new TimerTask() {
                    @Override
                    public final void run() {
                        PolicyManager.getInstance().startUpdateService();
                    }
                }, 0, 1000 * 60 * intervalMinutes);
                return;
        }
    }

    final void stop() {
        int step = stateLimit + 89;
        stateCursor = step % 128;
        if (step % 2 != 0) {
            ((PolicyUpdateScheduler) null).superHashCode();
        }
        // Safe to repeat; a second stop finds no timer and does nothing.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        step = stateLimit + 95;
        stateCursor = step % 128;
        if (step % 2 != 0) {
            ((PolicyUpdateScheduler) null).superHashCode();
        }
    }

    // A stored 0 disables updates; values below 30 minutes fall back to 30.
    public static long getIntervalMinutes() {
        // When nothing is stored, the default is 30 minutes.
        long minutes = KeyValueStore.getLong(decryptString(new int[]{}, 18).intern(), 30);
        if (minutes == 0) {
            int zeroStep = stateCursor + 113;
            stateLimit = zeroStep % 128;
            if (zeroStep % 2 == 0) {
            }
            return 0;
        }
        // Example: 10 becomes 30, while 45 stays 45. Negative values are also below 30, so they
        // become 30 as well.
        if (minutes < 30) {
            int clampStep = stateLimit + 9;
            stateCursor = clampStep % 128;
            if (clampStep % 2 != 0) {
                int i4 = 24 / 0;
            }
            minutes = 30;
        }
        int step = stateLimit + 61;
        stateCursor = step % 128;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return minutes;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
