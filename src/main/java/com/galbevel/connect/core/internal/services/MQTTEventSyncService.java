/*
 * Runs a recurring background job that replays locally stored MQTT work once the app is registered
 * and tracking is off. A first pass walks a stored topic-to-marker map and subscribes or
 * unsubscribes each topic, deleting the entry once the messaging layer reports success. A second
 * pass rebuilds stored messages from JSON and publishes them. The parent sync service reports
 * state changes through onStateChanged, which sets a static flag that isInterrupted exposes, while
 * runJob checks getState between entries so a stopping job leaves early. The job name, tag, log
 * texts and subscribe marker are built at run time by decodeString from a byte table.
 */
package com.galbevel.connect.core.internal.services;

import com.bundle.json.JsonBundleConverter;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.galbevel.connect.core.IMIconnect;
import com.galbevel.connect.core.callbacks.ICPublishMessageCallback;
import com.galbevel.connect.core.callbacks.ICSubscribeTopicCallback;
import com.galbevel.connect.core.callbacks.ICUnsubscribeTopicCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectDatabase;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.messaging.ICMessage;
import com.galbevel.connect.core.messaging.ICMessaging;

import java.util.Map;

/**
 * Job service that syncs pending MQTT topic subscriptions and stored messages
 */
public class MQTTEventSyncService extends InterruptibleSyncService {

    // Counters that only steer the branch selection in this class
    private static int switchIndex = 0;
    private static int switchCounter = 1;

    static {
        int i = switchCounter + 51;
        switchIndex = i % 128;
        if ((i % 2) != 0) {
            int length = ((Object[]) null).length;
        }
    }

    public MQTTEventSyncService() {
        // The decoded service name is also the log tag in runJob, since both calls pass the same
        // decodeString arguments.
        super(decodeString(509864421, -903169395).intern());
    }

    /**
     * Schedule the job with the specified dispatcher
     *
     * @param dispatcher dispatcher
     */
    public static void schedule(FirebaseJobDispatcher dispatcher) {
        switchIndex = (switchCounter + 89) % 128;
        if ((switchIndex % 2) != 0) {

        }
        // Recurring job that may run anywhere from 0 to 120 seconds after it is due, retries with
        // exponential backoff, and replaces any job already scheduled under the same tag, so
        // calling schedule twice leaves one job. The tag matches the one cancel builds because
        // both decode with identical arguments.
        dispatcher.schedule(dispatcher.newJobBuilder()
                .setService(MQTTEventSyncService.class)
                .setTag(decodeString(509864441, -903169399).intern())
                .setRecurring(true)
                .setLifetime(1)
                .setTrigger(Trigger.executionWindow(0, 120))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(2)
                .build()
        );
        switchCounter = (switchIndex + 87) % 128;
        if ((switchCounter % 2) == 0) {
            int b = 45 / 0;
        }
    }

    /**
     * Cancel the job from the specified dispatcher
     *
     * @param dispatcher dispatcher
     */
    public static void cancel(FirebaseJobDispatcher dispatcher) {
        // Both branches cancel by the tag that schedule registered, so the job set up there is the
        // one removed.
        switchCounter = (switchIndex + 43) % 128;
        if ((switchCounter % 2) == 0) {
            dispatcher.cancel(decodeString(509864441, -903169399).intern());
            int b = 41 / 0;
        } else {
            dispatcher.cancel(decodeString(509864441, -903169399).intern());

        }
    }

    /**
     * Interruption status of the current job
     */
    private static boolean interrupted = false;

    /**
     * Returns interruption status of the current job
     *
     * @return interruption status of the current job
     */
    public static boolean isInterrupted() {
        switchCounter = (switchIndex + 37) % 128;
        // Reads a static flag, so every instance sees the value from the last state change
        // reported to any of them.
        boolean result;
        if ((switchCounter % 2) == 0) {
            result = interrupted;
            int length = ((Object[]) null).length;
        } else {
            result = interrupted;
        }
        return result;
    }

    /**
     * Updates the interruption status when the sync state of the job is changed by the parent class
     *
     * @param state new state
     */
    @Override
    protected final void onStateChanged(int state) {
        boolean b;
        // The state maps to 1 only for STATE_IDLE; any other state falls to default and marks the
        // job interrupted, e.g. STATE_IDLE gives b = false.
        switch (state == InterruptibleSyncService.SyncState.STATE_IDLE ? 1 : 0) {
            case 1: {
                b = false;
                switchIndex = (switchCounter + 51) % 128;
                if ((switchIndex % 2) != 0) {

                }
            }
            break;

            default: {
                b = true;
                switchIndex = (switchCounter + 51) % 128;
                if ((switchIndex % 2) != 0) {

                }
            }
            break;
        }
        // Kept static so isInterrupted can be queried without a service instance.
        interrupted = b;
    }

    /**
     * Runs the sync job
     *
     * @param parameters scheduler job params
     */
    @Override
    protected final void runJob(JobParameters parameters) {
        switchIndex = (switchCounter + 83) % 128;
        if ((switchIndex % 2) != 0) {

        }
        // Unless the app is registered and tracking is disabled, runJob returns without touching
        // stored data.
        if (IMIconnect.isRegistered() && !ConnectPreferenceKeys.isTrackingEnabled()) {

            // The SYNC category is checked first so the log text is decoded and written only when
            // that category is enabled.
            if (FileLogger.canLog(LogCategory.SYNC, true)) {
                FileLogger.log(
                        LogCategory.SYNC,
                        decodeString(509864421, -903169395).intern(),
                        decodeString(509864456, -903169389).intern()
                );
            }

            // A null JobParameters skips both passes, although the start line above has already
            // been logged.
            if (parameters != null) {
                switchIndex = (switchCounter + 17) % 128;
                if ((switchIndex % 2) != 0) {

                }
                // Each entry maps a topic name to a marker string; the map is loaded once per run
                // under the app key.
                for (Map.Entry<String, String> mqttServices : ConnectDatabase.getInstance(this)
                        .loadMapForKey(ConnectPreferenceKeys.getAppKey())
                        .entrySet()) {

                    // Checked before each topic, so a stop request takes effect between entries,
                    // not partway through one.
                    if (getState() == InterruptibleSyncService.SyncState.STATE_STOPPING)
                        break;

                    // When tracking gets enabled the whole sync is abandoned, including the publish pass
                    switchCounter = (switchIndex + 41) % 128;
                    if ((switchCounter % 2) == 0) {
                        boolean b = ConnectPreferenceKeys.isTrackingEnabled();
                        int i = 60 / 0;
                        if (b)
                            return;
                    } else if (ConnectPreferenceKeys.isTrackingEnabled()) {
                        return;
                    }

                    // Only an exact match with the decoded marker subscribes; any other value,
                    // including an empty one, unsubscribes the topic.
                    if (mqttServices.getValue().equals(decodeString(509864472, -903169356).intern())) {
                        ICMessaging.getInstance().subscribeTopic(
                                mqttServices.getKey(),
                                new ICSubscribeTopicCallback() {
                                    @Override
                                    public final void onSubscribeTopicComplete(String topic, ICException exception) {
                                        // The entry is deleted only on success, so a failed
                                        // subscribe stays stored and is loaded again on the next
                                        // run.
                                        if (exception != null)
                                            exception.printStackTrace();
                                        else
                                            ConnectDatabase.getInstance(MQTTEventSyncService.this).deleteByName(topic);
                                    }
                                });
                    } else {
                        ICMessaging.getInstance().unsubscribeTopic(
                                mqttServices.getKey(),
                                new ICUnsubscribeTopicCallback() {
                                    @Override
                                    public final void onUnsubscribeTopicComplete(String topic, ICException exception) {
                                        // Same delete-on-success rule as the subscribe callback;
                                        // failures are only printed.
                                        if (exception != null)
                                            exception.printStackTrace();
                                        else
                                            ConnectDatabase.getInstance(MQTTEventSyncService.this).deleteByName(topic);
                                    }
                                });
                        switchIndex = (switchCounter + 81) % 128;
                        if ((switchIndex % 2) != 0) {

                        }
                    }
                }

                // Each indexed entry maps a topic to a JSON payload from which a message is
                // rebuilt and published.
                for (Map.Entry<String, String> entry : ConnectDatabase.getInstance(this)
                        .loadIndexed(ConnectPreferenceKeys.getAppKey())
                        .entrySet()) {

                    switchCounter = (switchIndex + 27) % 128;
                    if ((switchCounter % 2) == 0) {

                    }
                    // Here tracking ends only this loop instead of returning, which has the same
                    // outcome because nothing follows the loop.
                    if (ConnectPreferenceKeys.isTrackingEnabled() || getState() == InterruptibleSyncService.SyncState.STATE_STOPPING)
                        break;

                    final String topic = entry.getKey();
                    final String payload = entry.getValue();
                    // The payload becomes a JSON object and then an ICMessage; the callback gets
                    // the original topic and payload through the final locals.
                    final ICMessage message = ICMessage.fromJSON(JsonBundleConverter.toJsonObject(payload));

                    // Inside the anonymous callback, this names the callback object, so the
                    // service is captured here for ConnectDatabase.getInstance.
                    final MQTTEventSyncService service = this;
                    ICMessaging.getInstance().publishMessage(message, new ICPublishMessageCallback() {
                        // These fields give each callback its own decoding state and byte table,
                        // separate from the static table decodeString reads.
                        private int errorSwitchIndex = 0;
                        private int errorSwitchCounter = 1;
                        private int errorKeyOffset = 114;
                        private int errorKeySeed = 765729242;
                        private byte[] errorEncodedBytes = {-120, 112, 121, -114, -121, -104, 122, 127,
                                127, -84, 85, -116, -125, 101, -69, 123, -118, -119, -114, 0};
                        private int errorKeyBase = -326133157;

                        @Override
                        public final void onPublishMessageComplete(ICMessage message, ICException exception) {
                            int lengthAdjust = 0;
                            if (exception == null) {
                                // On success the topic and its unchanged payload go to
                                // updateValue; a failed publish leaves the stored entry as it was.
                                ConnectDatabase.getInstance(service).updateValue(topic, payload);
                            } else if (FileLogger.canLog(LogCategory.PUBLISH, true)) {
                                // Decodes the log message from errorEncodedBytes
                                StringBuilder stringBuilder = new StringBuilder();
                                // errorKeyOffset minus 94 gives 20, not -1, so the length is taken
                                // directly as 20 and no length byte is read from the table.
                                int length = errorKeyOffset - 94;
                                boolean readLength = length == -1;
                                if (readLength) {
                                    if (errorEncodedBytes != null) {
                                        length = (byte) (errorEncodedBytes[errorKeySeed - 765729242] + errorKeyOffset);
                                        errorSwitchIndex = (errorSwitchCounter + 9) % 128;
                                        if ((errorSwitchIndex % 2) != 0) {

                                        }
                                    } else {
                                        length = (short) (((short[]) null)[errorKeySeed - 765729242] + errorKeyOffset);
                                    }
                                }
                                if (length > 0) {
                                    // With length 20, start is 765729242 + (20 - 765729242 - 2) =
                                    // 18, and lengthAdjust stays 0, so reading begins at index 18.
                                    int start = errorKeySeed + (length - 765729242 - 2);
                                    if (readLength) {
                                        lengthAdjust = 1;
                                    }
                                    int byteIndex = start + lengthAdjust;
                                    // The first character is the constant sum of errorKeyBase and
                                    // a fixed offset; each later one is built from the one before.
                                    char current = (char) (326133234 + errorKeyBase);
                                    stringBuilder.append(current);
                                    // errorSwitchIndex stays 0 in this path, so errorSwitchCounter
                                    // is 89 and the odd branch runs every time, stepping byteIndex
                                    // from 18 down to 0 for 19 more characters, 20 in all.
                                    for (int count = 1; count < length; count++) {
                                        int nextIndex;
                                        if (errorEncodedBytes != null) {
                                            errorSwitchCounter = (errorSwitchIndex + 89) % 128;
                                            if ((errorSwitchCounter % 2) == 0) {
                                                nextIndex = byteIndex + 59;
                                                current >>= (byte) errorEncodedBytes[byteIndex] | 0x55;
                                            } else {
                                                nextIndex = byteIndex - 1;
                                                // Each byte is XORed with the mask and added to the
                                                // previous character, so the text is stored as
                                                // differences between neighbouring characters.
                                                current = (char) ((errorEncodedBytes[byteIndex] ^ 0xffffff8a) + current);
                                            }
                                        } else {
                                            nextIndex = byteIndex - 1;
                                            current = (char) (((short) ((short[]) null)[byteIndex] ^ 0xffffff8a) + current);
                                        }
                                        stringBuilder.append(current);
                                        byteIndex = nextIndex;
                                    }
                                }
                                // The decoded text becomes the log tag and the exception's string
                                // form the message.
                                FileLogger.log(LogCategory.PUBLISH, stringBuilder.toString().intern(),
                                        exception.toString());
                                errorSwitchCounter = (errorSwitchIndex + 71) % 128;
                                if ((errorSwitchCounter % 2) == 0) {

                                }
                            }
                        }
                    });
                    switchCounter = (switchIndex + 41) % 128;
                    if ((switchCounter % 2) == 0) {

                    }
                }
            }
        }
    }

    /**
     * Decodes a string stored in encodedBytes.
     *
     * @param index    offset of the string data in encodedBytes
     * @param keyShift value added to keyBase to form the first character
     */
    private static String decodeString(int index, int keyShift) {
        // Characters are stored as running differences: the first is keyBase plus keyShift, and
        // each next one is the previous character plus one byte, read from the end of the string's
        // segment back toward its start.
        int lengthAdjust = 0;
        StringBuilder stringBuilder = new StringBuilder();
        // keyOffset is 68, so length starts at -1, which means the real length must be read from
        // the table.
        int length = keyOffset - 69;
        boolean readLength;
        if (length == -1) {
            switchIndex = (switchCounter + 103) % 128;
            if ((switchIndex % 2) != 0) {

            }
            readLength = true;
        } else {
            readLength = false;
        }
        if (readLength) {
            switchIndex = (switchCounter + 59) % 128;
            if ((switchIndex % 2) != 0) {

            }
            if (encodedBytes != null) {
                // keySeed plus index turns the large argument into a table position, e.g.
                // 509864421 gives 0; the byte there plus keyOffset is the string length.
                length = (byte) (encodedBytes[keySeed + index] + keyOffset);
            } else {
                length = (short) (((short[]) null)[keySeed + index] + keyOffset);
            }
        }
        if (length > 0) {
            // Together with lengthAdjust 1, byteIndex starts at position + length - 1 and the loop
            // reads backward to position + 1, so the length byte itself never becomes a character.
            int start = index + length - 2 + keySeed;
            if (readLength) {
                switchIndex = (switchCounter + 109) % 128;
                if ((switchIndex % 2) != 0) {

                }
                lengthAdjust = 1;
            }
            int byteIndex = lengthAdjust + start;
            char current = (char) (keyBase + keyShift);
            stringBuilder.append(current);
            switchIndex = (switchCounter + 121) % 128;
            if ((switchIndex % 2) != 0) {

            }
            for (int count = 1; count < length; count++) {
                switchIndex = (switchCounter + 99) % 128;
                if ((switchIndex % 2) != 0) {

                }
                if (encodedBytes != null) {
                    // Post-decrement moves to the previous byte after each read; the char cast
                    // keeps the running sum within 16 bits.
                    current = (char) (encodedBytes[byteIndex--] + current);
                } else {
                    current = (char) ((short) ((short[]) null)[byteIndex--] + current);
                }
                stringBuilder.append(current);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Subtracted from 69 to flag the length lookup, and added to each stored length byte.
     */
    private static int keyOffset = 68;
    /**
     * Cancels the constant part of each index argument so the position lands inside encodedBytes.
     */
    private static int keySeed = -509864421;

    /**
     * Each string's segment begins with a length byte at the position decodeString computes,
     * followed by its character differences.
     */
    private static byte[] encodedBytes = {-48, 2, -6, -13, 4, 13, 18, -16, -11, -11, 38, -33, 6, 9, -17, 49, -15, 0, 3, 4, -53, 2, -6, -13, 4, 13, 18, 0, 14, -15, 0, 3, 4, 10, -6, -52, -67, -1, -15, 2, 17, -19, 33, 51, -69, 2, -6, -13, 4, 13, 18, -64, -16, 3, -2};

    /**
     * Added to the keyShift argument to give each string's first character.
     */
    private static int keyBase = 903169472;


}
