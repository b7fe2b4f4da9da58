package com.dratemex.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.dratemex.R;
import com.galbevel.connect.core.messaging.ICMessage;
import com.galbevel.connect.core.messaging.ICNotificationFactory;

/**
 * Sets up each push notification: flame icon, default sound and vibration, and a tap that opens
 * the app.
 */
public class IMINotificationFactory extends ICNotificationFactory {
  /**
   * Extra key under which the tapped message's string form is put on the launch intent.
   */
  public static final String PAYLOAD_PARAM = "payload.param";
  public static final String DEEPLINK_EVENT_NAME = "deeplinkEvent";
  public static final String SHARED_PAYLOAD_PARAM = "payload";
  public static final String DEEPLINK_DATA_PARAM = "bg://nga";

  @Override
  protected void onBuildNotification(Context context, NotificationCompat.Builder notificationBuilder, ICMessage icMessage, int i) {
    notificationBuilder.setSmallIcon(R.mipmap.ic_notification_flame);

    //Pre-Apply Default Notifications
    notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

    // Retrieve a PackageManager instance to look up the launch intent of this package.
    String packageName = context.getPackageName();
    PackageManager pm = context.getPackageManager();

    //The launch intent (or null if no such activity exists)
    Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
    // Reuses an existing launch activity at the top of the stack instead of starting another copy.
    launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    //Add notification click action
    launchIntent.putExtra(PAYLOAD_PARAM, icMessage.toString());

    // Set deeplink in notification.
    launchIntent.setData(Uri.parse(DEEPLINK_DATA_PARAM));

    // The notification id as request code gives every notification its own PendingIntent,
    // so each keeps the extras of its own message.
    notificationBuilder.setContentIntent(PendingIntent.getActivity(context, i, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
  }
}
