package com.galbevel.connect.core.messaging;

import com.galbevel.connect.core.enums.ICInAppNotificationType;

// How a message is shown in the app while it runs: its in-app notification type.
public class ICInAppNotificationDisplay {
    private ICInAppNotificationType type = ICInAppNotificationType.None;

    public ICInAppNotificationType getType() {
        return type;
    }
}
