/*
 * Runs the PIN flow for one authentication key: the constructor checks the callback, the key and
 * the stored session id, generatePin asks the server for a PIN through GeneratePinListener, and
 * validatePin sends a PIN back and reports the outcome to the callback. When a PIN request
 * succeeds with resend set, GeneratePinListener calls startListening, which creates the SMS
 * receiver, requests the SMS permission and starts the timeout timer. SmsPermissionCallback then
 * calls registerSmsReceiver once the permission is granted. The timer and receiver are shared
 * fields that releaseResources tears down after any validation response, or when stopListening is
 * called.
 */
package com.galbevel.connect.core.authentication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.galbevel.connect.core.callbacks.ICUserAuthenticationCallback;
import com.galbevel.connect.core.enums.ICErrorCode;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.exception.ICRestException;
import com.galbevel.connect.core.internal.appinfo.AppInfo;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.rest.MessagingApi;
import com.galbevel.connect.core.internal.rest.NetworkResponseException;
import com.galbevel.connect.core.internal.rest.ResponseListener;
import com.galbevel.connect.core.internal.permission.PermissionHelper;
import com.d.c.CharBlockCipher;

import org.json.JSONObject;

/**
 * Authenticates a user with a PIN: requests a PIN for an authentication key, can listen for it
 * in an incoming SMS and validates it.
 */
public class ICUserAuthentication {
    /**
     * Both feed decodeString: each output char is a table entry XORed with its index times
     * stringKey and with a per-call mask.
     */
    private static char[] stringTable = {};
    private static long stringKey = 4735970684286092138L;

    Context appContext;
    private String authKey;
    private String deviceId;
    /**
     * GeneratePinListener replaces this with the number from a successful PIN response, and
     * SMSBroadcastReceiver matches sender addresses against it.
     */
    String phoneNumber = "";
    /**
     * Package-private so the listener, timer, receiver and permission callback in this package can
     * report to the callback and reach the shared timer and receiver.
     */
    ICUserAuthenticationCallback authCallback;
    CountDownTimer timeoutTimer;
    BroadcastReceiver smsReceiver;

    /**
     * The constructor of ICUserAuthentication
     *
     * @param authKey the key used for user authentication
     * @param callback callback interface for the status of user authentication
     * @throws ICException if the callback is null, the key is empty or no session id is available
     */
    public ICUserAuthentication(String authKey, ICUserAuthenticationCallback callback) throws ICException {
        this.authKey = authKey;
        this.authCallback = callback;
        this.deviceId = ConnectPreferenceKeys.getSessionId();
        this.appContext = AppInfo.getContext();

        // The checks run in order and each failure overwrites the previous exception, so when
        // several fail only the last one is thrown: a missing session id wins over an empty key,
        // which wins over a null callback.
        ICException exception = null;
        if (this.authCallback == null) {
            exception = new ICException(ICErrorCode.InvalidParameterValue, decodeString(26, 100, '\0').intern());
        }
        if (TextUtils.isEmpty(this.authKey)) {
            exception = new ICException(ICErrorCode.InvalidParameterValue, decodeString(22, 126, '\u775d').intern());
        }
        if (TextUtils.isEmpty(deviceId)) {
            exception = new ICException(ICErrorCode.InvalidParameterValue, decodeString(21, 148, '\u5d81').intern());
        }
        if (exception != null) {
            if (FileLogger.isLoggable(LogCategory.ERROR)) {
                FileLogger.logThrowable(LogCategory.ERROR, decodeString(20, 0, '\0').intern(), decodeString(21, 169, '\0').intern(), exception);
            }
            // Thrown after logging, so a caller never receives an instance built with invalid
            // input.
            throw exception;
        }
    }

    /**
     * Requests a PIN for the authentication key and reports the result to the callback.
     *
     * @param isResend when true, also starts listening for the PIN in incoming SMS
     */
    public void generatePin(boolean isResend) {
        if (FileLogger.isLoggable(LogCategory.DEBUG)) {
            FileLogger.log(LogCategory.DEBUG, decodeString(20, 0, '\0').intern(), decodeString(27, 20, '\ua0cb').intern() + this.authKey + decodeString(11, 47, '\0').intern() + isResend + decodeString(2, 58, '\0').intern());
        }

        // The request is asynchronous. GeneratePinListener later calls onPinGenerated or onError,
        // and with isResend also starts SMS listening.
        MessagingApi.getProfileById(authKey, new GeneratePinListener(this, isResend));
    }

    /**
     * Validates the PIN by sending it to the server. If the PIN is valid, the callback method
     * onPinValidated is called.
     *
     * @param pin The PIN to be validated
     */
    public void validatePin(String pin) {

        // A null or empty PIN is reported through the callback rather than thrown, and no network
        // request is made.
        if (TextUtils.isEmpty(pin)) {
            ICException exception = new ICException(ICErrorCode.InvalidParameterValue, decodeString(19, 60, '\0').intern());

            if (FileLogger.isLoggable(LogCategory.ERROR)) {
                FileLogger.logThrowable(LogCategory.ERROR, decodeString(20, 0, '\0').intern(), decodeString(13, 79, '\0').intern(), exception);
            }
            this.authCallback.onError(exception);
            return;
        }
        if (FileLogger.isLoggable(LogCategory.DEBUG)) {
            FileLogger.log(LogCategory.DEBUG, decodeString(20, 0, '\0').intern(), decodeString(27, 20, '\ua0cb').intern() + this.authKey + decodeString(8, 92, '\0').intern() + decodeString(2, 58, '\0').intern());
        }

        MessagingApi.getProfileByKey(authKey, pin, new ResponseListener() {
            // Each decode call works on a clone of this array, so the field itself is never handed
            // to cryptBlock.
            private final int[] cipherKey = {};

            @Override
            public final void onResponse(Object o) {
                onResponse((JSONObject) o);
            }

            public final void onResponse(JSONObject object) {
                // Released first so the timer and SMS receiver stop whatever the outcome; any
                // answer to a validation ends listening.
                releaseResources();

                // A response without the code field yields -1, which falls through to the generic
                // error branch.
                int code = object.optInt(decode(new int[]{}, 4).intern(), -1);
                ICException exception = null;
                if (code == 0) {
                    if (FileLogger.isLoggable(LogCategory.DEBUG)) {
                        FileLogger.log(LogCategory.DEBUG, decode(new int[]{}, 20).intern(), decode(new int[]{}, 25).intern());
                    }
                    authCallback.onPinValidated();
                } else if (code == 8050) {
                    exception = new ICException(ICErrorCode.FeatureNotSupported, decode(new int[]{}, 53).intern());
                } else {
                    // Every other non-zero code becomes an ICRestException carrying the server
                    // code and its message text.
                    String message = object.optString(decode(new int[]{}, 11).intern());
                    exception = new ICRestException(code, message);
                }

                if (exception != null) {
                    if (FileLogger.isLoggable(LogCategory.ERROR)) {
                        FileLogger.logThrowable(LogCategory.ERROR, decode(new int[]{}, 20).intern(), decode(new int[]{}, 13).intern(), exception);
                    }
                    authCallback.onError(exception);
                }
            }

            @Override
            public final void onResponseError(NetworkResponseException ex) {
                // Network failures also stop listening before the error is reported.
                releaseResources();

                ICRestException error = new ICRestException(ex);
                if (FileLogger.isLoggable(LogCategory.ERROR)) {
                    FileLogger.logThrowable(LogCategory.ERROR, decode(new int[]{}, 20).intern(), decode(new int[]{}, 13).intern(), error);
                }
                authCallback.onError(error);
            }

            // Decodes an embedded string from pairs of ints holding four chars each.
            private String decode(int[] data, int length) {
                char[] block = new char[4];
                // Each pair of ints yields four chars, the high and low 16 bits of each int. For
                // example, four ints give eight chars: i=0 fills indices 0 to 3 and i=2 fills 4 to
                // 7. The data length must be even, and length trims the padding and must not
                // exceed twice the data length.
                char[] result = new char[data.length << 1];
                int[] key = cipherKey.clone();
                for (int i = 0; i < data.length; i += 2) {
                    block[0] = (char) (data[i] >> 16);
                    block[1] = (char) data[i];
                    block[2] = (char) (data[i + 1] >> 16);
                    block[3] = (char) data[i + 1];
                    CharBlockCipher.cryptBlock(block, key, false);
                    result[i << 1] = block[0];
                    result[(i << 1) + 1] = block[1];
                    result[(i << 1) + 2] = block[2];
                    result[(i << 1) + 3] = block[3];
                }
                return new String(result, 0, length);
            }
        });
    }

    /**
     * Stops listening for the PIN: cancels the timer and unregisters the SMS receiver.
     */
    public void stopListening() {
        releaseResources();
    }

    /**
     * Can be called more than once: the receiver is set to null after unregistering, so a second
     * call skips it and only cancels the timer again.
     */
    private void releaseResources() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (smsReceiver != null) {
            appContext.unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    // Creates the SMS receiver, asks for the SMS permission and starts the PIN timeout.
    static void startListening(ICUserAuthentication authentication) {
        // The receiver is created before the permission request so that registerSmsReceiver,
        // called from the permission callback, finds it set.
        authentication.smsReceiver = new SMSBroadcastReceiver(authentication);
        PermissionHelper.createRequest(authentication.appContext,
                new String[] {decodeString(30, 190, '\u3f46').intern()},
                103)
                .requestPermissions(new SmsPermissionCallback(authentication));
        // The timer starts at once, whatever the permission result. start() returns the timer
        // itself, which is kept so releaseResources can cancel it.
        authentication.timeoutTimer = new PinTimeoutTimer(authentication).start();
    }

    /**
     * Called only from SmsPermissionCallback after every requested permission is granted; the
     * filter admits a single action.
     */
    static void registerSmsReceiver(ICUserAuthentication authentication) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(decodeString(39, 220, '\u5336').intern());
        authentication.appContext.registerReceiver(authentication.smsReceiver, filter);
    }

    // Decodes an embedded string from the string table.
    static String decodeString(int length, int offset, char mask) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (stringTable[offset + i] ^ i * stringKey ^ mask);
        }
        return new String(chars);
    }
}
