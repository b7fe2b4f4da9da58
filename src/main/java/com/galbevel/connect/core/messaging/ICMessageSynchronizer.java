/*
 * Copies a synchronization policy's mode id, batch size and poll interval into stored preferences;
 * a null policy leaves them unchanged.
 */
package com.galbevel.connect.core.messaging;

import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;

public class ICMessageSynchronizer
{
  public static void setPolicy(ICMessageSynchronizationPolicy policy)
  {
    if (policy != null)
    {
      ConnectPreferenceKeys.setInstallReferrer(policy.mode.toStringId());
      ConnectPreferenceKeys.setBatchSize(policy.batchSize);
      ConnectPreferenceKeys.setPollInterval(policy.pollInterval);
    }
  }
}
