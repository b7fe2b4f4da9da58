/*
 * Starts two profile flows. updateProfile builds a JSON payload from the profile's device id and
 * app user id, logs both at INFO level, and posts the payload through MessagingApi.postUserData,
 * which reports back to the caller's Callback2. updateProfile also creates the DeviceInfo held in
 * profileStore. fetchProfile has that DeviceInfo collect device information and hands the result
 * to a ProfileDataListener, which forwards it to the server. Because fetchProfile reads
 * profileStore, updateProfile must run first on the same instance, or fetchProfile throws
 * NullPointerException.
 */
package com.galbevel.connect.core.internal.profile;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galbevel.connect.core.ICDeviceProfile;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.DeviceInfo;
import com.galbevel.connect.core.internal.rest.MessagingApi;

import org.json.JSONObject;

public final class ProfileUpdater
{
    /**
     * Set only by updateProfile; fetchProfile depends on it being set.
     */
    private DeviceInfo profileStore;

    public interface Callback2
    {
        void onResult(String operation, JSONObject userService, ICException error);
    }

	public final void updateProfile(@NonNull Context context, @NonNull ICDeviceProfile profile, @NonNull Callback2 callback2) {
        profileStore = new DeviceInfo(context);

        JSONObject json = DeviceInfo.buildPayload(profile.getDeviceId(), profile.getAppUserId());

        if (FileLogger.canLog(LogCategory.INFO, true)) {
            FileLogger.log(LogCategory.INFO, decodeString((byte) 5, "", 14).intern(), new StringBuilder().append(decodeString((byte) 120, "", 47).intern()).append(profile.getDeviceId()).append(decodeString((byte) 53, "", 10).intern()).append(profile.getAppUserId()).toString());
        }
		MessagingApi.postUserData(json, callback2);
	}

    public final void fetchProfile(@NonNull Context context, @NonNull ICDeviceProfile profile)
    {
        profile.getDeviceId();
        profile.getAppUserId();
        profileStore.collectDeviceInfo(new ProfileDataListener(this, context, profile));
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decodeString(byte param, String text, int length) {
        // text is read in pairs placed on a grid that is modulus (6) columns wide: a char's row is
        // its value divided by 6, and its column is the value modulo 6.
        char[] arr = text.toCharArray();
        int multiplier = modulus;
        char[] table = keyTable;
        char[] result = new char[length];
        int i = 0;

        // For an odd length, the last char is handled alone by subtracting param, and the pair
        // loop covers the rest. Example: length 5 sets result[4] this way and then pairs positions
        // 0-1 and 2-3.
        if (length % 2 != 0) {
            length -= 1;
            result[length] = (char)(arr[length] - param);
        }

        if (length > 1) {
            for (i = 0; i < length; i += 2) {
                char s1 = arr[i];
                char s2 = arr[i + 1];
                // A pair of equal chars is only shifted by param and never looked up in the table.
                if (s1 == s2) {
                    result[i] = (char)(s1 - param);
                    result[i + 1] = (char)(s2 - param);
                } else {
                    int s1Row = s1 / multiplier;
                    int s1Col = s1 % multiplier;
                    int s2Row = s2 / multiplier;
                    int s2Col = s2 % multiplier;

                    // Same row: each column moves one place left, wrapping around; adding
                    // multiplier - 1 before the modulo keeps the index from going negative.
                    // Example: column 0 becomes (0+5)%6 = 5.
                    if (s1Row == s2Row) {
                        s1Col = (s1Col + multiplier - 1) % multiplier;
                        s2Col = (s2Col + multiplier - 1) % multiplier;
                        result[i] = table[s1Col + s1Row* multiplier];
                        result[i + 1] = table[s2Col + s2Row* multiplier];
                    } else if (s1Col == s2Col) {
                        s1Row = (s1Row + multiplier - 1) % multiplier;
                        s2Row = (s2Row + multiplier - 1) % multiplier;
                        result[i] = table[s1Row * multiplier + s1Col];
                        result[i + 1] = table[s2Row * multiplier + s2Col];
                    } else {
                        result[i] = table[s1Row * multiplier + s2Col];
                        result[i + 1] = table[s2Row * multiplier + s1Col];
                    }
                }
            }
        }
        return new String(result);
    }

    /**
     * Grid read by decodeString at index row * modulus + column.
     */
    private static char[] keyTable = { };

    /**
     * Grid width for decodeString; it is declared as a char but used as an int.
     */
    private static char modulus = 6;
}
