/*
 * FrameLayout base for in-app notification views that holds the view's style and routes key events
 * through a BackKeyHandler. The handler is built by setDismissListener, and dispatchKeyEvent lets
 * it decide first before falling back to the default dispatch.
 */
package com.galbevel.connect.core.internal.g.e;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galbevel.connect.core.inappnotification.ICInAppNotificationViewStyle;
import com.galbevel.connect.core.internal.g.BackKeyHandler;

public class ICConfig extends FrameLayout {
    private BackKeyHandler keyHandler;
    private ICInAppNotificationViewStyle notificationStyle;

    public ICConfig(Context context) {
        super(context);
        // Each constructor forwards to init with its own attrs and style, passing null attrs when
        // none are given and 0 for defStyleRes.
        init(context, null, 0, 0);
    }

    public ICConfig(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);

    }

    public ICConfig(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    /**
     * Empty hook for subclasses; it runs during construction, before any subclass field
     * initializers have run.
     */
    protected void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {

    }

    public void setNotificationStyle(ICInAppNotificationViewStyle notificationStyle) {
        this.notificationStyle = notificationStyle;
    }

    public final ICInAppNotificationViewStyle getNotificationStyle() {
        return notificationStyle;
    }

    public void setDismissListener(View.OnClickListener listener) {
        // Each call replaces the handler, so only the latest listener is used.
        this.keyHandler = new BackKeyHandler(this, listener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // setDismissListener must have run first, because keyHandler is read without a null check;
        // a null result means the handler declined the event, which then goes to FrameLayout's
        // default dispatch.
        final Boolean handled = this.keyHandler.handleKeyEvent(event);
        if (handled != null) {
            return handled;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
