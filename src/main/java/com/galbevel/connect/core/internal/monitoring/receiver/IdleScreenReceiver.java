package com.galbevel.connect.core.internal.monitoring.receiver;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

/**
 * a subclass of {@link MonitorReceiver}
 * responsible to get notified when the user device screen change its state.
 * for one of the actions it checks with {@link KeyguardManager} that device is lock or not
 */

public class IdleScreenReceiver extends MonitorReceiver {

    public IdleScreenReceiver(ReceiverListener receiverListener) {
        super(receiverListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {

            String status = "";

            if (intent.getAction().equals(decrypt((byte) -97, 1808901466, 2067284667).intern()))
            {
                status = decrypt((byte) 127, 1808901500, 2067284618).intern();
            }
            else if (intent.getAction().equals(decrypt((byte) 36, 1808901501, 2067284667).intern()))
            {
                KeyguardManager km = (KeyguardManager) context.getSystemService(decrypt((byte) -90, 1808901532, 2067284677).intern());
                if (km.inKeyguardRestrictedInputMode()) {
                    status = decrypt((byte) -69, 1808901540, 2067284619).intern();
                }
            }
            else if(intent.getAction().equals(decrypt((byte) -42, 1808901541, 2067284667).intern()))
            {
                status = decrypt((byte) -69, 1808901540, 2067284619).intern();
            }

            listener.onEvent(Event2.IDLE_SCREEN, status);
        }
    }

    private static byte[] cipherTable = {};
    private static int indexBase = -1808901466, lengthOffset = 86, charBase = -2067284570;

    private static String decrypt(byte xorKey, int offset, int start) {
        StringBuilder decryptedString = new StringBuilder();

        // the first entry read from the table holds the length
        int length = (byte) (cipherTable[offset + indexBase] + lengthOffset);

        if (length > 0) {
            // initial key
            int k = offset + length - 2 + indexBase + 1;
            decryptedString.append((char) (charBase + start));

            // each character is the previous one plus the next key, the table being read backwards
            for (int t = 1; t < length; t++) {
                char cipherChar = (char) (cipherTable[k] ^ xorKey);
                char pC = (char) (decryptedString.charAt(t - 1) + cipherChar);
                decryptedString.append(pC);
                k--;
            }
        }
        return decryptedString.toString();
    }
}
