package com.galbevel.connect.core.internal.rtm.transport;

final class MqttTransport$5 implements Runnable {
    private MqttTransport transport;

    MqttTransport$5(MqttTransport transport) {
        this.transport = transport;
    }

    @Override
    public final void run() {
        if (!this.transport.isConnectRequested()) {
            this.transport.teardown();
        }
    }
}
