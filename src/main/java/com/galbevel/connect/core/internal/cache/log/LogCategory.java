package com.galbevel.connect.core.internal.cache.log;

/**
 * Category of a log message and level of the logger ({@link com.galbevel.connect.core.internal.cache.FileLogger}):
 * a message is written when the level's severity is at most the message's. The SDK areas log at debug severity.
 */
public enum LogCategory {
    DEBUG(2), INFO(3), WARN(4), WARNING(4), ERROR(5), SILENT(6),
    DEFAULT(3), PRODUCTION(4),
    ACTIONS(2), CONNECTION(2), DATABASE(2), DEVICE_INFO(2), DOWNLOAD(2), GENERAL(2), GEOFENCE(2), LIFECYCLE(2),
    MESSAGE(2), MESSAGING(2), Messaging(2), MODULE(2), MONITORING(2), NETWORK(2), PLAY_SERVICES(2), POLICY(2),
    PUBLISH(2), PUSH(2), RECEIVER(2), REQUEST(2), RESPONSE(2), SECURITY(2), SERVICE(2), STORAGE(2), SYNC(2),
    SYSTEM(2), TELEPHONY(2), THREAD_STORE(2), TRANSFER(2), TRANSITION(2);

    private final int severity;

    LogCategory(int severity) {
        this.severity = severity;
    }

    public int severity() {
        return severity;
    }
}
