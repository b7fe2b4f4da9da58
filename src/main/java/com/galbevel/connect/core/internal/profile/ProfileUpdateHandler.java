/*
 * Handles the server reply to a profile update started by ProfileDataListener. On success it only
 * logs at INFO level. On failure it saves the JSON payload in ConnectDatabase under the profile's
 * app user id and logs the error at ERROR level. Log texts and the database key come from
 * decodeString, which builds strings from keyTable using a four-int parameter array.
 */
package com.galbevel.connect.core.internal.profile;

import android.os.Bundle;

import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectDatabase;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

final class ProfileUpdateHandler implements ICUpdateProfileDataCallback
{

    private ProfileDataListener owner;
    private JSONObject data;

    ProfileUpdateHandler(ProfileDataListener listener, JSONObject data) {
        owner = listener;
        this.data = data;
    }

    @Override
    public final void onUpdateComplete(Bundle serverResponse, ICException error) {
        if (error == null) {
            if (FileLogger.canLog(LogCategory.INFO, true)) {
                FileLogger.log(LogCategory.INFO, decodeString(new int[]{ }, "", false).intern(), decodeString(new int[]{ }, "", false).intern());
            }
        } else {
            // Stores the payload as a string, tied to the profile's app user id, in the database
            // instance for the owner's context.
            ConnectDatabase.getInstance(owner.context).saveEntry(decodeString(new int[]{ }, "", true).intern(), data.toString(), owner.profile.getAppUserId());

            if (FileLogger.canLog(LogCategory.ERROR, true)) {
                FileLogger.log(LogCategory.ERROR, decodeString(new int[]{ }, "", false).intern(), new StringBuilder().append(decodeString(new int[]{ }, "", true).intern()).append(error.toString()).toString());
            }
        }
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decodeString(int[] flags, String data, boolean flag) {
        byte[] input;
        try {
            input = data.getBytes("");
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }

        // flags holds, in order: a start offset into keyTable, the output length, a value
        // subtracted from each char, and a rotation count.
        int sum = flags[0];
        int row = flags[1];
        int diff = flags[2];
        int rounds = flags[3];

        char[] table = keyTable;
        char[] cipher = new char[row];

        // Takes row chars of keyTable, starting at offset sum, as the working array.
        System.arraycopy(table, sum, cipher, 0, row);

        // Each char becomes twice the table char minus the previous result, plus one where the
        // matching input byte is 1, so each output depends on all earlier ones. Example: cipher
        // {3,5} with input {1,0} gives 6+1-0=7, then 10-7=3.
        if (input != null) {
            char[] temp = new char[row];
            char prev = 0;
            for (int i = 0; i < row; i++) {
                if (input[i] == 1) {
                    temp[i] = (char) ((cipher[i] << 1) + 1 - prev);
                } else {
                    temp[i] = (char) ((cipher[i] << 1) - prev);
                }
                prev = temp[i];
            }
            cipher = temp;
        }

        // Rotates left by rounds, so the first rounds chars move to the end. Example: row 5 and
        // rounds 2 turn abcde into cdeab.
        if (rounds > 0) {
            char[] temp = new char[row];
            System.arraycopy(cipher, 0, temp, 0, row);

            System.arraycopy(temp, 0, cipher, row - rounds, rounds);
            System.arraycopy(temp, rounds, cipher, 0, row - rounds);
        }

        // flag reverses the whole array.
        if (flag) {
            char[] temp = new char[row];
            for (int i = 0; i < row; i++) {
                temp[i] = cipher[row - i - 1];
            }
            cipher = temp;
        }

        if (diff > 0) {
            for (int i = 0; i < row; i++) {
                // Subtracts flags[2], the same value as diff, from every char.
                cipher[i] -= flags[2];
            }
        }

        return new String(cipher);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Source table shared by every call, sliced by flags[0] and flags[1].
     */
    private static char[] keyTable = { };

}
