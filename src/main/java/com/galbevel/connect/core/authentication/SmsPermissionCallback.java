/*
 * Receives the outcome of the SMS permission request made in ICUserAuthentication.startListening.
 * If every requested permission was granted, it registers the already created SMS receiver.
 * Otherwise it logs and reports a PermissionNotGranted error to the authentication's callback. No
 * branch here touches the timeout timer started alongside the request.
 */
package com.galbevel.connect.core.authentication;

import com.galbevel.connect.core.enums.ICErrorCode;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.permission.PermissionCallback;
import com.galbevel.connect.core.internal.permission.PermissionResult;
import com.d.c.CharBlockCipher;

final class SmsPermissionCallback implements PermissionCallback {
    private static int[] cipherKey = {};
    private ICUserAuthentication authentication;

    SmsPermissionCallback(ICUserAuthentication authentication) {
        this.authentication = authentication;
    }

    @Override
    public final void onComplete(PermissionResult result)
    {
        // Registration needs all requested permissions; a partial grant takes the error path.
        if (result.isAllGranted())
        {
            ICUserAuthentication.registerSmsReceiver(this.authentication);
            return;
        }
        ICException exception = new ICException(ICErrorCode.PermissionNotGranted, decode(new int[]{}, 44).intern());
        if (FileLogger.isLoggable(LogCategory.ERROR)) {
            FileLogger.logThrowable(LogCategory.ERROR, decode(new int[]{}, 20).intern(), decode(new int[]{}, 20).intern(), exception);
        }
        this.authentication.authCallback.onError(exception);
    }

    // Decodes an embedded string from pairs of ints holding four chars each.
    private static String decode(int[] data, int length) {
        char[] block = new char[4];
        // Two ints give four chars, so the buffer holds twice the data length; length then trims
        // it, and the data length must be even.
        char[] result = new char[data.length << 1];
        // The cipher works on a clone, so the static key array is never passed to cryptBlock
        // itself.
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
}
