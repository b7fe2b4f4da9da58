/*
 * Writes error and debug lines to the Android log, always under the same tag.
 */
package com.ixnotec.logger;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class NLog {
    private static final String TAG = "Nuan";

    public static void e(String message) {
        // String.valueOf turns a null message into the text "null".
        Log.e(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
