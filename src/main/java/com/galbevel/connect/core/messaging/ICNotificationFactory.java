package com.galbevel.connect.core.messaging;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.galbevel.connect.core.internal.MessageNotificationExtender;
import com.galbevel.connect.core.internal.crypto.NotificationHelper;
import com.galbevel.connect.core.internal.crypto.StringUtils;

/**
 * This class may be subclassed to customize the display of notifications.
 */
public class ICNotificationFactory {
    private static int parityState = 1;
    private static int parityIndex = 0;
    private static long decodeSeed = -1199944493070952659L;

    static {
        int i = parityIndex + 19;
        parityState = i % 128;
    }

    /**
     * Create a notification for the given message.
     *
     * @param context        Context for creating the notification.
     * @param message        The message to render.
     * @param notificationId The id for the notification.
     * @param bigPicture     An optional bitmap shown with the big picture style.
     * @return The created Notification object.
     * If the provided message argument is null or not provided, the notification may be null.
     */
    public Notification createNotification(Context context, ICMessage message,
                                           int notificationId, Bitmap bigPicture) {
        int i = parityIndex + 9;
        parityState = i % 128;
        Notification notification = createNotification(context, message, notificationId, bigPicture, (Bitmap) null);
        int i3 = parityIndex + 119;
        parityState = i3 % 128;
        return notification;
    }

    /**
     * Create a notification for the given message.
     *
     * @param context        Context for creating the notification.
     * @param message        The message to render.
     * @param notificationId The id for the notification.
     * @param bigPicture     An optional bitmap shown with the big picture style.
     * @param largeIcon      An optional bitmap for the notification large icon.
     * @return The created Notification object.
     * If the provided message argument is null or not provided, the notification may be null.
     */
    public Notification createNotification(Context context,
                                           ICMessage message,
                                           int notificationId,
                                           Bitmap bigPicture,
                                           Bitmap largeIcon) {
        NotificationCompat.Builder builder;
        Notification notification = null;
        if (!(context == null)) {
            int i = parityState + 115;
            parityIndex = i % 128;
            if (message != null) {
                builder = new NotificationCompat.Builder(context);
                Intent createMessageIntent = NotificationHelper.createMessageIntent(message);
                createMessageIntent.addCategory(unscramble("").intern());
                createMessageIntent.setPackage(context.getPackageName());
                createMessageIntent.setFlags(268435456);
                PendingIntent activity = PendingIntent.getActivity(context, notificationId, createMessageIntent, 1207959552);
                String nullToEmpty = StringUtils.nullToEmpty(message.getMessage());
                String appLabel = NotificationHelper.getAppLabel(context, message.getTitle());
                builder.setSmallIcon(NotificationHelper.getNotificationIcon())
                        .setContentTitle(appLabel).setContentText(nullToEmpty)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(nullToEmpty)).setAutoCancel(true)
                        .setContentIntent(activity);
                String extraData = message.getExtraData();
                builder.extend(new MessageNotificationExtender(context, notificationId, message) {
                    @Override
                    public final int getActionIconId(String str, String str2, ICMessage actionMessage) {
                        return ICNotificationFactory.this.getActionIconId(str, str2, actionMessage);
                    }
                });
                if (bigPicture != null) {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(bigPicture);
                    bigPictureStyle.setSummaryText(nullToEmpty);
                    builder.setStyle(bigPictureStyle);
                }
                if (largeIcon != null) {
                    builder.setLargeIcon(largeIcon);
                }
                if (Build.VERSION.SDK_INT >= 26) {
                    int i4 = parityState + 69;
                    parityIndex = i4 % 128;
                    if (!TextUtils.isEmpty(extraData)) {
                        int i5 = parityState + 77;
                        parityIndex = i5 % 128;
                    } else {
                        extraData = unscramble("").intern();
                    }
                    builder.setChannelId(extraData);
                }
                onBuildNotification(context, builder, message, notificationId);
                notification = builder.build();
                int i6 = parityIndex + 87;
                parityState = i6 % 128;
                return notification;
            }
        }
        return null;
    }

    /**
     * Called before the notification is built; subclasses may customize the builder here.
     */
    protected void onBuildNotification(Context context, NotificationCompat.Builder builder, ICMessage message, int notificationId) {
        int i = parityIndex + 83;
        parityState = i % 128;
    }

    protected int getActionIconId(String str, String str2, ICMessage message) {
        int i = parityState + 45;
        parityIndex = i % 128;
        int i2 = parityState + 15;
        parityIndex = i2 % 128;
        if ((i2 % 2 != 0 ? '^' : 31) == '^') {
            int length = ((Object[]) null).length;
        }
        return 0;
    }

    // Decodes an obfuscated string; the first character is the key for the remaining ones.
    private static String unscramble(String str) {
        char c;
        char[] source;
        char[] result;
        int i = parityIndex + 43;
        parityState = i % 128;
        if (i % 2 == 0) {
            source = str.toCharArray();
            c = source[1];
            result = new char[source.length % 0];
        } else {
            source = str.toCharArray();
            c = source[0];
            result = new char[source.length - 1];
        }
        int i2 = parityIndex + 51;
        parityState = i2 % 128;
        int i3 = 1;
        while (i3 < source.length) {
            result[i3 - 1] = (char) (source[i3] ^ i3 * c ^ decodeSeed);
            i3++;
            int i4 = parityIndex + 125;
            parityState = i4 % 128;
        }
        return new String(result);
    }
}
