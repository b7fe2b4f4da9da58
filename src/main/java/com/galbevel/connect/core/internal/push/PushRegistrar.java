/*
 * Registers the device's Firebase push token with the backend. register fetches the token and
 * gates it through PushTopicSubscriber, an SDK check and a Play Services check. If Play Services
 * are missing it posts a PushRetryRunnable to the main thread and stores false in default
 * preferences. Otherwise it sends the payload from buildRegistrationPayload through MessagingApi
 * with a PushTokenUpdateCallback, stores the token and subscribes to topics. Every preference key,
 * log tag and message is produced by decode from slices of one shared character table.
 */
package com.galbevel.connect.core.internal.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.galbevel.connect.core.enums.ICErrorCode;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.appinfo.AppInfo;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.crypto.KeyValueStore;
import com.galbevel.connect.core.internal.rest.MessagingApi;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushRegistrar {

    /**
     * Shared table read by decode; the furthest slice used is offset 229 with length 13, so the
     * table must hold at least 242 chars.
     */
    private static char[] encodedChars = {};
    /**
     * Multiplied by each character's index inside decode, so every position in a slice gets a
     * different XOR value.
     */
    private static long decodeKey = 1621593787685837052L;

    public static void register(PushRegistrationListener listener) {
        Context context = AppInfo.getContext();
        String token = null;
        try {
            token = FirebaseInstanceId.getInstance().getToken();
            // When PUSH logging is on, checkAndStoreToken also runs inside this log message, so it
            // is called once more than the check below.
            if (FileLogger.isLoggable(LogCategory.PUSH)) {
                FileLogger.log(LogCategory.PUSH,
                        decode(0, '\0', 21).intern(),
                        decode(21, '\0', 18).intern() + token + decode(39, '\0', 30).intern() + PushTopicSubscriber
                        .checkAndStoreToken(context, token));
            }

            // A null or empty token skips all network work and goes to the else branch, which
            // reports failure.
            if (!TextUtils.isEmpty(token)) {
                // A false result stops registration before any Play Services check or network
                // call.
                if (!PushTopicSubscriber.checkAndStoreToken(context, token)) {
                    if (listener != null) {
                        listener.onRegistrationFailed();
                    }
                    return;
                }

                // Runs inside the try, so anything it throws is reported to the listener by the
                // catch below.
                PushTopicSubscriber.requireSupportedSdk();

                if (!PlayServicesChecker.checkPlayServices(context)) {
                    // Posting to the main looper makes notifyAvailabilityError run on the UI
                    // thread, whatever thread called register.
                    new Handler(Looper.getMainLooper()).post(new PushRetryRunnable(context));

                    if (listener != null) {
                        new ICException(
                                ICErrorCode.PushRegistrationFailed,
                                decode(99, '\0', 20).intern() + PlayServicesChecker.getPlayServicesStatus(context)
                        );
                        listener.onRegistrationFailed();
                    }

                    // Without Play Services the token is recorded as not registered
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putBoolean(decode(156, '\0', 17).intern(), false)
                            .apply();
                    return;
                }

                if (FileLogger.isLoggable(LogCategory.PUSH)) {
                    FileLogger.log(LogCategory.PUSH, decode(0, '\0', 21).intern(), decode(119, '\0', 31).intern() + token);
                }

                // The listener is handed to the callback, which notifies it when the profile
                // update completes.
                MessagingApi.updateProfileFromJson(buildRegistrationPayload(token), new PushTokenUpdateCallback(token, context, listener));

                // Runs as soon as updateProfileFromJson returns and does not wait for
                // PushTokenUpdateCallback's result.
                KeyValueStore.putString(decode(150, '\0', 6).intern(), token);

                PushTopicSubscriber.subscribeToTopics();
            } else {
                if (listener != null) {
                    new ICException(ICErrorCode.PushRegistrationFailed, decode(69, '\0', 30).intern());
                    listener.onRegistrationFailed();
                }
            }
        } catch (Exception ex) {
            // Any exception, from fetching the token through subscribing to topics, ends here; the
            // stack trace is printed even with no listener.
            if (listener != null) {
                new ICException(
                        ICErrorCode.PushRegistrationFailed,
                        ex
                );
                listener.onRegistrationFailed();
            }
            ex.printStackTrace();
        }
    }

    /**
     * Builds root with a nested object that holds the push object. The device id and two fixed
     * entries are added at the top level.
     */
    private static JSONObject buildRegistrationPayload(String registrationToken) {
        JSONObject root = new JSONObject();
        JSONObject rootNode = new JSONObject();
        JSONObject push = new JSONObject();

        String deviceId = ConnectPreferenceKeys.getDeviceId();

        try {
            // With an empty token the push object stays empty but is still nested.
            if (!TextUtils.isEmpty(registrationToken)) {
                push.put(decode(173, '\u6da4', 6).intern(), registrationToken);
                push.put(decode(179, '\0', 2).intern(), decode(181, '\u9f3f', 7).intern());
            }

            rootNode.put(decode(188, '\u15bc', 6).intern(), push);

            root.put(decode(194, '\u68c1', 4).intern(), rootNode);
            root.put(decode(198, '\0', 8).intern(), deviceId);
            root.put(decode(206, '\0', 5).intern(), decode(211, '\uf7c5', 13).intern());
            root.put(decode(224, '\u0dd7', 5).intern(), decode(229, '\0', 13).intern());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return root;
    }

    // Reads length characters of the encoded table starting at offset and unmasks them
    private static String decode(int offset, char mask, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Because * binds tighter than ^, this computes encoded ^ (i * decodeKey) ^ mask,
            // keeping the low 16 bits. For i = 0 the key term is 0, so the first char is just
            // encoded ^ mask.
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ mask);
        }
        return new String(chars);
    }
}
