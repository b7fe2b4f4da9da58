/*
 * Carries one message and its display to the UI thread. There, run calls showNotification with the
 * display's type and the margins taken from the manager when the runnable was made.
 */
package com.galbevel.connect.core.inappnotification;

import android.app.Activity;

import com.galbevel.connect.core.internal.g.Margins;
import com.galbevel.connect.core.messaging.ICInAppNotificationDisplay;
import com.galbevel.connect.core.messaging.ICMessage;

final class InAppShowRunnable implements Runnable {
    private ICMessage message;
    private ICInAppNotificationDisplay display;
    private Margins margins;
    private Activity activity;
    private ICInAppNotificationManager manager;

    InAppShowRunnable(ICInAppNotificationManager manager, Activity activity, Margins margins, ICMessage message, ICInAppNotificationDisplay display) {
        this.manager = manager;
        this.activity = activity;
        this.margins = margins;
        this.message = message;
        this.display = display;
    }

    @Override
    public final void run() {
        // The display was read before posting; a null one would throw here, but the listener posts
        // only messages that have a display.
        ICInAppNotificationManager.showNotification(manager, activity, margins, message, display.getType());
    }
}
