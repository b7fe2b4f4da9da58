/*
 * Turns the outcome of an accounts permission request into two joined account strings on a shared
 * DeviceInfo instance, then passes the account-name string to the next callback. The email string
 * holds only account names that match Android's email pattern. The name string holds type, a
 * separator and name for every account. The callback runs whether or not the permission was
 * granted, so the collection chain always moves on. On refusal it hands on whatever accountNames
 * already held, which collectDeviceInfo sets to "" before making the request.
 */
package com.galbevel.connect.core.internal.crypto;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Patterns;

import com.d.c.ModularMixer;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.permission.PermissionCallback;
import com.galbevel.connect.core.internal.permission.PermissionResult;

import java.util.regex.Pattern;

final class AccountsGrantListener implements PermissionCallback {
    /**
     * XORed into every output char in decode; only its low 16 bits matter because the result is
     * cast to char.
     */
    private static int MIX_KEY = 13055190;
    /**
     * Instance whose context is used to reach AccountManager and whose accountEmails and
     * accountNames fields this listener overwrites; collectDeviceInfo's final callback reads them
     * later.
     */
    private DeviceInfo deviceInfo;
    private DeviceInfo.Callback2<String> callback;

    AccountsGrantListener(DeviceInfo deviceInfo, DeviceInfo.Callback2<String> callback) {
        this.deviceInfo = deviceInfo;
        this.callback = callback;
    }

    @Override
    public final void onComplete(PermissionResult permissionResult) {
        // Accounts are read only when every requested permission was granted; otherwise the fields
        // keep their earlier values.
        if (permissionResult.isAllGranted()) {
            final Pattern patternEmail = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(deviceInfo.context).getAccounts();
            StringBuilder sb = new StringBuilder();
            StringBuilder email = new StringBuilder();
            for (Account account : accounts) {
                // An email-shaped name is added here and again to the name string below, so one
                // account can appear in both results.
                if (patternEmail.matcher(account.name).matches()) {
                    // The separator goes only before the second and later entries, so two matches
                    // give "first<sep>second" with nothing in front.
                    if (email.length() > 0) {
                        email.append(decode(631289358, '\u50aa', "", "", "\0\0\0\0").intern());
                    }
                    email.append(account.name);
                }
                if (sb.length() > 0) {
                    sb.append(decode(631289358, '\u50aa', "", "", "\0\0\0\0").intern());
                }
                sb.append(account.type);
                sb.append(decode(-1146386524, '\ud506', "", "", "\0\0\0\0").intern());
                sb.append(account.name);
            }
            // Every match of a decoded regular expression is removed from both joined strings
            // before they are stored.
            deviceInfo.accountEmails = email.toString().replaceAll(decode(0, '\0', "", "", "\0\0\0\0").intern(), "");
            deviceInfo.accountNames = sb.toString().replaceAll(decode(0, '\0', "", "", "\0\0\0\0").intern(), "");

            if (FileLogger.canLog(LogCategory.DEVICE_INFO, true)) {
                FileLogger.log(LogCategory.DEVICE_INFO,
                        decode(0, '\u1212', "", "", "\0\0\0\0").intern(),
                        decode(1894230489, '\u4fdb', "", "", "\0\0\0\0").intern() + deviceInfo.accountEmails
                                + decode(0, '\0', "", "", "\0\0\0\0").intern() + deviceInfo.accountNames);
            }

        }
        // Sits outside the grant check so the next step of the chain starts on both outcomes.
        callback.onResult(deviceInfo.accountNames);
    }

    // Decodes an encrypted string constant.
    private static String decode(int shift, char seed, String keyChars, String data, String state) {
        char[] stateChars = state.toCharArray();
        char[] dataChars = data.toCharArray();
        char[] keyStream = keyChars.toCharArray().clone();
        char[] stateCopy = stateChars.clone();
        // The seed changes only the first key char, and the shift changes only the third state
        // char, before any output is produced.
        keyStream[0] ^= seed;
        stateCopy[2] += (char) shift;
        int length = dataChars.length;
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            // Called once per output index, before that index's char is computed.
            ModularMixer.mixStep(keyStream, stateCopy, i);
            // Output char i is the data char XOR key char (i+3)%4 XOR MIX_KEY, so index 0 uses key
            // char 3 and index 1 uses key char 0.
            out[i] = (char) (int) ((long) (dataChars[i] ^ keyStream[(i + 3) % 4]) ^ MIX_KEY);
        }
        return new String(out);
    }
}
