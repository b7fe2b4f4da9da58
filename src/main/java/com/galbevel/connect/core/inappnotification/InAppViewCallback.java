/*
 * Receives the shown view's click or dismissal and removes the view. It then tells the app's
 * callback about the message it was made for and clears the manager's shown message.
 */
package com.galbevel.connect.core.inappnotification;

import android.app.Activity;
import android.content.Intent;

import com.galbevel.connect.core.callbacks.ICInAppNotificationCallback;
import com.galbevel.connect.core.internal.actions.ActionMapper;
import com.galbevel.connect.core.messaging.ICMessage;

final class InAppViewCallback implements ICInAppNotificationCallback {
    /**
     * Reported to the app in place of the message argument the view passes in.
     */
    private ICMessage shownMessage;
    private ICInAppNotificationManager manager;
    private Activity activity;

    InAppViewCallback(ICInAppNotificationManager manager, Activity activity, ICMessage message) {
        this.manager = manager;
        this.activity = activity;
        this.shownMessage = message;
    }

    @Override
    public final void onNotificationClicked(ICMessage message, String label, String screen) {
        ICInAppNotificationManager.removeShownView(manager, activity);
        Intent providedIntent = ICInAppNotificationManager.createActionIntent(manager, shownMessage, label, screen);
        // The view is already removed when ActionMapper gets the activity, the label and an intent
        // carrying the message's extras.
        ActionMapper.mapAction(activity, label, providedIntent);
        ICInAppNotificationManager.notifyClicked(manager, shownMessage, label, screen);
        // Cleared last, so the listener accepts a new message only after the app has been told.
        ICInAppNotificationManager.setShownMessage(manager, null);
    }

    @Override
    public final void onNotificationDismissed(ICMessage message) {
        ICInAppNotificationManager.removeShownView(manager, activity);
        ICInAppNotificationManager.notifyDismissed(manager, shownMessage);
        ICInAppNotificationManager.setShownMessage(manager, null);
    }

    /**
     * Nothing to do here, because showNotification already tells the app's callback.
     */
    @Override
    public final void onNotificationDisplayed(ICMessage message) {
    }
}
