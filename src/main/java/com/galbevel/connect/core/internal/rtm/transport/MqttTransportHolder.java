/*
 * Works in two roles. As a Runnable bound to a transport, it clears the pending-reconnect flag
 * under the transport's stateLock and reconnects if a connection is still requested but absent.
 * Statically, it holds one shared TransportConnection created lazily from a context.
 */
package com.galbevel.connect.core.internal.rtm.transport;

import android.content.Context;

import com.galbevel.connect.core.internal.rtm.transport.connection.TransportConnection;

public final class MqttTransportHolder
        implements Runnable {
    private static TransportConnection instance;
    private MqttTransport transport;

    MqttTransportHolder(MqttTransport transport) {
        this.transport = transport;
    }

    @Override
    public final void run() {
        synchronized (this.transport.stateLock) {
            // The flag is cleared before the checks below, whether or not a connect follows.
            this.transport.reconnectPending = false;
        }

        if (this.transport.isConnectRequested()) {
            if (!this.transport.isConnected()) {
                this.transport.doConnect();
            }
        }
    }

    public MqttTransportHolder() {}

    /**
     * Returns the shared transport, creating it on first use.
     */
    public static TransportConnection getInstance(Context context) {
        // Later calls return the first instance and ignore their context until clearInstance drops
        // it.
        if (instance == null) {
            instance = new MqttTransport(context);
        }
        return instance;
    }

    public static TransportConnection getCurrentInstance() {
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }
}
