package com.galbevel.connect.core.enums;

/**
 * State of the real-time messaging connection.
 */
public enum ICConnectionStatus {
    None, Connecting, Connected, Disconnecting, Closed, Error
}
