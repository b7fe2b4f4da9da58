/*
 * Completes shutdown once messaging has stopped. It detaches the SDK's policy listener and resets
 * the session, geofences, request manager and policy manager. It then closes the database, clears
 * the stored context, sets the connection state, logs, and calls the caller's shutdown callback if
 * one was given. decryptString permutes its input with the fixed key and XORs each character after
 * a four-character header; state and offset are recomputed from each other on each pass.
 */
package com.galbevel.connect.core;

import com.d.c.CharPermutation;
import com.galbevel.connect.core.callbacks.ICShutdownCallback;
import com.galbevel.connect.core.internal.ConnectionState;
import com.galbevel.connect.core.internal.appinfo.AppInfo;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectDatabase;
import com.galbevel.connect.core.internal.geofence.GeofenceHelper;
import com.galbevel.connect.core.internal.policy.PolicyManager;
import com.galbevel.connect.core.internal.rest.RequestManager;

final class ShutdownTeardownCallback
  implements ICShutdownCallback
{
  private static int state = 0;
  private static int offset = 1;
  private static long key = 8972582307895909625L;
  private ShutdownTask outer;

  ShutdownTeardownCallback(ShutdownTask outer)
  {
    this.outer = outer;
  }

  @Override
  public final void onShutdownComplete()
  {
    // The listener is removed before PolicyManager.destroy below.
    PolicyManager.getInstance().removeListener(IMIconnect.getPolicyListener());
    IMIconnect.resetSession();
    GeofenceHelper.reset();
    RequestManager.release();
    PolicyManager.destroy();
    // The database is closed while AppInfo still holds the context, which the next line clears.
    // Swapping the two lines would pass null to getInstance.
    ConnectDatabase.getInstance(AppInfo.getContext()).close();
    AppInfo.setContext(null);
    ConnectionState.setCurrentState(ConnectionState.STATE_TWO);
    if (FileLogger.isLoggable(LogCategory.DEFAULT))
    {
      FileLogger.log(LogCategory.DEFAULT, decryptString("").intern(), decryptString("").intern());
      int i = offset + 43;
      state = i % 128;
      if (i % 2 != 0) {}
    }
    // The caller's callback is optional. Without one, teardown still completes, just without
    // notice.
    if (this.outer.callback != null)
    {
      int i = offset + 53;
      state = i % 128;
      if (i % 2 != 0) {}
      this.outer.callback.onShutdownComplete();
    }
  }

  /**
   * Permutes the input characters with key and treats the first four as a header. Each later
   * character at index i is XORed with header character i % 4 and with (i - 4) * key, then the
   * header is dropped. For example, at i = 6 the mask uses header character 2 and 2 * key.
   */
  private static String decryptString(String encrypted)
  {
    int i = state + 35;
    offset = i % 128;
    char[] chars;
    int index;
    if (i % 2 == 0)
    {
      chars = CharPermutation.permute(key, encrypted.toCharArray());
      index = 5;
    }
    else
    {
      chars = CharPermutation.permute(key, encrypted.toCharArray());
      index = 4;
    }
    // XOR-decode everything after the four-character header
    for (; index < chars.length; index++) {
      // The XOR is done in long, because key is long. Only its low 16 bits survive the cast to
      // char.
      chars[index] = (char) (int) (chars[index] ^ chars[index % 4] ^ (index - 4) * key);
    }
    String result = new String(chars, 4, chars.length - 4);
    int j = offset + 5;
    state = j % 128;
    if (j % 2 != 0) {}
    return result;
  }
}
