package com.galbevel.connect.core.inappnotification;

// Style of the modal in-app notification; the modal view reads the common style's values.
public class ICInAppModalNotificationViewStyle extends ICInAppNotificationViewStyle {
}
