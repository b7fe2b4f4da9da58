/*
 * Hooks this app into the SDK's message broadcasts: incoming message payloads are ignored here,
 * connection status changes go to the base class, and notifications are built by
 * IMINotificationFactory.
 */
package com.dratemex.notifications;

import android.content.Context;

import com.galbevel.connect.core.enums.ICConnectionStatus;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.messaging.ICMessage;
import com.galbevel.connect.core.messaging.ICMessagingReceiver;
import com.galbevel.connect.core.messaging.ICNotificationFactory;

public class IMIConnectReceiver extends ICMessagingReceiver {

  @Override
  protected void onMessageReceived(Context context, ICMessage icMessage) {}

  @Override
  protected void onConnectionStatusChanged(Context context, ICConnectionStatus status, ICException e) {
    super.onConnectionStatusChanged(context, status, e);
  }

  @Override
  protected ICNotificationFactory getNotificationFactory() {
    // A new factory is created on every call, so it holds no state between notifications.
    return new IMINotificationFactory();
  }

}
