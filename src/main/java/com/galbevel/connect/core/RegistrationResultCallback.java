/*
 * Handles the result of a registration request made through ProfileUpdater. On success it applies
 * the profile, fills in the app user id when the profile has none, and refreshes the session. It
 * then stores a fixed key/value pair, resets counters, passes any policy to PolicyManager and
 * fetches the profile. Finally it builds a Bundle holding the app user id. On failure it only
 * logs. The registration callback is told either way. Key and log texts come from decodeString,
 * and state and counter are recomputed from each other, staying in 0..127.
 */
package com.galbevel.connect.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.galbevel.connect.core.callbacks.ICRegistrationCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.appinfo.AppInfo;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.crypto.KeyValueStore;
import com.galbevel.connect.core.internal.policy.PolicyManager;
import com.galbevel.connect.core.internal.profile.ProfileUpdater;

import org.json.JSONObject;

final class RegistrationResultCallback
  implements ProfileUpdater.Callback2
{
  private static int state = 0;
  private static int counter = 1;
  private static int charOffset = 142;
  private ICDeviceProfile profile;
  private ProfileUpdater updater;
  private ICRegistrationCallback callback;

  RegistrationResultCallback(ICDeviceProfile profile, ProfileUpdater updater, ICRegistrationCallback callback)
  {
    this.profile = profile;
    this.updater = updater;
    this.callback = callback;
  }

  @Override
  public final void onResult(String appUserId, JSONObject policy, ICException e)
  {
    Bundle bundle = null;
    if (e == null)
    {
      IMIconnect.applyProfile(this.profile);
      // The server's id is used only when the applied profile carries none, so an id already on
      // the profile is kept.
      if (TextUtils.isEmpty(IMIconnect.getProfile().getAppUserId()))
      {
        IMIconnect.getProfile().setAppUser(appUserId, true);
        int i = counter + 53;
        state = i % 128;
        if (i % 2 != 0) {}
      }
      IMIconnect.refreshSession();
      IMIconnect.onRegistered();
      KeyValueStore.putString(decodeString(9, 249, "", 12).intern(), decodeString(3, 254, "", 4).intern());
      ConnectPreferenceKeys.resetCounters();
      // A null policy skips both the policy update and the profile fetch; the Bundle is still
      // built below.
      if (policy != null)
      {
        PolicyManager.getInstance().onUpdateReceived(policy);
        this.updater.fetchProfile(AppInfo.getContext(), this.profile);
      }
      bundle = new Bundle();
      bundle.putString(decodeString(11, 246, "", 14).intern(), appUserId);
      if (FileLogger.isLoggable(LogCategory.DEFAULT)) {
        FileLogger.log(LogCategory.DEFAULT, decodeString(1, 238, "", 10).intern(), decodeString(1, 223, "", 13).intern() + bundle.toString());
      }
    }
    else if (FileLogger.isLoggable(LogCategory.ERROR))
    {
      int i = state + 87;
      counter = i % 128;
      if (i % 2 == 0) {
        FileLogger.logThrowable(LogCategory.ERROR, decodeString(0, 17772, "", 111).intern(), decodeString(99, 7270, "", 69).intern(), e);
      } else {
        FileLogger.logThrowable(LogCategory.ERROR, decodeString(1, 238, "", 10).intern(), decodeString(7, 237, "", 10).intern(), e);
      }
    }
    // This runs on both paths. bundle stays null when e is set, so the registration callback must
    // accept a null Bundle.
    IMIconnect.notifyRegistration(this.callback, bundle, e);
    int i = counter + 49;
    state = i % 128;
    if (i % 2 != 0) {}
  }

  /**
   * Takes the first length characters of encoded and adds delta minus charOffset to each. It then
   * rotates them by rotation places and reverses them. For example, 'a' (97) with delta 249
   * becomes 97 + 249 - 142 = 204; char arithmetic wraps modulo 65536.
   */
  private static String decodeString(int rotation, int delta, String encoded, int length)
  {
    int index = 0;
    char[] chars = encoded.toCharArray();
    char[] shifted = new char[length];
    for (int position = 0; position < length; position++)
    {
      shifted[position] = (char) (chars[position] + delta);
      shifted[position] -= charOffset;
    }
    // Rotate the shifted characters to the right by the given amount
    if (rotation > 0)
    {
      char[] copy = new char[length];
      System.arraycopy(shifted, 0, copy, 0, length);
      // The first rotation characters move to the end and the rest move to the front. With length
      // 4 and rotation 1, abcd becomes bcda.
      System.arraycopy(copy, 0, shifted, length - rotation, rotation);
      System.arraycopy(copy, rotation, shifted, 0, length - rotation);
      int i = counter + 115;
      state = i % 128;
      if (i % 2 != 0) {}
    }
    char[] reversed = new char[length];
    int j = state + 1;
    counter = j % 128;
    if (j % 2 == 0) {}
    while (index < length)
    {
      // The mirror index length - index - 1 reverses the array, so bcda from the rotation step
      // comes out as adcb.
      reversed[index] = shifted[length - index - 1];
      index++;
    }
    return new String(reversed);
  }
}
