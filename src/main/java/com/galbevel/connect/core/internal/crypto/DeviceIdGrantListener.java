/*
 * Handles the outcome of a device-id permission request. It logs whether the permission was
 * granted and sets the static DeviceInfo.deviceId: "" on refusal, or
 * TelephonyManager.getDeviceId() when granted. It then hands that value to the callback. Because
 * deviceId is static, the most recent completed request decides what every DeviceInfo instance
 * reports.
 */
package com.galbevel.connect.core.internal.crypto;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.d.c.ModularMixer;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.permission.PermissionCallback;
import com.galbevel.connect.core.internal.permission.PermissionResult;

final class DeviceIdGrantListener implements PermissionCallback {
    /**
     * XORed into every output char produced by decode.
     */
    private static char MIX_KEY = '\u3cd2';
    private Context context;

    private DeviceInfo.Callback2<String> callback;

    DeviceIdGrantListener(Context context, DeviceInfo.Callback2<String> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onComplete(PermissionResult permissionResult) {
        if (FileLogger.canLog(LogCategory.DEVICE_INFO, true)) {
            FileLogger.log(LogCategory.DEVICE_INFO,
                    decode(0, '\u98ab', "", "", "\0\0\0\0").intern(),
                    decode(0, '\ua07a', "", "", "\0\0\0\0").intern() + permissionResult.isAllGranted());
        }
        // Refusal stores "" rather than null; org.json's put removes a key when given null, so ""
        // keeps the entry present in later payloads.
        if (!permissionResult.isAllGranted()) {
            DeviceInfo.deviceId = "";
        } else {
            // getDeviceId is reached only in the granted branch, after a system-service lookup
            // under a decoded name.
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(decode(-1816766509, '\u6603', "", "", "\0\0\0\0").intern());
            DeviceInfo.deviceId = telephonyManager.getDeviceId();
        }
        // Runs on both branches, so the chain continues whether or not the id was read.
        callback.onResult(DeviceInfo.deviceId);
    }

    // Decodes an encrypted string constant.
    private static String decode(int shift, char seed, String keyChars, String data, String state) {
        char[] stateChars = state.toCharArray();
        char[] dataChars = data.toCharArray();
        char[] keyStream = keyChars.toCharArray().clone();
        char[] stateCopy = stateChars.clone();
        keyStream[0] ^= seed;
        stateCopy[2] += (char) shift;
        int length = dataChars.length;
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            // The key and state arrays are advanced once per index before that index's output char
            // is computed.
            ModularMixer.mixStep(keyStream, stateCopy, i);
            out[i] = (char) (int) ((long) (dataChars[i] ^ keyStream[(i + 3) % 4]) ^ MIX_KEY);
        }
        return new String(out);
    }
}
