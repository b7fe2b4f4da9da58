package com.galbevel.connect.core.internal.monitoring.receiver;

import android.content.Context;
import android.content.Intent;

import com.galbevel.connect.core.internal.rtm.transport.util.NetworkUtils;

/**
 * a subclass of {@link MonitorReceiver}
 * responsible to get notified when the network connectivity changes.
 */

public class NetworkConnectivityReceiver extends MonitorReceiver {
    public NetworkConnectivityReceiver(ReceiverListener receiverListener) {
        super(receiverListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (listener != null) {
            String status = "";

            if (NetworkUtils.isOffline(context))
            {
                status = decrypt("").intern();
            }
            else if (NetworkUtils.isWifiConnected(context))
            {
                status = decrypt("").intern()
                        + decrypt("").intern()
                        + NetworkUtils.getWifiName(context);
            }

            listener.onEvent(Event2.NETWORK_CONNECTIVITY, status);
        }
    }

    private static int n = 203;
    private static char[] table = {};

    /**
     *
     * @param input the input {@code String} which is need to be decrypted
     * @return the decrypted data
     */
    private static String decrypt(String input) {
        try {
            byte[] bytes = input.getBytes("");
            String result;
            char[] CharArray = table;
            int k = n;
            int len = bytes.length;

            // each byte, read from the end, indexes the table
            char[] CharArrayTemp = new char[len];
            for (int i = 0; i < len; i++) {
                CharArrayTemp[i] = (char) (CharArray[bytes[len-1-i] +127 ]- k);
            }
            result = new String(CharArrayTemp);

            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
