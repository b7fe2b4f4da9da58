/*
 * Shuts messaging down on an AsyncTask background thread, then reports completion on the main
 * thread. The transport is stopped, then reconfigured until the messaging object no longer reports
 * a connection. After that the policy listener is detached, the shared MQTT transport holder is
 * cleared and ICMessaging.finishShutdown runs. The caller's callback fires only after all of these
 * steps have returned.
 */
package com.galbevel.connect.core.messaging;

import android.os.AsyncTask;

import com.galbevel.connect.core.callbacks.ICShutdownCallback;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.policy.PolicyManager;
import com.galbevel.connect.core.internal.rtm.transport.MqttTransportHolder;

final class ICMessagingShutdownTask
  extends AsyncTask<Void, Void, Void>
{
  private static final char[] TABLE = {};
  private static final long KEY = 2896082457582514109L;

  private final ICMessaging messaging;
  private final ICShutdownCallback callback;

  ICMessagingShutdownTask(ICMessaging paramICMessaging, ICShutdownCallback paramICShutdownCallback)
  {
    this.messaging = paramICMessaging;
    this.callback = paramICShutdownCallback;
  }
  
  @Override
  protected final Void doInBackground(Void[] paramArrayOfVoid)
  {
    this.messaging.stopTransport();
    try
    {
      // The loop repeats until isConnected is false; an IllegalArgumentException from
      // reconfigureTransport ends it early, is logged, and shutdown carries on.
      while (this.messaging.isConnected()) {
        this.messaging.reconfigureTransport();
      }
    }
    catch (IllegalArgumentException localIllegalArgumentException)
    {
      if (FileLogger.isLoggable(LogCategory.ERROR)) {
        FileLogger.log(LogCategory.ERROR, decode(0, '\ub930', 11).intern(), decode(11, '\0', 19).intern() + localIllegalArgumentException.getMessage());
      }
    }
    // This runs on both paths, whether the loop ended normally or through the exception.
    this.messaging.reconfigureTransport();
    PolicyManager.getInstance().removeListener(this.messaging.policyListener);
    MqttTransportHolder.clearInstance();
    ICMessaging.finishShutdown(this.messaging);
    return null;
  }
  
  @Override
  protected final void onPostExecute(Void paramVoid)
  {
    // onPostExecute runs on the main thread after doInBackground returns, so the callback fires
    // once finishShutdown has completed. A null callback is allowed.
    if (this.callback != null) {
      this.callback.onShutdownComplete();
    }
  }

  // Decodes an obfuscated string constant
  private static String decode(int offset, char mask, int length)
  {
    char[] chars = new char[length];
    for (int i = 0; i < length; i++) {
      chars[i] = (char) (int) (TABLE[offset + i] ^ i * KEY ^ mask);
    }
    return new String(chars);
  }
}
