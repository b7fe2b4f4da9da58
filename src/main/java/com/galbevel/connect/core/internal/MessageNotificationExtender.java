/*
 * Adapts a NotificationCompat.Builder for one ICMessage: it maps the message priority onto a
 * notification priority, then turns the action bundles and an optional content bundle in the
 * message extras into broadcast PendingIntents. Each intent starts from
 * NotificationHelper.createMessageIntent, gains the action fields, the category, the thread as
 * JSON, the notification id and the message text, and is limited to the app's own package.
 * Subclasses supply each action's icon through getActionIconId, which extend calls once per
 * action. From API 24 on, an action whose MIME type matches a fixed decoded value also gets an
 * inline text reply field.
 */
package com.galbevel.connect.core.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;

import com.galbevel.connect.core.R;
import com.galbevel.connect.core.internal.crypto.NotificationHelper;
import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.messaging.ICMessage;
import com.galbevel.connect.core.messaging.ICThread;

import org.json.JSONException;

/**
 * Custom Android notification Extender.
 * <p/>
 * Adds support for actions.
 * <p/>
 * Subclasses implement {@link MessageNotificationExtender#getActionIconId(String, String, ICMessage)} in order to provide icons for the actions displayed in the notification.
 */
public abstract class MessageNotificationExtender implements NotificationCompat.Extender {
    /**
     * Inputs to decodeString, which produces every extras key used in this class.
     */
    private static char[] charTable = new char[0];
    private static long xorKey = -4260524020117979818L;
    // Counters that steer the parity checks below.
    private static int tickA = 0;
    private static int tickB = 1;
    /**
     * Set only by the constructor; used for the reply label, the package name and creating the
     * PendingIntent.
     */
    private Context context;
    private int notificationId;
    private ICMessage message;

    public MessageNotificationExtender(Context context, int notificationId, ICMessage message) {
        this.context = context;
        this.notificationId = notificationId;
        this.message = message;
    }

    @Override
    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
        // Priorities 1 to 5 map from PRIORITY_MIN up to PRIORITY_MAX, so 4 gives PRIORITY_HIGH; 3
        // and any other value fall back to PRIORITY_DEFAULT.
        switch (message.getPriority()) {
            case 3:
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                break;
            case 1:
                builder.setPriority(NotificationCompat.PRIORITY_MIN);
                break;
            case 5:
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                break;
            case 4:
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                break;
            case 2:
                builder.setPriority(NotificationCompat.PRIORITY_LOW);
                tickB = ((tickA + 99) % 128);
                break;
            default:
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                tickB = (tickA + 23) % 128;
                break;
        }

        Bundle extras = message.getExtras();

        // Without extras the builder gets only the priority.
        switch (extras == null ? 1 : 0) {
            case 1:
                break;
            default:
                tickA = ((tickB + 119) % 128);
                // Each entry is a Bundle whose title, MIME type and data strings are read under
                // decoded keys.
                Bundle[] actions = (Bundle[]) extras.getParcelableArray(decodeString(7, 0, (char) 0).intern());

                switch (actions == null ? 13 : 75) {
                    case 75:
                        // A null array skips this loop; otherwise each entry becomes one action,
                        // added in array order.
                        for (int i = 0; i < actions.length; i++) {
                            Bundle action = actions[i];
                            String title = action.getString(decodeString(10, 7, '\uf289').intern());
                            String mime = action.getString(decodeString(6, 17, (char) 0).intern());
                            String data = action.getString(decodeString(5, 23, '\u79a0').intern());

                            PendingIntent intent = buildPendingIntent(title, mime, data);

                            // Visibility becomes public once at least one action exists; with no
                            // actions the builder's visibility is left as it was.
                            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

                            int icon = getActionIconId(mime, title, message);

                            // The MIME type is compared to a decoded constant ignoring case; below
                            // API 24 a matching action is still added as a plain button without
                            // reply input.
                            if (decodeString(13, 28, (char) 0).intern().equalsIgnoreCase(mime) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // The reply field's key is another decoded string, and its hint
                                // comes from the text_type_message resource.
                                RemoteInput remoteInput = new RemoteInput.Builder(decodeString(22, 41, '\uae21').intern()).setLabel(context.getString(R.string.text_type_message)).build();
                                builder.addAction(new NotificationCompat.Action.Builder(icon, title, intent).addRemoteInput(remoteInput).build());
                            } else {
                                builder.addAction(icon, title, intent);
                            }
                        }
                        break;
                }

                // Sets what tapping the notification sends; this intent carries no title, only the
                // content bundle's MIME type and data.
                Bundle content = extras.getBundle(decodeString(18, 63, '\udacb').intern());

                switch (content == null ? 0 : 1) {
                    case 1:
                        builder.setContentIntent(buildPendingIntent(null, content.getString(decodeString(6, 17, (char) 0).intern()), content.getString(decodeString(5, 23, '\u79a0').intern())));
                        break;
                }
        }

        return builder;
    }

    /**
     * Get the icon resource id that is associated with an action.
     *
     * @param mime    MIME-type of the action.
     * @param title   Title of the action.
     * @param message The ICMessage.
     * @return Resource id to use as the icon for the action.
     */
    public abstract int getActionIconId(String mime, String title, ICMessage message);

    /**
     * Null arguments are skipped, so the receiver finds only the extras that had values.
     */
    private PendingIntent buildPendingIntent(String title, String mime, String data) {
        Intent intent = NotificationHelper.createMessageIntent(message);

        if (mime != null) {
            intent.putExtra(decodeString(6, 17, (char) 0).intern(), mime);
        }

        if (title != null) {
            intent.putExtra(decodeString(10, 7, '\uf289').intern(), title);
        }

        if (data != null) {
            intent.putExtra(decodeString(5, 23, '\u79a0').intern(), data);
        }

        String category = message.getCategory();

        if (category != null) {
            tickA = (tickB + 115) % 128;
            // The category is stored under one of two decoded keys, chosen by whether tickA is
            // even.
            switch (tickA % 2 == 0 ? 1 : 0) {
                case 1:
                    intent.putExtra(decodeString(8, 81, (char) 0).intern(), category);
                    break;
                default:
                    intent.putExtra(decodeString(8, 30, (char) 0).intern(), category);
                    break;
            }
        }

        intent.setPackage(context.getPackageName());

        ICThread thread = message.getThread();

        if (thread != null) {
            try {
                // If serialising the thread throws JSONException, the trace is printed and the
                // intent goes out without thread data; an empty JSON string is left out too.
                String json = thread.toJSON().toString();

                if (!TextUtils.isEmpty(json)) {
                    intent.putExtra(decodeString(6, 89, (char) 0).intern(), json);
                }
                tickA = (tickB + 105) % 128;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        intent.putExtra(decodeString(41, 95, (char) 0).intern(), notificationId);

        intent.putExtra(decodeString(7, 136, (char) 0).intern(), StringUtils.nullToEmpty(message.getMessage()));

        // The request code comes from NotificationHelper.nextSequence(); with FLAG_UPDATE_CURRENT,
        // an existing PendingIntent that matches in intent and request code gets its extras
        // replaced by these.
        return PendingIntent.getBroadcast(context, NotificationHelper.nextSequence(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Fills size characters, each taken from charTable at start + x and mixed with x times xorKey
     * and with key, then wraps them in a new String.
     */
    private static String decodeString(int size, int start, char key) {
        char[] builder = (tickB = (tickA + 125) % 128) % 2 == 0 ? new char[size] : new char[size];

        for (int x = 0; x < size; ) {
            switch ((tickA = ((tickB + 11) % 128)) % 2 == 0 ? 16 : 37) {
                case 16:
                    builder[x] = (char) (int) (charTable[start + x] ^ x * xorKey ^ key);
                    x++;
                    break;
                default:
                    builder[x] = (char) (int) (charTable[start + x] * (x | xorKey) | key);
                    x += 50;
            }
        }

        String str = new String(builder);

        tickB = (tickA + 15) % 128;
        if (tickB % 2 == 0) {
            ((MessageNotificationExtender) null).hashCode();
        }

        return str;
    }
}
