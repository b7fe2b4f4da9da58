/*
 * Shuts the SDK down in two stages. On a background thread it polls every 100 ms until none of the
 * five service checks holds. Back on the main thread, onPostExecute asks ICMessaging to shut down
 * and hands over a ShutdownTeardownCallback. That callback finishes the teardown and reaches the
 * caller's callback through this task.
 */
package com.galbevel.connect.core;

import android.os.AsyncTask;

import com.galbevel.connect.core.callbacks.ICShutdownCallback;
import com.galbevel.connect.core.internal.services.EventsSyncService;
import com.galbevel.connect.core.internal.services.MQTTEventSyncService;
import com.galbevel.connect.core.internal.services.MessageStatusSyncService;
import com.galbevel.connect.core.internal.services.MessageSyncJobService;
import com.galbevel.connect.core.internal.services.MonitorService;
import com.galbevel.connect.core.messaging.ICMessaging;

final class ShutdownTask
  extends AsyncTask
{
  /**
   * This field is package-visible so ShutdownTeardownCallback can read it. It may be null, and
   * that class checks for this.
   */
  final ICShutdownCallback callback;

  ShutdownTask(ICShutdownCallback callback)
  {
    this.callback = callback;
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    return waitForSyncServices();
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    ICMessaging.shutdown(new ShutdownTeardownCallback(this));
  }

  // Blocks until none of the sync and monitor services is running any more.
  private static Void waitForSyncServices()
  {
    while (EventsSyncService.isEnabled() || MessageStatusSyncService.isRunning() || MQTTEventSyncService.isRunning()
        || MonitorService.isRunning() || MessageSyncJobService.isRunning()) {
      try {
        // An interrupt is swallowed and polling goes on, so the wait ends only when every check
        // turns false.
        Thread.sleep(100L);
      } catch (InterruptedException e) {}
    }
    return null;
  }
}
