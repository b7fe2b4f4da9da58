/*
 * Base for factories that report which notification type they serve and build a binder for it,
 * sharing one LayoutInflater through getLayoutInflater.
 */
package com.galbevel.connect.core.inappnotification.views;

import android.content.Context;
import android.view.LayoutInflater;

import com.galbevel.connect.core.enums.ICInAppNotificationType;

public abstract class ICInAppNotificationViewBinderFactory {

    private LayoutInflater layoutInflater;

    public abstract ICInAppNotificationType getNotificationType();

    public abstract ICInAppNotificationViewBinder createNotificationView(Context context);

    protected LayoutInflater getLayoutInflater(Context context) {
        // Created from the first context passed and reused on later calls, even when those pass a
        // different context.
        if (null == layoutInflater) {
            layoutInflater = (LayoutInflater) LayoutInflater.from(context);
        }

        return layoutInflater;
    }
}
