/*
 * Completes a create-thread request. An error body becomes an ICException for the callback;
 * otherwise two fields of a nested object in the response are copied into the thread JSON given at
 * construction, which is turned into an ICThread for the callback. A network failure gives the
 * callback an empty ICThread with an ICRestException. The static counters are shared by all
 * instances and decryptString, advanced on each call.
 */
package com.galbevel.connect.core.internal.rest;

import com.galbevel.connect.core.callbacks.ICCreateThreadCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.exception.ICRestException;
import com.galbevel.connect.core.messaging.ICThread;

import org.json.JSONException;
import org.json.JSONObject;

final class CreateThreadResponseListener implements ResponseListener
{
    /**
     * Each update keeps these counters in 0 to 127 by the remainder of 128; the code reads only
     * their parity.
     */
    private static int counterA = 0;
    private static int counterB = 1;
    private static long xorKey = -8340777630945588472L;
    
    private ICCreateThreadCallback callback;
    /**
     * The thread as sent in the request; a successful response writes into this same object before
     * it is converted.
     */
    private JSONObject threadJson;
    
    CreateThreadResponseListener(ICCreateThreadCallback callback, JSONObject threadJson) {
        super();
        this.callback = callback;
        this.threadJson = threadJson;
    }
    
    @Override
    public final void onResponse(Object result) {
        int j = counterB + 65;
        counterA = j % 128;
        if (j % 2 != 0) {
        }
        JSONObject object = (JSONObject) result;
        // An error body is checked first: the callback then gets a null thread and the converted
        // exception, and threadJson stays untouched.
        switch (MessagingApi.isErrorBody(object) ? 1 : 0) {
        case 1: {
            int a = counterA + 43;
            counterB = a % 128;
            if (a % 2 == 0) {
                ICException error = MessagingApi.toException(object);
                MessagingApi.setCreateThreadCallback(null, callback, error);
                // Throws NullPointerException on purpose
                ((CreateThreadResponseListener) null).superHashCode();
                return;
            }
            ICException error = MessagingApi.toException(object);
            MessagingApi.setCreateThreadCallback(null, callback, error);
            return;
        }
        default: {
            JSONObject server = object.optJSONObject(decryptString("").intern());
            try {
                // With no nested object, or an empty one (names() returns null when a JSONObject
                // has no keys), nothing is copied and the thread is built from the request JSON
                // alone.
                switch (server == null || server.names() == null ? 1 : 0) {
                case 1: {
                    int j2 = counterB + 119;
                    counterA = j2 % 128;
                    if (j2 % 2 != 0) {
                    }
                    break;
                }
                default: {
                    int i2 = counterA + 57;
                    counterB = i2 % 128;
                    if (i2 % 2 == 0) {
                    }
                    // optString yields an empty string for a missing key, so both fields are
                    // written even when the server left one out.
                    threadJson.put(decryptString("").intern(), server.optString(decryptString("").intern()));
                    threadJson.put(decryptString("").intern(), server.optString(decryptString("").intern()));
                }
                }
            } catch (JSONException e) {
                // A failed put is only printed; the callback below still runs with whatever was
                // copied so far.
                e.printStackTrace();
            }
            MessagingApi.setCreateThreadCallback(ICThread.fromJSON(this.threadJson), this.callback, null);
        }
        }
    }
    
    @Override
    public final void onResponseError(NetworkResponseException result) {
        // The callback gets a fresh empty ICThread rather than null, together with the wrapped
        // network error.
        MessagingApi.setCreateThreadCallback(new ICThread(), this.callback, new ICRestException(result));
        int j = counterB + 53;
        counterA = j % 128;
        if (j % 2 != 0) {
            int a = 3 / 0;
        }
    }
    
    // Decodes an obfuscated string constant: the first char is the per-string key
    private static String decryptString(String value) {
        int i = counterB + 121;
        counterA = i % 128;
        if (i % 2 != 0) {
        }
        char[] chars = value.toCharArray();
        char key = chars[0];
        // The result is one char shorter than the input, since index 0 serves only as the key and
        // char i is written to i - 1.
        char[] result = new char[chars.length - 1];
        int index = 1;
        while (true) {
            // Selector 45 ends the loop once every char after the key is handled; 33 falls to the
            // default branch, which handles the next one.
            switch (index < chars.length ? 33 : 45) {
            case 45: {
                return new String(result);
            }
            default: {
                result[index - 1] = (char) (chars[index] ^ index * key ^ xorKey);
                index++;
                int j = counterB + 55;
                counterA = j % 128;
                if (j % 2 != 0) {
                }
            }
            }
        }
    }
    
    /**
     * Returns Object's identity hash code through super, skipping any override in this class.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
