/*
 * Runs when a profile-data update completes. On error it only logs. On success it wipes local SDK
 * state: the message store, queued monitoring reports, topic subscriptions, geofence state, stored
 * identifiers and preferences, and the policy scheduler and its state, and it clears the applied
 * profile. Either way it then reports to the registration callback through
 * IMIconnect.notifyRegistration. Log texts and a stored key/value pair come from decode, which
 * reads the static table and shift fields.
 */
package com.galbevel.connect.core;

import android.os.Bundle;

import com.galbevel.connect.core.callbacks.ICRegistrationCallback;
import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.appinfo.AppInfo;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.crypto.MonitoringReporter;
import com.galbevel.connect.core.internal.crypto.KeyValueStore;
import com.galbevel.connect.core.internal.geofence.GeofenceHelper;
import com.galbevel.connect.core.internal.policy.PolicyManager;
import com.galbevel.connect.core.internal.push.PushTopicSubscriber;
import com.galbevel.connect.core.messaging.ICMessaging;
import com.galbevel.connect.core.messaging.store.ICMessageStore;

final class ClearProfileCallback
  implements ICUpdateProfileDataCallback
{
  /**
   * counterA and counterB are recomputed from each other on each pass and kept in 0..127 by the %
   * 128. For example, counterB 1 gives 1 + 73 = 74, so counterA becomes 74.
   */
  private static int counterA = 0;
  private static int counterB = 1;
  private static char[] table = {};
  private static int shift = 281;
  /**
   * With decodeFromBytes true, decode takes the byte branch and returns from it.
   */
  private static boolean decodeFromBytes = true;
  private static boolean decodeFromChars = true;
  /**
   * This callback is given at construction and hears the outcome once per onUpdateComplete.
   */
  private ICRegistrationCallback callback;

  ClearProfileCallback(ICRegistrationCallback callback)
  {
    this.callback = callback;
  }

  @Override
  public final void onUpdateComplete(Bundle bundle, ICException e)
  {
    int i = counterB + 73;
    counterA = i % 128;
    if (i % 2 != 0) {
      int trap = 93 / 0;
    }
    // A non-null e means the update failed. No local state is touched then, but the caller is
    // still told at the end.
    if (e != null)
    {
      if (FileLogger.isLoggable(LogCategory.ERROR)) {
        FileLogger.logThrowable(LogCategory.ERROR, decode("").intern(), decode("").intern(), e);
      }
    }
    else
    {
      ICMessageStore messageStore = ICMessaging.getMessageStore();
      // getMessageStore can return null. The deletion is then skipped, and the rest of the reset
      // still runs.
      if (messageStore != null)
      {
        int j = counterA + 71;
        counterB = j % 128;
        if (j % 2 == 0) {}
        messageStore.deleteAll();
      }
      // Queued monitoring reports are flushed before the stored app key, push token, endpoint and
      // device id below are set to null.
      MonitoringReporter.sendQueued();
      PushTopicSubscriber.unsubscribeFromTopics();
      GeofenceHelper.resetState();
      ConnectPreferenceKeys.setAppKey(null);
      ConnectPreferenceKeys.setPushToken(null);
      ConnectPreferenceKeys.setEndpoint(null);
      ConnectPreferenceKeys.setDeviceId(null);
      // After the four identifiers are nulled, the preference store is initialised with the app
      // context and then cleared in full. Values not set individually above are removed too.
      ConnectPreferenceKeys.initialize(AppInfo.getContext());
      AppInfo.getContext();
      ConnectPreferenceKeys.clearAll();
      PushTopicSubscriber.clearStoredValue();
      ConnectPreferenceKeys.setSandboxMode(false);
      KeyValueStore.putString(decode("").intern(), decode("").intern());
      ConnectPreferenceKeys.setTimeZone(null);
      // The scheduler is stopped before its state is reset, so it is no longer running when the
      // state is cleared.
      PolicyManager.getInstance().stopScheduler();
      PolicyManager.getInstance().getState().reset();
      // Passing null clears the profile that RegistrationResultCallback applies on a successful
      // registration.
      IMIconnect.applyProfile(null);
      if (FileLogger.isLoggable(LogCategory.DEFAULT))
      {
        int j = counterA + 119;
        counterB = j % 128;
        if (j % 2 == 0) {}
        FileLogger.log(LogCategory.DEFAULT, decode("").intern(), decode("").intern());
      }
    }
    // This runs on both paths. On success the callback gets an empty Bundle and a null exception;
    // on failure it gets an empty Bundle and the error.
    IMIconnect.notifyRegistration(this.callback, new Bundle(), e);
  }

  /**
   * Builds a string from the bytes of encoded. In the byte branch each output character is the
   * table entry picked by the byte at the mirrored position, minus shift. Anything thrown inside
   * is passed to sneakyThrow and reaches the caller unwrapped.
   */
  private static String decode(String encoded)
  {
    try
    {
      int index = 0;
      byte[] bytes = encoded.getBytes("");
      char[] chars = table;
      int delta = shift;
      String result;
      if (decodeFromBytes)
      {
        int i = counterB + 69;
        counterA = i % 128;
        char[] decoded;
        int length;
        int position;
        if (i % 2 != 0) {
          length = bytes.length;
          decoded = new char[length];
          position = 1;
        } else {
          length = bytes.length;
          decoded = new char[length];
          position = 0;
        }
        while (position < length) {
          int j = counterA + 51;
          counterB = j % 128;
          if (j % 2 == 0) {
            decoded[position] = (char) (chars[bytes[length << 1 >>> position] + 2] << delta);
            position += 58;
          } else {
            decoded[position] = (char) (chars[bytes[length - 1 - position] + 127] - delta);
            position++;
          }
        }
        result = new String(decoded);
        int k = counterA + 57;
        counterB = k % 128;
        if (k % 2 == 0) {}
        return result;
      }
      if (decodeFromChars)
      {
        int i = counterA + 9;
        counterB = i % 128;
        if (i % 2 == 0) {}
        int length = ((Object[]) null).length;
        char[] decoded = new char[length];
        while (index < length) {
          decoded[index] = (char) (chars[((char[]) null)[length - 1 - index] - 127] - delta);
          index++;
          int j = counterB + 45;
          counterA = j % 128;
          if (j % 2 != 0) {}
        }
        result = new String(decoded);
      }
      else
      {
        int length = ((Object[]) null).length;
        char[] decoded = new char[length];
        for (; index < length; index++) {
          decoded[index] = (char) (chars[((int[]) null)[length - 1 - index] - 127] - delta);
        }
        result = new String(decoded);
      }
      return result;
    }
    catch (Throwable thrown)
    {
      // sneakyThrow never returns. The throw keyword only tells the compiler that this path ends
      // here.
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows any throwable, checked or not, without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // Erasure makes this cast a no-op at run time, so the original throwable, checked or not,
    // propagates without a ClassCastException.
    throw (T) thrown;
  }
}
