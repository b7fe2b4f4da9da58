/*
 * Holds a fixed integer, 5000, returned by getServerDomain and never changed.
 */
package org.eclipse.paho.client.mqttv3;

public class ICConfig {
    private int value = 5000;

    public final int getServerDomain() {
        return value;
    }
}
