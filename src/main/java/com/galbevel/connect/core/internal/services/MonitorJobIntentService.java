/*
 * Runs as a background job that, when a guarded check passes, makes a call with two decoded
 * strings, calls two logging-class methods with false, sets up a shared instance from the
 * application context if none exists, and then calls values() on the current config if there is
 * one.
 */
package com.galbevel.connect.core.internal.services;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.galbevel.connect.core.internal.i.valueOf;
import com.galbevel.connect.core.internal.j.c.setServerDomain;
import com.galbevel.connect.core.internal.j.getServerDomain;
import com.galbevel.connect.core.internal.m.ICLogger;

public class MonitorJobIntentService extends JobIntentService {
    private static long cipherKey = -1214823408608779054L;

    @Override
    protected void onHandleWork(Intent intent) {
        // Only when this check returns true does the two-string call run; onDestroy repeats the
        // same guarded call.
        if (getServerDomain.getServerDomain(setServerDomain.ICConfig, true)) {
            getServerDomain.getServerDomain(setServerDomain.ICConfig, decode("").intern(), decode("").intern());
        }

        ICLogger.getDeviceId(false);
        ICLogger.ICConstants(false);
        // Setup happens only while nothing is set, so later runs keep the first instance.
        if (valueOf.setServerDomain() == null)
            valueOf.setServerDomain(getApplicationContext());

        ICConfig config = ICConfig.getServerDomain();
        // A null config simply skips values().
        if (config != null) {
            config.values();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getServerDomain.getServerDomain(setServerDomain.ICConfig, true)) {
            getServerDomain.getServerDomain(setServerDomain.ICConfig, decode("").intern(), decode("").intern());
        }
    }

    // Decodes an obfuscated string constant; the first four characters are the seed.
    private static String decode(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] decoded = com.b.e.setServerDomain.setServerDomain(cipherKey, chars);
        // Index i mixes with decoded[i % 4] and (i - 4) * cipherKey, truncated to a char; for i =
        // 5 that is decoded[1] and cipherKey itself.
        for (int i = 4; i < decoded.length; i++) {
            decoded[i] = (char) (int) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * cipherKey);
        }
        // Only the characters after the leading four are returned.
        return new String(decoded, 4, decoded.length - 4);
    }
}
