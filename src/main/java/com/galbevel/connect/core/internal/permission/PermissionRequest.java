/*
 * Checks a set of Android permissions and reports the outcome to a PermissionCallback as a
 * PermissionResult. requestPermissions first hands a grant-result array to
 * PermissionHelper.checkPermissions. When that returns false on Marshmallow or later, it asks
 * PermissionHelper to request the permissions and waits for a ResultReceiver on the main looper.
 * Otherwise it reports the checked array directly. The receiver reads the grants and names back
 * from its Bundle under keys built by decode, and stores the outcome in lastResult before calling
 * back.
 */
package com.galbevel.connect.core.internal.permission;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

/**
 * Simple class to help with requesting permissions, if required.
 *
 * <p>
 * If the SDK_INT is less than Marshmallow, the results of the permission check are reported as they are.
 */
public final class PermissionRequest {
    /**
     * Static, so these counters are shared by every instance; decode and the receiver overwrite
     * them with sums taken mod 128.
     */
    private static int opCounter = 0;
    private static int opState = 1;
    private static char[] encoded = {};
    private static long key = 8762125062273412123L;

    private Context context;
    private String[] permissions;
    private int requestCode;
    /**
     * Set only on the receiver path, never when results are reported directly.
     */
    PermissionResult lastResult;

    public PermissionRequest(Context context, String[] permissions, int requestCode) {
        this.context = context;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    public final void requestPermissions(final PermissionCallback callback) {
        // Sized to match permissions so each grant result lines up with the permission at the same
        // index.
        int[] grantResults = new int[permissions.length];
        if (!PermissionHelper.checkPermissions(context, permissions, grantResults)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionHelper.requestPermissions(context, permissions, requestCode,
                        new ResultReceiver(new Handler(Looper.getMainLooper())) {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData) {
                                super.onReceiveResult(resultCode, resultData);
                                // Bundle returns null for a missing key, so either array can reach
                                // PermissionResult as null.
                                int[] grantResults = resultData.getIntArray(decode(0, 14).intern());
                                String[] permissions = resultData.getStringArray(decode(14, 17).intern());
                                // Here the third argument is the receiver's resultCode, whereas
                                // the direct paths pass requestCode.
                                lastResult = new PermissionResult(permissions, grantResults, resultCode);
                                callback.onComplete(new PermissionResult(permissions, grantResults, resultCode));
                                int step = opCounter + 89;
                                opState = step % 128;
                                if (step % 2 == 0) {
                                    ((Object) null).hashCode();
                                }
                            }
                        });
            } else {
                // No runtime permission requests before Marshmallow, report the checked results
                callback.onComplete(new PermissionResult(permissions, grantResults, requestCode));
            }
        } else {
            callback.onComplete(new PermissionResult(permissions, grantResults, requestCode));
        }
    }

    /**
     * Builds a string of length chars from encoded starting at offset. On each pass the parity of
     * opState + 115 picks the formula, and that sum mod 128 is stored in opCounter.
     */
    private static String decode(int offset, int length) {
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int step = opState + 115;
            opCounter = step % 128;
            if (step % 2 != 0) {
                chars[index] = (char) (encoded[offset / index] % (index | key));
                index += 34;
                continue;
            }
            chars[index] = (char) (encoded[offset + index] ^ index * key);
            index++;
        }
        String result = new String(chars);
        int step = opState + 101;
        opCounter = step % 128;
        if (step % 2 != 0) {
            ((Object) null).hashCode();
        }
        return result;
    }
}
