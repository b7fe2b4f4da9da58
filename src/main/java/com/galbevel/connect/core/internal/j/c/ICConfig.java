/*
 * Sends a message to Android logcat at a priority chosen from the setServerDomain level. Tag and
 * message both pass through getString.values first; one level is dropped and any unmatched level
 * is logged as verbose.
 */
package com.galbevel.connect.core.internal.j.c;

import android.util.Log;

import com.galbevel.connect.core.internal.m.getString;

public final class ICConfig implements values {
    public ICConfig() {
    }

    @Override
    public final void ICConfig(setServerDomain level, String tag, String message) {
        // Both strings are converted before the switch, so even the dropped level pays for the
        // conversion.
        String logTag = getString.values(tag);
        String logMessage = getString.values(message);
        switch(level) {
            case ICConfig:
                Log.d(logTag, logMessage);
                break;
            case setServerDomain_3:
                Log.i(logTag, logMessage);
                break;
            case valueOf:
                Log.w(logTag, logMessage);
                break;
            case values:
                Log.e(logTag, logMessage);
                break;
            case getServerDomain:
                // this level is not written to logcat
                break;
            default:
                Log.v(logTag, logMessage);
                break;
        }

    }
}
