/*
 * The manager's helpers are static and take the manager as their first argument, so the listener,
 * the runnable and the view callback in this package share its state through them. The listener
 * marks a message as shown and calls showOnUiThread, which posts an InAppShowRunnable. On the UI
 * thread, showNotification inflates the modal view into the activity's content. A click or
 * dismissal reaches InAppViewCallback, which removes the view, tells the app's callback and clears
 * the shown message, which lets the next message through.
 */
package com.galbevel.connect.core.inappnotification;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galbevel.connect.core.R;
import com.galbevel.connect.core.callbacks.ICInAppNotificationCallback;
import com.galbevel.connect.core.enums.ICInAppNotificationType;
import com.galbevel.connect.core.inappnotification.views.ICInAppModalNotificationViewBinder;
import com.galbevel.connect.core.inappnotification.views.ICInAppNotificationViewBinder;
import com.galbevel.connect.core.internal.g.Margins;
import com.galbevel.connect.core.messaging.ICMessage;

/**
 * Shows a pushed message that asks for it as an in-app notification over the running activity
 * (the listener {@code InAppMessageListener}), one at a time, and hands its clicks and
 * dismissal on to the app's callback.
 */
public class ICInAppNotificationManager {
    /**
     * Static, so one switch covers every manager; while it is true the listener shows nothing.
     */
    private static boolean displayDisabled;
    private final ICInAppNotificationCallback callback;
    private final Margins margins = new Margins.Builder().build();
    /**
     * Non-null from the moment the listener accepts a message until the view callback clears it;
     * the listener shows no other message in that time.
     */
    private ICMessage shownMessage;
    private View shownView;

    public ICInAppNotificationManager(ICInAppNotificationCallback callback) {
        this.callback = callback;
    }

    static ICMessage getShownMessage(ICInAppNotificationManager manager) {
        return manager.shownMessage;
    }

    static boolean isDisplayDisabled() {
        return displayDisabled;
    }

    static void setShownMessage(ICInAppNotificationManager manager, ICMessage message) {
        manager.shownMessage = message;
    }

    static void showOnUiThread(ICInAppNotificationManager manager, Activity activity, ICMessage message) {
        // The display is read here, on the caller's thread; the runnable later uses only its type.
        activity.runOnUiThread(new InAppShowRunnable(manager, activity, manager.margins, message, message.getInAppNotificationDisplay()));
    }

    static void showNotification(ICInAppNotificationManager manager, Activity activity, Margins margins, ICMessage message, ICInAppNotificationType type) {
        if (type != ICInAppNotificationType.Modal) {
            return;
        }
        // Inflating against the content view gives the layout a parent for its layout params,
        // while attachToRoot false leaves addView to attach it with the margins below.
        ViewGroup content = activity.findViewById(android.R.id.content);
        View view = LayoutInflater.from(activity).inflate(R.layout.inapp_modal_notification, content, false);
        ICInAppNotificationViewBinder binder = new ICInAppModalNotificationViewBinder(view);
        binder.bindMessage(message);
        binder.setCallback(new InAppViewCallback(manager, activity, message));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Unset margins become 0: with only top set to 24, the view is inset by (0, 24, 0, 0)
        // pixels.
        params.setMargins(value(margins.getLeft()), value(margins.getTop()), value(margins.getRight()), value(margins.getBottom()));
        content.addView(view, params);
        view.requestFocus();
        manager.shownView = view;
        if (manager.callback != null) {
            manager.callback.onNotificationDisplayed(message);
        }
    }

    static void removeShownView(ICInAppNotificationManager manager, Activity activity) {
        // The parent check makes a second call, after the view is gone, do nothing but clear the
        // field.
        if (manager.shownView != null && manager.shownView.getParent() instanceof ViewGroup) {
            ((ViewGroup) manager.shownView.getParent()).removeView(manager.shownView);
        }
        manager.shownView = null;
    }

    static Intent createActionIntent(ICInAppNotificationManager manager, ICMessage message, String label, String screen) {
        Intent intent = new Intent();
        // The intent carries only the message's extras, with no action or component.
        if (message.getExtras() != null) {
            intent.putExtras(message.getExtras());
        }
        return intent;
    }

    static void notifyClicked(ICInAppNotificationManager manager, ICMessage message, String label, String screen) {
        if (manager.callback != null) {
            manager.callback.onNotificationClicked(message, label, screen);
        }
    }

    static void notifyDismissed(ICInAppNotificationManager manager, ICMessage message) {
        if (manager.callback != null) {
            manager.callback.onNotificationDismissed(message);
        }
    }

    /**
     * Guards the unboxing, which would throw NullPointerException on a null Integer.
     */
    private static int value(Integer margin) {
        return margin != null ? margin : 0;
    }
}
