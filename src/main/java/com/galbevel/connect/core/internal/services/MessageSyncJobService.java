/*
 * Runs a background message fetch through Firebase JobDispatcher. schedule queues a job that lives
 * forever, starts at once, needs any network and retries with exponential backoff. onStartJob
 * hands a ThreadFetchTask to a static pool of five threads and keeps the job open until the task's
 * callback calls jobFinished. That callback turns sandbox mode off and asks for a retry on error,
 * or turns it on and finishes without retry on success. onStopJob marks the instance as stopping
 * and sets a static flag that isStopRequested exposes; this class never clears that flag.
 */
package com.galbevel.connect.core.internal.services;

import android.annotation.TargetApi;
import android.os.Build;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.ConnectionState;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.sync.fetch.ThreadFetchTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MessageSyncJobService extends JobService {
    // Lookup table and shift used to decode the string constants
    private static char[] decodeTable = new char[]{};
    /**
     * decode indexes decodeTable by each byte value plus 127, then subtracts decodeShift from the
     * entry it finds.
     */
    private static int decodeShift = 9;

    // Data used to decode the sync callback's log messages
    private static int messageLengthBase = 82;
    /**
     * decodeMessage adds this to its offset argument before reading messageData.
     */
    private static int messageDataOffset = -244656666;
    private static byte[] messageData = {};
    private static int messageCharBase = -1473054473;

    private static final String TAG = MessageSyncJobService.class.getSimpleName();

    /**
     * Static, so all service instances share one pool; it is created on first start and never shut
     * down here.
     */
    private static ExecutorService executor;
    private ThreadFetchTask syncTask;

    /**
     * Guards jobState only; stopRequested is static and is written outside this lock.
     */
    private final Object lock = new Object();
    private int jobState = JobState.RUNNING;
    private static boolean stopRequested = false;

    public static void schedule(FirebaseJobDispatcher dispatcher) {
        dispatcher.schedule(dispatcher.newJobBuilder()
                .setService(MessageSyncJobService.class)
                .setTag(decode("").intern())
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(Trigger.NOW)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .build());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (FileLogger.canLog(LogCategory.SERVICE, true)) {
            FileLogger.log(LogCategory.SERVICE, TAG, decode("").intern());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (FileLogger.canLog(LogCategory.SERVICE, true)) {
            FileLogger.log(LogCategory.SERVICE, TAG, decode("").intern());
        }
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        if (FileLogger.canLog(LogCategory.SERVICE, true)) {
            FileLogger.log(LogCategory.SERVICE, TAG, decode("").intern());
        }

        // A fresh instance starts as RUNNING, so only an earlier onStopJob on this same instance,
        // or STATE_ONE in ConnectionState, blocks the sync.
        if (getJobState() != JobState.STOPPING && !ConnectionState.hasState(ConnectionState.STATE_ONE)) {
            if (executor == null) {
                executor = Executors.newFixedThreadPool(5);
            }
            syncTask = new ThreadFetchTask(new ThreadFetchTask.SyncCallback() {
                @Override
                public void onComplete(ICException exception) {
                    if (exception != null) {

                        ConnectPreferenceKeys.setSandboxMode(false);

                        if (FileLogger.canLog(LogCategory.SERVICE, true)) {
                            FileLogger.log(LogCategory.SERVICE, TAG, decodeMessage((byte) -112, -30, 244656666).intern());
                        }
                        // Passing true asks for a reschedule, which follows the exponential
                        // backoff set in schedule.
                        jobFinished(jobParameters, true);

                    } else {
                        if (FileLogger.canLog(LogCategory.SERVICE, true)) {
                            FileLogger.log(LogCategory.SERVICE, TAG, decodeMessage((byte) -98, -14, 244656717).intern());
                        }

                        ConnectPreferenceKeys.setSandboxMode(true);

                        // Passing false ends the job without a retry.
                        jobFinished(jobParameters, false);
                    }
                }
            });
            executor.execute(syncTask);
            return true;
        }

        // The job is stopping or the connection state does not allow a sync
        return false;
    }

    @Override
    public boolean onStopJob(final JobParameters jobParameters) {
        if (FileLogger.canLog(LogCategory.SERVICE, true)) {
            FileLogger.log(LogCategory.SERVICE, TAG, decode("").intern());
        }

        // Only the first stop moves the state from RUNNING to STOPPING; later calls just log.
        if (getJobState() == JobState.RUNNING) {
            setJobState(JobState.STOPPING);
            stopRequested = true;

            if (FileLogger.canLog(LogCategory.SERVICE, true)) {
                // Appends the flag's value, which is true at this point, to the logged text.
                FileLogger.log(LogCategory.SERVICE, TAG, decode("").intern() + stopRequested);
            }
        }

        return true;
    }

    public static void cancelJob(FirebaseJobDispatcher dispatcher) {
        dispatcher.cancel(decode("").intern());
    }

    public static boolean isStopRequested() {
        return stopRequested;
    }

    private void setJobState(int newState) {
        synchronized (lock) {
            jobState = newState;
        }
    }

    private int getJobState() {
        synchronized (lock) {
            return jobState;
        }
    }

    // Decodes an obfuscated string constant through the lookup table
    private static String decode(String encoded) {
        // Walks the input bytes from last to first. Each byte plus 127 indexes the table, and the
        // shift is subtracted from the entry. A checked encoding exception is rethrown unchecked.
        try {
            byte[] bytes = encoded.getBytes("");
            char[] table = decodeTable;
            int shift = decodeShift;
            int length = bytes.length;
            char[] chars = new char[length];
            for (int i = 0; i < length; i++) {
                chars[i] = (char) (table[bytes[length - 1 - i] + 127] - shift);
            }
            return new String(chars);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Decodes an obfuscated log message of the sync callback
    private static String decodeMessage(byte key, int lengthDelta, int offset) {
        // The length is messageLengthBase plus lengthDelta, so the first callback message gets 82
        // - 30 = 52 chars. Only a result of -1 makes the length come from messageData instead.
        // Each char after the first adds the XOR of a data byte and the key to the previous char,
        // while the index walks backward.
        StringBuilder builder = new StringBuilder();
        int length = messageLengthBase + lengthDelta;
        boolean lengthFromData = length == -1;
        if (lengthFromData) {
            length = (byte) (messageData[messageDataOffset + offset] + messageLengthBase);
        }
        if (length > 0) {
            int index = offset + length - 2 + messageDataOffset + (lengthFromData ? 1 : 0);
            char c = (char) (1473054550 + messageCharBase);
            builder.append(c);
            for (int count = 1; count < length; count++) {
                c = (char) ((messageData[index] ^ key) + c);
                builder.append(c);
                index--;
            }
        }
        return builder.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * RUNNING and STOPPING are the only states this class sets.
     */
    public static final class JobState {
        public static final int STOPPING = 3;
        public static final int RUNNING = 4;

        private static final int[] VALUES = new int[]{1, 2, 3, 4};

        public static int[] values() {
            // Returns a copy, so callers cannot change the shared array.
            return VALUES.clone();
        }
    }
}
