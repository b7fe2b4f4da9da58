/*
 * Reacts to each policy update. It passes the new state's version to
 * EnvironmentResolver.setEndpoint and schedules a delayed geofence task for the new expiry. When
 * the consent policy is active or restricted, it makes sure the messaging singleton exists. It
 * then collects and sends monitoring data. The old state is received but never read.
 */
package com.galbevel.connect.core;

import com.galbevel.connect.core.internal.appinfo.AppInfo;
import com.galbevel.connect.core.internal.appinfo.EnvironmentResolver;
import com.galbevel.connect.core.internal.crypto.MonitoringReporter;
import com.galbevel.connect.core.internal.geofence.GeofenceHelper;
import com.galbevel.connect.core.internal.policy.PolicyListener;
import com.galbevel.connect.core.internal.policy.PolicyState;
import com.galbevel.connect.core.internal.policy.json.store.PolicyStore;
import com.galbevel.connect.core.messaging.ICMessaging;

final class PolicyUpdateListener
  implements PolicyListener
{
  @Override
  public final void onPolicyUpdate(PolicyState newState, PolicyState oldState)
  {
    EnvironmentResolver.setEndpoint(newState.getVersion());
    GeofenceHelper.enqueueDelayed(AppInfo.getContext(), newState.getExpiry());
    PolicyStore consentPolicy = newState.getConsentPolicy();
    if ((consentPolicy.isActive()) || (consentPolicy.isRestricted())) {
      // Only the side effect of this call matters; the returned instance is dropped.
      ICMessaging.getInstance();
    }
    MonitoringReporter.collectAndSend();
  }
}
