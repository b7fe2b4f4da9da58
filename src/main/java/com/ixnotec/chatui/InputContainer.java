/*
 * Restyles the first state of a StateListDrawable background from custom XML attributes: stroke
 * colour and width, corner radius and fill colour. It also grows the padding by the stroke width.
 * Styling happens once, from the attribute-taking constructors through init(); the context-only
 * constructor skips it. setResourceIdentifier later swaps the whole background by drawable name
 * without reapplying any styling.
 */
package com.ixnotec.chatui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixnotec.chat.R;

public class InputContainer extends RelativeLayout {

    private int borderColor;
    private float borderRadius;
    private float borderWidth;
    private int color;

    /**
     * Views built in code get no styling because init() is not called here.
     */
    public InputContainer(Context context) {
        super(context);
    }

    public InputContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public InputContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * 维度值转化为px像素
     */
    protected static float convertDpToPixel(float dp, Context c) {
        // Scales by densityDpi relative to the 160 dpi baseline, e.g. 2 dp at 480 dpi gives 2 * 3
        // = 6 px.
        return (float) (dp * (c.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    private void init(AttributeSet attributeSet) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.CustomerTextInput);
        if (getBackground() instanceof StateListDrawable) {
            // mutate() gives this view its own drawable state, so changing the stroke, radius and
            // colour does not alter other views that share the same background resource.
            StateListDrawable stateDrawable = (StateListDrawable) getBackground().mutate();
            DrawableContainer.DrawableContainerState stateState = (DrawableContainer.DrawableContainerState) stateDrawable.getConstantState();
            Drawable[] children = stateState.getChildren();

            // Only the first child state is styled, and it must be a GradientDrawable or this cast
            // throws.
            GradientDrawable enabledStateDrawable = (GradientDrawable) children[0];
            // 先处理边框

            borderColor = typedArray.getColor(R.styleable.CustomerTextInput_inputBorderColor, -1);
            //获取边框的宽度
            int borderWidth = (int) typedArray.getDimension(R.styleable.CustomerTextInput_inputBorderSize, convertDpToPixel(2, getContext()));

            //将边框宽度加到padding上
            setPadding(getPaddingLeft() + borderWidth, getPaddingTop() + borderWidth, getPaddingRight() + borderWidth, getPaddingBottom() + borderWidth);
            // An absent attribute keeps the drawable's own stroke; the padding grows by the width
            // either way.
            if (typedArray.hasValue(R.styleable.CustomerTextInput_inputBorderColor)) {
                enabledStateDrawable.setStroke(borderWidth, borderColor);
            }

            //再设定圆角
            borderRadius = typedArray.getDimension(R.styleable.CustomerTextInput_inputBorderRadius, -1);
            // -1 marks an absent radius attribute, leaving the drawable's own corners untouched.
            if (borderRadius != -1) {
                enabledStateDrawable.setCornerRadius((float) borderRadius);
            }

            //背景色
            color = typedArray.getColor(R.styleable.CustomerTextInput_inputBackgroundColor, -1);
            if (typedArray.hasValue(R.styleable.CustomerTextInput_inputBackgroundColor)) {
                enabledStateDrawable.setColor(color);
            }
        }
        // Runs whether or not the background was a StateListDrawable, so the TypedArray is always
        // returned.
        typedArray.recycle();
    }

    public void setResourceIdentifier(String resourceIdentifier) {
        int drawableResourceId = getResources().getIdentifier(resourceIdentifier, "drawable", getContext().getPackageName());
        // getIdentifier yields 0 for an unknown name, and in that case the current background is
        // kept.
        if (drawableResourceId != 0)
            setBackgroundResource(drawableResourceId);
    }

}
