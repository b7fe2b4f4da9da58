/*
 * Detects whether the soft keyboard is shown. On each global layout it compares the height of the
 * root view with the visible window frame. addLayoutChangeListener registers a layout listener on
 * the first child of the content view. That listener keeps the last known state and calls the
 * visibility listener only when the state changes. removeLayoutChangeListener unregisters
 * whichever layout listener was stored by the last add.
 */
package com.ixnotec.chat.components;

import android.app.Activity;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * This class is used to detect if keyboard is active/hidden
 */
public class KeyboardChangeListener {

    interface OnKeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible);
    }
    private final Activity activity;
    private final int DefaultKeyboardDP = 100;
    /**
     * The threshold is 148dp, and any hidden height at or above it counts as a keyboard.
     */
    private final int EstimatedKeyboardDP = DefaultKeyboardDP + 48;
    /**
     * One Rect is reused for each measurement to avoid allocating during layout passes.
     */
    private final Rect r = new Rect();
    private OnKeyboardVisibilityListener onKeyboardVisibilityListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutChangeListener;

    KeyboardChangeListener(Activity activity) {
        this.activity = activity;
    }
    void removeLayoutChangeListener(){
        // If the content view has no child yet, nothing is removed.
        View activityRootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if(activityRootView == null){
            return;
        }
        activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutChangeListener);
    }

    void addLayoutChangeListener(){
        final View activityRootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if(activityRootView == null){
            return;
        }

        layoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // This starts as false, so a first layout with the keyboard hidden produces no
            // callback.
            private boolean wasOpened;

            @Override
            public void onGlobalLayout() {
                final boolean isShown = isKeyboardShown(activityRootView);

                if (isShown == this.wasOpened) {
                    return;
                }

                this.wasOpened = isShown;

                if (onKeyboardVisibilityListener != null) {
                    onKeyboardVisibilityListener.onKeyboardVisibilityChanged(isShown);
                }
            }
        };
        activityRootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutChangeListener);
    }

    public boolean isKeyboardShown(View rootView) {
        final int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, rootView.getResources().getDisplayMetrics());
        rootView.getWindowVisibleDisplayFrame(r);
        /* height hidden below the visible window frame */
        int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
        // For example, with a root height of 2000px and a visible frame of 1200px the difference
        // is 800px. At density 3 the threshold is 444px, so the keyboard is reported as shown.
        return heightDiff >= estimatedKeyboardHeight;
    }

    public void setOnKeyboardVisibilityListener(OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        this.onKeyboardVisibilityListener = onKeyboardVisibilityListener;
    }
}
