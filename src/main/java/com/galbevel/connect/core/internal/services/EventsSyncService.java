/*
 * Runs a recurring background job that uploads locally stored profile entries through MessagingApi
 * while keeping at most MAX_PENDING asynchronous operations in flight. runJob may first start a
 * push registration and a device-info upload, then loads a map from ConnectDatabase and hands it
 * to drainQueue in batches. Each operation increments pendingCount under lock before it starts;
 * the upload callback always decrements it, and the push listener does so on failure. drainQueue
 * polls that counter every 100 ms and only sends the next batch once it reaches zero.
 */
package com.galbevel.connect.core.internal.services;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.bundle.json.JsonBundleConverter;
import com.d.c.CharTeaDecipher;
import com.d.c.ModularMixer;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.galbevel.connect.core.IMIconnect;
import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectDatabase;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.crypto.DeviceInfo;
import com.galbevel.connect.core.internal.crypto.KeyValueStore;
import com.galbevel.connect.core.internal.policy.PolicyManager;
import com.galbevel.connect.core.internal.push.PushRegistrar;
import com.galbevel.connect.core.internal.push.PushRegistrationListener;
import com.galbevel.connect.core.internal.rest.MessagingApi;

import java.util.LinkedList;
import java.util.Map;

public class EventsSyncService extends InterruptibleSyncService {
    private static boolean syncEnabled = false;
    /**
     * Upper bound on concurrent operations; drainQueue sends only MAX_PENDING minus pendingCount
     * per batch, so with one push registration pending a batch holds at most 4 entries.
     */
    private static final int MAX_PENDING = 5;
    /**
     * XORed into every char produced by decodeString; the cast to char keeps only its low 16 bits.
     */
    private static final int STRING_MASK = 351984456;

    // Key words for decoding the upload callback's string constants
    private static final char CALLBACK_KEY_0 = '\u7e06';
    private static final char CALLBACK_KEY_1 = '\ud5c9';
    private static final char CALLBACK_KEY_2 = '\ua93d';
    private static final char CALLBACK_KEY_3 = '\ubfe4';

    /**
     * Guards pendingCount, which the job thread and the asynchronous callbacks both change.
     */
    final Object lock = new Object();
    /**
     * Number of started but unfinished asynchronous operations.
     */
    int pendingCount;

    public EventsSyncService() {
        super(decodeString(1608631178, '\u8ad0', "", "", "\0\0\0\0").intern());
    }

    /**
     * Reports true whenever the last state passed to onStateChanged was anything but idle; false
     * before any state change.
     */
    public static boolean isEnabled() {
        return syncEnabled;
    }

    /**
     * The job recurs, replaces an existing one with the same tag, runs within 0 to 120 seconds,
     * needs any network, backs off exponentially on retry and is dropped on reboot.
     */
    public static void scheduleSync(final FirebaseJobDispatcher dispatcher) {
        dispatcher.schedule(dispatcher.newJobBuilder()
                .setService(EventsSyncService.class)
                .setTag(decodeString(1935417199, '\0', "", "", "\0\0\0\0").intern())
                .setRecurring(true)
                .setLifetime(Lifetime.UNTIL_NEXT_BOOT)
                .setTrigger(Trigger.executionWindow(0, 120))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .build());
    }

    public static void cancelSync(final FirebaseJobDispatcher dispatcher) {
        // Uses the same decoded tag as scheduleSync, so it cancels that job.
        dispatcher.cancel(decodeString(1935417199, '\0', "", "", "\0\0\0\0").intern());
    }

    /**
     * drainQueue spins on this until every counted operation has called back.
     */
    private boolean pollJob() {
        synchronized (lock) {
            return pendingCount > 0;
        }
    }


    @Override
    protected final void onStateChanged(int newState) {
        // Any state other than idle, including stopping, counts as enabled.
        syncEnabled = (newState != InterruptibleSyncService.SyncState.STATE_IDLE);
    }

    @Override
    protected final void runJob(final JobParameters params) {
        // The same isTrackingEnabled check also ends the upload loop below, so a true value stops
        // work both before and between batches.
        if (!IMIconnect.isRegistered() || ConnectPreferenceKeys.isTrackingEnabled()) return;

        if (FileLogger.canLog(LogCategory.SYNC, true))
            FileLogger.log(LogCategory.SYNC,
                    decodeString(1608631178, '\u8ad0', "", "", "\0\0\0\0").intern(),
                    decodeString(0, '\u2118', "", "", "\0\0\0\0").intern());

        synchronized (lock) {
            // Resets the counter before any of this run's work is counted.
            pendingCount = 0;
        }

        // A null params ends the run before any upload or registration.
        if (params == null) return;

        //Count the push registration as pending so the uploads below wait for it
        if (getState() != InterruptibleSyncService.SyncState.STATE_STOPPING
                && PolicyManager.getInstance().getState().getPushPolicy().isActive()) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Registration starts only when the stored flag exists and is false; a missing key
            // skips it.
            if (prefs.contains(decodeString(692382571, '\u81f3', "", "", "\0\0\0\0").intern()) &&
                    !prefs.getBoolean(decodeString(692382571, '\u81f3', "", "", "\0\0\0\0").intern(), false)) {
                synchronized (lock) {
                    // Counted before register is called, so the first batch in drainQueue is one
                    // smaller and waits for the registration.
                    ++pendingCount;
                }
                PushRegistrar.register(new PushRegistrationListener() {
                    @Override
                    public void onRegistrationFailed() {
                        synchronized (lock) {
                            --pendingCount;
                        }
                    }
                });
            }
        }

        //Upload basic device info when the stored flag asks for it
        if (getState() != InterruptibleSyncService.SyncState.STATE_STOPPING) {
            String customUserId = KeyValueStore.getString(decodeString(0, '\u175f', "", "", "\0\0\0\0").intern());
            // The device info is uploaded only when the stored value equals the decoded constant;
            // the stored key string also serves as the event id for uploadEvent.
            if (customUserId != null && decodeString(0, '\u265b', "", "", "\0\0\0\0").intern().equals(customUserId)) {
                // An instance is built with this service as context before the static
                // buildBasicInfo call; the instance itself is discarded.
                new DeviceInfo(this);
                String json = DeviceInfo.buildBasicInfo().toString();
                if (json != null && !json.isEmpty()) {
                    uploadEvent(decodeString(0, '\u175f', "", "", "\0\0\0\0").intern(), json);
                }
            }
        }

        //Update Events

        final Map<String, String> map = ConnectDatabase
                .getInstance(this)
                .loadMap(ConnectPreferenceKeys.getAppKey());

        // Copies the entries into a list so drainQueue can take them from the front.
        LinkedList<Map.Entry<String, String>> events = new LinkedList<>(map.entrySet());
        // The stopping state and tracking flag are rechecked only between batches, so a stop takes
        // effect after the current batch's callbacks return.
        while (getState() != InterruptibleSyncService.SyncState.STATE_STOPPING
                && events.size() > 0 && !ConnectPreferenceKeys.isTrackingEnabled()) {
            drainQueue(events);
        }
    }

    private void drainQueue(LinkedList<Map.Entry<String, String>> queue) {
        int count;
        synchronized (lock) {
            // With 12 entries and nothing pending, the batches are 5, 5 and 2, each waiting for
            // the previous one to finish.
            count = Math.min(queue.size(), MAX_PENDING - pendingCount);
        }
        for (int i = 0; i < count; ++i) {
            Map.Entry<String, String> nextItem = queue.remove(0);
            uploadEvent(nextItem.getKey(), nextItem.getValue());
        }
        // An interrupt is printed and the wait continues, so this returns only once pendingCount
        // drops to zero.
        while (pollJob()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Incrementing before the request is sent means the callback's decrement can never run ahead
     * of its own increment.
     */
    private synchronized void uploadEvent(final String id, final String json) {

        synchronized (lock) {
            ++pendingCount;
        }

        MessagingApi.updateProfileFromJson(JsonBundleConverter.toJsonObject(json), new ICUpdateProfileDataCallback() {
            @Override
            public void onUpdateComplete(Bundle bundle, ICException e) {
                // Only success logs, possibly clears the stored value and writes the sent json
                // into the database row; a failure leaves the database untouched.
                if (e == null) {
                    if (FileLogger.canLog(LogCategory.SYNC, true))
                        FileLogger.log(LogCategory.SYNC, decodeCallbackString("").intern(), decodeCallbackString("").intern());
                    if (id.equalsIgnoreCase(decodeCallbackString("").intern())) {
                        KeyValueStore.putString(decodeCallbackString("").intern(), "");
                    }
                    ConnectDatabase.getInstance(EventsSyncService.this).updateRow(id, json);
                }
                // Runs on success and failure alike, so drainQueue's wait ends even when uploads
                // fail.
                synchronized (lock) {
                    --pendingCount;
                }
            }
        });
    }

    // Decodes an obfuscated string constant
    private static String decodeString(int offset, char seed, String key, String data, String state) {
        char[] stateChars = state.toCharArray();
        char[] dataChars = data.toCharArray();
        char[] keyChars = key.toCharArray().clone();
        char[] mixState = stateChars.clone();
        // The seed is XORed into the first key char and the offset added to the third state char;
        // then ModularMixer advances key and state at each index, and output char i is data[i] XOR
        // key[(i + 3) % 4] XOR STRING_MASK, giving a result as long as data.
        keyChars[0] ^= seed;
        mixState[2] += (char) offset;
        int length = dataChars.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            ModularMixer.mixStep(keyChars, mixState, i);
            result[i] = (char) (int) ((long) (dataChars[i] ^ keyChars[(i + 3) % 4]) ^ STRING_MASK);
        }
        return new String(result);
    }

    // Decodes an obfuscated string constant two chars at a time; the first decoded char holds the length
    private static String decodeCallbackString(String encoded) {
        char[] encodedChars = encoded.toCharArray();
        char[] decoded = new char[encodedChars.length];
        char[] pair = new char[2];
        // Reads chars in pairs, so the encoded input must have even length.
        for (int i = 0; i < encodedChars.length; i += 2) {
            pair[0] = encodedChars[i];
            pair[1] = encodedChars[i + 1];
            CharTeaDecipher.decryptBlock(pair, CALLBACK_KEY_0, CALLBACK_KEY_1, CALLBACK_KEY_2, CALLBACK_KEY_3);
            decoded[i] = pair[0];
            decoded[i + 1] = pair[1];
        }
        // The first decoded char gives the length of the text that follows; if it is 3, chars 1 to
        // 3 are returned and any remaining decoded chars are ignored.
        char length = decoded[0];
        return new String(decoded, 1, length);
    }
}
