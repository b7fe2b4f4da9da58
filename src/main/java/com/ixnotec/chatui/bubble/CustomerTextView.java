/*
 * Customer-side bubble text view. At inflation it reads BubbleChatLine attributes to optionally
 * add a customer icon on the left, and it always applies customer padding.
 */
package com.ixnotec.chatui.bubble;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ixnotec.chat.R;

public class CustomerTextView extends AppCompatTextView {

    public CustomerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Recycled straight after setIcon; nothing reads the array afterwards.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BubbleChatLine);
        setIcon(typedArray);
        typedArray.recycle();
    }

    private void setIcon(TypedArray typedArray) {
        // An icon needs both the useIconInBubbles boolean resource to be true and a customerIcon
        // attribute, with -1 marking that attribute as missing.
        if(shouldEnableIcon()) {
            int customerIconId = typedArray.getResourceId(R.styleable.BubbleChatLine_customerIcon, -1);
            if(hasIconResourceIdSet(customerIconId)) {
                setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(customerIconId), null, null, null);
                setCompoundDrawablePadding((int)getResources().getDimension(R.dimen.customer_bubble_compound_padding));
            }
        }

        // Applied whether or not there is an icon, using the same customer dimension on all four
        // sides, truncated to int pixels.
        setPadding((int)getResources().getDimension(R.dimen.customerBubblePadding),(int)getResources().getDimension(R.dimen.customerBubblePadding),(int)getResources().getDimension(R.dimen.customerBubblePadding),(int)getResources().getDimension(R.dimen.customerBubblePadding));

    }

    /**
     * Any resource id other than -1 counts as set.
     */
    private boolean hasIconResourceIdSet(int agentResId) {
        return agentResId != -1;
    }

    private boolean shouldEnableIcon() {
        return getResources().getBoolean(R.bool.useIconInBubbles);
    }

    private void setTypeFace(TypedArray typedArray) {
        setTypeface(null, typedArray.getInt(R.styleable.BubbleChatLine_customerTextStyle, 0));
    }
}
