/*
 * Send button whose background is a top-to-bottom two-color gradient, with an optional border,
 * corner radius and trailing arrow taken from XML attributes. When a press is released, it finds
 * the chat input EditText by ID in the root view. It then passes that EditText to
 * UIElementUtil.sendCustomerMessage along with the error and message listeners that the setters
 * fill.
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
 * Class of GradientSendButton
 */
public class GradientSendButton extends Button {
    /**
     * ID of the EditText to send from. It is searched in this button's root view, so both must
     * share one view hierarchy, and it defaults to customer_input_editText.
     */
    private int customerInputTextId;

    public GradientSendButton(Context context) {
        super(context);
        initGradientSendButton(null);
    }

    public GradientSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGradientSendButton(attrs);
    }

    public GradientSendButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initGradientSendButton(attrs);
    }

    private OnErrorListener errorListener;
    private OnCustomerMessage customerMessage;

    public void setOnErrorListener(OnErrorListener mListener) {
        this.errorListener = mListener;
    }

    private void initGradientSendButton(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.GradientSendButton);
        // When startColor or endColor is absent, the defaults are the library's light green at the
        // top and green at the bottom.
        int topColor = typedArray.getColor(R.styleable.GradientSendButton_startColor, getResources().getColor(R.color.nuan_light_green));
        int bottomColor = typedArray.getColor(R.styleable.GradientSendButton_endColor, getResources().getColor(R.color.nuan_green));
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{topColor, bottomColor});
        // Replaces any background given in XML or by the style with this gradient.
        setBackgroundDrawable(shape);
        int borderColor = typedArray.getColor(R.styleable.GradientSendButton_borderColor, -1);
        if (typedArray.hasValue(R.styleable.GradientSendButton_borderColor)) {
            // The default width of 5 is in pixels, since getDimension returns its default
            // unchanged. It is used only when borderColor is set.
            int borderWidth = (int) typedArray.getDimension(R.styleable.GradientSendButton_borderWidth, 5);
            shape.setStroke(borderWidth, borderColor);
        }
        // -1 marks an absent radius, which leaves square corners.
        float borderRadius = typedArray.getDimension(R.styleable.GradientSendButton_borderRadius, -1);
        if (borderRadius != -1) {
            shape.setCornerRadius(borderRadius);
        }
        boolean rightArrowAfterLabel = typedArray.getBoolean(R.styleable.GradientSendButton_rightArrowAfterLabel, false);
        // Appends a space and a right angle bracket to the label that super has already read.
        if (rightArrowAfterLabel)
            setText(getText() + " \u27E9");
        customerInputTextId = typedArray.getResourceId(R.styleable.GradientSendButton_chatInputTextId, R.id.customer_input_editText);
        typedArray.recycle();
    }

    /**
     * Sends when a press is released on the button, so a cancelled or dragged-off touch, or a
     * disabled button, sends nothing. The event is still passed to super for normal press handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        NuanMessaging.getInstance();
        // isPressed is still true during ACTION_UP at this point, because super, which clears it,
        // runs afterwards.
        if (event.getAction() == MotionEvent.ACTION_UP && isPressed() && customerInputTextId != -1) {
            EditText editText = (EditText) getRootView().findViewById(customerInputTextId);
            if (editText != null) {
                UIElementUtil.sendCustomerMessage(editText, errorListener, customerMessage);
            }
        }
        return super.onTouchEvent(event);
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
