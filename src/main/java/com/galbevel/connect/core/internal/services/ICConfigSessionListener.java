/*
 * Listener with two hooks, each of which may send one profile update under values.values. valueOf
 * checks setGuest.getServerDomain, then setGuest.setServerDomain against ICLogger.setInt(), then
 * ICLogger.remove(). If all pass, it calls ICLogger.getDeviceId(true) and updates with an
 * ICConfig$2$4 callback. ICConfig runs the same kind of checks with ICLogger.getBoolean(). It then
 * calls ICLogger.ICConstants(true) and updates with ICConfigBackgroundCallback, which calls
 * ICConstants(false) when the update completes. Each string comes from decode, which unpacks int
 * pairs into four-char blocks.
 */
package com.galbevel.connect.core.internal.services;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewConfiguration;

import com.galbevel.connect.core.internal.c.values;
import com.galbevel.connect.core.internal.m.ICLogger;
import com.galbevel.connect.core.internal.m.setGuest;
import com.galbevel.connect.core.internal.monitoring.setServerDomain;

final class ICConfigSessionListener implements setServerDomain.valueOf {
    private static int[] cipherKey = {};
    final ICConfig config;

    ICConfigSessionListener(ICConfig config) {
        this.config = config;
    }

    @Override
    public final void valueOf() {
        // Drawable.resolveOpacity(0, 0) returns 0 because both opacities are equal, so the length
        // passed here is 1.
        decode(new int[]{702031171, -1310346459}, 1 - Drawable.resolveOpacity(0, 0)).intern();
        if (setGuest.getServerDomain(ICConfig.getAppContext(config), values.values) && !setGuest.setServerDomain(ICLogger.setInt(),
                decode(new int[]{702031171, -1310346459}, (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 1).intern()) && !ICLogger.remove()) {
            ICLogger.getDeviceId(true);
            // Color.blue(0) is 0, so this decode also asks for 1 char.
            ICConfig.updateProfileData(config, values.values,
                    decode(new int[]{702031171, -1310346459}, 1 - Color.blue(0)).intern(), new ICConfig$2$4(this));
        }
    }

    @Override
    public final void ICConfig() {
        if (setGuest.getServerDomain(ICConfig.getAppContext(config), values.values)) {
            decode(new int[]{1997456296, 280862572}, 1 - (ViewConfiguration.getTapTimeout() >> 16)).intern();
            if (!setGuest.setServerDomain(ICLogger.setInt(),
                    decode(new int[]{1997456296, 280862572}, 1 - View.MeasureSpec.getMode(0)).intern()) && !ICLogger.getBoolean()) {
                // This is set before the update is sent. ICConfigBackgroundCallback calls
                // ICConstants(false) once the update completes, whether it succeeds or fails.
                ICLogger.ICConstants(true);
                // Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216. Adding 16777217 gives a
                // length of 1.
                ICConfig.updateProfileData(config, values.values,
                        decode(new int[]{1997456296, 280862572}, Color.rgb(0, 0, 0) + 16777217).intern(),
                        new ICConfigBackgroundCallback());
            }
        }
    }

    // Decodes an obfuscated string constant, two packed ints per four characters.
    private static String decode(int[] data, int length) {
        char[] block = new char[4];
        // Each int yields two chars, so 2 ints give 4 chars.
        char[] decoded = new char[data.length << 1];
        // com.b.e.values.values receives a clone, so anything it writes into the key stays out of
        // cipherKey.
        int[] key = cipherKey.clone();
        for (int i = 0; i < data.length; i += 2) {
            int first = data[i];
            // The high 16 bits of the first int become block[0] and its low 16 bits become
            // block[1]. The second int fills block[2] and block[3] the same way.
            block[0] = (char) (first >> 16);
            block[1] = (char) first;
            int second = data[i + 1];
            block[2] = (char) (second >> 16);
            block[3] = (char) second;
            com.b.e.values.values(block, key, false);
            // For the pair that starts at i = 2, the output position is 4.
            int position = i << 1;
            decoded[position] = block[0];
            decoded[position + 1] = block[1];
            decoded[position + 2] = block[2];
            decoded[position + 3] = block[3];
        }
        // The length argument must not exceed data.length * 2, or the String constructor throws.
        return new String(decoded, 0, length);
    }
}
