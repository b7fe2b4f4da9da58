/*
 * Counts down a fixed period after SMS listening starts. If ICUserAuthentication.releaseResources
 * does not cancel it first, it reports a GeneratePinTimeout error to the authentication's
 * callback. Ticks do nothing; only the finish has an effect.
 */
package com.galbevel.connect.core.authentication;

import android.os.CountDownTimer;

import com.galbevel.connect.core.enums.ICErrorCode;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.d.c.CharPermutation;

final class PinTimeoutTimer extends CountDownTimer {
    private static long decodeKey = 3631628205350684874L;
    private ICUserAuthentication authentication;

    // Runs for three minutes, ticking every second.
    PinTimeoutTimer(ICUserAuthentication authentication) {
        super(180000L, 1000L);
        this.authentication = authentication;
    }

    @Override
    public final void onFinish()
    {
        ICException exception = new ICException(ICErrorCode.GeneratePinTimeout, decode("").intern());
        if (FileLogger.isLoggable(LogCategory.ERROR)) {
            FileLogger.logThrowable(LogCategory.ERROR, decode("").intern(), decode("").intern(), exception);
        }
        this.authentication.authCallback.onError(exception);
    }

    // Decodes an embedded string; the first four chars of the permuted input are the key block.
    private static String decode(String source) {
        char[] chars = source.toCharArray();
        // After permutation the first four chars act as a key block. Each later char at index i is
        // XORed with key char i % 4 and with (i - 4) times decodeKey, keeping only the low 16
        // bits. For example, index 4 has a zero key term, so it becomes decoded[4] XOR decoded[0].
        // The input needs at least four chars, and the key block is dropped from the returned
        // string.
        char[] decoded = CharPermutation.permute(decodeKey, chars);
        for (int i = 4; i < decoded.length; i++) {
            decoded[i] = (char) (int) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * decodeKey);
        }
        return new String(decoded, 4, decoded.length - 4);
    }

    @Override
    public final void onTick(long millisUntilFinished) {}
}
