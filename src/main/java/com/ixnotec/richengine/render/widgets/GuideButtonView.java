/*
 * Wraps one GuideButton, built from the same props, in a vertical LinearLayout tagged under
 * WIDGET_ID_KEY with the control's id and marked as styled.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.ButtonProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

/**
 * Holds one GuideButton for a button control.
 */
public class GuideButtonView extends LinearLayout {
    protected final ButtonProps properties;
    protected final GuideButton guideButton;

    public GuideButtonView(Context context, PropsBase properties) {
        super(context);
        // Throws ClassCastException for props that are not ButtonProps.
        this.properties = (ButtonProps) properties;
        WidgetUtil.setLinearLayoutVerticalLayoutParams(this);
        guideButton = new GuideButton(context, properties);
        addView(guideButton);
        setTag(R.id.WIDGET_ID_KEY, properties.getId());
        setTag(R.id.STYLE_LOADED, true);
    }

    /**
     * This styles the inner button, not this wrapper, whose background is left unchanged.
     */
    public void setButtonBackground(Drawable background) {
        guideButton.setBackground(background);
    }
}
