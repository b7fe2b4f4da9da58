package com.galbevel.connect.core.callbacks;

import com.galbevel.connect.core.enums.ICConnectionStatus;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.messaging.ICMessage;

/**
 * Listener of received messages and of the connection status.
 */
public interface ICMessagingListener {
    void onMessageReceived(ICMessage message);

    void onConnectionStatusChanged(ICConnectionStatus status, ICException e);
}
