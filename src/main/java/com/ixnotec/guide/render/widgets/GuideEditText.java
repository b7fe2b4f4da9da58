/*
 * Text input whose hint, input type, initial text and enabled state come from InputProps. A
 * TextWatcher copies every edit into the props and fires ON_TEXT_CHANGED. Losing focus fires
 * ON_TEXT_FOCUS_OUT and hides the keyboard, and releasing Enter fires ON_KEY_ENTER. Becoming GONE
 * with non-empty text clears both the props and the field. The enabled guard is evaluated at
 * construction and again on each trigger.
 */
package com.ixnotec.guide.render.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.ixnotec.chat.R;
import com.ixnotec.guide.GuideManager;
import com.ixnotec.guide.event.GlobalBus;
import com.ixnotec.guide.render.util.EnableStateHandler;
import com.ixnotec.guide.store.nodestore.controls.InputProps;
import com.ixnotec.guide.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.utils.Enabled;
import com.ixnotec.util.Util;

public class GuideEditText extends AppCompatEditText implements View.OnFocusChangeListener, EnableStateHandler.OnEnabledStateListener {
    private long last_text_edit = 0;
    private long delay = 2000;
    private String id;
    InputProps inputProps;
    Enabled enabled;


    public GuideEditText(Context context, PropsBase propsBase) {
        this(context, null, propsBase);
    }

    public GuideEditText(Context context, AttributeSet attrs, PropsBase propsBase) {
        this(context, attrs, 0, propsBase);
    }

    public GuideEditText(Context context, AttributeSet attrs, int defStyleAttr, PropsBase propsBase) {
        // defStyleAttr is ignored; GuideEditStyle always supplies the style.
        super(context, attrs, R.attr.GuideEditStyle);
        inputProps = (InputProps) propsBase;
        id = propsBase.getId();
        setHint(inputProps.getPlaceHolder());

        setFocusableInTouchMode(true);
        setFocusable(true);

        setType(inputProps.getType());

        setOnFocusChangeListener(this);

        // The text is set before the watcher is attached below, so the initial text neither
        // rewrites the props nor fires an event.
        if (inputProps.getText() != null) {
            setText(inputProps.getText());
        }
        enabled = inputProps.getEnabled();
        if (inputProps.getEnabled() != null) {
            setEnabledState(checkEnabledCondition(enabled.getGuard()));
            EnableStateHandler.getInstance().setOnEnabledStateListener(enabled.getTrigger(), this);
        }


        //keeps the props text in sync and notifies listeners on every change
        this.addTextChangedListener(textWatcher);
    }

    /**
     * Field initializers run after super() and before the rest of the constructor body, so the
     * watcher already exists when it is attached.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires once per edit; typing "ab" stores "a" then "ab" and fires twice.
            inputProps.setText(s.toString());
            GlobalBus.fireEventWhenPresent(inputProps, GlobalBus.TYPE.ON_TEXT_CHANGED);
        }
    };

    /**
     * A null or unlisted type, such as "text", keeps plain text. "email" combines the text class
     * with the email-address variation.
     */
    private void setType(String type) {
        int t = InputType.TYPE_CLASS_TEXT;
        if (type != null) {
            switch (type) {
                case "number":
                    t = InputType.TYPE_CLASS_NUMBER;
                    break;
                case "phone":
                    t = InputType.TYPE_CLASS_PHONE;
                    break;
                case "date":
                    t = InputType.TYPE_CLASS_DATETIME;
                    break;
                case "email":
                    t = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                    break;
                default:
                    break;
            }
        }
        setInputType(t);
    }

    private void setEnabledState(boolean enabledState) {
        setEnabled(enabledState);
    }
    private boolean checkEnabledCondition(String condition) {
        return GuideManager.getInstance().checkCondition(condition);
    }


    @Override
    public void onFocusChange(View view, boolean b) {
        // Acts only when focus is lost; gaining focus does nothing.
        if (!b) {
            GlobalBus.fireEventWhenPresent(inputProps, GlobalBus.TYPE.ON_TEXT_FOCUS_OUT);
            Util.hideKeyboard(view, getContext());
        }
    }

    /**
     * Enter fires ON_KEY_ENTER and returns false without calling super, so its key-up counts as
     * unhandled. Every other key uses the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean rv = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                GlobalBus.fireEventWhenPresent(inputProps, GlobalBus.TYPE.ON_KEY_ENTER);
                rv = false;
                break;
            default:
                rv = super.onKeyUp(keyCode, event);
                break;
        }
        return rv;
    }

    @Override
    public void onEnabledState() {
        setEnabledState(checkEnabledCondition(enabled.getGuard()));

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == GONE && inputProps.getText() != null && !inputProps.getText().isEmpty()){
            inputProps.reset();
            setText("");
            GlobalBus.fireEventWhenPresent(inputProps, GlobalBus.TYPE.ON_TEXT_CHANGED);

        }
    }
}
