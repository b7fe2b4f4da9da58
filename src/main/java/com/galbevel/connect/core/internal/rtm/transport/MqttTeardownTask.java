/*
 * Tears the transport down when run, unless a connect has been requested by then, in which case it
 * stays up.
 */
package com.galbevel.connect.core.internal.rtm.transport;

final class MqttTeardownTask implements Runnable {
    private MqttTransport transport;

    MqttTeardownTask(MqttTransport transport) {
        this.transport = transport;
    }

    @Override
    public final void run() {
        if (!this.transport.isConnectRequested()) {
            this.transport.teardown();
        }
    }
}
