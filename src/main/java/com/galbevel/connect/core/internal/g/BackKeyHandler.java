package com.galbevel.connect.core.internal.g;

import android.view.KeyEvent;
import android.view.View;

// Key handler of the in-app notification container: the back key dismisses the notification.
public final class BackKeyHandler {
    private final View view;
    private final View.OnClickListener dismissListener;

    public BackKeyHandler(View view, View.OnClickListener dismissListener) {
        this.view = view;
        this.dismissListener = dismissListener;
    }

    // True when the key was handled here, null to leave it to the view.
    public final Boolean handleKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return null;
        }
        if (event.getAction() == KeyEvent.ACTION_UP && dismissListener != null) {
            dismissListener.onClick(view);
        }
        return true;
    }
}
