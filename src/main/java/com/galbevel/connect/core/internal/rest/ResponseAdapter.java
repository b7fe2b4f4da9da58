/*
 * Adapts Volley's success and error callbacks to a ResponseListener, first writing the result or
 * failure details to FileLogger when the RESPONSE or ERROR category allows it. Successes are
 * passed on unchanged, and failures are wrapped in a NetworkResponseException. A null listener
 * only skips the forwarding, not the logging. Static counters, shared by every instance and by
 * decryptString, are rewritten on each call. Their parity picks between branches, and
 * decryptString builds the log labels from constant arguments.
 */
package com.galbevel.connect.core.internal.rest;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.d.c.ModularMixer;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;

/**
 * One instance serves as both listeners of a single request and keeps the listener it was built
 * with.
 */
final class ResponseAdapter<T> implements Response.ErrorListener, Response.Listener<T>
{
    /**
     * Each update sets one counter to the other plus a constant, modulo 128. Example: with
     * counterB at 1, onResponse computes 1 + 57 = 58, stores 58 in counterA, and takes the even
     * branch.
     */
    private static int counterA = 0;
    private static int counterB = 1;
    /**
     * XORed into every output char of decryptString, together with one key char.
     */
    private static char key = '\ua29c';
    
    private ResponseListener<T> callback;
    
    /**
     * The callback may be null, and both handlers check for that before forwarding.
     */
    public ResponseAdapter(ResponseListener<T> callback) {
        super();
        this.callback = callback;
    }
    
    @Override
    public final void onResponse(T result) {
        byte i;
        int j = counterB + 57;
        counterA = j % 128;
        if (j % 2 != 0) {
            i = 20;
        } else {
            i = 4;
        }
        // Both arms log the same way, so the parity only changes which path runs.
        switch (i) {
        case 20:
            if (FileLogger.canLog(LogCategory.RESPONSE, true)) {
                // toString is called on the result, so it must be non-null whenever RESPONSE
                // logging is enabled.
                FileLogger.log(LogCategory.RESPONSE, decryptString(0, '\u546f', "", "", "\0\0\0\0").intern(), result.toString());
            }
            break;
        default:
            if (FileLogger.canLog(LogCategory.RESPONSE, true)) {
                FileLogger.log(LogCategory.RESPONSE, decryptString(0, '\u546f', "", "", "\0\0\0\0").intern(), result.toString());
            }
        }
        // Returns after logging when there is no listener.
        switch (this.callback == null ? 1 : 0) {
        case 1:
            return;
        default:
            int k = counterB + 67;
            counterA = k % 128;
            if (k % 2 != 0) {
            }
            this.callback.onResponse(result);
        }
    }
    
    @Override
    public final void onErrorResponse(VolleyError failure) {
        byte i;
        int j = counterB + 113;
        counterA = j % 128;
        if (j % 2 != 0) {
            i = 0;
        } else {
            i = 1;
        }
        boolean loggable;
        // Both arms make the same canLog query.
        switch (i) {
        case 1:
            loggable = FileLogger.canLog(LogCategory.ERROR, true);
            break;
        default:
            loggable = FileLogger.canLog(LogCategory.ERROR, true);
        }
        if (loggable) {
            int a = counterA + 89;
            counterB = a % 128;
            // The parity of counterA + 89 chooses the first decryptString argument, 1 or 0, for
            // the label.
            if (a % 2 == 0) {
                FileLogger.log(LogCategory.ERROR, decryptString(1, '\u546f', "", "", "\0\0\0\0").intern(), failure.toString());
            } else {
                FileLogger.log(LogCategory.ERROR, decryptString(0, '\u546f', "", "", "\0\0\0\0").intern(), failure.toString());
            }
            // Volley leaves this null when the failure came without an HTTP response, so the
            // status, body and headers are logged only when one exists.
            NetworkResponse result = failure.networkResponse;
            if (result != null) {
                FileLogger.log(LogCategory.ERROR, decryptString(0, '\u546f', "", "", "\0\0\0\0").intern(), new StringBuilder().append(decryptString(1141086394, '\u3ee6', "", "", "\0\0\0\0").intern()).append(result.statusCode).toString());
                // The body bytes are turned into text with the platform default charset.
                FileLogger.log(LogCategory.ERROR, decryptString(0, '\u546f', "", "", "\0\0\0\0").intern(), new StringBuilder().append(decryptString(-865083684, '\0', "", "", "\0\0\0\0").intern()).append(new String(result.data)).toString());
                FileLogger.log(LogCategory.ERROR, decryptString(0, '\u546f', "", "", "\0\0\0\0").intern(), new StringBuilder().append(decryptString(0, '\u8dc6', "", "", "\0\0\0\0").intern()).append(result.headers).toString());
            }
        }
        // The wrapping and forwarding happen whether or not anything was logged.
        if (this.callback != null)
            this.callback.onResponseError(new NetworkResponseException(failure));
    }
    
    // Decodes an obfuscated string constant; the key and nonce chars are remixed by u2cf for every output char
    private static String decryptString(int nonceAdjust, char keySeed, String keyState, String encoded, String nonce) {
        int start = counterA + 17;
        counterB = start % 128;
        if (start % 2 == 0) {
        }
        char[] nonceSource = nonce.toCharArray();
        char[] encodedChars = encoded.toCharArray();
        char[] keyChars = keyState.toCharArray().clone();
        char[] nonceChars = nonceSource.clone();
        // The key needs at least one char and the nonce at least three, since indexes 0 and 2 are
        // written here.
        keyChars[0] ^= keySeed;
        nonceChars[2] += (char) nonceAdjust;
        int length = encodedChars.length;
        char[] decoded = new char[length];
        int i = 0;
        while (true) {
            int hasMore;
            if (i < length) {
                hasMore = 1;
            }
            else {
                hasMore = 0;
            }
            switch (hasMore) {
                case 1: {
                    ModularMixer.mixStep(keyChars, nonceChars, i);
                    // The key char used rotates with i. For example, i = 0 reads keyChars[3] and i
                    // = 1 reads keyChars[0], so the key needs four chars.
                    decoded[i] = ((char)(encodedChars[i] ^ keyChars[(i + 3) % 4] ^ key));
                    i++;
                    int step = counterA + 21;
                    counterB = step % 128;
                    if (step % 2 == 0) {
                    }
                    continue;
                }
            }
                break;
        }
        String text = new String(decoded);
        int tail = counterA + 97;
        counterB = tail % 128;
        switch (tail % 2 == 0 ? 1 : 0) {
            case 1: {
                // Throws NullPointerException on purpose
                int size = ((Object[]) null).length;
                break;
            }
            default: {
                break;
            }
        }
        return text;
    }
}
