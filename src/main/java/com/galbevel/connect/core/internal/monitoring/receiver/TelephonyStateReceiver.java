/*
 * Receives broadcast intents about phone call state, logs the intent and its extras when the
 * receiver log category allows it, sorts the state into ringing, off-hook or idle for one more log
 * line, and then hands the raw state to the listener as a PHONE_STATE event. Extra keys, log tags
 * and messages all come from the private decode helper, which deciphers string literals with the
 * four static keys at the bottom of the class. The static step counters are shared by onReceive
 * and decode.
 */
package com.galbevel.connect.core.internal.monitoring.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.d.c.CharTeaDecipher;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;

public class TelephonyStateReceiver extends MonitorReceiver {

    private final String emptyString = decode("").intern();

    /**
     * The listener is handed to MonitorReceiver, and onReceive reads it back as the inherited
     * listener field when it forwards the event.
     */
    public TelephonyStateReceiver(ReceiverListener receiverListener) {
        super(receiverListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Each log call sits behind canLog, so decoding the tag and building the message string
        // are skipped when receiver logging is off.
        if (FileLogger.canLog(LogCategory.RECEIVER, true)) {
            FileLogger.log(LogCategory.RECEIVER, decode("").intern(), intent.toString() + System.currentTimeMillis());
        }

        // When the intent carries no state extra, state is null: the classification block is
        // skipped, but the listener is still called with null.
        String state = intent.getStringExtra(decode("").intern());
        Bundle b = intent.getExtras();

        if (FileLogger.canLog(LogCategory.RECEIVER, true)) {
            FileLogger.log(LogCategory.RECEIVER, decode("").intern(), decode("").intern() + b.toString());
        }

        if (state != null) {
            int step = counterOdd + 43;
            counterEven = step % 128;
            boolean enabled;
            if (step % 2 != 0) {
                enabled = FileLogger.isLoggable(LogCategory.RECEIVER);
                int quotient = 66 / 0;
            } else {
                enabled = FileLogger.isLoggable(LogCategory.RECEIVER);
            }
            // This gate only affects the extra classification log line; the listener call below
            // runs whatever it returns.
            if (enabled) {
                String tag = null;
                // Matching uses contains rather than equals, checked in ringing, off-hook, idle
                // order; a state matching none of them leaves tag null, so nothing is logged for
                // it.
                if (state.contains(TelephonyManager.EXTRA_STATE_RINGING)) {
                    tag = decode("").intern();
                } else if (state.contains(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    tag = decode("").intern();
                } else if (state.contains(TelephonyManager.EXTRA_STATE_IDLE)) {
                    step = counterOdd + 3;
                    counterEven = step % 128;
                    if (step % 2 != 0) ;
                    tag = decode("").intern();
                }

                if (tag != null) {
                    step = counterEven + 37;
                    counterOdd = step % 128;
                    if (step % 2 == 0) ;
                    if (FileLogger.canLog(LogCategory.RECEIVER, true)) {
                        FileLogger.log(LogCategory.RECEIVER, decode("").intern(), tag + System.currentTimeMillis());
                    }
                }
            }
        }
        // The event carries the unmodified state string, not the classified tag.
        if (listener != null) {
            listener.onEvent(Event2.PHONE_STATE, state);
        }
    }

    // Obfuscation counters: counterEven stays even and counterOdd stays odd,
    // so the branches they guard are fixed.
    private static int counterEven = 0;
    private static int counterOdd = 1;
    /**
     * The four chars are passed to CharTeaDecipher as first, second, third, fourth; changing any
     * of them changes every string this class decodes.
     */
    private static char secondKey = '\u3a35';
    private static char fourthKey = '\u30eb';
    private static char thirdKey = '\ub990';
    private static char firstKey = '\u1486';

    // Decodes an obfuscated string; the first decoded char holds the length.
    private static String decode(String encoded) {
        int step = counterOdd + 71;
        counterEven = step % 128;
        char[] decoded, input, block;
        if (step % 2 != 0) {
            input = encoded.toCharArray();
            decoded = new char[input.length];
            block = new char[2];
        } else {
            input = encoded.toCharArray();
            decoded = new char[input.length];
            block = new char[2];
        }
        step = counterOdd + 5;
        counterEven = step % 128;
        if (step % 2 != 0) ;
        // The input is consumed two chars at a time, so its length must be even, or reading index
        // + 1 would run past the end; each pair is deciphered in place and copied to the same
        // positions.
        for (int index = 0; index < input.length; index += 2) {
            block[0] = input[index];
            block[1] = input[index + 1];
            CharTeaDecipher.decryptBlock(block, firstKey, secondKey, thirdKey, fourthKey);
            decoded[index] = block[0];
            decoded[index + 1] = block[1];
            int loopStep = counterEven + 65;
            counterOdd = loopStep % 128;
        }
        // The result skips position 0 and takes as many chars as its value says: if the decoded
        // chars are 3, a, b, c, x, the string is "abc" and the trailing padding is dropped.
        return new String(decoded, 1, decoded[0]);
    }
}
