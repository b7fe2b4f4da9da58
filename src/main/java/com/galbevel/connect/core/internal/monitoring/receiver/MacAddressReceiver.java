package com.galbevel.connect.core.internal.monitoring.receiver;

import android.content.Context;
import android.content.Intent;

import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.crypto.MonitoringReporter;
import com.galbevel.connect.core.internal.rtm.transport.util.NetworkUtils;

/**
 * a subclass of {@link MonitorReceiver}
 * responsible to report the MAC address when it differs from the value
 * held in {@link ConnectPreferenceKeys}.
 */

public class MacAddressReceiver extends MonitorReceiver {
    public MacAddressReceiver(ReceiverListener receiverListener) {
        super(receiverListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (listener != null) {
            String countryCode = NetworkUtils.getMacAddress(decrypt("").intern());

            // nothing to report while the value is unchanged
            if(MonitoringReporter.equalsNormalized(ConnectPreferenceKeys.getCountryCode(), countryCode))
            {
                return;
            }

            listener.onEvent(Event2.MAC_ADDRESS, NetworkUtils.getMacAddress(decrypt("").intern()));
        }
    }

    private static int t = 108;

    private static String decrypt(String crypt) {
        // Initialize input/output character arrays
        char[] toCharArr = crypt.toCharArray();
        char[] orderChars = new char[5];

        int c = 0;

        //do deobfuscation
        while(c < 5) {
            orderChars[c] = (char) (toCharArr[c] + 204); orderChars[c] -= t;
            c ++;
        }

        // rotate the output one place to the right, like 12345 to 51234.
        char[] copy = new char[5];
        System.arraycopy(orderChars, 0, copy, 0, 5);
        System.arraycopy(copy, 0, orderChars, 1, 4);
        System.arraycopy(copy, 4, orderChars, 0, 1);
        return new String(orderChars);
    }
}
