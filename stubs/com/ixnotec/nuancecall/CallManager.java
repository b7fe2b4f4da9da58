// Call sub-SDK stand-in (the audio/video call base is not in the first commit, not served): the call
// screen base and its status; a call connects at once and carries no media.
package com.ixnotec.nuancecall;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Call status: 1301 connecting, 1302 disconnecting, 1303 connected, 1304 disconnected,
 * 1305 connection failed; 0 before any call.
 */
public class CallManager {
    private static final List<CallStatus> listeners = new ArrayList<>();
    private static int status;

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static synchronized void registerStatusListener(CallStatus listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregisterStatusListener(CallStatus listener) {
        listeners.remove(listener);
    }

    public static int getCallStatus() {
        return status;
    }

    public static void broadcastStatus(int newStatus) {
        int prev = status;
        status = newStatus;
        for (CallStatus listener : new ArrayList<>(listeners)) {
            listener.onStatusChange(newStatus, prev);
        }
    }

    public static void resetStatus() {
        status = 0;
    }
}
