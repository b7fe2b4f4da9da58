/*
 * Base for notification view binders: it holds the inflated root view and the message field that
 * subclasses fill in bindMessage. Binding, the callback getter, the content view and swipe
 * behaviour are left to subclasses. setCallback and setViewStyle do nothing here, so a subclass
 * must override them to use a callback or a style.
 */
package com.galbevel.connect.core.inappnotification.views;

import android.view.View;

import com.galbevel.connect.core.callbacks.ICInAppNotificationCallback;
import com.galbevel.connect.core.inappnotification.ICInAppNotificationViewStyle;
import com.galbevel.connect.core.messaging.ICMessage;

public abstract class ICInAppNotificationViewBinder {

    private View rootView;

    /**
     * Protected so subclass listeners can read the bound message; it stays null until a subclass
     * stores one.
     */
    protected ICMessage message;

    public ICInAppNotificationViewBinder(View rootView) {
        this.rootView = rootView;
    }

    public View getRootView() {
        return rootView;
    }

    public abstract void bindMessage(ICMessage message);

    public abstract ICInAppNotificationCallback getCallback();

    public abstract View getContentView();

    public void setCallback(ICInAppNotificationCallback callback) {
        return;
    }

    public void setViewStyle(ICInAppNotificationViewStyle style) {
        return;
    }

    public abstract boolean canSwipeToDismiss();
}
