/*
 * Button whose text, visibility, enabled state and click action come from ButtonProps. The
 * constructor evaluates the visibility and enabled guards once through GuideManager and registers
 * for each trigger. Later handler calls re-read the guard from the stored Visible or Enabled. A
 * click marks the props clicked and then routes, by the props type, to a reset, cancel, end or
 * general click event on GlobalBus.
 */
package com.ixnotec.guide.render.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.ixnotec.chat.R;
import com.ixnotec.guide.GuideManager;
import com.ixnotec.guide.event.GlobalBus;
import com.ixnotec.guide.render.util.EnableStateHandler;
import com.ixnotec.guide.render.util.VisibilityHandler;
import com.ixnotec.guide.store.nodestore.controls.ButtonProps;
import com.ixnotec.guide.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.utils.Enabled;
import com.ixnotec.guide.store.nodestore.controls.utils.Visible;

public class GuideButton extends AppCompatButton implements View.OnClickListener, EnableStateHandler.OnEnabledStateListener, VisibilityHandler.OnVisibilityChangeListener {
    private static String TAG = GuideButton.class.getSimpleName();
    ButtonProps properties;
    Visible visible;
    Enabled enabled;

    public GuideButton(Context context, PropsBase propsBase) {
        this(context, null, propsBase);
    }

    public GuideButton(Context context, AttributeSet attrs, PropsBase propsBase) {
        this(context, attrs, 0, propsBase);
    }

    public GuideButton(Context context, AttributeSet attrs, int defStyleAttr, PropsBase propsBase) {
        // defStyleAttr is ignored; GuideButtonStyle always supplies the style.
        super(context, attrs, R.attr.GuideButtonStyle);
        // propsBase must be a ButtonProps, or the cast throws ClassCastException.
        properties = (ButtonProps) propsBase;
        setText(properties.getText());
        setOnClickListener(this);

        if (properties != null){

            visible = properties.getVisible();

            if (visible != null) {
                setVisibilityState(checkVisibleCondition(visible.getGuard()));
                // The instance is keyed by the trigger, and the visible field keeps the guard for
                // onVisibilityChange to re-check.
                VisibilityHandler.getInstance().setOnVisibilityChangeListener(visible.getTrigger(), this);
            }


            enabled = properties.getEnabled();

            if (enabled != null) {
                setEnabledState(checkEnabledCondition(enabled.getGuard()));
                // Registered only when an Enabled is present, so onEnabledState never runs with a
                // null enabled field.
                EnableStateHandler.getInstance().setOnEnabledStateListener(enabled.getTrigger(), this);
            }

        }
    }

    /**
     * setClicked runs before any event fires, so listeners see the props as clicked. Types are
     * matched exactly and case-sensitively, and a null type throws. Any type other than reset,
     * cancel or end goes to fireEventWhenPresent with ON_CLICK.
     */
    @Override
    public void onClick(View view) {
        properties.setClicked(true);
        if(properties.getType().equals("reset")){
            // Reset carries no props, unlike the other three branches.
            GlobalBus.fireResetEvent();

        } else if (properties.getType().equals("cancel")){
            GlobalBus.fireCancelEvent(properties, GlobalBus.TYPE.ON_CLICK);

        } else if (properties.getType().equals("end")){
            GlobalBus.fireEndEvent(properties);

        } else {
            GlobalBus.fireEventWhenPresent(properties, GlobalBus.TYPE.ON_CLICK);
        }
    }
    private void setVisibilityState(boolean visibilityState) {
        Log.d(TAG, "going to set visiblity to " + visibilityState);
        setVisibility(visibilityState ? VISIBLE : GONE);
    }

    private void setEnabledState(boolean enabledState) {
        setEnabled(enabledState);
    }

    private boolean checkVisibleCondition(String condition) {
        return GuideManager.getInstance().checkCondition(condition);
    }

    private boolean checkEnabledCondition(String condition) {
        return GuideManager.getInstance().checkCondition(condition);
    }

    @Override
    public void onEnabledState() {
        setEnabledState(checkEnabledCondition(enabled.getGuard()));
    }

    @Override
    public void onVisibilityChange() {
        setVisibilityState(checkVisibleCondition(visible.getGuard()));

    }

}
