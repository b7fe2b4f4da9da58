/*
 * Static entry points for Android runtime permissions. checkPermissions queries ContextCompat for
 * each permission and writes the codes into a result array, hasPermissions wraps it when the codes
 * are not needed, createRequest builds a PermissionRequest, and requestPermissions launches
 * PermissionActivity with the request code, the permissions and a ResultReceiver that later gets
 * the outcome. Intent extra keys come from the class's own decode helper.
 */
package com.galbevel.connect.core.internal.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;

import com.d.c.CharTeaDecipher;

public final class PermissionHelper {

    /**
     * Only constructs the PermissionRequest; nothing is checked or shown to the user here.
     */
    public static PermissionRequest createRequest(Context context, String[] permissions, int requestCode) {
        PermissionRequest result = new PermissionRequest(context, permissions, requestCode);
        int step = counterEven + 93;
        counterOdd = step % 128;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return result;
    }

    /**
     * Passes null results, so checkPermissions allocates a throwaway array; a null permission
     * array gives false.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        int step = counterEven + 125;
        counterOdd = step % 128;
        if (step % 2 == 0) ;
        boolean result = checkPermissions(context, permissions, null);
        step = counterEven + 91;
        counterOdd = step % 128;
        if (step % 2 == 0) {
            int quotient = 48 / 0;
        }
        return result;
    }

    /**
     * @param context Context
     * @param permissions List of permissions to check
     * @param results Results of checked permissions
     * @return True if all permissions granted
     */
    public static boolean checkPermissions(Context context, String[] permissions, int[] results) {
        // A null permission array returns false without touching results, while an empty array
        // returns true because the loop never runs.
        boolean result = false;
        int step = counterOdd + 47;
        counterEven = step % 128;
        if (step % 2 != 0) ;
        if (permissions != null) {
            // A supplied results array is filled in place and must be at least as long as
            // permissions.
            if (results == null) {
                step = counterEven + 105;
                counterOdd = step % 128;
                if (step % 2 == 0) {
                    results = new int[permissions.length];
                    int length = ((Object[]) null).length;
                } else {
                    results = new int[permissions.length];
                }

            }
            result = true;
            // Every permission is checked even after one fails, so results ends up fully filled:
            // for one granted and one denied permission it holds {0, -1} and the method returns
            // false.
            for (int i = 0; i < permissions.length; i++) {
                step = counterEven + 77;
                counterOdd = step % 128;
                results[i] = ContextCompat.checkSelfPermission(context, permissions[i]);
                if (step % 2 == 0) {
                    ((PermissionHelper) null).superHashCode();
                }
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    step = counterEven + 87;
                    counterOdd = step % 128;
                    result = false;
                }
                step = counterOdd + 61;
                counterEven = step % 128;
                if (step % 2 != 0) ;
            }
            return result;
        }
        step = counterEven + 115;
        counterOdd = step % 128;
        if (step % 2 == 0) {
            ((PermissionHelper) null).superHashCode();
        }
        return result;
    }

    public static void requestPermissions(Context context, String[] permissions, int requestCode, ResultReceiver resultReceiver) {
        // The three extra keys must match the ones PermissionActivity decodes in onCreate.
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(decode("").intern(), requestCode);
        intent.putExtra(decode("").intern(), permissions);
        intent.putExtra(decode("").intern(), resultReceiver);
        // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that is not an
        // Activity, such as a service or the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        int step = counterOdd + 93;
        counterEven = step % 128;
        if (step % 2 != 0) ;
    }

    // Obfuscation counters: counterEven stays even and counterOdd stays odd,
    // so the branches they guard are fixed.
    private static int counterEven = 0;
    private static int counterOdd = 1;
    /**
     * Keys for this class's decode helper, passed to CharTeaDecipher in first, second, third,
     * fourth order.
     */
    private static char secondKey = '\ufc50';
    private static char fourthKey = '\u11f4';
    private static char thirdKey = '\u96c3';
    private static char firstKey = '\ud66e';

    // Decodes an obfuscated string; the first decoded char holds the length.
    private static String decode(String encoded) {
        int step = counterOdd + 5;
        counterEven = step % 128;
        char[] decoded, input, block;
        if (step % 2 != 0) {
            input = encoded.toCharArray();
            decoded = new char[input.length];
            block = new char[2];
        } else {
            input = encoded.toCharArray();
            decoded = new char[input.length];
            block = new char[2];
        }
        // Same scheme as the other decode helpers: an even-length input deciphered in pairs, with
        // the first decoded char giving the result length.
        for (int index = 0; index < input.length; index += 2) {
            step = counterOdd + 79;
            counterEven = step % 128;
            if (step % 2 != 0) ;
            block[0] = input[index];
            block[1] = input[index + 1];
            CharTeaDecipher.decryptBlock(block, firstKey, secondKey, thirdKey, fourthKey);
            decoded[index] = block[0];
            decoded[index + 1] = block[1];
        }
        return new String(decoded, 1, decoded[0]);
    }

    /**
     * Returns the hash code inherited from Object.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
