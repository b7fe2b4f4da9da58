/*
 * Reports the phone's ringer mode to a listener. On each broadcast with a listener set, it looks
 * up the audio service by a decoded name. It maps the ringer mode (normal, silent or vibrate) to a
 * decoded label and emits a PHONE_MODE event. Any other ringer mode leaves the status empty.
 */
package com.galbevel.connect.core.internal.monitoring.receiver;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * a subclass of {@link MonitorReceiver}
 * responsible to get notified when the state of phone Mode changes.
 */

public class PhoneModeReceiver extends MonitorReceiver {

    public PhoneModeReceiver(ReceiverListener receiverListener) {
        super(receiverListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (listener != null) {

            String status = "";

            AudioManager audio = (AudioManager) context.getSystemService(decrypt("").intern());
            switch (audio.getRingerMode()) {
                case AudioManager.RINGER_MODE_NORMAL:
                    status = decrypt("").intern();
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                    status = decrypt("").intern();
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    status = decrypt("").intern();
                    break;
            }

            listener.onEvent(Event2.PHONE_MODE, status);
        }
    }

    private static long key = 2346934524558778715L;


    /**
     * Treats the first input character as a key. Each later character at position i is XOR-ed with
     * i times that key and with the class key, so the output is one character shorter than the
     * input.
     */
    private static String decrypt(String hexStr)
    {
        //Characters to be deobfuscated
        char[] indexArr = hexStr.toCharArray();


        //Key char which is used for XOR
        char keyChar = indexArr[0];

        int counter;

        //Output Array
        char[] xorArr = new char[indexArr.length - 1];

        counter = 1;

        //Deobfuscate implementation
        while(counter < indexArr.length ) {

            // The XOR with the long key yields a long, and the char cast keeps only its low 16
            // bits.
            xorArr[counter - 1] = (char) (indexArr[counter] ^ (counter * keyChar) ^ key);
            counter ++;
        }

        return new String(xorArr);
    }


}
