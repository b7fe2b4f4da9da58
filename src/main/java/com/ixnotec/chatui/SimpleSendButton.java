/*
 * Send button styled from the bg_simple_button drawable, with an optional fill color, border,
 * corner radius and trailing arrow taken from XML attributes. Touch handling lets the base Button
 * turn a press and release into performClick. performClick finds the chat input EditText by ID in
 * the root view and passes it to UIElementUtil.sendCustomerMessage with this button's listeners.
 * Because sending lives in performClick, any click path that calls it, such as a keyboard or
 * accessibility click, also sends.
 */
package com.ixnotec.chatui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.R;
import com.ixnotec.chatui.bubble.OnCustomerMessage;

/**
 * Class of SimpleSendButton
 */
public class SimpleSendButton extends Button {
    /**
     * ID of the EditText to send from. It is searched in this button's root view and defaults to
     * customer_input_editText.
     */
    private int customerInputTextId;

    public SimpleSendButton(Context context) {
        super(context);
        initSimpleSendButton(null);
    }

    public SimpleSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSimpleSendButton(attrs);
    }

    public SimpleSendButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initSimpleSendButton(attrs);
    }

    /**
     * True between a press and its release, so a release is consumed only when this view saw the
     * press before it.
     */
    boolean mDownTouch = false;
    private OnErrorListener errorListener;
    private OnCustomerMessage customerMessage;
    public void setOnErrorListener(OnErrorListener mListener) {
        this.errorListener = mListener;
    }
    private void initSimpleSendButton(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleSendButton);
        setBackgroundResource(R.drawable.bg_simple_button);
        // All styling, including the arrow, applies only when bg_simple_button is a
        // GradientDrawable.
        if (getBackground() instanceof GradientDrawable) {
            // mutate keeps these changes away from other views that share the same drawable
            // resource.
            final GradientDrawable gradientDrawable = (GradientDrawable) getBackground().mutate();
            int bgColor = typedArray.getColor(R.styleable.SimpleSendButton_backgroundColor, -1);
            if (typedArray.hasValue(R.styleable.SimpleSendButton_backgroundColor)) {
                gradientDrawable.setColor(bgColor);
            }
            int borderColor = typedArray.getColor(R.styleable.SimpleSendButton_borderColor, -1);
            if (typedArray.hasValue(R.styleable.SimpleSendButton_borderColor)) {
                // The default width of 5 is in pixels, since getDimension returns its default
                // unchanged. It is used only when borderColor is set.
                int borderWidth = (int) typedArray.getDimension(R.styleable.SimpleSendButton_borderWidth, 5);
                gradientDrawable.setStroke(borderWidth, borderColor);
            }

            // -1 marks an absent radius, which leaves the drawable's own corners.
            float borderRadius = typedArray.getDimension(R.styleable.SimpleSendButton_borderRadius, -1);
            if (borderRadius != -1) {
                gradientDrawable.setCornerRadius(borderRadius);
            }
            boolean rightArrowAfterLabel = typedArray.getBoolean(R.styleable.SimpleSendButton_rightArrowAfterLabel, false);
            if (rightArrowAfterLabel)
                setText(getText() + " \u27E9");
        }
        customerInputTextId = typedArray.getResourceId(R.styleable.SimpleSendButton_chatInputTextId, R.id.customer_input_editText);
        typedArray.recycle();
    }

    /**
     * Press is consumed, and release after that press sends through performClick, which super
     * calls on release. Other actions return false after super updates the pressed state.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Super runs first for every action, so the pressed state and click detection update
        // whatever this method returns.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownTouch = true;
                return true;
            case MotionEvent.ACTION_UP:
                if (mDownTouch) {
                    mDownTouch = false;
                    return true;
                }
        }
        return false;
    }

    @Override
    public boolean performClick() {
        // Any OnClickListener runs before the message is sent.
        super.performClick();
        NuanMessaging.getInstance();

        if (customerInputTextId != -1) {
            EditText editText = (EditText) getRootView().findViewById(customerInputTextId);
            if (editText != null) {
                UIElementUtil.sendCustomerMessage(editText, errorListener, customerMessage);
            }
        }
        // Reports the click as handled even when no EditText was found or nothing was sent.
        return true;
    }

    public void setOnCustomerMessage(OnCustomerMessage messageListener) {
        this.customerMessage = messageListener;
    }

    /**
     * Clears OnCustomerMessage listener
     *
     **/
    public void clear() {
        customerMessage = null;
    }
}
