/*
 * Runs a recurring background job that, while the app is registered, keeps one monitoring
 * connection per app identifier and starts it with the shared reporter on every run.
 * scheduleMonitor and cancelMonitor build the job tag from identical decode arguments, so a cancel
 * targets the job scheduled earlier. The base service reports its state through onStateChanged,
 * and the static active flag mirrors it for isActive callers. Connections live in a static
 * concurrent map shared across service instances; onDestroy empties it, so the next run creates a
 * fresh connection.
 */
package com.galbevel.connect.core.internal.services;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.galbevel.connect.core.IMIconnect;
import com.galbevel.connect.core.internal.appinfo.AppInfo;
import com.galbevel.connect.core.internal.crypto.MonitoringReporter;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MonitorService extends InterruptibleSyncService {
    /**
     * True whenever the base service reports any state other than idle; static so callers can
     * query it without a service instance.
     */
    private static boolean active = false;
    /**
     * Keyed by app identifier and static, so getConnection can reach connections created by any
     * instance of the service.
     */
    private static Map<String, MonitorConnection> connections = new ConcurrentHashMap<>();
    private static int lengthBase;
    private static int tableOffset;
    private static byte[] decodeTable;
    private static int charBase;

    // Rebuilds a string from the encoded byte table
    private static String decodeString(byte xorKey, short addend, int lengthOffset, int startIndex, int charOffset) {
        StringBuilder sb = new StringBuilder();
        // The length is lengthBase plus lengthOffset; a result of exactly -1 means the length is
        // instead read from the table entry at tableOffset + startIndex.
        int length = lengthBase + lengthOffset;
        boolean fromTable = length == -1;
        if (fromTable) {
            if (decodeTable != null) {
                length = (byte) (decodeTable[tableOffset + startIndex] + lengthBase);
            } else {
                length = (short) (((short[]) null)[tableOffset + startIndex] + lengthBase);
            }
        }
        // A length of zero or less yields an empty string.
        if (length > 0) {
            // Reading starts at the last character slot and walks backward; when the length came
            // from the table, the slots shift one further to skip that length entry.
            int index = startIndex + length - 2 + tableOffset + (fromTable ? 1 : 0);
            // The first character comes from charBase alone, not from the table.
            char c = (char) (charBase + charOffset);
            sb.append(c);
            for (int count = 1; count < length; count++) {
                if (decodeTable != null) {
                    // Each later character is the previous character plus the table entry, offset
                    // by addend and XORed with xorKey.
                    c = (char) (((byte) (decodeTable[index] + addend) ^ xorKey) + c);
                } else {
                    c = (char) (((short) (((short[]) null)[index] + addend) ^ xorKey) + c);
                }
                index--;
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static {
        lengthBase = 100;
        tableOffset = -1039008328;
        decodeTable = new byte[]{};
        charBase = 420316866;
    }

    public static boolean isActive() {
        return active;
    }

    public static void scheduleMonitor(FirebaseJobDispatcher dispatcher, int frequency) {
        // Recurring job that replaces any existing job with the same tag, runs somewhere between 0
        // and frequency seconds, and retries with exponential backoff.
        dispatcher.schedule(dispatcher.newJobBuilder().setService(MonitorService.class).setTag(decodeString((byte) 4, (short) 39, -84, 1039008341, -420316793).intern()).setRecurring(true).setLifetime(2).setTrigger(Trigger.executionWindow(0, frequency)).setReplaceCurrent(true).setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL).setConstraints(2).build());
    }

    public static void cancelMonitor(FirebaseJobDispatcher dispatcher) {
        dispatcher.cancel(decodeString((byte) 4, (short) 39, -84, 1039008341, -420316793).intern());
    }

    @Override
    protected final void onStateChanged(int state) {
        // Any state other than idle counts as active.
        active = state != InterruptibleSyncService.SyncState.STATE_IDLE;
    }

    @Override
    protected final void runJob(JobParameters params) {
        // When the app is not registered, the run does nothing: no log and no connection.
        if (!IMIconnect.isRegistered()) {
            return;
        }
        if (FileLogger.canLog(LogCategory.SERVICE, true)) {
            FileLogger.log(LogCategory.SERVICE, decodeString((byte) -34, (short) 39, -86, 1039008328, -420316789).intern(), decodeString((byte) 1, (short) -117, -78, 1039008356, -420316789).intern());
        }
        ensureConnection();
    }

    /**
     * Synchronized so the contains-then-put pair cannot interleave for calls through the same
     * service object.
     */
    private synchronized void ensureConnection() {
        String appIdentifier = AppInfo.getAppIdentifier();
        if (!connections.containsKey(appIdentifier)) {
            MonitorConnection connection = new MonitorConnection(AppInfo.getContext());
            connections.put(appIdentifier, connection);
        }
        // start is called on every run, whether the connection was just created or already
        // existed.
        connections.get(appIdentifier).start(MonitoringReporter.getInstance());
    }

    /**
     * Returns null if no run has created a connection for appId, or after onDestroy cleared the
     * map.
     */
    public static MonitorConnection getConnection(String appId) {
        return connections.get(appId);
    }

    @Override
    public void onDestroy() {
        if (FileLogger.canLog(LogCategory.SERVICE, true)) {
            FileLogger.log(LogCategory.SERVICE, decodeString((byte) -34, (short) 39, -86, 1039008328, -420316789).intern(), decodeString((byte) -9, (short) -25, -76, 1039008377, -420316789).intern());
        }
        for (MonitorConnection connection : connections.values()) {
        }
        // Drops the connections of every app identifier, not only the current one.
        connections.clear();
        super.onDestroy();
    }

    public MonitorService() {
        // The service name handed to the base class is the same decoded string used as the log tag
        // in runJob and onDestroy.
        super(decodeString((byte) -34, (short) 39, -86, 1039008328, -420316789).intern());
    }
}
