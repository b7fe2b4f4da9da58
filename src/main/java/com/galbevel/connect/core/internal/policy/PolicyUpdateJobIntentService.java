/*
 * A JobIntentService that, when a session id exists, fetches the profile for the current push
 * policy's combined id and passes an accepted profile to PolicyManager.onUpdateReceived. enqueue
 * schedules the work. onHandleWork starts the fetch, then blocks its worker thread, polling busy
 * once a second for up to 30 seconds. onProfileResponse clears busy from both the success and the
 * error listener. Log texts and the profile field name come from decode. opCounter and opState are
 * static counters rewritten throughout.
 */
package com.galbevel.connect.core.internal.policy;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.internal.rest.MessagingApi;
import com.galbevel.connect.core.internal.rest.NetworkResponseException;
import com.galbevel.connect.core.internal.rest.ResponseListener;

import org.json.JSONObject;

/**
 * Service that fetches the user's profile and hands an updated policy to the {@link PolicyManager}.
 */
public class PolicyUpdateJobIntentService extends JobIntentService {
    /**
     * Set just before polling and cleared by onProfileResponse; the loop in onHandleWork returns
     * as soon as it reads false.
     */
    boolean busy;
    static int opCounter = 0;
    static int opState = 1;
    /**
     * Subtracted after adding offset, so the net per-character shift is offset minus 172, e.g.
     * offset 269 gives +97 and offset 268 gives +96.
     */
    private static int decodeShift = 172;

    static void enqueue(Context context, Intent intent) {
        int step = opCounter + 43;
        opState = step % 128;
        // JobIntentService needs one fixed job id per service class, so every enqueue for this
        // class must keep using 1201.
        enqueueWork(context, PolicyUpdateJobIntentService.class, 1201, intent);
        if (FileLogger.canLog(LogCategory.POLICY, true)) {
            int next = opCounter + 89;
            opState = next % 128;
            FileLogger.log(LogCategory.POLICY, decode(6, 15, 269, "", false).intern(), decode(1, 13, 268, "", false).intern());
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (FileLogger.canLog(LogCategory.POLICY, true)) {
            int step = opState + 3;
            opCounter = step % 128;
            // The parity of opState + 3 picks which of two messages is logged.
            if (step % 2 == 0) {
                FileLogger.log(LogCategory.POLICY, decode(6, 15, 269, "", false).intern(), decode(1, 14, 265, "", false).intern());
            } else {
                FileLogger.log(LogCategory.POLICY, decode(98, 88, 12130, "", false).intern(), decode(1, 36, 31892, "", true).intern());
            }
            int next = opState + 95;
            opCounter = next % 128;
        }
        if (FileLogger.canLog(LogCategory.POLICY, true)) {
            int step = opCounter + 7;
            opState = step % 128;
            FileLogger.log(LogCategory.POLICY, decode(6, 15, 269, "", false).intern(), decode(6, 15, 270, "", true).intern());
        }
        // Without a session id nothing is fetched and the method returns at once.
        if (!TextUtils.isEmpty(ConnectPreferenceKeys.getSessionId())) {
            PolicyManager policyManager = PolicyManager.getInstance();
            // If getInstance returns null no request is made, yet busy is still set below, so the
            // loop sleeps all 30 seconds.
            if (policyManager != null) {
                String id = StringUtils.nullToEmpty(policyManager.getState().getPushPolicy().getCombinedId());
                MessagingApi.fetchProfile(id, new ResponseListener() {
                    @Override
                    public void onResponse(Object obj) {
                        JSONObject profile = (JSONObject) obj;
                        onProfileResponse(profile);
                    }

                    @Override
                    public void onResponseError(NetworkResponseException e) {
                        // The error path passes null so busy is still cleared, but no update is
                        // applied.
                        onProfileResponse(null);
                    }
                });
            }
            busy = true;

            // Goto sleep, max of 30 attempts
            for (int attempts = 0; attempts < 30; attempts++) {
                if (busy) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        // Noop
                    }
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        int step = opCounter + 27;
        opState = step % 128;
        super.onDestroy();
        if (FileLogger.canLog(LogCategory.POLICY, true)) {
            int next = opState + 23;
            opCounter = next % 128;
            FileLogger.log(LogCategory.POLICY, decode(6, 15, 269, "", false).intern(), decode(13, 31, 262, "", false).intern());
        }
        int last = opState + 87;
        opCounter = last % 128;
    }

    /**
     * Handles the fetched profile; a null profile means the request failed.
     */
    private void onProfileResponse(JSONObject profile) {
        if (FileLogger.canLog(LogCategory.POLICY, true)) {
            FileLogger.log(LogCategory.POLICY, decode(6, 15, 269, "", false).intern(), decode(9, 22, 270, "", false).intern());
        }

        // Cleared before the null checks so both success and failure release the waiting loop.
        busy = false;
        PolicyManager policyManager = PolicyManager.getInstance();
        if (policyManager != null && profile != null) {
            int step = opCounter + 5;
            opState = step % 128;
            // JSONObject.optInt returns 0 for a missing or non-numeric field, so a profile lacking
            // that field counts as accepted. Either branch reads a field name built by decode.
            boolean accepted = step % 2 == 0
                    ? profile.optInt(decode(1, 4, 12949, "", true).intern()) == 0
                    : profile.optInt(decode(1, 4, 274, "", false).intern()) == 0;
            if (accepted) {
                int next = opState + 5;
                opCounter = next % 128;
                if (next % 2 == 0) {
                    policyManager.onUpdateReceived(profile);
                } else {
                    policyManager.onUpdateReceived(profile);
                    ((Object) null).hashCode();
                }
            }
        }
        int last = opCounter + 11;
        opState = last % 128;
    }

    /**
     * Adds offset and subtracts decodeShift from each of the first length chars of encoded. A
     * positive rotation then rotates the result, and reverse flips it. In the second branch a left
     * rotation by one turns "abcd" into "bcda"; reversing then gives "adcb".
     */
    static String decode(int rotation, int length, int offset, String encoded, boolean reverse) {
        int step = opCounter + 107;
        opState = step % 128;
        char[] source = encoded.toCharArray();
        char[] shifted = new char[length];
        for (int index = 0; index < length; index++) {
            int next = opCounter + 33;
            opState = next % 128;
            shifted[index] = (char) (source[index] + offset);
            shifted[index] -= decodeShift;
        }
        if (rotation > 0) {
            int next = opCounter + 37;
            opState = next % 128;
            if (next % 2 == 0) {
                char[] buffer = new char[length];
                System.arraycopy(shifted, 1, buffer, 0, length);
                System.arraycopy(buffer, 0, shifted, length * rotation, rotation);
                System.arraycopy(buffer, rotation, shifted, 1, length * rotation);
            } else {
                char[] buffer = new char[length];
                System.arraycopy(shifted, 0, buffer, 0, length);
                System.arraycopy(buffer, 0, shifted, length - rotation, rotation);
                System.arraycopy(buffer, rotation, shifted, 0, length - rotation);
            }
        }
        char[] result;
        // Reversal runs after rotation, so the two steps apply in that fixed order.
        if (reverse) {
            int next = opState + 37;
            opCounter = next % 128;
            result = new char[length];
            for (int index = 0; index < length; index++) {
                result[index] = shifted[length - index - 1];
                int inner = opState + 79;
                opCounter = inner % 128;
            }
            int done = opState + 69;
            opCounter = done % 128;
        } else {
            result = shifted;
        }
        return new String(result);
    }
}
