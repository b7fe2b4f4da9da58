package com.galbevel.connect.core.internal.push;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Functionality for managing Google Play Services when using Push Notifications.
 */
public final class PlayServicesChecker {

    private static char[] encodedChars = new char[]{};

    /**
     * Listens to play services status error events
     */
    public interface AvailabilityErrorListener {
        /**
         * Called when a play services error has occurred
         *
         * @param googleAvailabilityStatusCode  status code of the failure (ex: outdated)
         */
        void onAvailabilityError(Context context, GoogleApiAvailability apiAvailability, int googleAvailabilityStatusCode);
    }

    private static List<AvailabilityErrorListener> listeners = new ArrayList<>();


    /**
     * Adds a listener of play services status errors
     */
    public static void registerListener(AvailabilityErrorListener listener) {
        listeners.add(listener);
    }

    /**
     * Checks that the device has a compatible version of Google Play Services
     *
     * @param context of caller
     * @return true if the device has a compatible version
     * @throws UnsupportedEncodingException if a log string cannot be decoded
     */
    public static boolean checkPlayServices(@NonNull Context context) throws UnsupportedEncodingException {
        int api = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        final boolean compatible = api == ConnectionResult.SUCCESS;
        if (!compatible
                && FileLogger.isLoggable(LogCategory.PLAY_SERVICES)) {
            FileLogger.log(LogCategory.PLAY_SERVICES, decodeString(true, new int[]{}, "").intern(),
                    decodeString(false, new int[]{}, "").intern()
                            + api);
        }
        return compatible;
    }


    /**
     * Notifies all of the listeners for the play services check of an availability error
     */
    public static void notifyAvailabilityError(Context context) {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        for (AvailabilityErrorListener listener : listeners) {
            listener.onAvailabilityError(context, GoogleApiAvailability.getInstance(), status);
        }
    }

    public static int getPlayServicesStatus(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    // Decodes a string from the encoded character table
    private static String decodeString(boolean reverse, int[] params, String flags) throws UnsupportedEncodingException {
        byte[] flagBytes = flags.getBytes("ISO-8859-1");
        int offset = params[0];
        int length = params[1];
        int shift = params[2];
        int rotation = params[3];
        char[] source = new char[length];
        System.arraycopy(encodedChars, offset, source, 0, length);
        char[] decoded;
        if (flagBytes != null) {
            decoded = new char[length];
            char previous = '\0';
            for (int index = 0; index < length; index++) {
                if (flagBytes[index] == 1) {
                    decoded[index] = (char) ((source[index] << 1) + 1 - previous);
                } else {
                    decoded[index] = (char) ((source[index] << 1) - previous);
                }
                previous = decoded[index];
            }
        } else {
            decoded = source;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            System.arraycopy(copy, 0, decoded, length - rotation, rotation);
            System.arraycopy(copy, rotation, decoded, 0, length - rotation);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            for (int index = 0; index < length; index++) {
                result[index] = decoded[length - index - 1];
            }
        } else {
            result = decoded;
        }
        if (shift > 0) {
            for (int index = 0; index < length; index++) {
                result[index] -= params[2];
            }
        }
        return new String(result);
    }

}
