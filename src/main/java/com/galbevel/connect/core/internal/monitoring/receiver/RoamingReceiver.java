/*
 * Reports whether the device is roaming. On each broadcast with a listener set, it fetches the
 * telephony service by a decoded name and emits a ROAMING event. The event carries one of two
 * decoded labels, or an empty status if the service lookup returns null.
 */
package com.galbevel.connect.core.internal.monitoring.receiver;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class RoamingReceiver extends MonitorReceiver {

    private static int offset = 17;

    public RoamingReceiver(ReceiverListener receiverListener) {
        super(receiverListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {

            String status;

            TelephonyManager tm = (TelephonyManager) context.getSystemService(decrypt(5, 124, "", false).intern());
            if (tm != null)
            {
                // Both labels decode from the same input and differ only in shift, 66 against 65.
                status = (tm.isNetworkRoaming()) ? decrypt(1, 66, "", true).intern() : decrypt(1, 65, "", true).intern();
            }
            else
            {
                status = "";
            }

            listener.onEvent(Event2.ROAMING, status);
        }
    }

    /**
     * Adds shift and subtracts offset from each of the first length input characters, then rotates
     * the result one place left and reverses it if asked. With shift 66 each character rises by
     * 49. A rotated "abc" becomes "bca", and reversed it becomes "acb". The input must hold at
     * least length characters.
     */
    private static String decrypt(int length, int shift, String input, boolean reverse) {
        char[] encryptedData = input.toCharArray();
        int counter = 0;
        char[] decryptedData = new char[length];

        while (counter < length) {
            decryptedData[counter] = (char) (encryptedData[counter] + shift);
            decryptedData[counter] -= offset;
            counter++;
        }

        // rotate the output one place to the left
        char[] temp = new char[length];
        System.arraycopy(decryptedData, 0, temp, 0, length);
        System.arraycopy(temp, 0, decryptedData, length - 1, 1);
        System.arraycopy(temp, 1, decryptedData, 0, length - 1);

        if (reverse) {
            char[] temp1 = new char[length];
            counter = 0;
            while (counter < length) {
                temp1[counter] = decryptedData[length - counter - 1];
                counter++;
            }
            decryptedData = temp1;
        }

        return (new String(decryptedData));
    }
}
