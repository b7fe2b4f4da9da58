/*
 * Receives the lifecycle of an in-app notification view: when it is shown, when it is dismissed,
 * and when it is clicked, with a label and a screen.
 */
package com.galbevel.connect.core.callbacks;

import com.galbevel.connect.core.messaging.ICMessage;

/**
 * Callback of an in-app notification view.
 */
public interface ICInAppNotificationCallback {
    void onNotificationDisplayed(ICMessage message);

    void onNotificationDismissed(ICMessage message);

    void onNotificationClicked(ICMessage message, String label, String screen);
}
