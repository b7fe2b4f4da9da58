package com.galbevel.connect.core.internal.qos;

/**
 * MQTT quality of service of the SDK's subscriptions: at least once.
 */
public enum QosLevel {
    DEFAULT(1);

    private final int level;

    QosLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
