package com.galbevel.connect.core.inappnotification;

import android.app.Activity;

import com.galbevel.connect.core.internal.g.ICConfig;
import com.galbevel.connect.core.messaging.ICInAppNotificationDisplay;
import com.galbevel.connect.core.messaging.ICMessage;

final class InAppShowRunnable implements Runnable {
    private ICMessage message;
    private ICInAppNotificationDisplay display;
    private ICConfig config;
    private Activity activity;
    private ICInAppNotificationManager manager;

    InAppShowRunnable(ICInAppNotificationManager manager, Activity activity, ICConfig config, ICMessage message, ICInAppNotificationDisplay display) {
        this.manager = manager;
        this.activity = activity;
        this.config = config;
        this.message = message;
        this.display = display;
    }

    @Override
    public final void run() {
        ICInAppNotificationManager.showNotification(manager, activity, config, message, display.getType());
    }
}
