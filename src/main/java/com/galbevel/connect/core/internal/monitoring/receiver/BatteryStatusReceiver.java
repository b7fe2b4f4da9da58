/*
 * Forwards battery state changes to a listener. When a broadcast arrives and a listener is set,
 * the intent action is compared, ignoring case, with two decoded strings. The matching branch
 * picks a decoded status label, which is sent as a BATTERY_STATUS event. An action matching
 * neither branch still sends an event, with an empty status.
 */
package com.galbevel.connect.core.internal.monitoring.receiver;

import android.content.Context;
import android.content.Intent;

import com.d.c.CharPermutation;

/**
 * a subclass of {@link MonitorReceiver}
 * responsible to get notified when the state of device battery changes.
 */

public class BatteryStatusReceiver extends MonitorReceiver {
    public BatteryStatusReceiver(ReceiverListener receiverListener) {
        super(receiverListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener the broadcast is ignored and nothing is decoded.
        if (listener != null) {

            String status = "";

            if (intent.getAction().equalsIgnoreCase(decrypt("").intern()))
            {
                status = decrypt("").intern();
            } else
            if (intent.getAction().equalsIgnoreCase(decrypt("").intern()))
            {
                status = decrypt("").intern();
            }

            listener.onEvent(Event2.BATTERY_STATUS, status);
        }
    }

    private static long key = 7041951254035303052L;

    /**
     * Decoding runs in two steps: the characters are reordered by CharPermutation using the class
     * key, then each later character is XOR-ed against a key character and its position. The four
     * key characters are dropped from the result.
     */
    private static String decrypt(String encStr) {
        char[] strtoChar = encStr.toCharArray();
        char[] rPermuted = CharPermutation.permute(key, strtoChar);
            for (int i=4, length=rPermuted.length; i<length; i++) {
            // the first four characters act as the key for the rest
            rPermuted[i] ^= rPermuted[i % 4] ^ ((i-4) * key);
            }
        String decryptedString = new String(rPermuted, 4, rPermuted.length - 4);
        return decryptedString;
    }
}
