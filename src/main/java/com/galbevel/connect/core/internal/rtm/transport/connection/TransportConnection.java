/*
 * Contract for a transport connection that connects to a URI, reports failures through a callback,
 * exposes its status, disconnects and toggles auto-reconnect.
 */
package com.galbevel.connect.core.internal.rtm.transport.connection;

import com.galbevel.connect.core.enums.ICConnectionStatus;

public interface TransportConnection {
    void connect(String connectionUri, ConnectionCallback callback);

    boolean isConnected();

    ICConnectionStatus getStatus();

    void disconnect();

    void setAutoReconnect(boolean enable);
}
