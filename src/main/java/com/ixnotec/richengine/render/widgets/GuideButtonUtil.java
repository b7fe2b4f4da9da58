/*
 * Applies border styling to a button's background drawable, taking stroke width, stroke color and
 * corner radius from the button's property context where it has them and otherwise from fallbacks.
 * updateBorderContext works out all three values, caches them in the fields, then writes them into
 * the mutated drawable. Only the radius has a fixed fallback of 4 dp; width and color fall back to
 * the background's own current values.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.Color;

import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.ButtonProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

class GuideButtonUtil {
    private final Context context;
    protected ButtonProps properties;
    private float cornerRadius;
    private int borderWidth;
    private int borderColor;

    public GuideButtonUtil(Context context, PropsBase properties) {
        this.context = context;
        this.properties = (ButtonProps) properties;
    }

    public void updateBorderContext(GuideButton.GuideButtonBackground background) {
        // Each value is worked out once and kept in the fields, then the same values are applied
        // as stroke and radius.
        cornerRadius = getCornerRadius(background);
        borderWidth = getBorderWidth(background);
        borderColor = getBorderColor(background);
        ((GuideButton.GuideButtonBackground) background.mutate()).setStroke(borderWidth, borderColor);
        ((GuideButton.GuideButtonBackground) background.mutate()).setCornerRadius(cornerRadius);

    }

    private int getBorderColor(GuideButton.GuideButtonBackground background) {
        if (properties.getContext().hasProperty("border")) {
            // The "border" property must be a String that Color.parseColor accepts, such as a
            // "#RRGGBB" value; any other type fails the cast.
            return Color.parseColor((String) properties.getContext().getProperty("border"));
        } else {
            return background.getBorderColor();
        }
    }

    private float getCornerRadius(GuideButton.GuideButtonBackground background) {
        // "borderRadius" is read as an Integer in dp and converted to pixels; without it the
        // radius is 4 dp after the same conversion.
        return properties.getContext().hasProperty("borderRadius") ? WidgetUtil.convertDpToPixel(context, (Integer) properties.getContext().getProperty("borderRadius")) : WidgetUtil.convertDpToPixel(context, 4.0F);
    }

    public int getBorderWidth(GuideButton.GuideButtonBackground background) {
        // "borderWidth" is read as an Integer in dp; when it is absent the background's existing
        // width is kept, so the stroke stays unchanged.
        return properties.getContext().hasProperty("borderWidth") ? WidgetUtil.convertDpToPixel(context, (Integer) properties.getContext().getProperty("borderWidth")) : background.getBorderWidth();
    }
}
